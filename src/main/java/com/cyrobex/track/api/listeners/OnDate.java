/*
 * Callback returning a chosen Calendar together with a String.
 */
package com.cyrobex.track.api.listeners;

import java.util.Calendar;

public interface OnDate {
    void getDate(Calendar calendar, String string);
}
