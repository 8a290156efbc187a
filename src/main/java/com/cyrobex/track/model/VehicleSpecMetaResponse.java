/*
 * Adds to GenericResponse a list of VehicleSpecMeta entries that starts empty; setData replaces it
 * as given, so passing null makes getData return null.
 */
package com.cyrobex.track.model;

import com.cyrobex.track.response.GenericResponse;

import java.util.ArrayList;
import java.util.List;

public class VehicleSpecMetaResponse extends GenericResponse {
    private List<VehicleSpecMeta> data = new ArrayList<>();

    public List<VehicleSpecMeta> getData() {
        return data;
    }

    public void setData(List<VehicleSpecMeta> data) {
        this.data = data;
    }
}
