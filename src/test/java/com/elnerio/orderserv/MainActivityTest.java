/*
 * Drives MainActivity under Robolectric and checks what its web view loads, what it starts outside
 * the app, and which permissions, dialogs and notification channels it uses. Its static helpers
 * are shared with DialogsTest and AppStartTest, and setUp resets the app's static flags before
 * every test so one test's network or forced-update state cannot leak into the next. Network state
 * is faked through the shadow ConnectivityManager and connectivity broadcasts are delivered by
 * hand; intents the activity starts are read back from the shadow activity's queue, where each one
 * is consumed once.
 */
package com.elnerio.orderserv;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.widget.Button;

import com.braze.models.inappmessage.InAppMessageModal;
import com.braze.models.inappmessage.MessageButton;
import com.braze.ui.inappmessage.BrazeInAppMessageManager;
import com.elnerio.orderserv.util.AppDataManager;
import com.elnerio.orderserv.util.Constants;
import com.elnerio.orderserv.util.WebAppInterface;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The page a plain start is expected to load: the landing URL with an empty returnUrl.
     */
    static final String LANDING = landing("");

    private Context context;

    /**
     * returnUrl is pasted into the JSON unescaped, so callers pass only text without quotes or
     * backslashes. The JSON is Base64-encoded with the standard alphabet and padding and appended
     * to the fixed path; any change to these fields changes every expected landing URL.
     */
    static String landing(String returnUrl) {
        String json = "{\"device\":\"android\",\"currentVersion\":\"1.4\",\"returnUrl\":\"" + returnUrl + "\"}";
        return "https://www.shop.example/mobileapp/appurl/"
                + Base64.getEncoder().encodeToString(json.getBytes(StandardCharsets.UTF_8));
    }

    /** The process-wide flags the app keeps in statics, as a new process has them. */
    static void resetAppState(Context context) {
        // Restores the start-up values: network available, no forced update and an empty status
        // text.
        AppDataManager.setNetworkAvailable(true);
        AppDataManager.getInstance(context).setForceUpdateNeeded(false);
        Constants.NETWORK_STATUS = "";
    }

    static MainActivity start(Intent intent) {
        // setup() runs create, start, post-create, resume and makes the activity visible, so any
        // request or load made at start has already happened on return.
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    static String lastUrl(MainActivity activity) {
        // Null when the web view has loaded only inline data or nothing at all.
        return shadowOf(activity.view).getLastLoadedUrl();
    }

    /** Waits up to five seconds for work done on other threads and posted to the main thread. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Each pass runs what other threads posted to the main looper, so a condition that depends
        // on a posted callback can turn true; the last assert makes a timeout fail the test.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** The button of a dialog's views that shows this text. */
    static Button button(Dialog dialog, String text) {
        ArrayList<View> found = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches views whose text contains the given text, ignoring case,
        // and get() throws when no Button matched.
        dialog.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return (Button) found.stream().filter(view -> view instanceof Button).findFirst().get();
    }

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        resetAppState(context);
    }

    private Intent main() {
        return new Intent(context, MainActivity.class);
    }

    private Intent link(String url) {
        // A VIEW intent with data, sent straight to MainActivity the way a deep link arrives.
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url), context, MainActivity.class);
    }

    private void setNetwork(Integer type) {
        // null removes the active network; any type becomes a connected network of that type.
        shadowOf(context.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(type == null ? null
                : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
                NetworkInfo.State.CONNECTED));
    }

    /**
     * Delivers the connectivity broadcast to the receivers registered for it, with the activity that registered
     * them as their context, as Android does (Robolectric would hand them its ContextImpl).
     */
    private void connectivityChanged(MainActivity activity) {
        Intent broadcast = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        for (ShadowApplication.Wrapper receiver : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            // Only receivers whose filter names the connectivity action get the broadcast.
            if (receiver.intentFilter.hasAction(broadcast.getAction())) {
                receiver.broadcastReceiver.onReceive(activity, broadcast);
            }
        }
        // Runs what the receivers posted, so the asserts after each call see its effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Permissions the user has already granted the app. */
    private void grant(String... permissions) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    static String nextViewedUrl(Activity activity) {
        // getNextStartedActivity removes the intent it returns, so consecutive calls walk through
        // the started activities and return null when none is left.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getDataString();
    }

    @Test
    public void landingPageLoadsWithBridgeAndUserAgentThenHidesSpinner() {
        MainActivity activity = start(main());

        WebSettings settings = activity.view.getSettings();
        assertTrue(settings.getJavaScriptEnabled());
        assertTrue(settings.getDomStorageEnabled());
        // The user agent is checked by its prefix only, since the Android version that follows
        // varies.
        assertTrue(settings.getUserAgentString().startsWith("KFCFranceApp/1.9 (Android "));
        assertTrue(shadowOf(activity.view).getJavascriptInterface("Android") instanceof WebAppInterface);
        assertEquals(LANDING, lastUrl(activity));

        View spinner = activity.findViewById(R.id.progress_circular);
        assertEquals(View.VISIBLE, spinner.getVisibility());
        // Calls the client as the web view does when the page is first drawn; the spinner must be
        // hidden from this point.
        shadowOf(activity.view).getWebViewClient().onPageCommitVisible(activity.view, LANDING);
        assertEquals(View.GONE, spinner.getVisibility());
    }

    @Test
    public void offlineStartShowsToastAndOfflinePicture() throws Exception {
        setNetwork(null);
        MainActivity activity = start(main());

        assertEquals(context.getString(R.string.no_internet), ShadowToast.getTextOfLatestToast());
        ShadowWebView.LoadDataWithBaseURL page = shadowOf(activity.view).getLastLoadDataWithBaseURL();
        assertEquals("file:///android_asset/", page.baseUrl);
        assertTrue(page.data.contains("<img src='offlinebg.png'"));
        // open() throws when the asset is missing, so this proves the picture the inline page
        // names ships with the app.
        context.getAssets().open("offlinebg.png").close();
        // Offline, nothing is loaded from the network, only the inline page.
        assertNull(lastUrl(activity));
    }

    @Test
    public void connectionComingBackReloadsTheLandingPage() {
        setNetwork(null);
        MainActivity activity = start(main());

        setNetwork(ConnectivityManager.TYPE_WIFI);
        // The switch from offline to Wi-Fi must load the landing page, because the offline picture
        // is what was showing.
        connectivityChanged(activity);

        assertEquals(LANDING, lastUrl(activity));
    }

    @Test
    public void connectivityBroadcastsReloadOnlyOnTheWayBackOnline() {
        MainActivity activity = start(main());
        String online = lastUrl(activity);

        setNetwork(ConnectivityManager.TYPE_MOBILE);
        // Going from one connected network to another updates the status text but does not reload.
        connectivityChanged(activity);
        assertEquals("Mobile data enabled", Constants.NETWORK_STATUS);
        assertEquals(0, shadowOf(activity.view).getReloadInvocations());

        setNetwork(null);
        connectivityChanged(activity);
        // Sent twice so a repeated offline event is checked as well; neither may reload.
        connectivityChanged(activity);
        assertEquals(context.getString(R.string.no_internet), Constants.NETWORK_STATUS);
        assertFalse(AppDataManager.isNetworkAvailable());
        assertEquals(0, shadowOf(activity.view).getReloadInvocations());

        // The page left loaded was the shop's, not the offline picture: it is reloaded as it is.
        setNetwork(ConnectivityManager.TYPE_WIFI);
        connectivityChanged(activity);
        // Exactly one reload: only the offline-to-online change counts, not the duplicate offline
        // broadcast.
        assertEquals(1, shadowOf(activity.view).getReloadInvocations());
        assertEquals(online, lastUrl(activity));
    }

    @Test
    public void launchDeepLinkToTheShopIsShown() {
        // The custom scheme is swapped for https and host and path are kept when the host is the
        // shop's.
        MainActivity activity = start(link("shop-fr://www.shop.example/menu/deals"));

        assertEquals("https://www.shop.example/menu/deals", lastUrl(activity));
    }

    @Test
    public void launchLinksElsewhereOpenOutsideAndOtherTextIsTheReturnUrl() {
        // A custom-scheme link to another host opens outside as https, and the landing page still
        // loads.
        MainActivity outside = start(link("shop-fr://partner.example/offer"));
        assertEquals("https://partner.example/offer", nextViewedUrl(outside));
        assertEquals(LANDING, lastUrl(outside));

        MainActivity web = start(main().putExtra("uri", "https://elsewhere.example/x"));
        assertEquals("https://elsewhere.example/x", nextViewedUrl(web));
        assertEquals(LANDING, lastUrl(web));

        // A uri extra that is not a web link becomes the landing page's returnUrl.
        MainActivity returnUrl = start(main().putExtra("uri", "menu/deals"));
        assertEquals(landing("menu/deals"), lastUrl(returnUrl));

        // This https link neither loads a page nor opens anything at start.
        MainActivity branch = start(link("https://shop.app.example/abc123"));
        assertNull(lastUrl(branch));
        assertNull(nextViewedUrl(branch));
    }

    @Test
    public void launchReviewPromptLinkAsksForAReviewAndLoadsTheLandingPage() {
        MainActivity activity = start(link("shop-fr://show-review-prompt"));

        assertTrue(ShadowLog.getLogsForTag("PlayCore").stream()
                .anyMatch(log -> log.msg.contains("requestInAppReview (com.elnerio.orderserv)")));
        // Only the prefix is pinned, since the returnUrl carried by this start is not checked
        // here.
        assertTrue(lastUrl(activity).startsWith("https://www.shop.example/mobileapp/appurl/"));
    }

    @Test
    public void newIntentDeepLinkLoadsInTheRunningActivity() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, main()).setup();

        // The link reaches the running activity through onNewIntent rather than a new start.
        controller.newIntent(link("shop-fr://www.shop.example/my-account/edit"));

        assertEquals("https://www.shop.example/my-account/edit", lastUrl(controller.get()));
    }

    @Test
    public void newIntentRules() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, main()).setup();
        MainActivity activity = controller.get();

        Intent branchLink = link("https://shop.app.example/abc123").putExtra("branch_force_new_session", true);
        // With branch_force_new_session the activity adopts the new intent, and the page stays on
        // the landing URL.
        controller.newIntent(branchLink);
        assertEquals(branchLink, activity.getIntent());
        assertEquals(LANDING, lastUrl(activity));

        controller.newIntent(main().putExtra("uri", "deals"));
        assertEquals(landing("deals"), lastUrl(activity));

        // With a forced update pending, a deep link through onNewIntent loads nothing and the
        // previous page stays.
        AppDataManager.getInstance(activity).setForceUpdateNeeded(true);
        controller.newIntent(link("shop-fr://www.shop.example/menu"));
        assertEquals(landing("deals"), lastUrl(activity));
    }

    @Test
    public void branchSessionWaitsForTheFirstLaunchAndItsResultIsLoadedUnderMobileApp() throws Exception {
        String deviceId = "device id";
        MainActivity first = start(main());
        // The first start writes nothing under this key in the welcome preferences; the second
        // start leaves a non-empty value.
        assertFalse(context.getSharedPreferences("KFC-FR-Welcome", 0).contains(deviceId));

        MainActivity later = start(main());
        assertNotEquals("", context.getSharedPreferences("KFC-FR-Welcome", 0).getString(deviceId, ""));

        // A shop URL from the session result gets mobileapp inserted before its path, so
        // /menu/burgers becomes /mobileapp/menu/burgers; one already under /mobileapp/ is loaded
        // as it is.
        later.onInitFinished(new JSONObject().put("$canonical_url", "https://www.shop.example/menu/burgers"), null);
        assertEquals("https://www.shop.example/mobileapp/menu/burgers", lastUrl(later));
        first.onInitFinished(new JSONObject().put("$canonical_url", "https://www.shop.example/mobileapp/deals"), null);
        assertEquals("https://www.shop.example/mobileapp/deals", lastUrl(first));
    }

    @Test
    public void branchResultsWithoutAShopLinkOrWhileOfflineLoadNothingNew() throws Exception {
        MainActivity activity = start(main());

        // An empty result and an error load nothing; a canonical URL on another host is opened
        // outside.
        activity.onInitFinished(new JSONObject(), null);
        activity.onInitFinished(null, new io.branch.referral.BranchError("Trouble", -113));
        activity.onInitFinished(new JSONObject().put("$canonical_url", "https://elsewhere.example/deals"), null);
        assertEquals(LANDING, lastUrl(activity));
        assertEquals("https://elsewhere.example/deals", nextViewedUrl(activity));

        setNetwork(null);
        // While offline a shop URL is not loaded; the no-internet toast is shown instead.
        activity.onInitFinished(new JSONObject().put("$canonical_url", "https://www.shop.example/deals"), null);
        assertEquals(LANDING, lastUrl(activity));
        assertEquals(context.getString(R.string.no_internet), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backKeyWalksHistoryAndBackPressCloses() {
        MainActivity activity = start(main());
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

        shadowOf(activity.view).setCanGoBack(true);
        // The back key is consumed and steps back in the web view's history while it can go back.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals(1, shadowOf(activity.view).getGoBackInvocations());

        shadowOf(activity.view).setCanGoBack(false);
        // With no history the key does not call goBack; onBackPressed then finishes the activity.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(1, shadowOf(activity.view).getGoBackInvocations());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void fileChooserHandsTheChosenFileToThePage() {
        MainActivity activity = start(main());
        List<Uri[]> answers = new ArrayList<>();

        // null FileChooserParams is passed, so the chooser's MIME types come from the activity
        // itself.
        shadowOf(activity.view).getWebChromeClient().onShowFileChooser(activity.view, answers::add, null);
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        Intent pick = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // The picker intent sits inside a chooser intent and asks for images and PDFs together.
        assertArrayEquals(new String[]{"image/*", "application/pdf"}, pick.getStringArrayExtra(Intent.EXTRA_MIME_TYPES));

        Uri file = Uri.parse("content://media/external/images/1");
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(file));
        // A result with a single data URI reaches the page as a one-element array.
        assertArrayEquals(new Uri[]{file}, answers.get(0));
    }

    @Test
    public void fileChooserHandsBackEveryPickedFileOrNothingOnCancel() {
        MainActivity activity = start(main());
        WebChromeClient chrome = shadowOf(activity.view).getWebChromeClient();
        List<Uri[]> answers = new ArrayList<>();
        Uri one = Uri.parse("content://media/1");
        Uri two = Uri.parse("content://media/2");

        chrome.onShowFileChooser(activity.view, answers::add, null);
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        Intent several = new Intent();
        several.setClipData(new ClipData("files", new String[]{"image/*"}, new ClipData.Item(one)));
        several.getClipData().addItem(new ClipData.Item(two));
        // Several picked files arrive as ClipData and are handed back together in their order.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, several);

        chrome.onShowFileChooser(activity.view, answers::add, null);
        chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        // A cancelled pick hands null to the page's callback, which lets a later chooser open
        // again.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_CANCELED, null);

        assertArrayEquals(new Uri[]{one, two}, answers.get(0));
        assertNull(answers.get(1));
    }

    @Test
    public void geolocationPromptAsksForThePermissionAndAnswersThePage() {
        // Granted first so the start-up notification request does not become the last requested
        // permission.
        grant(Manifest.permission.POST_NOTIFICATIONS);
        MainActivity activity = start(main());
        List<String> answers = new ArrayList<>();

        shadowOf(activity.view).getWebChromeClient().onGeolocationPermissionsShowPrompt("https://www.shop.example",
                (origin, allow, retain) -> answers.add(origin + " " + allow));
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(MainActivity.MY_PERMISSIONS_REQUEST_CODE, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, request.requestedPermissions);

        // A grant for the request code answers the page's origin with allow set to true.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(List.of("https://www.shop.example true"), answers);
    }

    @Test
    public void geolocationExplainsFirstWhenAskedBeforeAndAnswersDenialsAndGrants() {
        grant(Manifest.permission.POST_NOTIFICATIONS);
        MainActivity activity = start(main());
        WebChromeClient chrome = shadowOf(activity.view).getWebChromeClient();
        List<String> answers = new ArrayList<>();

        shadowOf(context.getPackageManager())
                .setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, true);
        // With a rationale due, an explanation dialog comes first and its positive button asks for
        // the permission.
        chrome.onGeolocationPermissionsShowPrompt("https://a.shop.example", (o, allow, r) -> answers.add(o + " " + allow));
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A denial answers the first origin false; once granted, the second origin is answered
        // true at once, without a new request.
        activity.onRequestPermissionsResult(MainActivity.MY_PERMISSIONS_REQUEST_CODE,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_DENIED});

        grant(Manifest.permission.ACCESS_FINE_LOCATION);
        chrome.onGeolocationPermissionsShowPrompt("https://b.shop.example", (o, allow, r) -> answers.add(o + " " + allow));

        assertEquals(List.of("https://a.shop.example false", "https://b.shop.example true"), answers);
    }

    @Test
    public void walletPaymentInACustomTabThenLoadsProcessWallet() {
        MainActivity activity = start(main());

        // The payment page must open in a Custom Tab, started for a result with a session extra.
        activity.launchCustomTab("https://pay.example/wallet?basket=1");
        Intent tab = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_VIEW, tab.getAction());
        assertEquals("https://pay.example/wallet?basket=1", tab.getDataString());
        assertTrue(tab.hasExtra("android.support.customtabs.extra.SESSION"));

        shadowOf(activity).receiveResult(tab, Activity.RESULT_OK, null);
        // When the tab returns, the wallet processing page for the current basket id is loaded.
        assertEquals("https://www.shop.example/mobileapp/processwallet/" + Constants.BASKET_ID, lastUrl(activity));
    }

    @Test
    public void notificationPermissionIsAskedAndTheChannelMadeOnceGranted() {
        NotificationManager notifications = context.getSystemService(NotificationManager.class);
        String channel = context.getString(R.string.default_notification_channel_id);
        MainActivity asked = start(main());
        // Without the permission granted, the start asks for it and no channel exists yet.
        ShadowActivity.PermissionsRequest request = shadowOf(asked).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.POST_NOTIFICATIONS}, request.requestedPermissions);
        assertNull(notifications.getNotificationChannel(channel));

        asked.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        // The grant creates the default channel with its name from the resources.
        assertEquals(context.getString(R.string.channel_name), notifications.getNotificationChannel(channel).getName());
    }

    @Test
    public void notificationChannelIsMadeAtStartWhenAlreadyGrantedAndNotOnADenial() {
        NotificationManager notifications = context.getSystemService(NotificationManager.class);
        String channel = context.getString(R.string.default_notification_channel_id);
        MainActivity denied = start(main());
        // A denial must leave the channel uncreated.
        denied.onRequestPermissionsResult(101, new String[]{Manifest.permission.POST_NOTIFICATIONS},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertNull(notifications.getNotificationChannel(channel));

        grant(Manifest.permission.POST_NOTIFICATIONS);
        MainActivity granted = start(main());
        // Already granted: no request is made and the channel is created during start.
        assertNull(shadowOf(granted).getLastRequestedPermission());
        assertEquals(context.getString(R.string.channel_name), notifications.getNotificationChannel(channel).getName());
    }

    @Test
    public void inAppMessageButtonsLoadShopLinksOpenOthersOutsideOrAskForAReview() throws Exception {
        MainActivity activity = start(main());
        // The activity registers itself with Braze's in-app message manager while it is shown.
        assertSame(activity, BrazeInAppMessageManager.getInstance().getActivity());

        activity.onInAppMessageButtonClicked(new InAppMessageModal(),
                new MessageButton(new JSONObject().put("click_action", "URI").put("uri", "shop-fr://www.shop.example/deals")));
        assertEquals("https://www.shop.example/deals", lastUrl(activity));

        activity.onInAppMessageButtonClicked(new InAppMessageModal(),
                new MessageButton(new JSONObject().put("click_action", "URI").put("uri", "http://elsewhere.example/page")));
        // A link to another host is opened outside the app.
        assertEquals("http://elsewhere.example/page", nextViewedUrl(activity));

        activity.onInAppMessageButtonClicked(new InAppMessageModal(),
                new MessageButton(new JSONObject().put("click_action", "URI").put("uri", "shop-fr://show-review-prompt")));
        // The review-prompt link asks for an in-app review and leaves the page as it was.
        assertEquals("https://www.shop.example/deals", lastUrl(activity));
        assertTrue(ShadowLog.getLogsForTag("PlayCore").stream()
                .anyMatch(log -> log.msg.contains("requestInAppReview")));
    }
}
