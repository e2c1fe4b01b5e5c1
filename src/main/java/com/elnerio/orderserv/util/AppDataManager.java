/*
 * Process-wide app state. One lazily created instance keeps the vibrator service, the device's
 * ANDROID_ID, a force-update flag and the last URL. The network and status-bar flags are static,
 * so they are usable without an instance.
 */
package com.elnerio.orderserv.util;

import android.content.Context;
import android.os.Vibrator;
import android.provider.Settings;

public class AppDataManager {

    private static AppDataManager uniqueInstance = null;
    /**
     * Starts true, so a connection is assumed until NetworkChangeReceiver reports a loss; the
     * receiver reads it to detect when connectivity returns.
     */
    private static boolean networkAvailable = true;
    private static String networkStatus = "";
    private static boolean statusBarVisible = false;
    /**
     * Instance field, unlike the network flags, so it is reached only through getInstance.
     */
    private boolean isForceUpdateNeeded = false;

    private final Vibrator vibrator;
    private final String deviceId;
    private String lastUrl;

    private AppDataManager(Context context) {
        super();
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    // Lazy Initialization with Synchronization
    private synchronized static void initialize(Context context) {
        // Only the first call's context is used; later calls return the existing instance whatever
        // context they pass.
        if (uniqueInstance == null) {
            uniqueInstance = new AppDataManager(context);
        }
    }

    // Get existing instance or create new instance
    public static AppDataManager getInstance(Context context) {
        // Every call takes the class lock inside initialize, even after the instance exists.
        initialize(context);
        return uniqueInstance;
    }

    public boolean isForceUpdateNeeded() {
        return isForceUpdateNeeded;
    }

    public void setForceUpdateNeeded(boolean forceUpdateNeeded) {
        this.isForceUpdateNeeded = forceUpdateNeeded;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public Vibrator getVibrator() {
        return vibrator;
    }

    public static boolean isNetworkAvailable() {
        return networkAvailable;
    }

    public static void setNetworkAvailable(boolean isNetworkAvailable) {
        networkAvailable = isNetworkAvailable;
    }

    public static String getNetworkStatus() {
        return networkStatus;
    }

    public static void setNetworkStatus(String netStatus) {
        networkStatus = netStatus;
    }

    public static boolean isStatusBarVisible() {
        return statusBarVisible;
    }

    public static void setStatusBarVisible(boolean statusBarVisible) {
        AppDataManager.statusBarVisible = statusBarVisible;
    }

    public String getLastUrl() {
        return lastUrl;
    }

    public void setLastUrl(String lastUrl) {
        this.lastUrl = lastUrl;
    }
}
