package com.cyrobex.track.response;

import com.cyrobex.track.model.GeoTargetResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of geofences. hm tells whether another page follows.
 */
public class GeoResponse extends GenericResponse {

    private List<GeoTargetResponse> data = new ArrayList<>();
    private boolean hm;

    public List<GeoTargetResponse> getData() {
        return data;
    }

    public boolean isHm() {
        return hm;
    }
}
