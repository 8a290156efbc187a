/*
 * Callback switching a no-results state on or off for a key.
 */
package com.cyrobex.track.api.listeners;

public interface OnNoSearchFound {
    void noSearchFound(boolean show, String key);
}
