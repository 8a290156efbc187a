/*
 * Gathers a driver's name, contact, address, helper and attendant details, status and picture
 * through setters only; any field not set stays null.
 */
package com.cyrobex.track.request;

/**
 * Body of a driver create or update.
 */
public class DriverRequest {

    private String name;
    private String contact;
    private String address;
    /**
     * Helper name and helper number are separate strings; nothing here requires one when the other
     * is set.
     */
    private String helperName;
    private String helperNo;
    private String attendantName;
    private String status;
    /**
     * Picture url, or a MultiplePicture as JSON when several are handled.
     */
    private String thumb;

    public void setName(String name) {
        this.name = name;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setHelperName(String helperName) {
        this.helperName = helperName;
    }

    public void setHelperNo(String helperNo) {
        this.helperNo = helperNo;
    }

    public void setAttendantName(String attendantName) {
        this.attendantName = attendantName;
    }

    /**
     * status is free text; no allowed values are checked here.
     */
    public void setStatus(String status) {
        this.status = status;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }
}
