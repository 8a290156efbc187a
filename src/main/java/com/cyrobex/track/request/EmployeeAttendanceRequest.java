package com.cyrobex.track.request;

/**
 * Body of an attendance correction; punch times in epoch milliseconds as text.
 */
public class EmployeeAttendanceRequest {

    private String punchIn;
    private String punchOut;

    public void setPunchIn(String punchIn) {
        this.punchIn = punchIn;
    }

    public void setPunchOut(String punchOut) {
        this.punchOut = punchOut;
    }
}
