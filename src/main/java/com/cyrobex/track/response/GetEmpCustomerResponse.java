package com.cyrobex.track.response;

import com.cyrobex.track.model.KeyValue;
import com.cyrobex.track.model.TagList;

import java.util.ArrayList;
import java.util.List;

/**
 * One employee customer with its place, tags and the status changes the user may make.
 */
public class GetEmpCustomerResponse extends GenericResponse {

    private String id;
    private String name;
    private String mobile;
    private String email;
    private String status;
    private String address;
    /**
     * Place of the customer; null when it has none.
     */
    private Double lat;
    private Double lng;
    private String thumb;
    private List<TagList> tag = new ArrayList<>();
    private List<KeyValue> actions = new ArrayList<>();
    /**
     * True when the customer has a documents tab.
     */
    private boolean document;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public String getMobile() {
        return mobile;
    }

    public String getEmail() {
        return email;
    }

    public String getStatus() {
        return status;
    }

    public String getAddress() {
        return address;
    }

    public Double getLat() {
        return lat;
    }

    public Double getLng() {
        return lng;
    }

    public String getThumb() {
        return thumb;
    }

    public List<TagList> getTag() {
        return tag;
    }

    public List<KeyValue> getActions() {
        return actions;
    }

    public boolean isDocument() {
        return document;
    }
}
