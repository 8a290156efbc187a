package com.cyrobex.track.api.listeners;

import com.cyrobex.track.model.KeyValue;

import java.util.Calendar;
import java.util.LinkedHashMap;

/**
 * Four overloads with no defaults. Every implementer must define all four plus both getters, even
 * unused ones.
 */
public interface OnDateFilter {
    void applyDateFilter(Calendar fromCal, Calendar toCal, String fromText, String toText, int position, KeyValue filters);

    void applyDateFilter(Calendar fromCal, Calendar toCal, String fromText, String toText, String time, String nonTime, boolean fromChecked, boolean toChecked, int position, KeyValue filters);

    void applyDateFilter(Calendar fromSelect, Calendar toSelect, String fromTxt, LinkedHashMap<String,Object> params);

    void applyDateFilter(int position);

    Calendar getFromDate();

    Calendar getToDate();
}
