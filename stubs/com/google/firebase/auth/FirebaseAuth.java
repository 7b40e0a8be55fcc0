/*
 * Stand-in for Firebase Auth (com.google.firebase.auth), a sign-in service that is not rebuilt
 * here: it signs in whoever the Google credential names, with a uid of its own for each account.
 */
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.gson.Gson;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;

public class FirebaseAuth {
    private static FirebaseAuth instance;
    private FirebaseUser currentUser;

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public void signOut() {
        currentUser = null;
    }

    /** The credential's token names the Google account (see GoogleSignInAccount.getIdToken). */
    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        Map<?, ?> claims = new Gson().fromJson(credential.idToken, Map.class);
        String email = (String) claims.get("email");
        // Derived from the email alone, unlike Firebase, whose server assigns uids and whose Task
        // completes later.
        String uid = UUID.nameUUIDFromBytes(email.getBytes(StandardCharsets.UTF_8)).toString();
        currentUser = new FirebaseUser(uid, (String) claims.get("name"));
        return Tasks.forResult(new AuthResult());
    }
}
