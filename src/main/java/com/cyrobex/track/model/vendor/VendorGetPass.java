/*
 * Holds one gate pass of a vendor: its iden value, status with a colour for it, and start and
 * expiry, all kept as strings and only read through getters.
 */
package com.cyrobex.track.model.vendor;

/**
 * One gate pass of a vendor.
 */
public class VendorGetPass {

    private String iden;
    private String status;
    private String statusColor;
    private String started;
    private String expired;

    public String getIden() {
        return iden;
    }

    public String getStatus() {
        return status;
    }

    public String getStatusColor() {
        return statusColor;
    }

    public String getStarted() {
        return started;
    }

    public String getExpired() {
        return expired;
    }
}
