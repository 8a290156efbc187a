/*
 * Callback delivering GeoData together with the form's String-keyed data map.
 */
package com.cyrobex.track.api.listeners;

import com.cyrobex.track.model.GeoData;

import java.util.LinkedHashMap;

public interface OnGetLocation {
    void getLocationAddress(GeoData geoData, LinkedHashMap<String, Object> data);
}
