/*
 * Read-only customer record with id, name, status, contact details, a thumbnail, a place title and
 * id, and creation time as text and as a number. There are no setters, so every field stays null
 * unless it is written from outside the class.
 */
package com.cyrobex.track.model;

public class EmpCustomer {
    private String id, name, status, mobile, email, thumb, placeTitle, created, placeId;
    /**
     * Boxed Long, so it can be null; unboxing a null result from getCreatedT into a long throws
     * NullPointerException.
     */
    private Long createdT;

    public Long getCreatedT() {
        return createdT;
    }

    public String getCreated() {
        return created;
    }

    public String getEmail() {
        return email;
    }

    public String getThumb() {
        return thumb;
    }

    public String getPlaceTitle() {
        return placeTitle;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getStatus() {
        return status;
    }

    public String getMobile() {
        return mobile;
    }

    public String getPlaceId() {
        return placeId;
    }
}
