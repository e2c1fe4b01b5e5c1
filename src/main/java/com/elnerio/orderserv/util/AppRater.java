/*
 * Counts app launches in a private preferences file. Once the app has been launched often enough
 * and enough days have passed since the first launch, it shows a three-button rating dialog. "No,
 * thanks" sets a flag that makes every later app_launched call return at once. "Remind me later"
 * only dismisses, so the dialog reappears on the next launch that meets both thresholds.
 */
package com.elnerio.orderserv.util;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AppRater {
    private final static String APP_TITLE = "KFC CA";// App Name
    private final static String APP_PNAME = "com.kfc.ca";// Package Name

    private final static int DAYS_UNTIL_PROMPT = 3;// Min number of days
    private final static int LAUNCHES_UNTIL_PROMPT = 7;// Min number of launches

    public static void app_launched(Context mContext)
    {
        SharedPreferences prefs = mContext.getSharedPreferences("apprater", Context.MODE_PRIVATE);
        if (prefs.getBoolean("dontshowagain", false)) { return ; }

        SharedPreferences.Editor editor = prefs.edit();

        // Increment launch counter
        long launch_count = prefs.getLong("launch_count", 0) + 1;
        editor.putLong("launch_count", launch_count);

        // Get date of first launch
        long date_firstLaunch = prefs.getLong("date_firstlaunch", 0);
        // Zero means no first-launch time is stored yet; the current time is recorded once and
        // then kept for all later launches.
        if (date_firstLaunch == 0) {
            date_firstLaunch = System.currentTimeMillis();
            editor.putLong("date_firstlaunch", date_firstLaunch);
        }

        // Showing the dialog does not block. The commit below runs before any button is pressed,
        // and "No, thanks" reuses this same editor later.
        // Wait at least the days and launches above before opening.
        if (launch_count >= LAUNCHES_UNTIL_PROMPT
                && System.currentTimeMillis() >= date_firstLaunch + DAYS_UNTIL_PROMPT * 24L * 60 * 60 * 1000) {
            // The 24L makes the product a long: 3 * 86,400,000 = 259,200,000 ms. Example: a first
            // launch at time T and a seventh launch at T plus two days shows nothing, but the next
            // launch after T plus three days does, since the count keeps rising.
            showRateDialog(mContext, editor);
        }

        // Writes the count and first-launch time synchronously, before the user can answer the
        // dialog.
        editor.commit();
    }

    /**
     * Builds the layout in code: a message and three transparent buttons stacked vertically, each
     * of which dismisses the dialog.
     */
    public static void showRateDialog(final Context mContext, final SharedPreferences.Editor editor) {
        final Dialog dialog = new Dialog(mContext);
        dialog.setTitle("Rate " + APP_TITLE);

        LinearLayout ll = new LinearLayout(mContext);
        ll.setOrientation(LinearLayout.VERTICAL);

        TextView tv = new TextView(mContext);
        tv.setText("If you enjoy using " + APP_TITLE + ", please take a moment to rate it. Thanks for your support!");
        tv.setPadding(5, 5, 5, 0);
        ll.addView(tv);

        Button b1 = new Button(mContext);
        b1.setText("Rate now");
        b1.setBackgroundColor(Color.TRANSPARENT);
        b1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the store listing through the market: scheme; if no installed app handles
                // that scheme, startActivity throws ActivityNotFoundException.
                mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + APP_PNAME)));
                dialog.dismiss();
            }
        });
        ll.addView(b1);

        Button b2 = new Button(mContext);
        b2.setText("Remind me later");
        b2.setBackgroundColor(Color.TRANSPARENT);
        b2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        ll.addView(b2);

        Button b3 = new Button(mContext);
        b3.setText("No, thanks");
        b3.setBackgroundColor(Color.TRANSPARENT);
        b3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Persisting the flag here makes app_launched return early on every later launch.
                if (editor != null) {
                    editor.putBoolean("dontshowagain", true);
                    editor.commit();
                }
                dialog.dismiss();
            }
        });
        ll.addView(b3);

        dialog.setContentView(ll);
        dialog.show();
    }
}
