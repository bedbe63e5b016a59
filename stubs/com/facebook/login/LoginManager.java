/* Stand-in for Facebook's LoginManager: the login opens the phone's Facebook login, which runs
 * and tests answer (signin.ChosenAccount gives the result's extras); the result comes back through the
 * CallbackManager. */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.Collection;

import signin.ChosenAccount;

public class LoginManager {

    public static final String ACTION_LOGIN = "com.facebook.login.LOGIN";
    /** Request code of the login (0xface): its result goes to CallbackManager.onActivityResult. */
    public static final int REQUEST_CODE = 64206;

    private static final LoginManager instance = new LoginManager();

    public static LoginManager getInstance() {
        return instance;
    }

    /**
     * The permissions are ignored; Facebook's LoginManager asks for them, and its result reports
     * which were granted.
     */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        activity.startActivityForResult(new Intent(ACTION_LOGIN), REQUEST_CODE);
    }

    /** A login with an account succeeds and its token becomes the current one. */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        callbackManager.registerCallback(REQUEST_CODE, (resultCode, data) -> {
            ChosenAccount account;
            if (data != null && data.getStringExtra(ChosenAccount.EXTRA_ERROR) != null) {
                callback.onError(new FacebookException(data.getStringExtra(ChosenAccount.EXTRA_ERROR)));
            } else if (resultCode == Activity.RESULT_OK && (account = ChosenAccount.fromIntent(data)) != null) {
                AccessToken.setCurrentAccessToken(new AccessToken(account.token));
                callback.onSuccess(new LoginResult(AccessToken.getCurrentAccessToken()));
            } else {
                callback.onCancel();
            }
        });
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
