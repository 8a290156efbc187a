/*
 * Callback handing a ReminderRequest back to its listener.
 */
package com.cyrobex.track.api.listeners;

import com.cyrobex.track.request.ReminderRequest;

public interface OnGetReminder {
    void getReminder(ReminderRequest reminderRequest);
}
