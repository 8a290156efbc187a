/*
 * Two callbacks sharing LeaveHolidayListResponse: one for leave data, one for non-working days.
 */
package com.cyrobex.track.api.listeners;

import com.cyrobex.track.response.LeaveHolidayListResponse;

public interface OnStoreLeaveData {
    void leaveData(LeaveHolidayListResponse leaveHolidayListResponse);

    void nonWorkingData(LeaveHolidayListResponse leaveHolidayListResponse);
}
