/*
 * Two getKeyValue overloads: one bare KeyValue, one also carrying a list position.
 */
package com.cyrobex.track.api.listeners;

import com.cyrobex.track.model.KeyValue;

public interface OnKeyValue {
    void getKeyValue(KeyValue keyValue);

    void getKeyValue(KeyValue keyValue, int position);
}
