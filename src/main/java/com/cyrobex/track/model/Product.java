/*
 * Product record with id, title, creation time, opening stock, quantity, discount, status, create
 * and sale price fields and a selected flag.
 */
package com.cyrobex.track.model;

public class Product {

    private String id;
    private String title;
    /**
     * created is a Long, while create is a separate String field with its own getter.
     */
    private Long created;
    private Integer openingStock;
    private Double quantity;
    private Double discount;
    private String status;
    private String create;
    private Double salePrice;
    private boolean selected;

    /**
     * Sets only id, title and salePrice, so the other boxed fields stay null and selected stays
     * false; callers must check for null before unboxing.
     */
    public Product(String id, String title, Double salePrice) {
        this.id = id;
        this.title = title;
        this.salePrice = salePrice;
    }

    public boolean isSelected() {
        return selected;
    }

    public Double getQuantity() {
        return quantity;
    }

    public Double getDiscount() {
        return discount;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public Integer getOpeningStock() {
        return openingStock;
    }

    public Double getSalePrice() {
        return salePrice;
    }

    public Long getCreated() {
        return created;
    }

    public String getStatus() {
        return status;
    }

    public String getCreate() {
        return create;
    }
}
