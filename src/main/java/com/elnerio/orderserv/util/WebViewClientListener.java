/*
 * Callback contract for WebView page events: content commit visible and load finished.
 */
package com.elnerio.orderserv.util;

public interface WebViewClientListener {
    void onPageCommitVisible();
    void onPageLoadFinished();
}
