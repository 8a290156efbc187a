/*
 * Callback receiving the request code for which a permission was received.
 */
package com.cyrobex.track.api.listeners;

public interface PermissionReceiver {
    void onPermissionReceived(int requestCode);
}
