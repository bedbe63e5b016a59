/*
 * Shows the sign-in sheet for Google and Facebook and reports the user's choice as a FirebaseLogin
 * code to the host activity, which must implement ILogin. onCreate reads the current sign-in state
 * of both providers to mark connected buttons, and fills in the profile picture and name from the
 * given FirebaseUser. onClick checks that state again at tap time to choose between a login, a
 * single-provider logout or a full logout. When one provider is logged out while both are signed
 * in, the dialog stays open and resets that button; otherwise it closes. A short progress spinner
 * covers each logout.
 */
package com.belritix.app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.facebook.AccessToken;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.firebase.auth.FirebaseUser;
import com.belritix.app.R;
import com.belritix.app.helpers.FirebaseLogin;
import com.belritix.app.listeners.ILogin;

import com.bumptech.glide.request.RequestOptions;

public class LoginDialog extends Dialog implements
        View.OnClickListener {

    private Activity activity;
    /**
     * Set only in onCreate, these record the state at opening and decide whether the login message
     * is hidden; onClick asks the providers again instead.
     */
    private boolean isGoogleLoggedIn;
    private boolean isFbLoggedIn;
    private FirebaseUser user;
    private ProgressDialog dialog;

    public LoginDialog(Activity a, FirebaseUser user) {
        super(a);
        this.activity = a;
        this.user = user;

    }

    /**
     * A Facebook session counts only if a current access token exists and has not expired.
     */
    private boolean isFacebookLoggedIn() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();

        return accessToken != null && !accessToken.isExpired();
    }

    /**
     * Runs only from the delayed post in showProgress, after the spinner has been created.
     */
    private void dismissProgress() {
        if (dialog.isShowing())
            dialog.dismiss();
    }

    /**
     * Builds a fresh spinner on each call and posts its close 2000 ms later on the calling
     * thread's looper. show() is skipped while the activity is finishing, but the delayed close is
     * still posted.
     */
    private void showProgress() {
        dialog = new ProgressDialog(getContext(), R.style.ProgressDialog);
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);
        dialog.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
        if (!activity.isFinishing())
            dialog.show();

        new Handler().postDelayed(this::dismissProgress, 2000);
    }

    @Override
    public void onClick(View v) {

        // Codes sent: LOGIN_GOOGLE and LOGIN_FACEBOOK start a login; LOGOUT_GOOGLE and LOGOUT_FB
        // log out of one provider while both are signed in; LOGOUT_USER means only the tapped
        // provider was signed in; -1 means cancel.
        switch (v.getId()) {
            case R.id.fb_login_btn:
                if (isFacebookLoggedIn()) {
                    // Example: with both providers signed in, tapping Facebook sends LOGOUT_FB,
                    // keeps the dialog open and turns the Facebook button back into a login
                    // button.
                    if (isGoogleLoggedIn()) {
                        //Already both logged in, now trigger logout flow
                        ((ILogin) activity).onLoginResult(FirebaseLogin.LOGOUT_FB);
                        showProgress();
                        findViewById(R.id.facebookConnected).setVisibility(View.INVISIBLE);
                        ((TextView) findViewById(R.id.fb_btn_text)).setText(R.string.com_facebook_loginview_log_in_button);

                    } else {
                       ((ILogin) activity).onLoginResult(FirebaseLogin.LOGOUT_USER);
                        // Facebook was the only provider signed in, so LOGOUT_USER is sent. The
                        // spinner is its own window, so it stays up after this dialog closes.
                        showProgress();
                        dismiss();
                    }
                } else {
                    ((ILogin) activity).onLoginResult(FirebaseLogin.LOGIN_FACEBOOK);
                    dismiss();

                }
                break;
            case R.id.google_login_btn:
                if (isGoogleLoggedIn()) {
                    if (isFacebookLoggedIn()) {
                        //Already both logged in, now trigger logout flow
                        ((ILogin) activity).onLoginResult(FirebaseLogin.LOGOUT_GOOGLE);
                        showProgress();
                        findViewById(R.id.googleConnected).setVisibility(View.INVISIBLE);
                        ((TextView) findViewById(R.id.google_btn_text)).setText(R.string.common_signin_button_text);
                    } else {
                        showProgress();
                        ((ILogin) activity).onLoginResult(FirebaseLogin.LOGOUT_USER);
                        dismiss();
                    }
                } else {
                    ((ILogin) activity).onLoginResult(FirebaseLogin.LOGIN_GOOGLE);
                    dismiss();
                }
                break;
            case R.id.button_cancel:
                ((ILogin) activity).onLoginResult(-1);
                dismiss();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_login);

        // The transparent window background lets the layout's own background show through.
        if (getWindow() != null) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            lp.dimAmount = 0.90f;
        }
        // Not cancelable, so touches outside do nothing; the key listener below still closes the
        // dialog on Back.
        setCancelable(false);
        findViewById(R.id.google_login_btn).setOnClickListener(this);
        findViewById(R.id.fb_login_btn).setOnClickListener(this);
        findViewById(R.id.button_cancel).setOnClickListener(this);
        // Each connected provider gets its connected marker shown and its button text switched to
        // a log-out label.
        if (isGoogleLoggedIn()) {
            findViewById(R.id.googleConnected).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.google_btn_text)).setText(R.string.com_facebook_loginview_log_out_button);
            isGoogleLoggedIn = true;
        }
        if (isFacebookLoggedIn()) {
            findViewById(R.id.facebookConnected).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.fb_btn_text)).setText(R.string.com_facebook_loginview_log_out_action);
            isFbLoggedIn = true;
        }

        // With no user, the layout's default profile image and title stay as they are.
        if (user != null) {
            Glide.with(activity).load(user.getPhotoUrl()).apply(new RequestOptions().circleCrop()).into((ImageView) findViewById(R.id.profile));
            ((TextView) findViewById(R.id.loginTitle)).setText(user.getDisplayName());
        }

        if (isFbLoggedIn||isGoogleLoggedIn) {
            findViewById(R.id.loginMessage).setVisibility(View.GONE);
        }
        // Back closes the dialog without calling onLoginResult, so the host gets no code in that
        // case.
        setOnKeyListener((dialog, keyCode, event) -> {
            return onDialogKey(dialog, keyCode, event);
        });
    }

    /**
     * Google counts as signed in when a last signed-in account is stored for this activity's
     * context.
     */
    private boolean isGoogleLoggedIn() {
        return GoogleSignIn.getLastSignedInAccount(activity) != null;
    }

    private boolean onDialogKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            dismiss();
            return true;
        }

        return false;
    }

}
