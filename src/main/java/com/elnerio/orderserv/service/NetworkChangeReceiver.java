/*
 * Tracks connectivity changes in shared static state and reloads the main activity when the
 * connection returns after a loss. Repeats are filtered by comparing the new status text with
 * Constants.NETWORK_STATUS. AppDataManager's network flag tells a recovery apart from a switch
 * between two connected states.
 */
package com.elnerio.orderserv.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.elnerio.orderserv.MainActivity;
import com.elnerio.orderserv.R;
import com.elnerio.orderserv.util.AppDataManager;
import com.elnerio.orderserv.util.Constants;
import com.elnerio.orderserv.util.NetworkUtil;

public class NetworkChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, final Intent intent) {

        String status = NetworkUtil.getConnectivityStatusString(context);

        // A null status, or one equal to the last recorded status, is ignored, so repeated
        // broadcasts do nothing.
        if (status != null && !status.equals(Constants.NETWORK_STATUS))
        {
            if(status.equals(context.getString(R.string.no_internet)))
            {
                Constants.NETWORK_STATUS = status;
                AppDataManager.setNetworkAvailable(false);


            } else
            {
                Constants.NETWORK_STATUS = status;

                // Only the transition from unavailable to available reloads; a switch between two
                // connected states just records the new status.
                if(!AppDataManager.isNetworkAvailable())
                {
                    AppDataManager.setNetworkAvailable(true);

                    // The receiver must be registered with a MainActivity context; any other
                    // Context makes this cast throw ClassCastException.
                    final MainActivity activity = (MainActivity) context;
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            activity.reload();
                        }
                    });

                }

            }

        }
    }
}
