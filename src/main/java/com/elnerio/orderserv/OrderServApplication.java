package com.elnerio.orderserv;

import android.app.Application;

import com.braze.BrazeActivityLifecycleCallbackListener;
import com.facebook.FacebookSdk;
import com.google.firebase.FirebaseApp;

import io.branch.referral.Branch;

public class OrderServApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Where the SDKs' init providers have run these calls find them set up and do nothing more.
        // Branch.getInstance() needs the instance made here; Braze's listener opens its sessions and shows
        // in-app messages in each activity.
        FacebookSdk.sdkInitialize(this);
        FirebaseApp.initializeApp(this);
        Branch.getAutoInstance(this);
        registerActivityLifecycleCallbacks(new BrazeActivityLifecycleCallbackListener());
    }
}
