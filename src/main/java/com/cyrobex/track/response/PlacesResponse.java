package com.cyrobex.track.response;

import com.cyrobex.track.model.Place;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of places. hm tells whether another page follows.
 */
public class PlacesResponse extends GenericResponse {

    private List<Place> data = new ArrayList<>();
    private boolean hm;

    public List<Place> getData() {
        return data;
    }

    public boolean isHm() {
        return hm;
    }
}
