/*
 * Callback delivering a list of KeyValue choices under one key.
 */
package com.cyrobex.track.api.listeners;

import com.cyrobex.track.model.KeyValue;

import java.util.List;

public interface OnMultipleKeys {
    void multipleKeys(List<KeyValue> keyValues, String key);
}
