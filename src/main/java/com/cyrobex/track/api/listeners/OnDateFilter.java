/*
 * Date-filter contract: four applyDateFilter overloads carry a selection in different shapes, and
 * two getters expose the current from and to Calendars.
 */
package com.cyrobex.track.api.listeners;

import com.cyrobex.track.model.KeyValue;

import java.util.Calendar;
import java.util.LinkedHashMap;

public interface OnDateFilter {
    void applyDateFilter(Calendar fromCal, Calendar toCal, String fromText, String toText, int position, KeyValue dateType);

    /**
     * Adds speed and stoppage limits as Strings, each with its own applied flag.
     */
    void applyDateFilter(Calendar fromCal, Calendar toCal, String fromText, String toText, String speedLimit, String stopageLimit, boolean isSpeedFilterApplied, boolean isStopageFilterApplied, int position, KeyValue dateType);

    void applyDateFilter(Calendar fromSelect, Calendar toSelect, String fieldId, LinkedHashMap<String,Object> formFieldsData);

    void applyDateFilter(int position);

    Calendar getFromDate();

    Calendar getToDate();
}
