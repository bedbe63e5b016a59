/* Stand-in for Google Sign-In's GoogleSignInClient: its sign-in intent is answered by the phone's account chooser,
 * which runs and tests play (signin.ChosenAccount). */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

public class GoogleSignInClient {

    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";

    GoogleSignInClient() {
    }

    public Intent getSignInIntent() {
        return new Intent(ACTION_SIGN_IN);
    }

    /**
     * Returns no Task, unlike the real signOut, which returns Task<Void>.
     */
    public void signOut() {
        GoogleSignIn.lastSignedIn = null;
    }
}
