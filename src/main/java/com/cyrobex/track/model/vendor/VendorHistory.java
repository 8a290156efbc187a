/*
 * Holds a history row as read-only values: an id, customer name, duration string and label. It
 * also carries two VendorAttDet objects, one for the attached side and one for the detached side.
 */
package com.cyrobex.track.model.vendor;

public class VendorHistory {
    private String id;
    private String customerName;
    private VendorAttDet attached;
    private VendorAttDet detached;
    private String duration;
    private String label;

    public String getId() {
        return id;
    }

    public String getCustomerName() {
        return customerName;
    }

    public VendorAttDet getAttached() {
        return attached;
    }

    public VendorAttDet getDetached() {
        return detached;
    }

    public String getDuration() {
        return duration;
    }

    public String getLabel() {
        return label;
    }
}
