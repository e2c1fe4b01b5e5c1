/*
 * Follows the launch path end to end under Robolectric: the launcher intent must name
 * SplashActivity, which has to finish and start MainActivity, and MainActivity is then built from
 * that very intent. What it ends up showing is printed rather than asserted: a loaded URL, or the
 * toast and inline page of the offline case.
 */
package com.elnerio.orderserv;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/**
 * Job 1, and the README's start command: starts the app as Android's launcher does and prints what MainActivity
 * shows. With -Doffline=true the device has no connection.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherOpensSplashThenMainActivity() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Boolean.getBoolean reads a JVM system property, and a null active network is what
        // NetworkUtil reports as no internet.
        if (Boolean.getBoolean("offline")) {
            shadowOf(context.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        }
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();

        // The splash may finish from posted or background work, so this polls instead of checking
        // once.
        MainActivityTest.waitFor(splash::isFinishing);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        // Robolectric only records the started intent, so MainActivity is built here from it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        ShadowWebView webView = shadowOf(main.view);
        // A null last URL means the web view loaded inline data instead of a page.
        if (webView.getLastLoadedUrl() != null) {
            System.out.println(webView.getLastLoadedUrl());
        } else {
            System.out.println(ShadowToast.getTextOfLatestToast());
            System.out.println(webView.getLastLoadDataWithBaseURL().data);
        }
    }
}
