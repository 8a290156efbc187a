/*
 * Extends GenericResponse with a read-only list of BroadcastFilters, initialised empty so getData
 * is non-null by default.
 */
package com.cyrobex.track.response;

import com.cyrobex.track.model.BroadcastFilters;

import java.util.ArrayList;
import java.util.List;

public class BroadcastFilterResponse extends GenericResponse {

    private List<BroadcastFilters> data = new ArrayList<>();

    public List<BroadcastFilters> getData() {
        return data;
    }
}
