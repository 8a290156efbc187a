package com.cyrobex.track.model;

import java.util.List;

/**
 * A workflow stage condition: the tag, the operation and the values it is tested against.
 */
public class Authentication {

    private String tagId;
    private String tagName;
    private String operation;
    private List<String> values;

    public String getTagId() {
        return tagId;
    }

    public String getTagName() {
        return tagName;
    }

    public String getOperation() {
        return operation;
    }

    public List<String> getValues() {
        return values;
    }
}
