/*
 * Carries shift settings: title, a punch-in requirement and maxPunchIN string, and working and
 * auto-punch-out hours as Floats. It also holds geofence ids plus location, selfie and
 * auto-punch-out flags, some with an R-suffixed companion. Only selfie and location have getters.
 */
package com.cyrobex.track.request;

import java.util.ArrayList;
import java.util.List;

public class EmpShiftRequest {
    private String title;
    /**
     * This flag is primitive, so it is false when unset, unlike the Boolean flags below, which
     * stay null.
     */
    private boolean punchInRequired;
    private String maxPunchIN;
    private Float workingHours;
    private Float autoPunchOutHrs;
    /**
     * Starts empty. setGeoFenceIds swaps in the given list without copying it, so later edits by
     * the caller remain visible.
     */
    private List<String> geoFenceIds = new ArrayList<>();
    private Boolean location;
    private Boolean locationR;
    private Boolean selfie;
    private Boolean autoPunchOutHrsR;
    private Boolean selfieR;

    public void setAutoPunchOutHrsR(Boolean autoPunchOutHrsR) {
        this.autoPunchOutHrsR = autoPunchOutHrsR;
    }

    public void setSelfieR(Boolean selfieR) {
        this.selfieR = selfieR;
    }

    public Boolean getSelfie() {
        return selfie;
    }

    public Boolean getLocation() {
        return location;
    }

    public void setLocationR(Boolean locationR) {
        this.locationR = locationR;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setMaxPunchIN(String maxPunchIN) {
        this.maxPunchIN = maxPunchIN;
    }

    public void setWorkingHours(Float workingHours) {
        this.workingHours = workingHours;
    }

    public void setAutoPunchOutHrs(Float autoPunchOutHrs) {
        this.autoPunchOutHrs = autoPunchOutHrs;
    }

    public void setGeoFenceIds(List<String> geoFenceIds) {
        this.geoFenceIds = geoFenceIds;
    }

    public void setSelfie(Boolean selfie) {
        this.selfie = selfie;
    }

    public void setLocation(Boolean location) {
        this.location = location;
    }

    public void setPunchInRequired(boolean punchInRequired) {
        this.punchInRequired = punchInRequired;
    }
}
