/*
 * Holds one pickable option with its id, display name, title and sale price, plus a selected flag
 * that a chooser can flip through setSelected. Only id, name and selected can be changed after
 * creation.
 */
package com.cyrobex.track.model;

/**
 * A customer, employee or product that can be picked for an order or task.
 */
public class OrderFormOp {

    private String id;
    private String name;
    private String title;
    private Double salePrice;
    private boolean selected;

    public OrderFormOp() {
    }

    /**
     * Takes the name before the id, the reverse of the field order; title and sale price stay
     * null.
     */
    public OrderFormOp(String name, String id) {
        this.name = name;
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTitle() {
        return title;
    }

    public Double getSalePrice() {
        return salePrice;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
