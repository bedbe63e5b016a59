/* Stand-in for Facebook's com.facebook.login.LoginManager: the login opens the phone's Facebook login, which runs
 * and tests answer (signin.ChosenAccount gives the result's extras); the result comes back through the
 * CallbackManager. */
package login;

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
    /** Request code of the login (0xface): its result goes to CallbackManager.h0. */
    public static final int REQUEST_CODE = 64206;

    private static final LoginManager instance = new LoginManager();

    /** getInstance */
    public static LoginManager e() {
        return instance;
    }

    /** logInWithReadPermissions */
    public void m(Activity activity, Collection<String> permissions) {
        activity.startActivityForResult(new Intent(ACTION_LOGIN), REQUEST_CODE);
    }

    /** registerCallback: a login with an account succeeds and its token becomes the current one. */
    public void r(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        callbackManager.registerCallback(REQUEST_CODE, (resultCode, data) -> {
            ChosenAccount account;
            if (data != null && data.getStringExtra(ChosenAccount.EXTRA_ERROR) != null) {
                callback.b(new FacebookException(data.getStringExtra(ChosenAccount.EXTRA_ERROR)));
            } else if (resultCode == Activity.RESULT_OK && (account = ChosenAccount.fromIntent(data)) != null) {
                AccessToken.setCurrentAccessToken(new AccessToken(account.token));
                callback.a(new LoginResult(AccessToken.getCurrentAccessToken()));
            } else {
                callback.onCancel();
            }
        });
    }

    /** logOut */
    public void n() {
        AccessToken.setCurrentAccessToken(null);
    }
}
