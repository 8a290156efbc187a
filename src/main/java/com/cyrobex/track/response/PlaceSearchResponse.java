/*
 * Carries GeoFence entries in a package-private list that starts empty and is returned uncopied.
 */
package com.cyrobex.track.response;

import com.cyrobex.track.model.GeoFence;

import java.util.ArrayList;
import java.util.List;

public class PlaceSearchResponse extends GenericResponse{
    List<GeoFence> geoFence=new ArrayList<>();

    public List<GeoFence> getGeoFence() {
        return geoFence;
    }
}
