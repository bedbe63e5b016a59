/* Stand-in for Google Sign-In's GoogleSignInOptions: what a sign-in asks for. The stand-in's chooser
 * (signin.ChosenAccount) answers with the whole account, so the options hold nothing. */
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {

    /** DEFAULT_SIGN_IN */
    public static final GoogleSignInOptions z = new GoogleSignInOptions();

    public static class Builder {

        public Builder(GoogleSignInOptions options) {
        }

        /** requestIdToken */
        public Builder d(String serverClientId) {
            return this;
        }

        /** requestEmail */
        public Builder b() {
            return this;
        }

        /** build */
        public GoogleSignInOptions a() {
            return new GoogleSignInOptions();
        }
    }
}
