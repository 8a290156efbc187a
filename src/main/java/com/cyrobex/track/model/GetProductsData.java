/*
 * Immutable sale price, discount and quantity, all held as strings and stored without parsing.
 */
package com.cyrobex.track.model;

public class GetProductsData {
    private String salePrice, discount, quantity;

    /**
     * The three arguments are all Strings, so passing them in the wrong order still compiles.
     */
    public GetProductsData(String salePrice, String discount, String quantity) {
        this.salePrice = salePrice;
        this.discount = discount;
        this.quantity = quantity;
    }

    public String getSalePrice() {
        return salePrice;
    }

    public String getDiscount() {
        return discount;
    }

    public String getQuantity() {
        return quantity;
    }
}
