/*
 * Single-method callback that receives a page name to log.
 */
package com.elnerio.orderserv.util;

public interface LogListener {
    void logEvent(String page);
}
