/*
 * Extends GenericResponse with DifferentEntity lists grouped under String keys; the map starts
 * empty, and setData may replace it, null included.
 */
package com.cyrobex.track.response;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DashboardResponse extends GenericResponse {

    private Map<String, List<DifferentEntity>> data = new HashMap<>();

    public Map<String, List<DifferentEntity>> getData() {
        return data;
    }

    public void setData(Map<String, List<DifferentEntity>> data) {
        this.data = data;
    }
}
