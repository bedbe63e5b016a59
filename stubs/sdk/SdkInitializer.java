/* Stand-in for the Facebook SDK's start-up: the sign-in stand-ins need none. */
package sdk;

import android.content.Context;

public final class SdkInitializer {

    private SdkInitializer() {
    }

    public static void initialize(Context context) {
    }
}
