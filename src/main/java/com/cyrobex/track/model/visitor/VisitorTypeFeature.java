package com.cyrobex.track.model.visitor;

/**
 * A feature a visitor type can ask for at entry (key, label, hint).
 */
public class VisitorTypeFeature {

    private String key;
    private String value;
    private String hint;

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public String getHint() {
        return hint;
    }
}
