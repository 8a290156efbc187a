package com.cyrobex.track.response;

import com.cyrobex.track.model.KeyValue;

import java.util.ArrayList;
import java.util.List;

/**
 * A driver with helper and attendant; also the driver attached to an asset or route.
 */
public class DriverGetResponse extends GenericResponse {

    private String id;
    private String name;
    private String contact;
    private String address;
    private String helperName;
    private String helperNo;
    private String attendantName;
    private String thumb;
    /**
     * Status key (ACTIVE or another) and its shown text; null when not sent.
     */
    private KeyValue status;
    /**
     * Status changes the user may make on this driver.
     */
    private List<KeyValue> actions = new ArrayList<>();

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getContact() {
        return contact;
    }

    public String getAddress() {
        return address;
    }

    public String getHelperName() {
        return helperName;
    }

    public String getHelperNo() {
        return helperNo;
    }

    public String getAttendantName() {
        return attendantName;
    }

    public String getThumb() {
        return thumb;
    }

    public KeyValue getStatus() {
        return status;
    }

    public List<KeyValue> getActions() {
        return actions;
    }
}
