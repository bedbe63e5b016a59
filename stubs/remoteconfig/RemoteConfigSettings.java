/* Stand-in for Firebase Remote Config's settings (FirebaseRemoteConfigSettings): the minimum fetch interval only
 * paces fetches, and the stand-in's fetch reaches no server, so the settings hold nothing. */
package remoteconfig;

public class RemoteConfigSettings {

    public static class Builder {

        public Builder setMinimumFetchInterval(long seconds) {
            return this;
        }

        public RemoteConfigSettings build() {
            return new RemoteConfigSettings();
        }
    }
}
