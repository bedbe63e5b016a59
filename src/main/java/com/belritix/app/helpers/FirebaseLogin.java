/*
 * Signs users into Firebase with Google or Facebook credentials, links a second provider to the
 * current account and signs out, reporting each outcome through IUpdateUI on the stored context.
 * The context must implement IUpdateUI, and most flows also cast it to an Activity. Google sign-in
 * starts an intent with RC_SIGN_IN, and the caller must pass the resulting account to
 * signInWithGoogle. Facebook login finishes only after the host forwards its activity result to
 * onActivityResult. Successful sign-ins call FirebaseData.loadUser so that Constants.user is
 * filled.
 */
package com.belritix.app.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.belritix.app.R;
import com.belritix.app.listeners.IUpdateUI;

import com.google.android.gms.tasks.Task;

import java.util.Arrays;

import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

public class FirebaseLogin {

    /**
     * Replaced on every getInstance call, so callbacks go to whichever component asked most
     * recently.
     */
    private Context mContext;
    private FirebaseAuth firebaseAuth;
    /**
     * Action codes accepted by performAction; the three LOGOUT codes are also handled by
     * logoutProvider.
     */
    public static final int LOGIN_GOOGLE = 11;
    public static final int LOGIN_FACEBOOK = 22;
    public static final int LOGOUT_GOOGLE = 33;
    public static final int LOGOUT_FB = 44;
    public static final int LOGOUT_USER = 55;
    private static volatile FirebaseLogin mInstance;
    /**
     * Request code used when launching the Google sign-in intent, so the host can recognise that
     * result.
     */
    public static final int RC_SIGN_IN = 9001;
    /**
     * Created at the start of each Facebook login; it stays null until the first one.
     */
    private CallbackManager callbackManager;
    private GoogleSignInClient mGoogleSignInClient;

    private FirebaseLogin(Context c) {
        if (mInstance != null) {
            throw new RuntimeException("Use getInstance() method to get the single instance of this class.");
        }
        // The context is stored before initGoogleClient runs, because that method reads a string
        // resource from it.
        mContext = c;
        firebaseAuth = FirebaseAuth.getInstance();
        initGoogleClient();
    }

    public static FirebaseLogin getInstance(Context c) {
        if (mInstance == null) {
            synchronized (FirebaseLogin.class) {
                if (mInstance == null) {
                    mInstance = new FirebaseLogin(c);
                }
            }
        }
        // The singleton keeps its first context otherwise, so this assignment redirects later
        // results to the new caller.
        mInstance.mContext = c;
        return mInstance;
    }

    /**
     * Exchanges a Facebook access token for a Firebase sign-in; handleCredentialResult decides
     * what follows.
     */
    private void signInWithFacebookToken(AccessToken token) {
        AuthCredential credential = FacebookAuthProvider.getCredential(token.getToken());
        firebaseAuth.signInWithCredential(credential)
                .addOnCompleteListener(this::handleCredentialResult);
    }

