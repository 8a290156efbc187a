/*
 * Holds a vehicle's id, name, colour and type as strings, read only through getters and null when
 * absent.
 */
package com.cyrobex.track.model;

/**
 * A vehicle as shown in a chooser.
 */
public class VehicleResponse {

    private String id;
    private String name;
    private String color;
    private String type;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getColor() {
        return color;
    }

    public String getType() {
        return type;
    }
}
