/* Stand-in for Facebook's AccessToken: the token a login gave; the current one is kept, in memory, until logout. */
package com.facebook;

public class AccessToken {

    private static AccessToken current;

    private final String token;

    public AccessToken(String token) {
        this.token = token;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        current = accessToken;
    }

    public String getToken() {
        return token;
    }

    /** The stand-in's tokens carry no expiry. */
    public boolean isExpired() {
        return false;
    }
}
