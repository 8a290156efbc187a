/*
 * Carries EmployeeLeave rows with count, total, hm and a summary, the same set of fields as
 * EmployeeAttendanceResponse.
 */
package com.cyrobex.track.response;

import com.cyrobex.track.model.EmployeeLeave;

import java.util.ArrayList;
import java.util.List;

public class EmployeeLeaveResponse extends GenericResponse {
    private int count;
    private List<EmployeeLeave> data = new ArrayList<>();
    private boolean hm;
    private long total;
    /**
     * Built at construction like the data list, so neither getter returns null on a new instance.
     */
    private SummaryResponse summary=new SummaryResponse();

    public SummaryResponse getSummary() {
        return summary;
    }

    public int getCount() {
        return count;
    }

    public List<EmployeeLeave> getData() {
        return data;
    }

    public boolean isHm() {
        return hm;
    }

    public long getTotal() {
        return total;
    }
}
