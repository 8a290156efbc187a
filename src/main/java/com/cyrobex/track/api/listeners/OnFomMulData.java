package com.cyrobex.track.api.listeners;

import java.util.LinkedHashMap;
import java.util.List;

/**
 * Here position is a String, not an int as in OnKeyValue.
 */
public interface OnFomMulData {
    void getMulSelectedData(List<String> keyValues, String position, LinkedHashMap<String, Object> data);
}
