/*
 * A sign-up record holding status, status-updated, id, name, label, email, created, status color,
 * customer thumb and customer name strings; only label has a setter.
 */
package com.cyrobex.track.model;

public class SignUp {

    private String status;
    private String statusUpdated;
    private String id;
    private String name;
    private String label;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * Reads customerThumb, which is declared below; where a field is declared has no effect on
     * methods that use it.
     */
    public String getCustomerThumb() {
        return customerThumb;
    }

    private String email;
    private String created;
    private String statusColor;
    private String customerThumb;

    public String getStatusColor() {
        return statusColor;
    }

    public String getStatusUpdated() {
        return statusUpdated;
    }

    public String getCreated() {
        return created;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    /**
     * customerName sits between methods but behaves like every other private field, null until
     * assigned.
     */
    private String customerName;

    public String getStatus() {
        return status;
    }

    public String getCustomerName() {
        return customerName;
    }

    public String getId() {
        return id;
    }
}
