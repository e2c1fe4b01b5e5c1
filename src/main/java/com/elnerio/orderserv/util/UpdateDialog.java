package com.elnerio.orderserv.util;

import android.app.Dialog;
import android.content.Context;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnerio.orderserv.R;

/**
 * Tells the user that the app must be updated. Its one button hands the update link to the listener, or ""
 * when what it was given is not a web link.
 */
public class UpdateDialog extends Dialog {

    public UpdateDialog(Context context, String updateLink, UpdateClickListener listener) {
        super(context);
        setTitle(R.string.update_title);

        LinearLayout ll = new LinearLayout(context);
        ll.setOrientation(LinearLayout.VERTICAL);

        TextView tv = new TextView(context);
        tv.setText(R.string.update_message);
        tv.setPadding(5, 5, 5, 0);
        ll.addView(tv);

        Button button = new Button(context);
        button.setText(R.string.update_button);
        button.setOnClickListener(v -> listener.onClick(URLUtil.isNetworkUrl(updateLink) ? updateLink : ""));
        ll.addView(button);

        setContentView(ll);
    }
}
