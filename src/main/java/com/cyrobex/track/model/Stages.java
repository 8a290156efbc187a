/*
 * A workflow stage record with an id, a title, an int orders value, a label, next and previous
 * strings, and a list of Authentication entries that starts empty.
 */
package com.cyrobex.track.model;

import java.util.ArrayList;
import java.util.List;

public class Stages {

    private String id;
    private String title;
    private int orders;
    private String label;

    /**
     * next and previous are plain strings, and nothing here resolves them to other Stages objects.
     */
    private String next;
    private String previous;

    private List<Authentication> authentication = new ArrayList<>();

    public String getNext() {
        return next;
    }

    public String getPrevious() {
        return previous;
    }

    public List<Authentication> getAuthentication() {
        return authentication;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public int getOrders() {
        return orders;
    }

    public String getLabel() {
        return label;
    }
}
