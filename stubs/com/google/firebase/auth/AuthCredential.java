/* Stand-in for Firebase Auth's AuthCredential: a provider's token, which stands for the account it was issued for
 * (signin.ChosenAccount), or for none where no sign-in result carried it. */
package com.google.firebase.auth;

import signin.ChosenAccount;

public class AuthCredential {

    final String provider;
    final ChosenAccount account;

    AuthCredential(String provider, String token) {
        this.provider = provider;
        this.account = ChosenAccount.forToken(token);
    }

    /** The provider account's key, under which Firebase Auth files its user. */
    String key() {
        return provider + "/" + account.id;
    }
}
