package com.cyrobex.track.api.listeners;

import com.cyrobex.track.model.KeyValue;

import java.util.List;

/**
 * Two lists of the same type, so keep the status-then-flat order exactly.
 */
public interface OnVisitorFilter {
    void getFilters(List<KeyValue> selectedStatus, List<KeyValue> selectedFlats);
}
