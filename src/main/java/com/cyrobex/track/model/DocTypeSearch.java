package com.cyrobex.track.model;

/**
 * A document type: key is its id, value its name; expire tells whether it carries an expiry date.
 */
public class DocTypeSearch {

    private String key;
    private String value;
    private boolean expire;
    private boolean selected;

    public DocTypeSearch(String key, String value, boolean expire) {
        this.key = key;
        this.value = value;
        this.expire = expire;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public boolean isExpire() {
        return expire;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
