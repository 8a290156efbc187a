/*
 * Result callback with text plus a flag marking whether it is an update.
 */
package com.cyrobex.track.api.listeners;

public interface OnReportPostResult {
    void sendResult(boolean update, String text);
}
