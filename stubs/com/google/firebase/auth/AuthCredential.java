/* Stand-in for Firebase Auth's AuthCredential (see FirebaseAuth): the Google id token it carries. */
package com.google.firebase.auth;

public class AuthCredential {
    final String idToken;

    AuthCredential(String idToken) {
        this.idToken = idToken;
    }
}
