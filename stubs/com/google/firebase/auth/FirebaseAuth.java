/* Stand-in for Firebase Auth: signs in with whatever credential it is handed, as the account its token stands for
 * (signin.ChosenAccount); nothing is verified or sent. Each provider account belongs to one user: signing in with it
 * again, or with an account linked to that user, gives that user. Results reach the listeners through Tasks. */
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public class FirebaseAuth {

    private static final FirebaseAuth instance = new FirebaseAuth();

    private final Map<String, FirebaseUser> users = new HashMap<>();
    private FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return instance;
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        // Fails with IllegalArgumentException; Firebase fails with
        // FirebaseAuthInvalidCredentialsException.
        if (credential.account == null)
            return Tasks.forException(new IllegalArgumentException("Unknown " + credential.provider + " token"));
        currentUser = users.computeIfAbsent(credential.key(), key -> new FirebaseUser(credential.account));
        return Tasks.forResult(new AuthResult(currentUser));
    }

    /** FirebaseUser.linkWithCredential: the credential's account then signs in as that user. */
    Task<AuthResult> link(FirebaseUser user, AuthCredential credential) {
        if (credential.account == null)
            return Tasks.forException(new IllegalArgumentException("Unknown " + credential.provider + " token"));
        FirebaseUser owner = users.putIfAbsent(credential.key(), user);
        // Fails with IllegalStateException; Firebase raises FirebaseAuthUserCollisionException
        // here.
        if (owner != null && owner != user)
            return Tasks.forException(new IllegalStateException("The " + credential.provider + " account belongs to another user"));
        return Tasks.forResult(new AuthResult(user));
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public void signOut() {
        currentUser = null;
    }
}
