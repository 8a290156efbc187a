/*
 * Holds a product's fields for a create or update, set one by one through setters.
 */
package com.cyrobex.track.request;

import java.util.LinkedHashMap;
import java.util.List;

/**
 * Body of a product create or update.
 */
public class ProductRequest {

    private String title;
    private String sku;
    /**
     * Price and opening stock are kept as text, exactly as passed in, with no parsing.
     */
    private String salePrice;
    private String openingStock;
    private String description;
    private List<String> images;
    private LinkedHashMap<String, String> tags;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public void setSalePrice(String salePrice) {
        this.salePrice = salePrice;
    }

    public void setOpeningStock(String openingStock) {
        this.openingStock = openingStock;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Stores the given list itself, so later changes to it by the caller show in this request.
     */
    public void setImages(List<String> images) {
        this.images = images;
    }

    public void setTags(LinkedHashMap<String, String> tags) {
        this.tags = tags;
    }
}
