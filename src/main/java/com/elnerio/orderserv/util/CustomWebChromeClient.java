/*
 * Hands browser requests back to the hosting activity. Geolocation prompts go to a
 * LocationListener. File-chooser requests store the page's callback in a MainActivity field and
 * then ask the activity to open its image chooser.
 */
package com.elnerio.orderserv.util;

import android.net.Uri;
import android.util.Log;
import android.webkit.GeolocationPermissions;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.elnerio.orderserv.MainActivity;

public class CustomWebChromeClient extends WebChromeClient {

    final private MainActivity activity;
    private static final String TAG = CustomWebChromeClient.class.getSimpleName();
    final private LocationListener listener;

    public CustomWebChromeClient(MainActivity activity, LocationListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {

        Log.d(TAG, "origin---"+ origin);
        // The listener receives the callback and is responsible for granting or denying the
        // origin.
        listener.onGeolocationPermissionsShowPrompt(origin,callback);

    }

    /**
     * Not an override, since WebChromeClient declares no public method with this signature; it
     * stores the single-Uri callback in uploadMessage rather than uploadMessageAboveL.
     */
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        try {
            activity.uploadMessage = uploadMsg;
            activity.openImageChooserActivity();
        } catch (Exception e) {
            Log.d(TAG, e.toString());
        }
    }

    /**
     * Returning true tells WebView the app has taken filePathCallback and will answer it; if
     * storing or opening fails, false is returned so WebView treats the request as unhandled.
     */
    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        try {
            activity.uploadMessageAboveL = filePathCallback;
            activity.openImageChooserActivity();
            return true;
        } catch (Exception e) {
            Log.d(TAG, e.toString());
            return false;
        }
    }

}
