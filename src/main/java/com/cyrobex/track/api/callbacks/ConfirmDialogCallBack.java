/*
 * Callback contract with separate no-argument methods for the yes and no answers.
 */
package com.cyrobex.track.api.callbacks;

public interface ConfirmDialogCallBack {
    void onYes();
    void onNo();
}
