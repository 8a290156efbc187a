/*
 * Gathers an employee customer's name, contact details, address, position, picture and tags
 * through setters only; fields left unset stay null.
 */
package com.cyrobex.track.request;

import java.util.LinkedHashMap;

/**
 * Body of an employee customer create or update.
 */
public class EmpCustomerRequest {

    private String name;
    private String mobile;
    private String email;
    private String address;
    /**
     * Boxed Doubles, so lat and lng can be left null when no position is chosen, unlike the
     * primitive coordinates of PlaceCreateRequest.
     */
    private Double lat;
    private Double lng;
    private String thumb;
    /**
     * A LinkedHashMap keeps the tags in the order they were put in.
     */
    private LinkedHashMap<String, String> tags;
    /**
     * True removes the stored picture.
     */
    private Boolean removeThumb;

    public void setName(String name) {
        this.name = name;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setLat(Double lat) {
        this.lat = lat;
    }

    public void setLng(Double lng) {
        this.lng = lng;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public void setTags(LinkedHashMap<String, String> tags) {
        this.tags = tags;
    }

    public void setRemoveThumb(Boolean removeThumb) {
        this.removeThumb = removeThumb;
    }
}
