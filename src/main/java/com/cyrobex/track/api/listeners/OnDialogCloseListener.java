/*
 * Dialog-close callback carrying a key, its text and a list position.
 */
package com.cyrobex.track.api.listeners;

public interface OnDialogCloseListener {
    void onClose(String key, String text, int position);
}
