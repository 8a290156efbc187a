/*
 * Holds LeaveHeader headers, LeaveHoliday rows, footer strings, LeaveHolidayFilter filters and one
 * extra LeaveHeader.
 */
package com.cyrobex.track.response;

import com.cyrobex.track.model.LeaveHeader;
import com.cyrobex.track.model.LeaveHoliday;
import com.cyrobex.track.model.LeaveHolidayFilter;

import java.util.ArrayList;
import java.util.List;

public class LeaveHolidayListResponse extends GenericResponse {
    /**
     * Headers are LeaveHeader objects here, while footers are plain strings.
     */
    private List<LeaveHeader> headers = new ArrayList<>();
    private List<LeaveHoliday> rows = new ArrayList<>();
    private List<String> footers = new ArrayList<>();
    private List<LeaveHolidayFilter> filters = new ArrayList<>();
    /**
     * Has no initialiser, so getAdditional returns null until set; the four lists start empty.
     */
    private LeaveHeader additional;

    public LeaveHeader getAdditional() {
        return additional;
    }

    public List<LeaveHolidayFilter> getFilters() {
        return filters;
    }

    public List<LeaveHoliday> getRows() {
        return rows;
    }

    public List<String> getFooters() {
        return footers;
    }

    public List<LeaveHeader> getHeaders() {
        return headers;
    }
}
