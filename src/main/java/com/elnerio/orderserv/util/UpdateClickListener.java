package com.elnerio.orderserv.util;

/**
 * Callback taking the message string for a click.
 */
public interface UpdateClickListener {
    void onClick(String message);
}
