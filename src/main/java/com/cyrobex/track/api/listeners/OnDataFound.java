/*
 * Callback signalling that no data exists for the given key.
 */
package com.cyrobex.track.api.listeners;

public interface OnDataFound {
    void noData(String key);
}
