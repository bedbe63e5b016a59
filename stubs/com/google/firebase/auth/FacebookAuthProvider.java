/* Stand-in for Firebase Auth's FacebookAuthProvider: a credential from a Facebook access token. */
package com.google.firebase.auth;

public class FacebookAuthProvider {

    /** getCredential */
    public static AuthCredential a(String accessToken) {
        return new AuthCredential("facebook.com", accessToken);
    }
}
