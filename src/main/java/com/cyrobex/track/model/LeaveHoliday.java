/*
 * Holds the string list d, a map of KeyValue by key, an id, and the flags u and de. Both
 * collections start empty.
 */
package com.cyrobex.track.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LeaveHoliday {
    private List<String> d = new ArrayList<>();
    /**
     * Returned live by getValue, so a lookup of a missing key gives null.
     */
    private Map<String, KeyValue> value = new HashMap<>();
    private String id;
    private boolean u, de;

    public Map<String, KeyValue> getValue() {
        return value;
    }

    public List<String> getD() {
        return d;
    }

    public String getId() {
        return id;
    }

    public boolean isDe() {
        return de;
    }

    public boolean isU() {
        return u;
    }
}
