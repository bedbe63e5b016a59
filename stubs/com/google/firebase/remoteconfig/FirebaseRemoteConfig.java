/* Stand-in for Firebase Remote Config: the values are the in-app defaults, read from the XML resource handed to
 * setDefaultsAsync (<defaultsMap><entry><key>k</key><value>v</value></entry>...</defaultsMap>); there is no
 * server, so a fetch changes nothing. */
package com.google.firebase.remoteconfig;

import android.app.ActivityThread;
import android.content.res.XmlResourceParser;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {

    private static final FirebaseRemoteConfig instance = new FirebaseRemoteConfig();

    private final Map<String, String> defaults = new HashMap<>();

    public static FirebaseRemoteConfig getInstance() {
        return instance;
    }

    public void setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
    }

    /** The real client reads the app's resources through FirebaseApp, set up before Application.onCreate; the
     * stand-in asks the process for its Application, which exists by then too. */
    public void setDefaultsAsync(int resourceId) {
        try (XmlResourceParser xml = ActivityThread.currentApplication().getResources().getXml(resourceId)) {
            String key = null;
            for (int event = xml.next(); event != XmlPullParser.END_DOCUMENT; event = xml.next()) {
                if (event != XmlPullParser.START_TAG)
                    continue;
                if (xml.getName().equals("key"))
                    key = xml.nextText();
                else if (xml.getName().equals("value"))
                    defaults.put(key, xml.nextText());
            }
        } catch (XmlPullParserException | IOException e) {
            throw new IllegalArgumentException("Unreadable defaults resource " + resourceId, e);
        }
    }

    /**
     * Returns no task and fetches nothing; Firebase's returns a Task<Boolean> that completes after
     * fetching.
     */
    public void fetchAndActivate() {
    }

    public String getString(String key) {
        return defaults.getOrDefault(key, "");
    }
}
