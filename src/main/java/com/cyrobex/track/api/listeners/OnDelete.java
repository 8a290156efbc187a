/*
 * Callback asking the listener to delete the entry identified by a key.
 */
package com.cyrobex.track.api.listeners;

public interface OnDelete {
    void delete(String key);
}
