/*
 * Read-only holder of a tracker's type, id and purchase date, all kept as strings.
 */
package com.cyrobex.track.model;

public class Tracker {
    private String type;
    private String id;
    private String purchaseDate;

    public String getType() {
        return type;
    }

    public String getId() {
        return id;
    }

    public String getPurchaseDate() {
        return purchaseDate;
    }
}
