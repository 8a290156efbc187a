/*
 * Adds to GenericResponse a Tracker list that starts empty, so getData returns no null by default.
 */
package com.cyrobex.track.model;

import com.cyrobex.track.response.GenericResponse;

import java.util.ArrayList;
import java.util.List;

public class TrackerResponse extends GenericResponse {
    private List<Tracker> data = new ArrayList<>();

    public List<Tracker> getData() {
        return data;
    }
}
