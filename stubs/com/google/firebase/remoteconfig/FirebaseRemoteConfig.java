/*
 * Stand-in for Firebase Remote Config, which is not served at a version that has
 * setConfigSettings, setDefaults(int) and activateFetched beside Play services 8.4.0. The remote
 * side is the in-process map REMOTE, empty unless a run fills it: fetch takes a copy of it unless
 * the last copy is younger than the cache expiry, and activateFetched makes that copy the one
 * that getString reads before the defaults.
 */
package com.google.firebase.remoteconfig;

import android.app.ActivityThread;
import android.app.Application;
import android.content.res.XmlResourceParser;

import com.google.android.gms.tasks.Task;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {

    /** The remote side: the values that the server would hand out. */
    public static final Map<String, String> REMOTE = new HashMap<String, String>();

    private static FirebaseRemoteConfig instance;

    private final Application application;
    private final Map<String, String> defaults = new HashMap<String, String>();
    private Map<String, String> activated = new HashMap<String, String>();
    private Map<String, String> fetched;
    private long fetchedAt;
    private FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder().build();

    private FirebaseRemoteConfig(Application application) {
        this.application = application;
    }

    /** One instance for each running application. */
    public static synchronized FirebaseRemoteConfig getInstance() {
        Application application = ActivityThread.currentApplication();
        if (instance == null || instance.application != application) {
            instance = new FirebaseRemoteConfig(application);
        }
        return instance;
    }

    public void setConfigSettings(FirebaseRemoteConfigSettings settings) {
        this.settings = settings;
    }

    public FirebaseRemoteConfigInfo getInfo() {
        return new FirebaseRemoteConfigInfo(settings);
    }

    /** Reads the defaults from an XML resource of key and value entries. */
    public void setDefaults(int resourceId) {
        XmlResourceParser parser = application.getResources().getXml(resourceId);
        try {
            String tag = null, key = null, value = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                } else if (event == XmlPullParser.TEXT && "key".equals(tag)) {
                    key = parser.getText().trim();
                } else if (event == XmlPullParser.TEXT && "value".equals(tag)) {
                    value = parser.getText().trim();
                } else if (event == XmlPullParser.END_TAG && "entry".equals(parser.getName())) {
                    defaults.put(key, value == null ? "" : value);
                    key = value = null;
                }
                if (event == XmlPullParser.END_TAG) {
                    tag = null;
                }
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("Unreadable defaults resource " + resourceId, e);
        } finally {
            parser.close();
        }
    }

    public Task<Void> fetch(long cacheExpirationSeconds) {
        long now = System.currentTimeMillis();
        if (fetched == null || now - fetchedAt >= cacheExpirationSeconds * 1000) {
            fetched = new HashMap<String, String>(REMOTE);
            fetchedAt = now;
        }
        return new Task<Void>(true);
    }

    /** Returns false when nothing new was fetched since the last activation. */
    public boolean activateFetched() {
        if (fetched == null || fetched == activated) {
            return false;
        }
        activated = fetched;
        return true;
    }

    public String getString(String key) {
        if (activated.containsKey(key)) {
            return activated.get(key);
        }
        return defaults.containsKey(key) ? defaults.get(key) : "";
    }
}
