/*
 * Hosts the store's mobile web site in a single WebView and decides where each incoming link goes:
 * into the WebView, into another app, into the Play review flow, or into an encoded "/appurl/"
 * start page. onCreate sets up the WebView, its clients and a JavaScript bridge, then takes a
 * starting link from the push extra "uri" or the intent data and either loads it or calls
 * loadScreen; onNewIntent repeats that routing for later links unless a forced update is pending.
 * Branch sessions start in onStart (or later through initBranchSdk on first launch), and
 * onInitFinished loads the page Branch resolves. Pending work is kept in fields between calls: the
 * link in shortcutURL until loadScreen uses it, the WebView's geolocation callback until the
 * permission result arrives, file-chooser callbacks until onActivityResult, and the Facebook
 * return URL until the Graph request completes.
 */
package com.elnerio.orderserv;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.GeolocationPermissions;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContract;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.browser.customtabs.CustomTabColorSchemeParams;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.braze.models.inappmessage.IInAppMessage;
import com.braze.models.inappmessage.MessageButton;
import com.braze.ui.inappmessage.BrazeInAppMessageManager;
import com.braze.ui.inappmessage.listeners.IInAppMessageManagerListener;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.gson.Gson;
import com.elnerio.orderserv.models.DeviceData;
import com.elnerio.orderserv.models.UserData;
import com.elnerio.orderserv.util.AppDataManager;
import com.elnerio.orderserv.util.Constants;
import com.elnerio.orderserv.util.CustomWebChromeClient;
import com.elnerio.orderserv.util.CustomWebViewClient;
import com.elnerio.orderserv.util.LocationListener;
import com.elnerio.orderserv.util.PrefManager;
import com.elnerio.orderserv.util.RatingDialog;
import com.elnerio.orderserv.util.UpdateDialog;
import com.elnerio.orderserv.util.Utility;
import com.elnerio.orderserv.util.WebAppInterface;
import com.elnerio.orderserv.util.WebViewClientListener;

import io.branch.referral.Branch;
import io.branch.referral.BranchError;
import io.branch.referral.validators.IntegrationValidator;

import java.util.Arrays;

import org.json.JSONObject;

public class MainActivity extends BaseActivity implements WebViewClientListener, LocationListener, FacebookCallback<LoginResult>, Branch.BranchReferralInitListener, IInAppMessageManagerListener {

        private static final String TAG = "MainActivity";
        /**
         * Link the activity was opened with; loadScreen reads it and resets it to "" once it has
         * been used, so a later loadScreen falls back to the plain home page. It starts as ""
         * rather than null.
         */
        private String shortcutURL = "";
        private static final String PUBLIC_PROFILE = "public_profile";
        private static final String EMAIL = "email";
        private ProgressBar progressBar;
        private RatingDialog ratingDialog;
        private CallbackManager callbackManager;
        /**
         * Pending single-file chooser callback; onActivityResult hands it exactly one Uri (or
         * null) and then clears it, but only when uploadMessageAboveL is not set.
         */
        public ValueCallback<Uri> uploadMessage;
        /**
         * Pending multi-file chooser callback; it takes priority over uploadMessage and is
         * answered and cleared in onActivityResultAboveL.
         */
        public ValueCallback<Uri[]> uploadMessageAboveL;
        /**
         * Request code for the location permission; onRequestPermissionsResult tells it apart from
         * 101, the code used inline for the notification permission, so the two must stay
         * different.
         */
        public static final int MY_PERMISSIONS_REQUEST_CODE = 111;
        private AlertDialog alertDialog;
        /**
         * The WebView's geolocation callback and its origin are saved here by
         * onGeolocationPermissionsShowPrompt, because the answer can only be given after the
         * asynchronous permission result or when the activity is destroyed.
         */
        private GeolocationPermissions.Callback mCallback;
        private String mOrigin;
        /**
         * The intent that started the activity; onCreate reads its extras and data to pick the
         * first page.
         */
        public Intent starterIntent;
        private PrefManager prefManager;
        /**
         * URL passed to signInWithFB, held until the Graph request in onSuccess finishes and sent
         * along with the user data.
         */
        private String returnUrl;
        public WebView view;

        /**
         * Request code for the file chooser started by openImageChooserActivity; onActivityResult
         * ignores all other codes for upload handling.
         */
        public static final int FILE_CHOOSER_RESULT_CODE = 1;


        @Override
        protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                setContentView(R.layout.activity_main);

                progressBar = findViewById(R.id.progress_circular);

                Log.d(TAG, "MainActivity: OnCreate");

                // The callback manager must exist before onActivityResult forwards results to it;
                // registering this activity as the FacebookCallback routes login outcomes to
                // onSuccess, onCancel and onError.
                callbackManager = CallbackManager.Factory.create();
                LoginManager.getInstance().registerCallback(callbackManager, this);

