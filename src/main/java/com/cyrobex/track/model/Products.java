/*
 * Holds a product id with a discount and a quantity as boxed Doubles, set through setters; the
 * class has no getters.
 */
package com.cyrobex.track.model;

public class Products {

    private String productId;
    private Double discount;
    private Double quantity;

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setDiscount(Double discount) {
        this.discount = discount;
    }

    public void setQuantity(Double quantity) {
        this.quantity = quantity;
    }
}
