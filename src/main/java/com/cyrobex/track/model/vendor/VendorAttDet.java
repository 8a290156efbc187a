/*
 * Holds five read-only strings: colour, createBy, creator, time and label. VendorHistory keeps one
 * instance for the attached side and one for the detached side.
 */
package com.cyrobex.track.model.vendor;

public class VendorAttDet {

    private String color;
    private String createBy;
    private String creator;
    private String time;
    private String label;

    public String getColor() {
        return color;
    }

    public String getCreateBy() {
        return createBy;
    }

    public String getCreator() {
        return creator;
    }

    public String getTime() {
        return time;
    }

    public String getLabel() {
        return label;
    }
}
