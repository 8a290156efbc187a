/*
 * Callback receiving a start Calendar plus a flag telling whether to rebuild.
 */
package com.cyrobex.track.api.listeners;

import java.util.Calendar;

public interface DateChangeCallBack {
    void onDateChange(Calendar fromDate, boolean isRebuild);
}
