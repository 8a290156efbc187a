/*
 * Callback returning a dropdown's id, selected value and a tag string.
 */
package com.cyrobex.track.api.listeners;

public interface OnDropDownID {
    void getDropDownId(String id, String selectedValue, String tag);
}
