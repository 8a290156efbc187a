/*
 * Callback delivering several KeyValue options, the selected one, and the GenericSubFilter they
 * belong to.
 */
package com.cyrobex.track.api.listeners;

import com.cyrobex.track.model.KeyValue;
import com.cyrobex.track.model.vendor.GenericSubFilter;

import java.util.List;

public interface OnFilterListValue {
    void multipleValues(List<KeyValue> keyValues, KeyValue selected, GenericSubFilter subFilter);
}
