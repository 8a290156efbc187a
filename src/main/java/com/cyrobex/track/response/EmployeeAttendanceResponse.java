/*
 * Carries EmployeeAttendance rows with count, total, hm and a SummaryResponse, exposed by getters
 * only.
 */
package com.cyrobex.track.response;

import com.cyrobex.track.model.EmployeeAttendance;

import java.util.ArrayList;
import java.util.List;

public class EmployeeAttendanceResponse extends GenericResponse{
    private List<EmployeeAttendance> data=new ArrayList<>();
    private int count;
    /**
     * Created eagerly, so a new instance returns a SummaryResponse rather than null.
     */
    private SummaryResponse summary=new SummaryResponse();
    private boolean hm;
    private long total;

    public SummaryResponse getSummary() {
        return summary;
    }

    public int getCount() {
        return count;
    }

    public List<EmployeeAttendance> getData() {
        return data;
    }

    public boolean isHm() {
        return hm;
    }

    public long getTotal() {
        return total;
    }
}
