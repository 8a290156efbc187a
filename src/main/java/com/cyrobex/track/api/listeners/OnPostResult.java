/*
 * Single-method callback sending one result text back to the listener.
 */
package com.cyrobex.track.api.listeners;

public interface OnPostResult {
    void sendResult(String text);
}
