/*
 * Exercises the two rating prompts MainActivity can show: RatingDialog through
 * activity.ratingDialog(), and AppRater's dialog through AppRater.app_launched. setUp starts a
 * fresh MainActivity after resetting static flags; each test finds the dialog through
 * ShadowDialog.getLatestDialog, presses its views, then checks the store intent the activity
 * started and whether the dialog closed. AppRater's launch count and first-launch time are forged
 * in its apprater preferences to reach the point where it shows.
 */
package com.elnerio.orderserv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;

import com.elnerio.orderserv.util.AppRater;
import com.elnerio.orderserv.util.RatingDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

    /**
     * The store link both rating outcomes are expected to open.
     */
    private static final String PLAY_STORE = "market://details?id=com.elnerio.orderserv";

    private MainActivity activity;

    @Before
    public void setUp() {
        // Static flags left by an earlier test would otherwise change what MainActivity does at
        // start.
        MainActivityTest.resetAppState(RuntimeEnvironment.getApplication());
        activity = MainActivityTest.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
    }

    /**
     * Depth-first search of the view tree for the first RatingBar, returning null when there is
     * none; the loop stops at once on a view that is not a ViewGroup.
     */
    private static RatingBar ratingBar(View view) {
        if (view instanceof RatingBar) {
            return (RatingBar) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            RatingBar found = ratingBar(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private RatingDialog showRatingDialog() {
        activity.ratingDialog();
        // Relies on ratingDialog() showing the dialog synchronously; the cast fails if the latest
        // dialog is not a RatingDialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return (RatingDialog) dialog;
    }

    @Test
    public void topRatingOpensThePlayStoreAndClosesTheRatingDialog() throws Exception {
        RatingDialog dialog = showRatingDialog();
        assertFalse(shadowOf(dialog).isCancelable());

        // 5 clears the threshold of 4, so the activity's cleared listener runs.
        ratingBar(dialog.getWindow().getDecorView()).setRating(5);

        assertEquals(PLAY_STORE, MainActivityTest.nextViewedUrl(activity));
        // Polls because the activity may dismiss the dialog from posted work rather than at once.
        MainActivityTest.waitFor(() -> !dialog.isShowing());
    }

    @Test
    public void lowRatingAlsoGoesToThePlayStoreAndNeverStopsTheDialog() throws Exception {
        RatingDialog low = showRatingDialog();
        // 1 is below the threshold, yet the store link is expected, so the activity must set a
        // failed listener; without one RatingDialog would show its form instead.
        ratingBar(low.getWindow().getDecorView()).setRating(1);
        assertEquals(PLAY_STORE, MainActivityTest.nextViewedUrl(activity));
        MainActivityTest.waitFor(() -> !low.isShowing());

        RatingDialog later = showRatingDialog();
        MainActivityTest.button(later, activity.getString(R.string.rating_dialog_later)).performClick();
        assertFalse(later.isShowing());

        RatingDialog never = showRatingDialog();
        MainActivityTest.button(never, activity.getString(R.string.rating_dialog_never)).performClick();
        assertFalse(never.isShowing());
        // After Never no new dialog appears, so the latest dialog is still the one just dismissed.
        activity.ratingDialog();
        assertSame(never, ShadowDialog.getLatestDialog());
    }

    /**
     * Example: days 4 puts the first launch 4 × 86,400,000 = 345,600,000 ms back; commit() writes
     * synchronously so the next app_launched reads these values.
     */
    private void appRaterLaunchedBefore(long launches, long days) {
        activity.getSharedPreferences("apprater", 0).edit().putLong("launch_count", launches)
                .putLong("date_firstlaunch", System.currentTimeMillis() - days * 24 * 60 * 60 * 1000).commit();
    }

    @Test
    public void appRaterWaitsForSevenLaunchesOverThreeDays() {
        // Traced by launch count: a fresh start shows nothing; 6 after two days becomes 7 but is
        // too soon; 5 after four days becomes 6, too few; the next call makes 7 after four days
        // and shows the dialog.
        AppRater.app_launched(activity);
        assertNull(ShadowDialog.getLatestDialog());
        appRaterLaunchedBefore(6, 2);
        AppRater.app_launched(activity);
        assertNull(ShadowDialog.getLatestDialog());
        appRaterLaunchedBefore(5, 4);
        AppRater.app_launched(activity);
        assertNull(ShadowDialog.getLatestDialog());

        AppRater.app_launched(activity);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void appRaterRateNowOpensTheStorePage() {
        // Six earlier launches four days back, so this call is the seventh and the dialog appears.
        appRaterLaunchedBefore(6, 4);
        AppRater.app_launched(activity);

        Dialog dialog = ShadowDialog.getLatestDialog();
        MainActivityTest.button(dialog, "Rate now").performClick();

        assertTrue(MainActivityTest.nextViewedUrl(activity).startsWith("market://details?id="));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void appRaterRemindsLaterButNoThanksIsKept() {
        appRaterLaunchedBefore(6, 4);
        AppRater.app_launched(activity);
        Dialog first = ShadowDialog.getLatestDialog();
        MainActivityTest.button(first, "Remind me later").performClick();
        assertFalse(first.isShowing());

        AppRater.app_launched(activity);
        Dialog second = ShadowDialog.getLatestDialog();
        assertTrue(second != first && second.isShowing());
        MainActivityTest.button(second, "No, thanks").performClick();
        // 6 forged plus two launches gives 8, so No thanks leaves the count as it was.
        assertEquals(8, activity.getSharedPreferences("apprater", 0).getLong("launch_count", 0));

        AppRater.app_launched(activity);
        assertSame(second, ShadowDialog.getLatestDialog());
        // After No thanks a launch shows no dialog and starts no store intent.
        assertNull(MainActivityTest.nextViewedUrl(activity));
    }
}
