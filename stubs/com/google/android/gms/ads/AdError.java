/* Stand-in for AdMob's AdError (play-services-ads 19): the error's message. */
package com.google.android.gms.ads;

public class AdError {

    private final String message;

    public AdError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
