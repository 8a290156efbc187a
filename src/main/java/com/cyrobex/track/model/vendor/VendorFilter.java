/*
 * Holds mutable search criteria: id, name and mobile text, a list of type selections, one status
 * selection and a workingSince time. The no-argument constructor leaves every field null. The
 * five-argument constructor fills every field except workingSince, which stays null until
 * setWorkingSince is called.
 */
package com.cyrobex.track.model.vendor;

import com.cyrobex.track.model.KeyValue;

import java.util.List;

public class VendorFilter {
    private String searchId;
    private String searchName;
    private String searchMobile;
    /**
     * The constructor and setTypes store the given list without copying it, so later changes by
     * the caller remain visible here.
     */
    private List<KeyValue> types;
    private KeyValue status;
    /**
     * This is a boxed Long, so it stays null until it is set.
     */
    private Long workingSince;

    public VendorFilter() {
    }

    public VendorFilter(String searchId, String searchName, String searchMobile, List<KeyValue> types, KeyValue status) {
        this.searchId = searchId;
        this.searchName = searchName;
        this.searchMobile = searchMobile;
        this.types = types;
        this.status = status;
    }

    public String getSearchId() {
        return searchId;
    }

    public void setSearchId(String searchId) {
        this.searchId = searchId;
    }

    public String getSearchName() {
        return searchName;
    }

    public void setSearchName(String searchName) {
        this.searchName = searchName;
    }

    public String getSearchMobile() {
        return searchMobile;
    }

    public void setSearchMobile(String searchMobile) {
        this.searchMobile = searchMobile;
    }

    public List<KeyValue> getTypes() {
        return types;
    }

    public void setTypes(List<KeyValue> types) {
        this.types = types;
    }

    public KeyValue getStatus() {
        return status;
    }

    public void setStatus(KeyValue status) {
        this.status = status;
    }

    public Long getWorkingSince() {
        return workingSince;
    }

    public void setWorkingSince(Long workingSince) {
        this.workingSince = workingSince;
    }
}
