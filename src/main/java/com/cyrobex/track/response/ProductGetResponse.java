/*
 * Describes one product: id, title, sku, description, sale price, opening stock, creation fields,
 * status, tags, image strings and KeyValue item statuses, read through getters only; the lists
 * start empty.
 */
package com.cyrobex.track.response;

import com.cyrobex.track.model.KeyValue;
import com.cyrobex.track.model.TagList;

import java.util.ArrayList;
import java.util.List;

public class ProductGetResponse extends GenericResponse {

    private String id;
    private String title;
    /**
     * A boxed Long, so it holds whole numbers only and may be null.
     */
    private Long salePrice;
    /**
     * Boxed Integer, null when absent.
     */
    private Integer openingStock;
    /**
     * created is a Long while create is a String; they are distinct fields.
     */
    private Long created;
    private String status;
    private String create;
    private String sku;
    private List<TagList> tag=new ArrayList<>();
    private String description;
    private List<String> images=new ArrayList<>();
    /**
     * status is a single String while itemStatus is a separate KeyValue list.
     */
    private List<KeyValue> itemStatus=new ArrayList<>();

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public Long getSalePrice() {
        return salePrice;
    }

    public Integer getOpeningStock() {
        return openingStock;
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

    public String getSku() {
        return sku;
    }

    public List<TagList> getTag() {
        return tag;
    }

    public List<String> getImages() {
        return images;
    }

    public List<KeyValue> getItemStatus() {
        return itemStatus;
    }

    public String getDescription() {
        return description;
    }
}
