/*
 * Connects JavaScript running in the app's WebView to native code. Each @JavascriptInterface
 * method takes one string from the page and logs it. It then passes the string to Braze, to a
 * MainActivity action posted on the UI thread, or to Branch analytics. The activity methods share
 * the mActivity reference set in the constructor and are skipped while it is null. logBranchEvent
 * uses Gson to parse a JSON payload into a BranchAppEvent and logs one Branch event chosen by the
 * payload's code. Every failure there is caught and only written to the log.
 */
package com.elnerio.orderserv.util;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.braze.Braze;
import com.google.gson.Gson;
import com.elnerio.orderserv.MainActivity;
import com.elnerio.orderserv.models.BranchAppEvent;
import com.elnerio.orderserv.models.ContentItem;

import io.branch.indexing.BranchUniversalObject;
import io.branch.referral.Branch;
import io.branch.referral.util.BRANCH_STANDARD_EVENT;
import io.branch.referral.util.BranchContentSchema;
import io.branch.referral.util.BranchEvent;
import io.branch.referral.util.ContentMetadata;
import io.branch.referral.util.CurrencyType;

import java.util.ArrayList;
import java.util.List;

public class WebAppInterface {

    private static final String TAG = WebAppInterface.class.getSimpleName();

    /**
     * Context handed to Braze.getInstance and to every BranchEvent.logEvent call.
     */
    Context mContext;
    /**
     * Target of the UI actions. It is null only when the constructor receives null, because
     * casting null yields null.
     */
    MainActivity mActivity;

    //Instantiate the interface and set the context
    public WebAppInterface(Context c, Activity mainActivity) {
        mContext = c;
        // The cast throws ClassCastException for any Activity that is not a MainActivity. A null
        // activity passes through as null, which the later null checks handle.
        this.mActivity = (MainActivity) mainActivity;
    }

    @JavascriptInterface
    public void userId(String userID) {
        Log.d(TAG, "userId-   " + userID);
        // The page can send JavaScript's undefined as the literal text "undefined", so that text
        // is rejected along with anything Utility.isNotNullOrEmpty refuses. Only an id that passes
        // both checks switches the Braze user.
        if (Utility.isNotNullOrEmpty(userID) && !userID.equals("undefined"))
            Braze.getInstance(mContext).changeUser(userID);

    }

    @JavascriptInterface
    public void placeorder(String store) {
        Log.d(TAG, "placeorder-   " + store);
        if (mActivity != null) {
            // JavaScript interface methods run on a WebView background thread rather than the main
            // thread, so UI work is posted with runOnUiThread. The store argument is only logged
            // and is not passed to the rating popup.
            mActivity.runOnUiThread(() -> mActivity.openRatingPopUp(mContext));
        }
    }

    @JavascriptInterface
    public void addToCart(String item) {
        Log.d(TAG, "addToCart-   " + item);
        if (mActivity != null) {
            // The item text is only logged; the call just triggers a vibration on the UI thread.
            mActivity.runOnUiThread(() -> mActivity.onVibrate());
        }
    }

    @JavascriptInterface
    public void updateApp(String status) {
        Log.d(TAG, "updateApp-   " + status);
        if (mActivity != null && Utility.isNotNullOrEmpty(status) && !status.equals("undefined")) {
            // The status is captured by the lambda and read later on the UI thread. It has already
            // passed the same "undefined" and emptiness filter as the other inputs.
            mActivity.runOnUiThread(() -> mActivity.showUpdatePopup(status));
        }
    }

    @JavascriptInterface
    public void openExternalLink(String url) {
        Log.d(TAG, "openExternalLink-   " + url);
        if (mActivity != null) {
            if (Utility.isNotNullOrEmpty(url) && !url.equals("undefined")) {
                mActivity.runOnUiThread(() -> mActivity.openExternalURL(url));
            }
        }
    }

    @JavascriptInterface
    public void signInWithFB(String signInInfo) {
        Log.d(TAG, "signInWithFB-   " + signInInfo);
        if (mActivity != null) {
            if (Utility.isNotNullOrEmpty(signInInfo) && !signInInfo.equals("undefined")) {
                mActivity.runOnUiThread(() -> mActivity.signInWithFB(signInInfo));
            }
        }
    }

