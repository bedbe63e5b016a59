/* Stand-in for Firebase Remote Config's FirebaseRemoteConfigSettings: the minimum fetch interval only
 * paces fetches, and the stand-in's fetch reaches no server, so the settings hold nothing. */
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigSettings {

    public static class Builder {

        public Builder setMinimumFetchIntervalInSeconds(long seconds) {
            return this;
        }

        public FirebaseRemoteConfigSettings build() {
            return new FirebaseRemoteConfigSettings();
        }
    }
}
