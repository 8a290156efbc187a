package com.cyrobex.track.model;

import com.cyrobex.track.response.GenericResponse;

/**
 * Reply of the reverse geocoding request.
 */
public class Reverse extends GenericResponse {

    private String address;

    public String getAddress() {
        return address;
    }
}
