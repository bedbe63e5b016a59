/* Stand-in for Google Sign-In's GoogleSignIn: reads the account from the chooser's result (signin.ChosenAccount)
 * and keeps the last account signed in, in memory, until sign-out. */
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import signin.ChosenAccount;

public final class GoogleSignIn {

    /** Google Sign-In's status code of a cancelled sign-in. */
    public static final int SIGN_IN_CANCELLED = 12501;

    static GoogleSignInAccount lastSignedIn;

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        // Kept only in memory, so null after a restart; Google Sign-In persists it.
        return lastSignedIn;
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        ChosenAccount account = ChosenAccount.fromIntent(data);
        if (account == null)
            return Tasks.forException(new ApiException(SIGN_IN_CANCELLED));
        lastSignedIn = new GoogleSignInAccount(account.token);
        return Tasks.forResult(lastSignedIn);
    }
}