                // In-App Messaging
                BrazeInAppMessageManager.getInstance().setCustomInAppMessageManagerListener(this);

                view = findViewById(R.id.webview);
                view.getSettings().setDomStorageEnabled(true);
                // JavaScript must be on for the page to reach the object bound below.
                view.getSettings().setJavaScriptEnabled(true);
                view.getSettings().setDatabaseEnabled(true);
                view.getSettings().setAllowFileAccess(true);
                view.getSettings().setAllowContentAccess(true);
                view.getSettings().setLoadsImagesAutomatically(true);
                // Exposes WebAppInterface to page scripts under the global name "Android"; it
                // receives this activity both as the context and as the second constructor
                // argument.
                view.addJavascriptInterface(new WebAppInterface(this, this), "Android");
                view.getSettings().setGeolocationEnabled(true);
                view.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
                // Both clients get this activity, which implements WebViewClientListener and
                // LocationListener; onPageCommitVisible and onGeolocationPermissionsShowPrompt
                // below are the listener methods they can call.
                view.setWebViewClient(new CustomWebViewClient(this));
                view.setWebChromeClient(new CustomWebChromeClient(this, this));
                view.setLayerType(View.LAYER_TYPE_HARDWARE, null);

                // A custom user agent replaces the WebView default only when Utility returns one;
                // on null the default string is kept.
                String customUA = Utility.getCustomUserAgent();
                if (customUA != null) {
                        view.getSettings().setUserAgentString(customUA);
                }
                Log.d(TAG, "user-agent " + view.getSettings().getUserAgentString());

