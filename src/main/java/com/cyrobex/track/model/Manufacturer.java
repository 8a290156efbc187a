package com.cyrobex.track.model;

import java.util.List;

/**
 * A vehicle manufacturer and its models.
 */
public class Manufacturer {

    private String name;
    private List<String> models;

    public String getName() {
        return name;
    }

    public List<String> getModels() {
        return models;
    }
}
