/*
 * Holds a type string, a list of string ids and a list of OrderFormOp entries, read and replaced
 * through plain getters and setters.
 */
package com.cyrobex.track.model;

import java.util.ArrayList;
import java.util.List;

public class OrderFormItems {

    private String type;

    /**
     * Both lists start empty, so their getters return a non-null list unless a setter was given
     * null.
     */
    private List<String> ids = new ArrayList<>();
    private List<OrderFormOp> data = new ArrayList<>();

    public void setType(String type) {
        this.type = type;
    }

    public void setIds(List<String> ids) {
        this.ids = ids;
    }

    public void setData(List<OrderFormOp> data) {
        this.data = data;
    }

    public List<OrderFormOp> getData() {
        return data;
    }

    public String getType() {
        return type;
    }

    public List<String> getIds() {
        return ids;
    }
}
