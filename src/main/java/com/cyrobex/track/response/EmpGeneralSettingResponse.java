/*
 * Bundles settings values (an EmpDateRange list, orgName, working hours, half-leave, auto
 * punch-out, selfie, location and punch-in fields), read through getters only.
 */
package com.cyrobex.track.response;

import com.cyrobex.track.model.EmpDateRange;

import java.util.ArrayList;
import java.util.List;

public class EmpGeneralSettingResponse extends GenericResponse {
    private List<EmpDateRange> dateRanges = new ArrayList<>();
    private String orgName;
    /**
     * A plain int, so it reads 0 when unset.
     */
    private int workingHours;
    private boolean halfLeaveEnable;
    /**
     * Held as a String rather than a numeric type, unlike workingHours.
     */
    private String autoPunchOutHrs;
    /**
     * selfie and location are boxed Boolean, so unlike the primitive flags they can be null when
     * no value was set.
     */
    private Boolean selfie;
    private Boolean location;
    /**
     * Boxed Long, so it may be null.
     */
    private Long punchInMax;
    private boolean punchInRequired;

    public boolean isPunchInRequired() {
        return punchInRequired;
    }

    public Boolean getSelfie() {
        return selfie;
    }

    public Boolean getLocation() {
        return location;
    }

    public Long getPunchInMax() {
        return punchInMax;
    }

    public boolean isHalfLeaveEnable() {
        return halfLeaveEnable;
    }

    public String getAutoPunchOutHrs() {
        return autoPunchOutHrs;
    }

    public List<EmpDateRange> getDateRanges() {
        return dateRanges;
    }

    public String getOrgName() {
        return orgName;
    }

    public int getWorkingHours() {
        return workingHours;
    }
}
