/*
 * No-argument trigger; getFormFields returns nothing to the caller.
 */
package com.cyrobex.track.api.listeners;

public interface OnFormFields {
    void getFormFields();
}
