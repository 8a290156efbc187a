/*
 * Holds logo, menu and header image strings, plus two string-to-string maps called global and
 * alerts.
 */
package com.cyrobex.track.model;

import java.util.HashMap;
import java.util.Map;

public class Images {
    private String logo, menu, header;
    /**
     * Both maps start empty; their getters return the live HashMap, so a lookup of a missing key
     * yields null rather than failing.
     */
    private Map<String, String> global = new HashMap<>();
    private Map<String, String> alerts = new HashMap<>();

    public String getLogo() {
        return logo;
    }

    public String getMenu() {
        return menu;
    }

    public String getHeader() {
        return header;
    }

    public Map<String, String> getGlobal() {
        return global;
    }

    public Map<String, String> getAlerts() {
        return alerts;
    }
}
