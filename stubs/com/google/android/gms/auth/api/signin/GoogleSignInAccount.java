/* Stand-in for Google Sign-In's GoogleSignInAccount (see GoogleSignIn). */
package com.google.android.gms.auth.api.signin;

import com.google.gson.JsonObject;

public class GoogleSignInAccount {
    /** Where the sign-in result Intent carries the chosen account. */
    public static final String EXTRA_EMAIL = "email", EXTRA_NAME = "displayName";

    private final String email;
    private final String displayName;

    GoogleSignInAccount(String email, String displayName) {
        this.email = email;
        this.displayName = displayName;
    }

    /** The account's claims, as Google's id token carries them. */
    public String getIdToken() {
        // Unsigned JSON, unlike Google's signed JWT, which is null unless requested.
        JsonObject claims = new JsonObject();
        claims.addProperty("email", email);
        claims.addProperty("name", displayName);
        return claims.toString();
    }
}
