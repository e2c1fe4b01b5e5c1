package com.elnerio.orderserv.util;

/**
 * Callback taking one int progress value.
 */
public interface ProgressListener {
    void onProgressChanged(int progress);
}
