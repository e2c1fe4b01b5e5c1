/*
 * Wraps one private preferences file holding onboarding flags, a generated device id and a push
 * token value. Each setter replaces the shared editor field with a fresh one and applies
 * asynchronously. Each getter reads with a default, so a brand-new install needs no setup.
 */
package com.elnerio.orderserv.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class PrefManager {

    SharedPreferences pref;
    /**
     * Reassigned by each setter before use, so it never carries edits from an earlier call.
     */
    SharedPreferences.Editor editor;
    Context context;
    int PRIVATE_MODE = Context.MODE_PRIVATE;

    private static final String PREF_NAME = "KFC-FR-Welcome";
    private static final String IS_FIRST_TIME_LAUNCH = "IsFirstTimeLaunch";
    private static final String IS_WELCOME_SCREEN_VISITED = "IsWelcomeScreenVisited";
    private static final String IS_ADVERTISEMENT_VISITED = "IsAdvertisementVisited";
    private static final String DEVICE_ID = "device id";
    private static final String IS_FIREBASE_TOKEN_VAL = "IsFirebaseTokenVal";


    public PrefManager(Context context) {
        this.context = context;
        pref = this.context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
    }

    public void setFirstTimeLaunch(boolean isFirstTime) {
        editor = pref.edit();
        editor.putBoolean(IS_FIRST_TIME_LAUNCH, isFirstTime);
        editor.apply();
    }

    public void setWelcomeScreenVisited(boolean isVisited) {
        editor = pref.edit();
        editor.putBoolean(IS_WELCOME_SCREEN_VISITED, isVisited);
        editor.apply();
    }

    public void setAdvertisementVisited(boolean isVisited) {
        editor = pref.edit();
        editor.putBoolean(IS_ADVERTISEMENT_VISITED, isVisited);
        editor.apply();
    }

    /**
     * Generates a random UUID, a 36-character hyphenated string, stores it and returns it without
     * waiting for the disk write.
     */
    private  String setDeviceId() {
        String deviceId = UUID.randomUUID().toString();
        editor = pref.edit();
        editor.putString(DEVICE_ID, deviceId);
        editor.apply();
        return deviceId;
    }

    public String getDeviceId() {
        // An empty string marks a missing id: the first call creates and saves a UUID. Because
        // apply updates the in-memory values at once, a second call in the same process already
        // reads that id.
        String deviceId = this.pref.getString(DEVICE_ID, "");
        if(deviceId != null && deviceId.equals(""))
            return setDeviceId();
        else
            return deviceId;
    }

    public boolean isFirstTimeLaunch() {
        // Defaults to true, so a fresh install counts as a first launch until
        // setFirstTimeLaunch(false) is called.
        return this.pref.getBoolean(IS_FIRST_TIME_LAUNCH, true);
    }

    public boolean isWelcomeScreenVisited() {
        return this.pref.getBoolean(IS_WELCOME_SCREEN_VISITED, false);
    }

    public boolean isAdvertisementVisited() {
        return this.pref.getBoolean(IS_ADVERTISEMENT_VISITED, false);
    }

    public void setFirebaseTokenValue(String value) {
        editor = pref.edit();
        editor.putString(IS_FIREBASE_TOKEN_VAL, value);
        editor.apply();
    }

    public String getFirebaseTokenValue() {
        // Returns an empty string when no token value has been stored.
        return this.pref.getString(IS_FIREBASE_TOKEN_VAL, "");
    }

}
