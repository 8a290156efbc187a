/*
 * A report type entry with a key, a display name, a list of ReportSubType entries and a map from
 * strings to KeyValue lists.
 */
package com.cyrobex.track.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ReportConfig {

    private String name;
    private String key;
    /**
     * additionalField has neither a setter nor a constructor argument, so it is null on any
     * instance the constructor builds.
     */
    private Map<String, List<KeyValue>> additionalField;
    /**
     * The constructor overwrites this empty list, so subType holds whatever list was passed, null
     * included.
     */
    private List<ReportSubType> subType = new ArrayList<>();

    public ReportConfig(String key, String name, List<ReportSubType> subType) {
        this.key = key;
        this.name = name;
        this.subType = subType;
    }

    public Map<String, List<KeyValue>> getAdditionalField() {
        return additionalField;
    }

    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }

    public List<ReportSubType> getSubType() {
        return subType;
    }
}
