/* Stand-in for the phone's account chooser and the sign-in providers' servers. Runs and tests answer a Google
 * sign-in (GoogleSignInClient.ACTION_SIGN_IN, request code 9001) or a Facebook login (LoginManager.ACTION_LOGIN,
 * request code 64206) with a result Intent carrying these extras:
 *   "id"    the account's id (required)          "token" the provider's token for the account (required)
 *   "name"  the display name                     "email" the email address
 *   "photo" the photo URL                        "error" Facebook only: the login fails with this message
 * A result without id and token is a cancelled sign-in. A token read from a result then stands for its account,
 * as the provider's server would answer for it: Firebase Auth makes its user from that account. */
package signin;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public final class ChosenAccount {

    public static final String EXTRA_ID = "id";
    public static final String EXTRA_TOKEN = "token";
    public static final String EXTRA_NAME = "name";
    public static final String EXTRA_EMAIL = "email";
    public static final String EXTRA_PHOTO = "photo";
    public static final String EXTRA_ERROR = "error";

    private static final Map<String, ChosenAccount> byToken = new HashMap<>();

    public final String id;
    public final String token;
    public final String name;
    public final String email;
    public final String photo;

    private ChosenAccount(Intent data) {
        id = data.getStringExtra(EXTRA_ID);
        token = data.getStringExtra(EXTRA_TOKEN);
        name = data.getStringExtra(EXTRA_NAME);
        email = data.getStringExtra(EXTRA_EMAIL);
        photo = data.getStringExtra(EXTRA_PHOTO);
    }

    /** The account a chooser's result carries, or null where it carries none. */
    public static ChosenAccount fromIntent(Intent data) {
        if (data == null || data.getStringExtra(EXTRA_ID) == null || data.getStringExtra(EXTRA_TOKEN) == null)
            return null;
        ChosenAccount account = new ChosenAccount(data);
        byToken.put(account.token, account);
        return account;
    }

    /** The account a token was issued for, or null for a token that no result carried. */
    public static ChosenAccount forToken(String token) {
        return byToken.get(token);
    }
}
