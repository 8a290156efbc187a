/*
 * Adds to GenericResponse a list of VehicleResponse entries that starts empty, so getData returns
 * no null by default.
 */
package com.cyrobex.track.model;

import com.cyrobex.track.response.GenericResponse;

import java.util.ArrayList;
import java.util.List;

public class VehicleListingResponse extends GenericResponse {

    private List<VehicleResponse> data = new ArrayList<>();

    public List<VehicleResponse> getData() {
        return data;
    }
}
