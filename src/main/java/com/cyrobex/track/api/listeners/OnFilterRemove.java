/*
 * Callback passing the String-keyed GenericSubFilter map for a filter removal.
 */
package com.cyrobex.track.api.listeners;

import com.cyrobex.track.model.vendor.GenericSubFilter;

import java.util.Map;

public interface OnFilterRemove {
    void removeFilter(Map<String, GenericSubFilter> filters);
}
