/* Stand-in for Firebase Auth's AuthResult (see FirebaseAuth): the app reads only that it came. */
package com.google.firebase.auth;

public class AuthResult {
}
