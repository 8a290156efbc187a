/*
 * No-argument callback asking the listener to refresh its tab.
 */
package com.cyrobex.track.api.listeners;

public interface OnVendorRefresh {
    void onRefreshTab();
}
