package com.elnerio.orderserv;

import android.content.IntentFilter;
import android.net.ConnectivityManager;

import androidx.appcompat.app.AppCompatActivity;

import com.elnerio.orderserv.service.NetworkChangeReceiver;

public class BaseActivity extends AppCompatActivity {

    private final NetworkChangeReceiver networkChangeReceiver = new NetworkChangeReceiver();

    @Override
    protected void onStart() {
        super.onStart();
        // Hears connectivity changes while the activity is shown, so a page left offline is reloaded.
        registerReceiver(networkChangeReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterReceiver(networkChangeReceiver);
    }
}
