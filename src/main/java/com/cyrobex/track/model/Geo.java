/*
 * Adds an address string to the location fields inherited from Loc.
 */
package com.cyrobex.track.model;

public class Geo extends Loc {
    private String address;

    public String getAddress() {
        return address;
    }
}
