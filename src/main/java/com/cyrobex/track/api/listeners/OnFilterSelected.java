/*
 * Callback passing the String-keyed map of selected GenericSubFilter entries.
 */
package com.cyrobex.track.api.listeners;

import com.cyrobex.track.model.vendor.GenericSubFilter;

import java.util.Map;

public interface OnFilterSelected {
    void getFilterSelected(Map<String, GenericSubFilter> filters);
}
