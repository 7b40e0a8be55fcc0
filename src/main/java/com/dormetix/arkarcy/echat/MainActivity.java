/*
 * Signs the user in, in two asynchronous stages. A click starts Google's account chooser for a
 * result, and onActivityResult turns the returned intent into an account. firebaseAuthWithGoogle
 * then exchanges that account's ID token for a Firebase session. Only after Firebase succeeds does
 * it store the device token and replace itself with chatRecycler; a failure at either stage shows
 * the same toast and leaves the screen open.
 */
package com.dormetix.arkarcy.echat;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.iid.FirebaseInstanceId;

/**
 * The sign-in screen: signs in with Google, then to Firebase with the Google credential, and opens
 * the room list.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * Request code that ties the chooser's answer back to onActivityResult; results with any other
     * code are passed over.
     */
    private static final int RC_SIGN_IN = 1;
    private GoogleSignInClient mGoogleSignInClient;
    private FirebaseAuth mAuth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        mAuth = FirebaseAuth.getInstance();
        // requestEmail adds the account's email to the default profile scopes.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();
        mGoogleSignInClient = GoogleSignIn.getClient(this, gso);

        findViewById(R.id.sign_in_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivityForResult(mGoogleSignInClient.getSignInIntent(), RC_SIGN_IN);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == RC_SIGN_IN) {
            // getResult(ApiException.class) rethrows a failed or cancelled sign-in as
            // ApiException, which ends in the toast below.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                firebaseAuthWithGoogle(task.getResult(ApiException.class));
            } catch (ApiException e) {
                Toast.makeText(MainActivity.this, "Sign in failed.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void firebaseAuthWithGoogle(GoogleSignInAccount account) {
        // The second argument is the access token, which is left out; the ID token alone makes the
        // credential.
        AuthCredential credential = GoogleAuthProvider.getCredential(account.getIdToken(), null);
        // Passing the activity scopes the listener to it, so Play services drops the listener if
        // the activity stops before the task completes.
        mAuth.signInWithCredential(credential).addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(@NonNull Task<AuthResult> task) {
                if (task.isSuccessful()) {
                    // InsideChat sends the other member's notifications to this token.
                    FirebaseDatabase.getInstance().getReference().child("users")
                            .child(mAuth.getCurrentUser().getUid()).child("device_token")
                            .setValue(FirebaseInstanceId.getInstance().getToken());

                    startActivity(new Intent(MainActivity.this, chatRecycler.class));
                    // finish takes sign-in off the back stack, so Back from the room list does not
                    // return here.
                    finish();
                } else {
                    Toast.makeText(MainActivity.this, "Sign in failed.", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
