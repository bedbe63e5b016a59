/* Stand-in for Firebase Auth's FirebaseUser: a user made from the account its first credential stood for
 * (signin.ChosenAccount); its uid is that account's id. */
package com.google.firebase.auth;

import android.net.Uri;

import com.google.android.gms.tasks.Task;

import signin.ChosenAccount;

public class FirebaseUser {

    private final ChosenAccount account;

    FirebaseUser(ChosenAccount account) {
        this.account = account;
    }

    public String getUid() {
        // Firebase generates its own uid rather than using the provider's id.
        return account.id;
    }

    public String getDisplayName() {
        return account.name;
    }

    public String getEmail() {
        return account.email;
    }

    public Uri getPhotoUrl() {
        return account.photo == null ? null : Uri.parse(account.photo);
    }

    public Task<AuthResult> linkWithCredential(AuthCredential credential) {
        return FirebaseAuth.getInstance().link(this, credential);
    }
}
