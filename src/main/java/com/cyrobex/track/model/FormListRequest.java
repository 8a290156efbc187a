package com.cyrobex.track.model;

import java.util.List;

/**
 * Body of the request that updates the options of a list field of a form.
 */
public class FormListRequest {

    private String id;
    private String title;
    private List<String> options;

    public void setId(String id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setOptions(List<String> options) {
        this.options = options;
    }

    public String getId() {
        return id;
    }
}
