/*
 * No-argument callback telling the listener to clear its data.
 */
package com.cyrobex.track.api.listeners;

public interface OnClearData {
    void clearData();
}
