/*
 * Forwards page-finished and page-commit-visible events to a WebViewClientListener and otherwise
 * keeps WebView's default behaviour, only logging Enter key presses and requested URLs.
 */
package com.elnerio.orderserv.util;

import android.util.Log;
import android.view.KeyEvent;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class CustomWebViewClient extends WebViewClient {

    final private WebViewClientListener listener;
    private static final String TAG = CustomWebViewClient.class.getSimpleName();

    public CustomWebViewClient(WebViewClientListener listener) {
        this.listener = listener;
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        // Returns the default null, so WebView loads every resource itself.
        return super.shouldInterceptRequest(view, request);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        listener.onPageLoadFinished();
    }

    @Override
    public void onPageCommitVisible(WebView view, String url) {
        super.onPageCommitVisible(view, url);
        listener.onPageCommitVisible();
    }

    @Override
    public void onUnhandledKeyEvent(WebView view, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            Log.d(TAG, "Keyboard Enter pressed");
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(final WebView view, final WebResourceRequest request) {

        // Logs the requested URL, then returns the default false so WebView loads it itself.
        Log.d("applepay",request.getUrl().toString());
        return super.shouldOverrideUrlLoading(view, request);

    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return super.shouldOverrideUrlLoading(view, url);
    }

}
