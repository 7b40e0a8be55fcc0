/*
 * Stand-in for Firebase's DatabaseReference (see FirebaseDatabase): a path in the tree to read,
 * write and listen to.
 */
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DatabaseReference extends Query {

    DatabaseReference(FirebaseDatabase db, List<String> path) {
        super(db, path, null);
    }

    /** As in Firebase, a path may not hold '.', '#', '$', '[' or ']'. */
    public DatabaseReference child(String pathString) {
        if (pathString.matches(".*[.#$\\[\\]].*")) {
            throw new DatabaseException("Invalid database path: " + pathString);
        }
        List<String> childPath = new ArrayList<>(path);
        childPath.addAll(Arrays.asList(pathString.split("/")));
        return new DatabaseReference(db, childPath);
    }

    public DatabaseReference push() {
        return child(db.pushKey());
    }

    String getKey() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    /** Stores a String, number, Boolean, map or an object's fields; null removes the node. */
    public void setValue(Object value) {
        // setValue and removeValue return nothing here, while Firebase's return a Task to track
        // the write.
        db.set(path, value);
    }

    public void removeValue() {
        db.set(path, null);
    }
}
