package com.cyrobex.track.api.listeners;

import java.util.LinkedHashMap;
import java.util.List;

/**
 * Delivers the selected values for one form field, named by its id, with the form's data map.
 */
public interface OnFomMulData {
    void getMulSelectedData(List<String> selectedData, String fieldId, LinkedHashMap<String, Object> data);
}
