package com.cyrobex.track.model;

import com.cyrobex.track.response.GenericResponse;

import java.util.Map;

/**
 * Reply to attaching or detaching a geofence alert: the asset's geofences for that alert, id to title.
 */
public class GeoTargetActionResponse extends GenericResponse {

    private Map<String, String> data;

    public Map<String, String> getData() {
        return data;
    }
}
