/*
 * Pairs a vehicle type string with its list of Manufacturer entries; both are only read through
 * getters.
 */
package com.cyrobex.track.model;

import java.util.List;

/**
 * A vehicle type and its manufacturers.
 */
public class VehicleSpecMeta {

    private String type;
    private List<Manufacturer> manufacturerList;

    public String getType() {
        return type;
    }

    public List<Manufacturer> getManufacturerList() {
        return manufacturerList;
    }
}
