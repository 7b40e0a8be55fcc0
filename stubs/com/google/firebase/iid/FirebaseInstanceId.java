/*
 * Stand-in for Firebase instance id (com.google.firebase.iid), a device service that is not
 * rebuilt here: one token for this process, as a device has one.
 */
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    private final String token = UUID.randomUUID().toString();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /**
     * The real getToken can return null before a token exists, while this one never does.
     */
    public String getToken() {
        return token;
    }
}
