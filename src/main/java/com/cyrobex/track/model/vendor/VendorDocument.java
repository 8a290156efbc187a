/*
 * Holds a vendor document's id, title, type and expiry, all as strings, the expiry included,
 * exposed only through getters.
 */
package com.cyrobex.track.model.vendor;

/**
 * One document of a vendor.
 */
public class VendorDocument {

    private String id;
    private String title;
    private String type;
    private String expired;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public String getExpired() {
        return expired;
    }
}