    /*
    The 10 available branch event codes
    1.add to cart
    2.view cart
    3.initiate purchase
    4.purchase
    5.view item
    6.view items
    7.login
    8.signup
    9.select delivery
    10.tracking consent
     * */


    @JavascriptInterface
    public void logBranchEvent(String eventData) {
        Log.d(TAG, "logBranchEvent-   " + eventData);
        try {

            // fromJson returns null for a null or empty payload. The field access in the switch
            // then throws NullPointerException, which the catch below turns into a log line.
            Gson gson = new Gson();
            BranchAppEvent branchAppEvent = gson.fromJson(eventData, BranchAppEvent.class);
            // Used by the LOGIN and COMPLETE_REGISTRATION cases. The consent case looks the
            // instance up again.
            Branch branch = Branch.getInstance();

            BranchUniversalObject branchUniversalObject = new BranchUniversalObject();

            // A code that matches no case leaves the switch without logging anything to Branch or
            // to the log.
            switch (branchAppEvent.branchEventCode) {
                // Only the first entry of content_items is read, so an empty list throws
                // IndexOutOfBoundsException and the catch drops the event. The price is always
                // tagged as EUR, whatever the payload holds.
                case Constants.ADD_TO_CART: {
                    // SKU Items set up
                    branchUniversalObject
                            .setContentMetadata(new ContentMetadata()
                                    .setPrice(branchAppEvent.branchEventData.content_items.get(0).Price, CurrencyType.EUR)
                                    .setProductName(branchAppEvent.branchEventData.content_items.get(0).ProductName)
                                    .setQuantity(branchAppEvent.branchEventData.content_items.get(0).Quantity)
                                    .setContentSchema(BranchContentSchema.COMMERCE_PRODUCT));
                    // Event properties
                    new BranchEvent(BRANCH_STANDARD_EVENT.ADD_TO_CART)
                            .setCurrency(CurrencyType.EUR)
                            .setRevenue(branchAppEvent.branchEventData.event_and_custom_data.Revenue)
                            .addContentItems(branchUniversalObject)
                            .logEvent(mContext);
                    break;
                }
                case Constants.VIEW_CART: {
                    // SKU Items set up

                    List<BranchUniversalObject> contentItems = new ArrayList<BranchUniversalObject>();
                    // Each payload item becomes its own BranchUniversalObject. An empty list still
                    // logs the event, just with no items attached.
                    for (ContentItem contentItem : branchAppEvent.branchEventData.content_items) {
                        contentItems.add(new BranchUniversalObject()
                                .setContentMetadata(new ContentMetadata()
                                        .setPrice(contentItem.Price, CurrencyType.EUR)
                                        .setProductName(contentItem.ProductName)
                                        .setQuantity(contentItem.Quantity)
                                        .setContentSchema(BranchContentSchema.COMMERCE_PRODUCT)));
                    }
                    // Event properties
                    new BranchEvent(BRANCH_STANDARD_EVENT.VIEW_CART)
                            .setCurrency(CurrencyType.EUR)
                            .setRevenue(branchAppEvent.branchEventData.event_and_custom_data.Revenue)
                            .addContentItems(contentItems)
                            .logEvent(mContext);
                    break;
                }
                case Constants.INITIATE_PURCHASE: {
                    // SKU Items set up
                    List<BranchUniversalObject> contentItems = new ArrayList<BranchUniversalObject>();
                    for (ContentItem contentItem : branchAppEvent.branchEventData.content_items) {
                        contentItems.add(new BranchUniversalObject()
                                .setContentMetadata(new ContentMetadata()
                                        .setPrice(contentItem.Price, CurrencyType.EUR)
                                        .setProductName(contentItem.ProductName)
                                        .setQuantity(contentItem.Quantity)
                                        .setContentSchema(BranchContentSchema.COMMERCE_PRODUCT)));
                    }
                    // Event properties
                    new BranchEvent(BRANCH_STANDARD_EVENT.INITIATE_PURCHASE)
                            .setCurrency(CurrencyType.EUR)
                            .setRevenue(branchAppEvent.branchEventData.event_and_custom_data.Revenue)
                            .addContentItems(contentItems)
                            .logEvent(mContext);
                    break;
                }
                case Constants.PURCHASE: {
                    // SKU Items
                    List<BranchUniversalObject> contentItems = new ArrayList<BranchUniversalObject>();
                    // Unlike the cart and initiate-purchase cases, these items are built without a
                    // content schema.
                    for (ContentItem contentItem : branchAppEvent.branchEventData.content_items) {
                        contentItems.add(new BranchUniversalObject()
                                .setContentMetadata(new ContentMetadata()
                                        .setPrice(contentItem.Price, CurrencyType.EUR)
                                        .setProductName(contentItem.ProductName)
                                        .setQuantity(contentItem.Quantity)));
                    }

                    // Transaction properties
                    String storeName = branchAppEvent.branchEventData.event_and_custom_data.StoreName;
                    // Event properties
                    new BranchEvent(BRANCH_STANDARD_EVENT.PURCHASE)
                            .setCurrency(CurrencyType.EUR)
                            .setRevenue(branchAppEvent.branchEventData.event_and_custom_data.Revenue)
                            .setTransactionID(branchAppEvent.branchEventData.event_and_custom_data.TransactionID)
                            .setCustomerEventAlias(branchAppEvent.branchEventData.event_and_custom_data.Alias)
                            .addCustomDataProperty("store_name", storeName)
                            .addContentItems(contentItems)
                            .logEvent(mContext);

                    break;
                }

                // Only the product name goes into the metadata. The first item's category travels
                // as a custom property on the event.
                case Constants.VIEW_ITEM: {
                    // SKU Items
                    branchUniversalObject
                            .setContentMetadata(new ContentMetadata()
                                    .setProductName(branchAppEvent.branchEventData.content_items.get(0).ProductName));

                    new BranchEvent(BRANCH_STANDARD_EVENT.VIEW_ITEM)
                            .addCustomDataProperty("product_category", branchAppEvent.branchEventData.content_items.get(0).ProductCategory)
                            .addContentItems(branchUniversalObject)
                            .logEvent(mContext);
                    break;
                }
                // No content items are attached; the list is read only for the first item's
                // category.
                case Constants.VIEW_ITEMS: {
                    // Event properties
                    new BranchEvent(BRANCH_STANDARD_EVENT.VIEW_ITEMS)
                            .addCustomDataProperty("product_category", branchAppEvent.branchEventData.content_items.get(0).ProductCategory)
                            .logEvent(mContext);
                    break;
                }
                case Constants.LOGIN: {
                    // Sets the Branch identity from the payload's UserID before the login event is
                    // logged. The registration case below follows the same order.
                    branch.setIdentity(branchAppEvent.branchEventData.event_and_custom_data.UserID);
                    // Event properties
                    new BranchEvent(BRANCH_STANDARD_EVENT.LOGIN)
                            .logEvent(mContext);
                    break;
                }
                case Constants.COMPLETE_REGISTRATION: {
                    branch.setIdentity(branchAppEvent.branchEventData.event_and_custom_data.UserID);
                    // Event properties
                    new BranchEvent(BRANCH_STANDARD_EVENT.COMPLETE_REGISTRATION)
                            .logEvent(mContext);
                    break;
                }
                // This is not a Branch standard event: it is logged under the custom name "Select
                // Delivery", with the aggregator and store name as properties.
                case Constants.SELECT_DELIVERY: {
                    // Event properties
                    new BranchEvent("Select Delivery")
                            .addCustomDataProperty("Aggregator", branchAppEvent.branchEventData.event_and_custom_data.Aggregator)
                            .addCustomDataProperty("store_name", branchAppEvent.branchEventData.event_and_custom_data.StoreName)
                            .logEvent(mContext);

                    break;
                }
                case Constants.ONE_TRUST_CONSENT: {
                    // A Consent of true turns tracking on, because disableTracking receives the
                    // negation. The SDK is then initialised again through the activity. This case
                    // does not check mActivity for null, so a null activity ends in the catch
                    // below.
                    boolean isTrack = branchAppEvent.branchEventData.event_and_custom_data.Consent;
                    Branch.getInstance().disableTracking(!isTrack);
                    mActivity.initBranchSdk();
                    break;
                }
            }
        } catch (Exception e) {
            // A null payload, malformed JSON, a missing field or an empty item list all end here.
            // The event is dropped and only the exception text is logged at debug level.
            Log.d(TAG, e.toString());
        }
    }

}
