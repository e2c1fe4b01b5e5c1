/*
 * Static helpers for null-safe string checks, lenient JSON lookup and building a user-agent string
 * from the build version and device release.
 */
package com.elnerio.orderserv.util;

import android.os.Build;
import android.util.Log;

import com.elnerio.orderserv.BuildConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class Utility {

    private static final String TAG = Utility.class.getSimpleName();

    public static boolean isNotNullOrEmpty(String string) {
        if (string == null) return false;
        return (!string.isEmpty());
    }

    /**
     * Returns null when the object is null or the key is missing. JSONObject.getString coerces
     * non-string values, e.g. 5 becomes "5".
     */
    public static String getValueForKey(JSONObject jsonObject, String key) {
        String value = null;

        if (jsonObject != null) {
            try {
                value = jsonObject.getString(key);
            } catch (JSONException e) {
                Log.d(TAG, e.toString());
            }
        }

        return value;
    }

    /**
     * For version 1.9 on Android 13 with build ID X, the result ends in "/1.9 (Android 13;
     * Build/X)".
     */
    public static String getCustomUserAgent() {
        String userAgent = null;
        try {
            userAgent = "KFCFranceApp/" + BuildConfig.VERSION_NAME
                    + " (Android " + Build.VERSION.RELEASE
                    + "; Build/" + Build.ID + ")";
        } catch (Exception exception) {
           userAgent = null;
        }

        return userAgent;
    }

    public static String getAppVersion() {
        return BuildConfig.VERSION_NAME;
    }

}
