/*
 * A report summary entry with an id, a title, an edit flag and an info list of KeyValue pairs,
 * read through getters; info starts as an empty list.
 */
package com.cyrobex.track.model;

import java.util.ArrayList;
import java.util.List;

public class Reports {

    private String id;
    private String title;
    private boolean edit;
    private List<KeyValue> info = new ArrayList<>();

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public boolean isEdit() {
        return edit;
    }

    public List<KeyValue> getInfo() {
        return info;
    }
}
