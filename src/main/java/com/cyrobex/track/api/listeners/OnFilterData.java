package com.cyrobex.track.api.listeners;

import java.util.HashMap;

/**
 * Two String arguments come before the map; swapping key and all still compiles.
 */
public interface OnFilterData {
    void getFilterData(String key, String all, HashMap<String, String> data);
}
