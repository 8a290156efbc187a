package com.cyrobex.track.api.listeners;

import com.cyrobex.track.model.KeyValue;

import java.util.List;

/**
 * Receives a whole list of KeyValue entries, named code, in one call.
 */
public interface OnDomesticType {
    void getType(List<KeyValue> code);
}
