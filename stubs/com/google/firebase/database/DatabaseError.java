/*
 * Stand-in for Firebase's DatabaseError (see FirebaseDatabase). The tree lives in memory, where
 * no read is refused, so no listener is ever given one.
 */
package com.google.firebase.database;

public class DatabaseError {
    private final String message;

    DatabaseError(String message) {
        this.message = message;
    }

    public DatabaseException toException() {
        return new DatabaseException(message);
    }
}
