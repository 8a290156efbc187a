/*
 * Immutable record of id, title, number, color and assetType strings. They are set once through
 * the constructor and read through getters.
 */
package com.cyrobex.track.model;

public class EmpManager {
    private String id, title, number, color, assetType;

    /**
     * Stores each argument as given, with no null or format checks; the arguments are all Strings,
     * so a wrong order still compiles.
     */
    public EmpManager(String id, String title, String number, String color, String assetType) {
        this.id = id;
        this.title = title;
        this.number = number;
        this.color = color;
        this.assetType = assetType;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getNumber() {
        return number;
    }

    public String getColor() {
        return color;
    }

    public String getAssetType() {
        return assetType;
    }
}
