/*
 * Carries general settings in write-only form: organisation name, half-leave flag, working and
 * auto-punch-out hours, a date range string, punchInMax and three Boolean options.
 */
package com.cyrobex.track.request;

public class EmpGeneralSettingRequest {
    private String orgName;
    private boolean halfLeaveEnable;
    /**
     * The primitive ints default to 0 when never set, so zero cannot be told apart from an unset
     * value.
     */
    private int workingHours;
    private int autoPunchOutHrs;
    private String dateRange;
    /**
     * The boxed fields, by contrast, stay null until their setter is called.
     */
    private Long punchInMax;
    private Boolean punchInRequired;
    private Boolean location;
    private Boolean selfie;

    public void setPunchInRequired(Boolean punchInRequired) {
        this.punchInRequired = punchInRequired;
    }

    public void setLocation(Boolean location) {
        this.location = location;
    }

    public void setSelfie(Boolean selfie) {
        this.selfie = selfie;
    }

    public void setPunchInMax(Long punchInMax) {
        this.punchInMax = punchInMax;
    }

    public void setHalfLeaveEnable(boolean halfLeaveEnable) {
        this.halfLeaveEnable = halfLeaveEnable;
    }

    public void setAutoPunchOutHrs(int autoPunchOutHrs) {
        this.autoPunchOutHrs = autoPunchOutHrs;
    }

    public void setDateRange(String dateRange) {
        this.dateRange = dateRange;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }

    public void setWorkingHours(int workingHours) {
        this.workingHours = workingHours;
    }
}
