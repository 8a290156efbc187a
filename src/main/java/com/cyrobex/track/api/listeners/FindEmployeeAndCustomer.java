/*
 * Callback handing back one KeyValue choice with its key and the form's String-keyed data map.
 */
package com.cyrobex.track.api.listeners;

import com.cyrobex.track.model.KeyValue;

import java.util.LinkedHashMap;

public interface FindEmployeeAndCustomer {
    void getEmployeeAndCustomer(KeyValue keyValue, String key, LinkedHashMap<String, Object> data);
}
