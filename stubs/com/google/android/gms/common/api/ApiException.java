/* Stand-in for play-services' ApiException: a call that failed with a status code. */
package com.google.android.gms.common.api;

public class ApiException extends Exception {

    public ApiException(int statusCode) {
        // Keeps no code; the real class offers getStatusCode.
        super("status code " + statusCode);
    }
}