    private boolean isFacebookLoggedIn() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        // Treats an expired token the same as having no token.
        return accessToken != null && !accessToken.isExpired();
    }

    /**
     * On success the UI gets the current user and the profile is loaded; a failed sign-in or a
     * missing user both report null.
     */
    private void handleAuthResult(Task<AuthResult> task) {
        if (task.isSuccessful()) {
            FirebaseUser user = firebaseAuth.getCurrentUser();
            if (user != null) {
                ((IUpdateUI) mContext).onUserUpdate(user);
                FirebaseData.getInstance().loadUser(mContext, user);
            } else
                ((IUpdateUI) mContext).onUserUpdate(null);
        } else
            ((IUpdateUI) mContext).onUserUpdate(null);
    }

    private void handleCredentialResult(Task<AuthResult> task) {
        if (task.isSuccessful()) {
            FirebaseUser user;
            // Prefers the user from the result and falls back to the auth's current user.
            if (task.getResult() != null)
                user = task.getResult().getUser();
            else user = firebaseAuth.getCurrentUser();
            ((IUpdateUI) mContext).onUserUpdate(user);
            if (user != null)
                FirebaseData.getInstance().loadUser(mContext, user);

        } else {
            // A failed Facebook sign-in falls back to linking the Facebook credential onto the
            // already signed-in account.
            linkFacebookAccount();
        }
    }

    /**
     * Reports the linked user or null; it does not load the profile.
     */
    private void handleFacebookLinkResult(Task<AuthResult> task) {
        if (task.isSuccessful()) {
            if (task.getResult() != null) {
                FirebaseUser user = task.getResult().getUser();
                ((IUpdateUI) mContext).onUserUpdate(user);
            } else
                ((IUpdateUI) mContext).onUserUpdate(null);
        } else
            ((IUpdateUI) mContext).onUserUpdate(null);
    }

    private void handleGoogleLinkResult(Task<AuthResult> task) {
        if (task.isSuccessful()) {
            if (task.getResult() != null)
                ((IUpdateUI) mContext).onUserUpdate(task.getResult().getUser());
            else
                ((IUpdateUI) mContext).onUserUpdate(null);
        } else
            ((IUpdateUI) mContext).onUserUpdate(null);
    }

    private void signInWithFacebook() {
        // A new CallbackManager is built for each login and must receive the activity result
        // through onActivityResult.
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().logInWithReadPermissions((Activity) mContext, Arrays.asList("public_profile", "email"));
        // The callback is registered after the login starts; the result arrives later through
        // onActivityResult, so it is still caught.
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException error) {
                Log.e("TEST", "Facebook login error: " + error.toString());
                ((IUpdateUI) mContext).onUserUpdate(null);
            }

            @Override
            public void onSuccess(LoginResult loginResult) {
                signInWithFacebookToken(loginResult.getAccessToken());
            }
        });
    }

    /**
     * Requests an ID token for the app's web client id, which signInWithGoogle later exchanges for
     * a Firebase credential.
     */
    private void initGoogleClient() {
        // Sign-in options built with the app's web client id.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(mContext.getString(R.string.default_web_client_id))
                .requestEmail()
                .build();

        // Build a GoogleSignInClient with the options specified by gso.
        mGoogleSignInClient = GoogleSignIn.getClient(mContext, gso);
    }

    private void startGoogleSignIn() {
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        ((Activity) mContext).startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    /**
     * Signing out of one provider falls back to the other: after Google it signs in again with a
     * valid Facebook token, and after Facebook with the last Google account. LOGOUT_USER clears
     * Google, Facebook and Firebase and reports null.
     */
    private void logoutProvider(int providerCode) {
        switch (providerCode) {
            case LOGOUT_GOOGLE:
                mGoogleSignInClient.signOut();
                if (isFacebookLoggedIn()) {
                    signInWithFacebookToken(AccessToken.getCurrentAccessToken());
                }
                break;
            case LOGOUT_FB:
                LoginManager.getInstance().logOut();
                if (hasGoogleAccount()) {
                    GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(mContext);
                    if (account != null)
                        signInWithGoogle(account);
                }
                break;
            case LOGOUT_USER:
                mGoogleSignInClient.signOut();
                LoginManager.getInstance().logOut();
                firebaseAuth.signOut();
                ((IUpdateUI) mContext).onUserUpdate(null);
                break;
        }
    }

    public void signInWithGoogle(GoogleSignInAccount account) {
        // Only the ID token is used; the access-token argument is null.
        AuthCredential credential = GoogleAuthProvider.getCredential(account.getIdToken(), null);
        firebaseAuth.signInWithCredential(credential)
                .addOnCompleteListener((Activity) mContext, this::handleAuthResult);
    }

    /**
     * Expects a current Facebook access token; with no signed-in Firebase user it reports null and
     * signs out of Facebook instead.
     */
    public void linkFacebookAccount() {
        AuthCredential credential = FacebookAuthProvider.getCredential(AccessToken.getCurrentAccessToken().getToken());
        if (firebaseAuth.getCurrentUser() != null)
            firebaseAuth.getCurrentUser().linkWithCredential(credential)
                    .addOnCompleteListener((Activity) mContext, this::handleFacebookLinkResult);
        else {
            ((IUpdateUI) mContext).onUserUpdate(null);
            logoutProvider(LOGOUT_FB);
        }
    }

    /**
     * Links a Google credential to the signed-in Firebase user; with no user it reports null and
     * runs the LOGOUT_FB branch.
     */
    public void linkGoogleAccount(GoogleSignInAccount account) {
        AuthCredential credential = GoogleAuthProvider.getCredential(account.getIdToken(), null);
        if (firebaseAuth.getCurrentUser() != null)
            firebaseAuth.getCurrentUser().linkWithCredential(credential)
                    .addOnCompleteListener((Activity) mContext, this::handleGoogleLinkResult);
        else {
            ((IUpdateUI) mContext).onUserUpdate(null);
            logoutProvider(LOGOUT_FB);
        }
    }

    /**
     * Codes not listed here are ignored.
     */
    public void performAction(int code) {
        switch (code) {
            case LOGIN_FACEBOOK:
                signInWithFacebook();
                break;
            case LOGOUT_GOOGLE:
            case LOGOUT_FB:
            case LOGOUT_USER:
                logoutProvider(code);
                break;
            case LOGIN_GOOGLE:
                startGoogleSignIn();
                break;
        }
    }

    /**
     * Only the Facebook flow is forwarded; the Google result is left for the caller, which passes
     * it to signInWithGoogle or linkGoogleAccount.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (callbackManager != null)
            callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    private boolean hasGoogleAccount() {
        return GoogleSignIn.getLastSignedInAccount(mContext) != null;
    }

    public FirebaseUser getCurrentUser() {
        return firebaseAuth.getCurrentUser();
    }

    /**
     * True whenever Firebase has no current user, whatever the state of the provider sessions.
     */
    public boolean isSignedOut() {
        return firebaseAuth.getCurrentUser() == null;
    }
}
