package com.cyrobex.track.api.listeners;

import com.cyrobex.track.model.KeyValue;

import java.util.List;

/**
 * Receives the chosen domestic types as one KeyValue list.
 */
public interface OnDomesticType {
    void getType(List<KeyValue> types);
}
