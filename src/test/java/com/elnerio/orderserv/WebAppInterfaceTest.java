/*
 * Calls the WebAppInterface that MainActivity exposes to its WebView directly, the way page script
 * would call it. The tests check the effects on Braze's current user, Play review logging, the
 * vibrator, dialogs, started intents, toasts, Facebook login and Branch. Each test resets app
 * state, starts MainActivity through MainActivityTest's helpers, and takes the bridge from the
 * WebView shadow under the name "Android". Branch events are read back through reflection on
 * Branch's ServerRequestQueue, and the tests compare the JSON bodies of the queued requests.
 */
package com.elnerio.orderserv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import com.braze.Braze;
import com.elnerio.orderserv.util.AppDataManager;
import com.elnerio.orderserv.util.UpdateDialog;
import com.elnerio.orderserv.util.WebAppInterface;
import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginResult;

import io.branch.referral.Branch;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * The bridge object that MainActivity registers as "Android", called as the page calls it.
 */
@RunWith(RobolectricTestRunner.class)
public class WebAppInterfaceTest {

    private Context context;
    private MainActivity activity;
    private WebAppInterface bridge;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // App state is reset before the activity starts, so whatever the reset clears is already
        // cleared when MainActivity starts up.
        MainActivityTest.resetAppState(context);
        activity = MainActivityTest.start(new Intent(context, MainActivity.class));
        // The cast fails at once if the object registered as "Android" is not a WebAppInterface.
        bridge = (WebAppInterface) shadowOf(activity.view).getJavascriptInterface("Android");
    }

    /** The requests that Branch has queued for its server, newest last. */
    private List<JSONObject> branchQueue() throws Exception {
        // getInstance and getSize are looked up as public methods, and peekAt as a declared one.
        // setAccessible lets all three calls go through where the class or a method is not public.
        Class<?> queueClass = Class.forName("io.branch.referral.ServerRequestQueue");
        Method getInstance = queueClass.getMethod("getInstance", Context.class);
        Method size = queueClass.getMethod("getSize");
        Method peekAt = queueClass.getDeclaredMethod("peekAt", int.class);
        getInstance.setAccessible(true);
        size.setAccessible(true);
        peekAt.setAccessible(true);
        Object queue = getInstance.invoke(null, context);
        List<JSONObject> requests = new ArrayList<>();
        // The size is read again on each pass, and the bodies are collected from index 0 upward,
        // which puts the newest request last.
        for (int i = 0; i < (int) size.invoke(queue); i++) {
            requests.add(((io.branch.referral.ServerRequest) peekAt.invoke(queue, i)).getPost());
        }
        return requests;
    }

    private JSONObject lastBranchEvent() throws Exception {
        List<JSONObject> queue = branchQueue();
        // An empty queue makes this index -1 and throws, so callers must already have queued an
        // event.
        return queue.get(queue.size() - 1);
    }

    @Test
    public void userIdChangesTheBrazeUserButNotForUndefinedOrEmpty() throws Exception {
        bridge.userId("customer-42");
        // The new user id is checked by polling rather than straight away.
        MainActivityTest.waitFor(() -> "customer-42".equals(Braze.getInstance(context).getCurrentUser().getUserId()));

        bridge.userId("undefined");
        bridge.userId("");
        // The 300 ms pause gives any asynchronous user change time to land before the test asserts
        // that "undefined" and "" left customer-42 in place.
        Thread.sleep(300);
        assertEquals("customer-42", Braze.getInstance(context).getCurrentUser().getUserId());
    }

    @Test
    public void placeorderAsksPlayForAReview() throws Exception {
        bridge.placeorder("store 12");

        // PlayCore's log line naming the package is checked right after the call; MainActivity's
        // failure log is then awaited, because Play's answer comes later.
        assertTrue(ShadowLog.getLogsForTag("PlayCore").stream()
                .anyMatch(log -> log.msg.contains("requestInAppReview (com.elnerio.orderserv)")));
        // Play's answer here: no Play Store on this device.
        MainActivityTest.waitFor(() -> ShadowLog.getLogsForTag("MainActivity").stream()
                .anyMatch(log -> log.msg.equals("In Review request failure")));
    }

    @Test
    public void addToCartVibratesFor200Milliseconds() {
        bridge.addToCart("{\"item\":\"burger\"}");

        // The 200 ms is read from the shadow of the vibrator that AppDataManager holds.
        assertEquals(200, shadowOf(AppDataManager.getInstance(context).getVibrator()).getMilliseconds());
    }

    @Test
    public void updateAppShowsAFixedDialogWhoseButtonOpensTheLink() {
        bridge.updateApp("https://www.shop.example/update");

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof UpdateDialog);
        assertTrue(dialog.isShowing());
        // The dialog cannot be cancelled, and the force-update flag stays set until Update is
        // pressed; the two asserts after the click check that it clears.
        assertFalse(shadowOf(dialog).isCancelable());
        assertTrue(AppDataManager.getInstance(context).isForceUpdateNeeded());

        MainActivityTest.button(dialog, "Update").performClick();
        assertEquals("https://www.shop.example/update", MainActivityTest.nextViewedUrl(activity));
        assertFalse(AppDataManager.getInstance(context).isForceUpdateNeeded());
    }

    @Test
    public void updateAppWithoutAWebLinkOpensThePlayStoreAndUndefinedShowsNothing() {
        // "undefined" shows no dialog, while "force" is not a web link, so Update opens the Play
        // Store details URL for this package.
        bridge.updateApp("undefined");
        assertNull(ShadowDialog.getLatestDialog());

        bridge.updateApp("force");
        MainActivityTest.button(ShadowDialog.getLatestDialog(), "Update").performClick();
        assertEquals("market://details?id=com.elnerio.orderserv", MainActivityTest.nextViewedUrl(activity));
    }

    @Test
    public void openExternalLinkOpensItOutsideTheApp() {
        bridge.openExternalLink("https://partner.example/promo");

        assertEquals("https://partner.example/promo", MainActivityTest.nextViewedUrl(activity));
    }

    @Test
    public void externalLinksWithoutAHandlerToastAndTheFacebookPageOpensInItsApp() {
        bridge.openExternalLink("https://www.facebook.com/ShopPage");
        assertEquals("fb://page/PAGE_ID", MainActivityTest.nextViewedUrl(activity));
        assertNull(MainActivityTest.nextViewedUrl(activity));

        bridge.openExternalLink("undefined");
        bridge.openExternalLink("");
        assertNull(MainActivityTest.nextViewedUrl(activity));

        // With activity checking on, starting an intent that no activity resolves fails, which
        // leads the bridge to show its toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        bridge.openExternalLink("https://partner.example/promo");
        assertEquals("No activity found to handle this link.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void signInWithFacebookPostsTheProfileToTheShop() throws Exception {
        bridge.signInWithFB("https://www.shop.example/checkout");
        Intent login = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("com.facebook.FacebookActivity", login.getComponent().getClassName());

        List<String> posts = new ArrayList<>();
        // A WebView that records postUrl calls replaces activity.view, so the login POST is
        // captured as "url body" instead of being loaded.
        activity.view = new WebView(activity) {
            @Override
            public void postUrl(String url, byte[] postData) {
                posts.add(url + " " + new String(postData));
            }
        };
        // The token is built directly rather than through a real login; only its value, token-1,
        // shows up in the post.
        AccessToken token = new AccessToken("token-1", FacebookSdk.getApplicationId(), "user-1", Set.of("email"),
                null, null, AccessTokenSource.FACEBOOK_APPLICATION_WEB, null, null, null);
        // Facebook's answer: the login succeeds; the profile request finds no server and calls back empty.
        activity.onSuccess(new LoginResult(token, Set.of("email"), Set.of()));
        MainActivityTest.waitFor(() -> !posts.isEmpty());

        // Here the endpoint sits on the ReturnUrl's scheme and host. The empty profile reply
        // leaves Id, Email and both names as the text "null", and the ReturnUrl is posted
        // unencoded.
        assertEquals("https://www.shop.example/api/appsociallogin/facebooklogin AuthToken=token-1&Id=null&Email=null"
                + "&FirstName=null&LastName=null&ReturnUrl=https://www.shop.example/checkout", posts.get(0));
    }

    @Test
    public void logBranchEventQueuesTheEventForBranch() throws Exception {
        // Code 1 maps to ADD_TO_CART. The revenue of 9.0 is passed in as given (4.5 × 2 here)
        // rather than worked out, and EUR is added although the input names no currency.
        bridge.logBranchEvent("{\"branchEventCode\":1,\"branchEventData\":{\"content_items\":[{\"$price\":4.5,"
                + "\"$product_name\":\"Burger\",\"$quantity\":2}],\"event_and_custom_data\":{\"revenue\":9.0}}}");

        JSONObject event = lastBranchEvent();
        assertEquals("ADD_TO_CART", event.getString("name"));
        assertEquals(9.0, event.getJSONObject("event_data").getDouble("revenue"), 0);
        assertEquals("EUR", event.getJSONObject("event_data").getString("currency"));
        assertEquals("Burger", event.getJSONArray("content_items").getJSONObject(0).getString("$product_name"));
    }

    @Test
    public void logBranchEventDropsBadInputAndCodesOutsideOneToTen() throws Exception {
        // Unparseable text, null, code 0, code 11, and a code-1 event with empty content_items
        // must each leave the queue size unchanged.
        int queued = branchQueue().size();

        bridge.logBranchEvent("not json");
        bridge.logBranchEvent(null);
        bridge.logBranchEvent("{\"branchEventCode\":0}");
        bridge.logBranchEvent("{\"branchEventCode\":11,\"branchEventData\":{\"content_items\":[]}}");
        bridge.logBranchEvent("{\"branchEventCode\":1,\"branchEventData\":{\"content_items\":[],"
                + "\"event_and_custom_data\":{\"revenue\":1}}}");

        assertEquals(queued, branchQueue().size());
    }

    @Test
    public void logBranchEventSendsPurchaseDetailsAndCustomDeliveryEvent() throws Exception {
        // Code 4 maps to PURCHASE; transaction_id goes into event_data, while store_name goes into
        // custom_data.
        bridge.logBranchEvent("{\"branchEventCode\":4,\"branchEventData\":{\"content_items\":[{\"$price\":3,"
                + "\"$product_name\":\"Fries\",\"$quantity\":1}],\"event_and_custom_data\":{\"revenue\":3,"
                + "\"transaction_id\":\"T-9\",\"customer_event_alias\":\"first\",\"store_name\":\"Centre\"}}}");
        JSONObject purchase = lastBranchEvent();
        assertEquals("PURCHASE", purchase.getString("name"));
        assertEquals("T-9", purchase.getJSONObject("event_data").getString("transaction_id"));
        assertEquals("Centre", purchase.getJSONObject("custom_data").getString("store_name"));

        // Code 9 becomes the custom event "Select Delivery", and its aggregator key is written to
        // custom_data as "Aggregator".
        bridge.logBranchEvent("{\"branchEventCode\":9,\"branchEventData\":{\"event_and_custom_data\":"
                + "{\"aggregator\":\"Uber\",\"store_name\":\"Centre\"}}}");
        JSONObject delivery = lastBranchEvent();
        assertEquals("Select Delivery", delivery.getString("name"));
        assertEquals("Uber", delivery.getJSONObject("custom_data").getString("Aggregator"));
    }

    @Test
    public void trackingConsentTurnsBranchTrackingOffAndOn() {
        // Code 10 carries no content items; its consent flag switches Branch tracking off when
        // false and back on when true.
        bridge.logBranchEvent("{\"branchEventCode\":10,\"branchEventData\":{\"event_and_custom_data\":{\"consent\":false}}}");
        assertTrue(Branch.getInstance().isTrackingDisabled());

        bridge.logBranchEvent("{\"branchEventCode\":10,\"branchEventData\":{\"event_and_custom_data\":{\"consent\":true}}}");
        assertFalse(Branch.getInstance().isTrackingDisabled());
    }
}
