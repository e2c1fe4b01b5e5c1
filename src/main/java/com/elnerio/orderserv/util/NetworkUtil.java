/*
 * Maps the device's active network to a short status text for display or comparison.
 */
package com.elnerio.orderserv.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.elnerio.orderserv.R;

public class NetworkUtil {

    /**
     * A text for the active connection; the no_internet string when nothing is connected.
     */
    public static String getConnectivityStatusString(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // A network that exists but is still connecting counts as no internet.
        if (activeNetwork == null || !activeNetwork.isConnected()) {
            return context.getString(R.string.no_internet);
        }
        // Any connected network other than Wi-Fi, Ethernet included, is reported as mobile data.
        return activeNetwork.getType() == ConnectivityManager.TYPE_WIFI ? "Wifi enabled" : "Mobile data enabled";
    }
}
