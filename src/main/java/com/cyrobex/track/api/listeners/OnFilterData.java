package com.cyrobex.track.api.listeners;

import java.util.HashMap;

/**
 * Two String dates come before the map; swapping fromDate and toDate still compiles.
 */
public interface OnFilterData {
    void getFilterData(String fromDate, String toDate, HashMap<String, String> selectedAssets);
}