                // POST_NOTIFICATIONS is a runtime permission only from API 33; there the channel
                // is created now if already granted, or in onRequestPermissionsResult (code 101)
                // once the user grants it. Older versions need no request and create the channel
                // directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        if (ContextCompat.checkSelfPermission(this,
                                Manifest.permission.POST_NOTIFICATIONS)
                                != PackageManager.PERMISSION_GRANTED) {
                                // Request the permission
                                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.POST_NOTIFICATIONS}, 101);
                        } else {
                                // Permission already granted
                                createNotificationChannel();
                        }
                } else {
                        createNotificationChannel();
                }

                // Intent which is passed to the activity when we open from installed app
                starterIntent = getIntent();

                if (starterIntent != null) {
                        // getBrazeDeepLink returns "" when there is no "uri" extra, so the
                        // intent's data string is the fallback; shortcutURL can still be null if
                        // the intent has neither.
                        shortcutURL = getBrazeDeepLink(starterIntent);
                        if (shortcutURL == null || shortcutURL.equals("")) {
                                shortcutURL = starterIntent.getDataString();
                        }
                        Log.d(TAG, "shortcutURL " + shortcutURL);

                        // For the custom "open" scheme and the two link hosts nothing is loaded
                        // here; the Branch session started in onStart receives these links and
                        // onInitFinished decides which page to show.
                        if (shortcutURL != null
                                && (shortcutURL.contains("shop-nz://open")
                                || shortcutURL.contains("shop.app.example")
                                || shortcutURL.contains("shop-alternate.app.example"))) {
                                return;
                        }
                        if (shortcutURL != null && shortcutURL.contains("shop-fr://")) {
                                if (!shortcutURL.contains("show-review-prompt")) {
                                        String deepLinkUrl = shortcutURL.replace("shop-fr", "https");
                                        // App URLs load straight into the WebView and loadScreen
                                        // is skipped; other hosts open in an outside app and
                                        // shortcutURL is cleared first so loadScreen shows the
                                        // plain home page behind it.
                                        if (isAppUrl(deepLinkUrl)) {
                                                view.loadUrl(deepLinkUrl);
                                        } else {
                                                openExternalURL(deepLinkUrl);
                                                shortcutURL = "";
                                                loadScreen();
                                        }
                                } else {
                                        openRatingPopUp(this);
                                        loadScreen();
                                }
                        } else {
                                loadScreen();
                        }
                } else {
                        loadScreen();
                }
        }

        /**
         * Reads the string extra "uri" that push messages carry; returns "" rather than null when
         * the intent, its extras or the key is missing, and also when reading the extras throws.
         */
        private String getBrazeDeepLink(Intent intent) {
                String deepLink = "";
                try {
                        if (intent != null) {
                                Bundle extra = intent.getExtras();
                                if (extra != null) {
                                        deepLink = extra.getString("uri", "");
                                }
                        }
                } catch (Exception e) {
                        Log.d(TAG, e.toString());
                }

                return deepLink;
        }


        @Override
        protected void onStart() {
                super.onStart();

                // Runs Branch's integration check on every start; it only reports and does not
                // affect the flow below.
                IntegrationValidator.validate(this);

                // Created lazily here because onStart is the first place that needs it, and
                // initBranchSdk reads the device id from it, so it must be set before that call.
                if (prefManager == null) {
                        prefManager = new PrefManager(this);
                }

                // On the very first launch the flag is cleared and Branch is told to wait for an
                // explicit init instead of starting a session now; initBranchSdk is public so that
                // session can be started later. On every later launch the session starts here.
                if (prefManager.isFirstTimeLaunch()) {
                        Log.d(TAG, "first open");
                        prefManager.setFirstTimeLaunch(false);
                        Branch.expectDelayedSessionInitialization(true);
                } else {
                        Log.d(TAG, "first open false");
                        initBranchSdk();
                }
        }

        public void initBranchSdk() {
                // Starts the Branch session with the current intent's data; its result arrives in
                // onInitFinished because this activity is the callback.
                Branch.sessionBuilder(this).withCallback(this).withData(this.getIntent().getData()).init();

                String clientId = prefManager.getDeviceId();
                Log.d(TAG, "client id: " + clientId);

                // Attaches the stored device id as the analytics client id to Branch's requests.
                Branch.getInstance().setRequestMetadata("$google_analytics_client_id", clientId);
        }

        @Override
        protected void onNewIntent(Intent intent) {
                super.onNewIntent(intent);

                if (intent != null) {
                        try {
                                // While the forced-update dialog is pending, new intents are
                                // ignored entirely; showUpdatePopup sets the flag and the dialog's
                                // button clears it.
                                if (!AppDataManager.getInstance(this).isForceUpdateNeeded()) {
                                        shortcutURL = getBrazeDeepLink(intent);
                                        if (shortcutURL == null || shortcutURL.equals("")) {
                                                shortcutURL = intent.getDataString();
                                        }

                                        if (shortcutURL != null && shortcutURL.contains("shop-fr://")) {
                                                String deepLinkUrl = shortcutURL.replace("shop-fr", "https");
                                                if (isAppUrl(deepLinkUrl)) {
                                                        view.loadUrl(deepLinkUrl);
                                                } else {
                                                        openExternalURL(deepLinkUrl);
                                                }
                                                return;
                                        }

                                        // setIntent makes getIntent return this link for Branch; a
                                        // fresh Branch session is started only when the intent's
                                        // "branch_force_new_session" extra is true.
                                        if (shortcutURL != null && (shortcutURL.contains("shop.app.example")
                                                || shortcutURL.contains("shop-alternate.app.example"))) {
                                                setIntent(intent);
                                                if (intent.hasExtra("branch_force_new_session") && intent.getBooleanExtra("branch_force_new_session", false)) {
                                                        Branch.sessionBuilder(this).withCallback(this).withData(intent.getData()).reInit();
                                                }
                                                return;
                                        }

                                        Log.d(TAG, "Return URL: " + shortcutURL);
                                        // Any other link goes through loadScreen, which reads the
                                        // shortcutURL just set.
                                        loadScreen();
                                }
                        } catch (Exception e) {
                                Log.d(TAG, e.toString());
                        }
                }
        }


        /**
         * The offline page is loaded with history URL "about:blank", so reloading from it runs
         * loadScreen again to recheck the connection instead of reloading the placeholder; any
         * other page is simply reloaded.
         */
        public void reload() {
                if (view.getUrl() != null && view.getUrl().contains("about:blank")) {
                        if (!isFinishing() && progressBar != null) {
                                progressBar.setVisibility(View.VISIBLE);
                        }
                        loadScreen();
                } else {
                        view.reload();
                }
        }

        private void createNotificationChannel() {
                // Create the NotificationChannel, but only on API 26+ because
                // the NotificationChannel class is new and not in the support library
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        CharSequence name = getString(R.string.channel_name);
                        String description = getString(R.string.channel_description);
                        // The channel id comes from resources; creating a channel that already
                        // exists with this id does not make a duplicate, so calling this on every
                        // start and after the permission grant is harmless.
                        String CHANNEL_ID = getString(R.string.default_notification_channel_id);
                        int importance = NotificationManager.IMPORTANCE_DEFAULT;
                        NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name, importance);
                        channel.setDescription(description);
                        // Register the channel with the system; you can't change the importance
                        // or other notification behaviors after this
                        NotificationManager notificationManager = getSystemService(NotificationManager.class);
                        notificationManager.createNotificationChannel(channel);
                }
        }

        public void showOnlineView(String url) {
                // Marks the network as available before loading; showOfflineView sets it back to
                // false.
                AppDataManager.setNetworkAvailable(true);

                Log.d(TAG, url);
                try {
                        if (!isFinishing() && progressBar != null) {
                                progressBar.setVisibility(View.VISIBLE);
                        }

                } catch (Exception e) {
                        Log.d(TAG, e.toString());
                }

                // The WebView may not be assigned yet if this is reached before onCreate binds it,
                // so the load is skipped instead of failing.
                if (view != null) {
                        view.loadUrl(url);
                }
        }

        public void showOfflineView() {
                toggleVisibility();
                Log.d(TAG, "MainActivity: No internet");
                Toast.makeText(this, getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                view.loadDataWithBaseURL("file:///android_asset/", "<!DOCTYPE html><html><head><meta charset='utf-8' /></head><body style='width:100%;height:100%'><img src='offlinebg.png' width='100%' height='100%' style='position:fixed;top:0;left:0'/></body></html>", "text/html", "utf-8", "about:blank");
                AppDataManager.setNetworkAvailable(false);
        }

        public String getLoadingUrl(String baseUrl, String redirectURL) {
                String loadingURL;

                DeviceData dData = new DeviceData(redirectURL);
                String data = new Gson().toJson(dData);
                Log.d(TAG, data);

                String base64Data = Base64.encodeToString(data.getBytes(), Base64.NO_WRAP);
                Log.d(TAG, base64Data);

                loadingURL = baseUrl + "/appurl/" + base64Data;
                Log.d(TAG, loadingURL);

                return loadingURL;
        }

        public boolean isConnected() {
                Log.d(TAG, "MainActivity: Inside isConnected");
                ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                // getActiveNetworkInfo returns null when there is no default network, which counts
                // as offline.
                NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                return activeNetwork != null && activeNetwork.isConnected();
        }

        @Override
        public void onBackPressed() {
                super.onBackPressed();
                finish();
        }

        @Override
        public boolean onKeyDown(int keyCode, KeyEvent event) {
                // The back key first walks back through the WebView's history; only when there is
                // no page to return to does it fall through to the default handling.
                if ((keyCode == KeyEvent.KEYCODE_BACK)) {
                        if (view.canGoBack()) {
                                view.goBack();
                                return true;
                        }
                }
                return super.onKeyDown(keyCode, event);
        }

        public void toggleVisibility() {
                Log.d(TAG, "MainActivity: Web view visible and biometric bg gone");
                // Posted to the UI thread so it can be called from threads other than the main
                // one.
                runOnUiThread(() -> view.setVisibility(View.VISIBLE));
        }


        /**
         * This method is used to load the URL based on connectivity and deeplink.
         */

        public void loadScreen() {
                // Home page used when there is no usable link; links are resolved in order:
                // outside links are opened elsewhere, app links are loaded directly, and anything
                // else is wrapped into the "/appurl/" start address.
                String loadingUrl = "https://www.shop.example/mobileapp";
                if (shortcutURL != null && URLUtil.isNetworkUrl(shortcutURL) && !isAppUrl(shortcutURL)) {
                        openExternalURL(shortcutURL);
                        shortcutURL = "";
                }
                // A remaining network URL is an app URL and is loaded as it is without the
                // connectivity check below; shortcutURL is not cleared on this path.
                if (shortcutURL != null && (URLUtil.isNetworkUrl(shortcutURL))) {
                        showOnlineView(shortcutURL);
                } else {
                        // A non-empty non-network link, such as a custom-scheme link, is encoded
                        // into the start URL and then consumed; with no link the start URL carries
                        // an empty redirect.
                        if (shortcutURL != null && !shortcutURL.equals("")) {
                                loadingUrl = this.getLoadingUrl(loadingUrl, shortcutURL);
                                shortcutURL = "";
                        } else {
                                loadingUrl = this.getLoadingUrl(loadingUrl, "");
                        }
                        // Only this branch checks the connection; both the system network state
                        // and the shared NETWORK_AVAILABLE flag must be true, otherwise the
                        // offline placeholder is shown.
                        if (isConnected() && Constants.NETWORK_AVAILABLE) {
                                showOnlineView(loadingUrl);
                        } else {
                                showOfflineView();
                        }
                }
        }

        private boolean isAppUrl(String url) {
                Uri uri = Uri.parse(url);
                String host = uri.getHost();
                return "https".equalsIgnoreCase(uri.getScheme()) && host != null
                        && (host.equalsIgnoreCase("shop.example") || host.toLowerCase().endsWith(".shop.example"));
        }

        public void ratingDialog() {
                // Once "show_never" in the "RatingDialog" preferences is true, the dialog is never
                // built again.
                SharedPreferences ratingPreferences = getSharedPreferences("RatingDialog", Context.MODE_PRIVATE);
                boolean showNever = ratingPreferences.getBoolean("show_never", false);

                Log.d(TAG, "never set rating set to " + showNever);
                if (!showNever) {
                        String newUri = "market://details?id=" + this.getPackageName();
                        this.ratingDialog = new RatingDialog.Builder(this)
                                .title(getResources().getString(R.string.rating_dialog_experience))
                                .titleTextColor(R.color.black)
                                .positiveButtonTextColor(R.color.accent)
                                .negativeButtonTextColor(R.color.grey_500)
                                .formTitle("Submit Feedback")
                                .formHint("Tell us where we can improve")
                                .ratingBarColor(R.color.yellow)
                                .playstoreUrl(newUri)
                                .onThresholdCleared((dialog, rating, thresholdCleared) -> {
                                        // Both rating outcomes send the user to the Play Store
                                        // listing; the dialog is dismissed one second later from a
                                        // background thread, and the finally block dismisses it
                                        // even if the sleep is interrupted.
                                        dialog.openPlaystore(MainActivity.this);//Open playstore
                                        new Thread(() -> {
                                                try {
                                                        Thread.sleep(1000);
                                                } catch (Exception e) {
                                                        e.printStackTrace();
                                                } finally {
                                                        dialog.dismiss();
                                                }
                                        }).start();
                                })
                                .onThresholdFailed((dialog, rating, thresholdCleared) -> {
                                        // Ratings below the threshold take the same path as
                                        // ratings above it: open the store, then dismiss after one
                                        // second.
                                        dialog.openPlaystore(MainActivity.this);
                                        new Thread(() -> {
                                                try {
                                                        Thread.sleep(1000);
                                                } catch (Exception e) {
                                                        e.printStackTrace();
                                                } finally {
                                                        dialog.dismiss();
                                                }
                                        }).start();
                                })
                                .onRatingChanged((rating, thresholdCleared) -> {
                                        //Rating changing
                                })
                                .onRatingBarFormSumbit(feedback -> {
                                        //Rating Feedback
                                        Toast.makeText(this, "Feedback submitted", Toast.LENGTH_SHORT).show();
                                }).build();
                        // The dialog is shown before the cancel settings are applied; afterwards
                        // neither the back key nor a tap outside closes it, so only its buttons
                        // do.
                        ratingDialog.show();
                        ratingDialog.setCancelable(false);
                        ratingDialog.setCanceledOnTouchOutside(false);

                        // The loading spinner is hidden so it does not stay visible over the
                        // dialog.
                        if (progressBar != null && progressBar.getVisibility() == View.VISIBLE) {
                                progressBar.setVisibility(View.GONE);
                        }
                        // The window exists only after show, so the width is set here to stretch
                        // the dialog across the screen.
                        Window window = ratingDialog.getWindow();
                        if (window != null) {
                                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                                        ViewGroup.LayoutParams.WRAP_CONTENT);
                        }
                }
        }

        /**
         * Vibrates for 200 ms; VibrationEffect exists from API 26, older versions use the plain
         * duration call, and any failure is only logged as a warning.
         */
        public void onVibrate() {
                try {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                AppDataManager.getInstance(this).getVibrator().vibrate(VibrationEffect.createOneShot(200, VibrationEffect.DEFAULT_AMPLITUDE));
                        } else {
                                AppDataManager.getInstance(this).getVibrator().vibrate(200);
                        }
                } catch (Exception e) {
                        Log.w(TAG, e.toString());
                }
        }

        public void openExternalURL(String url) {
                try {
                        if (url.contains("https://www.facebook.com/ShopPage") && canOpenFacebookUrl()) {
                                return;
                        }
                        Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(viewIntent);
                } catch (ActivityNotFoundException ex) {
                        String text = "No activity found to handle this link.";
                        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
                }
        }

        private boolean canOpenFacebookUrl() {
                boolean canOpenFacebookURL;
                try {
                        Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/PAGE_ID"));
                        startActivity(viewIntent);
                        canOpenFacebookURL = true;
                } catch (Exception e) {
                        canOpenFacebookURL = false;
                        Log.d(TAG, e.toString());
                }
                return canOpenFacebookURL;
        }


        public void showUpdatePopup(String updateLink) {
                final UpdateDialog alert = new UpdateDialog(this, updateLink, link -> {
                        AppDataManager.getInstance(MainActivity.this).setForceUpdateNeeded(false);
                        if (link.equals("")) {
                                // Open in Play Store as there is no external link
                                final String appPackageName = getPackageName();
                                try {
                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                                } catch (ActivityNotFoundException anfe) {
                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                                }
                        } else {
                                try {
                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
                                } catch (ActivityNotFoundException anfe) {
                                        String text = "No activity found to handle this link.";
                                        Toast.makeText(MainActivity.this, text, Toast.LENGTH_SHORT).show();
                                }
                        }
                });

                try {
                        // The spinner is hidden first so it does not stay visible over the update
                        // dialog.
                        if (!isFinishing() && progressBar != null && progressBar.getVisibility() == View.VISIBLE) {
                                progressBar.setVisibility(View.GONE);
                        }
                        if (!isFinishing()) {
                                alert.show();
                                alert.setCancelable(false);
                                // The flag is set only after the dialog is shown and stays true
                                // until its button is pressed; meanwhile onNewIntent drops every
                                // new link.
                                AppDataManager.getInstance(this).setForceUpdateNeeded(true);
                                Window window = alert.getWindow();
                                if (window != null) {
                                        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                                                ViewGroup.LayoutParams.WRAP_CONTENT);
                                }
                        }
                } catch (Exception e) {
                        Log.d(TAG, e.toString());
                }
        }


        /**
         * Left empty: the spinner is already hidden in onPageCommitVisible, which fires earlier.
         */
        @Override
        public void onPageLoadFinished() {

        }

        @Override
        public void onPageCommitVisible() {
                // Hides the spinner as soon as the new page's content is first drawn, without
                // waiting for every resource to finish loading.
                pageLoaded();
        }


        private void pageLoaded() {
                try {
                        if (!isFinishing() && progressBar != null && progressBar.getVisibility() == View.VISIBLE) {
                                progressBar.setVisibility(View.GONE);
                        }
                } catch (Exception e) {
                        Log.d(TAG, e.toString());
                }
        }


        @Override
        protected void onDestroy() {
                // Open dialogs are dismissed so their windows do not outlive the activity; if the
                // location explanation is still showing, the WebView's pending geolocation request
                // is answered with a denial so it is not left without a reply.
                super.onDestroy();
                if (ratingDialog != null) {
                        ratingDialog.dismiss();
                }
                if (alertDialog != null && alertDialog.isShowing()) {
                        alertDialog.dismiss();
                        if (mCallback != null && mOrigin != null) {
                                mCallback.invoke(mOrigin, false, false);
                        }
                }
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(
                final String origin, final GeolocationPermissions.Callback callback) {
                Log.d(TAG, "Location permission needed!");
                // Saved so onRequestPermissionsResult and onDestroy can answer this request later.
                mOrigin = origin;
                mCallback = callback;
                if (ContextCompat.checkSelfPermission(this,
                        Manifest.permission.ACCESS_FINE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) {

                        // Should we show an explanation?
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                                Manifest.permission.ACCESS_FINE_LOCATION)) {
                                // Show an explanation to the user *asynchronously* -- don't block
                                // this thread waiting for the user's response! After the user
                                // sees the explanation, try again to request the permission.
                                alertDialog = new AlertDialog.Builder(this)
                                        .setTitle(R.string.location_req_title)
                                        .setMessage(R.string.location_req_msg)
                                        .setPositiveButton("OK", (dialogInterface, i) ->
                                                // Prompt the user once explanation has been shown
                                                ActivityCompat.requestPermissions(MainActivity.this,
                                                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                                        MY_PERMISSIONS_REQUEST_CODE)
                                        )
                                        .create();
                                // The explanation dialog has only an OK button, which starts the
                                // permission request; the answer to the WebView then comes from
                                // onRequestPermissionsResult.
                                alertDialog.show();

                        } else {
                                // No explanation needed, we can request the permission.
                                ActivityCompat.requestPermissions(this,
                                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                        MY_PERMISSIONS_REQUEST_CODE);
                        }

                } else {
                        // With the permission already granted, the origin is allowed at once;
                        // retain is false, so the WebView does not remember the choice and will
                        // ask again next time.
                        if (mCallback != null) {
                                mCallback.invoke(origin, true, false);
                        }

                }
        }

        //Allow or disallow geolocation API access for a specific origin.
        //The origin parameter should be a string representing the origin for which availability of the API is being set.
        //The allow parameter should be true if access should be allowed and false if it should be disallowed.
        //The retain flag should be true if the new state is going to be stored
        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                               int[] grantResults) {
                // An empty grantResults means the request was cancelled, and that is treated as a
                // denial; either way the saved callback is answered for the saved origin.
                if (requestCode == MY_PERMISSIONS_REQUEST_CODE) {
                        // If request is cancelled, the result arrays are empty.
                        if (mCallback != null) {
                                // permission was granted, yay! Do the
                                // location-related task you need to do.
                                if (grantResults.length > 0
                                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                                        mCallback.invoke(mOrigin, true, false);
                                } else {
                                        // permission denied, boo! Disable the
                                        // functionality that depends on this permission.
                                        Log.d("In Else", "onRequestPermissionsResult");
                                        mCallback.invoke(mOrigin, false, false);
                                }
                        }
                } else if (requestCode == 101 && grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        createNotificationChannel();
                }
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }


        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
                // The Facebook callback manager is given every result first, so login results
                // reach onSuccess, onCancel or onError before the upload handling below.
                callbackManager.onActivityResult(requestCode, resultCode, intent);
                super.onActivityResult(requestCode, resultCode, intent);

                if (requestCode == FILE_CHOOSER_RESULT_CODE) {
                        // Returns when no upload is pending, so a stray result with this code does
                        // nothing.
                        if (null == this.uploadMessage && null == this.uploadMessageAboveL) return;
                        // The single-file result is null when the user cancelled or no intent came
                        // back, which tells the page that nothing was picked.
                        Uri result = intent == null || resultCode != RESULT_OK ? null : intent.getData();

                        // The multi-file callback takes priority; only one of the two is answered
                        // per result.
                        if (uploadMessageAboveL != null) {
                                onActivityResultAboveL(requestCode, resultCode, intent);
                        } else if (uploadMessage != null) {
                                uploadMessage.onReceiveValue(result);
                                uploadMessage = null;
                        }
                }
        }

        /**
         * Builds the Uri array from ClipData when several files were picked; when the intent also
         * has a data string, the array is replaced by that single Uri. Cancellation or a missing
         * intent leaves it null.
         */
        private void onActivityResultAboveL(int requestCode, int resultCode, Intent intent) {
                if (requestCode != FILE_CHOOSER_RESULT_CODE || uploadMessageAboveL == null)
                        return;
                Uri[] results = null;
                if (resultCode == Activity.RESULT_OK) {
                        if (intent != null) {
                                String dataString = intent.getDataString();
                                ClipData clipData = intent.getClipData();
                                if (clipData != null) {
                                        results = new Uri[clipData.getItemCount()];
                                        for (int i = 0; i < clipData.getItemCount(); i++) {
                                                ClipData.Item item = clipData.getItemAt(i);
                                                results[i] = item.getUri();
                                        }
                                }
                                if (dataString != null)
                                        results = new Uri[]{Uri.parse(dataString)};
                        }
                }

                // The callback is always answered, with null when nothing was picked, and then
                // cleared so a later result cannot reuse it.
                uploadMessageAboveL.onReceiveValue(results);
                uploadMessageAboveL = null;
        }


        // creating new intent which gets called in activity result
        public void openImageChooserActivity() {
                try {
                        // EXTRA_MIME_TYPES limits the picker to images and PDFs; the pick comes
                        // back through onActivityResult with FILE_CHOOSER_RESULT_CODE.
                        String[] mimeTypes = {"image/*", "application/pdf"};
                        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                        i.addCategory(Intent.CATEGORY_OPENABLE);
                        i.setType("image/*|application/pdf");
                        i.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
                        startActivityForResult(Intent.createChooser(i, "Sélection de fichiers"), FILE_CHOOSER_RESULT_CODE);
                } catch (Exception e) {
                        Log.d(TAG, e.toString());
                }
        }


        public void signInWithFB(String url) {
                try {
                        // Logging out first clears any current Facebook session, so each call goes
                        // through a new login; the return URL is stored for onSuccess before the
                        // login starts.
                        LoginManager.getInstance().logOut();
                        this.returnUrl = url;
                        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList(EMAIL, PUBLIC_PROFILE));
                } catch (Exception e) {
                        Log.d(TAG, e.toString());
                }
        }


        @Override
        public void onSuccess(LoginResult loginResult) {
                try {
                        Log.d(TAG, "fb login success");
                        // The access token is captured here because the Graph callback below sends
                        // it to the site along with the profile fields.
                        final String token = loginResult.getAccessToken().getToken();

                        // The "me" request runs asynchronously; its callback builds UserData from
                        // the token, the returned fields and returnUrl, and posts the resulting
                        // details as the request body to the site's Facebook login endpoint inside
                        // the WebView.
                        GraphRequest request = GraphRequest.newMeRequest(
                                loginResult.getAccessToken(),
                                (object, response) -> {
                                        String userID = Utility.getValueForKey(object, "id");
                                        String email = Utility.getValueForKey(object, "email");
                                        String firstName = Utility.getValueForKey(object, "first_name");
                                        String lastName = Utility.getValueForKey(object, "last_name");

                                        UserData userData = new UserData(token, userID, email, firstName, lastName, returnUrl);
                                        String details = userData.getDetails();

                                        if (view != null) {
                                                view.postUrl("https://www.shop.example/api/appsociallogin/facebooklogin", details.getBytes());
                                        }
                                });
                        Bundle parameters = new Bundle();
                        // The requested fields include every key read in the callback above.
                        parameters.putString("fields", "id, name, email, first_name, last_name");
                        request.setParameters(parameters);
                        request.executeAsync();

                } catch (Exception e) {
                        Log.d(TAG, "fb login exception: " + e.toString());
                }
        }

        @Override
        public void onCancel() {
                Log.d(TAG, "fb login canceled");
        }

        @Override
        public void onError(FacebookException exception) {
                Log.d(TAG, "fb login exception: " + exception.toString());
        }


        @Override
        public void onInitFinished(JSONObject referringParams, BranchError error) {
                // Uses the link's "$canonical_url": nothing happens when it is absent, other hosts
                // open in an outside app, and app URLs are loaded, or the offline page is shown,
                // depending on the connection.
                if (error == null) {
                        // params are the deep linked params associated with the link that the user clicked before showing up
                        // params will be empty if no data found
                        String branchURL = Utility.getValueForKey(referringParams, "$canonical_url");

                        if (branchURL == null) {
                                return;
                        }
                        if (!isAppUrl(branchURL)) {
                                openExternalURL(branchURL);
                                return;
                        }
                        if (!branchURL.contains("mobileapp")) {
                                branchURL = branchURL.replace("https://www.shop.example/", "https://www.shop.example/mobileapp/");
                                if (isConnected() && Constants.NETWORK_AVAILABLE) {
                                        showOnlineView(branchURL);
                                } else {
                                        showOfflineView();
                                }
                        } else {
                                if (isConnected() && Constants.NETWORK_AVAILABLE) {
                                        showOnlineView(branchURL);
                                } else {
                                        showOfflineView();
                                }
                        }
                } else {
                        Log.i("BRANCH SDK", error.getMessage());
                }
        }

        /**
         * Registered as a field initialiser so the launcher exists before the activity starts,
         * which registerForActivityResult requires. The contract opens the given URL in a Custom
         * Tab with the accent toolbar colour and sharing turned off, and returns the raw result
         * code.
         */
        private final ActivityResultLauncher<String> mCustomTabLauncher =
                registerForActivityResult(new ActivityResultContract<String, Integer>() {
                        @Override
                        public Intent createIntent(@NonNull Context context, String input) {
                                CustomTabColorSchemeParams defaultColors = new CustomTabColorSchemeParams.Builder()
                                        .setToolbarColor(ContextCompat.getColor(context, R.color.colorAccent))
                                        .build();
                                CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                                builder.setDefaultColorSchemeParams(defaultColors);
                                builder.setShareState(CustomTabsIntent.SHARE_STATE_OFF);
                                CustomTabsIntent tabsIntent = builder.build();
                                Intent intent = tabsIntent.intent;
                                intent.setData(Uri.parse(input));
                                return intent;
                        }

                        @Override
                        public Integer parseResult(int resultCode, @Nullable Intent intent) {
                                if (intent != null) {
                                        // Only logs the returned intent; the result code is passed
                                        // on unchanged.
                                        Log.d("gpay", new Gson().toJson(intent));
                                }
                                return resultCode;
                        }
                }, new ActivityResultCallback<Integer>() {
                        @Override
                        public void onActivityResult(Integer result) {
                                // The callback ignores the result code and always loads the
                                // wallet-processing page; it reads Constants.BASKET_ID when the
                                // tab closes, so that field must already hold the current basket
                                // id.
                                runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                                final String orderId = Constants.BASKET_ID;
                                                String baseURL = "https://www.shop.example/mobileapp/processwallet/" + orderId;
                                                Log.d(TAG, "after payment loading URL: "+baseURL);
                                                showOnlineView(baseURL);
                                        }
                                });
                        }
                });

        /**
         * Any failure to start the Custom Tab is only logged and the WebView stays on its current
         * page.
         */
        public void launchCustomTab(String oauthURL) {
                try {
                        mCustomTabLauncher.launch(oauthURL);
                } catch (Exception e) {
                        Log.d(TAG, e.toString());
                }
        }

        /**
         * Runs Play's in-app review in two steps: request the review info, then launch the flow
         * with it. context must be an Activity because of the cast, and a failed request is only
         * logged, so the user may see no prompt at all.
         */
        public void openRatingPopUp(Context context) {
                ReviewManager manager = ReviewManagerFactory.create(context);
                Task<ReviewInfo> request = manager.requestReviewFlow();
                request.addOnCompleteListener(task -> {
                        if (task.isSuccessful()) {
                                ReviewInfo reviewInfo = task.getResult();
                                Task<Void> flow = manager.launchReviewFlow((Activity) context, reviewInfo);
                                flow.addOnCompleteListener(task1 -> {
                                        Log.d(TAG, "In Review flow completion");
                                });
                        } else {
                                Log.e(TAG, "In Review request failure");
                        }
                });
        }

        @Override
        public boolean onInAppMessageButtonClicked(@NonNull IInAppMessage inAppMessage, @NonNull MessageButton button) {
                Uri clickActionUri = button.getUri();
                if(clickActionUri != null) {
                        String url = clickActionUri.toString();
                        if(url.contains("shop-fr://") ||  url.contains("https://") || url.contains("http://"))
                        {
                                if (!url.contains("show-review-prompt")) {
                                        url = url.replace("shop-fr://", "https://");
                                        if (isAppUrl(url)) {
                                                view.loadUrl(url);
                                        } else {
                                                openExternalURL(url);
                                        }
                                } else {
                                        openRatingPopUp(this);
                                }
                        }
                }


                // Returns whatever the interface's default method returns, so the library's own
                // handling of the click still applies.
                return IInAppMessageManagerListener.super.onInAppMessageButtonClicked(inAppMessage, button);
        }


}
