/*
 * Carries an order: a list of Products, title, subtotal, description, total, discount, customer
 * and order-form ids, an assignee and a string data map. Only discount has a getter; every other
 * field is set-only.
 */
package com.cyrobex.track.request;

import com.cyrobex.track.model.Products;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrderRequest {
    /**
     * products and data start empty, so an untouched request has no items rather than null.
     */
    private List<Products> products = new ArrayList<>();
    private String title;
    /**
     * subtotal is a String while total and discount are Doubles. Nothing here computes or checks
     * total against subtotal and discount.
     */
    private String subtotal;
    private String description;
    private Double total;
    private String empCustomerId;
    private String orderFormId;
    private Double discount;
    private String assignTo;
    private Map<String, String> data = new HashMap<>();

    public void setAssignTo(String assignTo) {
        this.assignTo = assignTo;
    }

    public void setEmpCustomerId(String empCustomerId) {
        this.empCustomerId = empCustomerId;
    }

    public Double getDiscount() {
        return discount;
    }

    public void setDiscount(Double discount) {
        this.discount = discount;
    }

    public void setOrderFormId(String orderFormId) {
        this.orderFormId = orderFormId;
    }

    public void setTotal(Double total) {
        this.total = total;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSubtotal(String subtotal) {
        this.subtotal = subtotal;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setProducts(List<Products> products) {
        this.products = products;
    }

    public void setData(Map<String, String> data) {
        this.data = data;
    }
}
