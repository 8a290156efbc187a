/*
 * Read-only order record holding stage progress counts, order and order form ids and titles, a
 * discount with subtotal and total, the employee name and id, a creation time, and timeline and
 * tracking lists. Every field has a getter and none has a setter.
 */
package com.cyrobex.track.model;

import java.util.ArrayList;
import java.util.List;

public class Orders {

    /**
     * iden is an int held apart from the String id below, and the two fields are not derived from
     * each other.
     */
    private int iden;
    private int totalStage;
    private int currentStage;
    private int totalProducts;
    private String stage;
    private String id;
    private String title;
    private String orderFormId;
    private String orderFormTitle;
    /**
     * discount is a float while subTotal and total are doubles, so arithmetic that mixes them
     * widens discount to double.
     */
    private float discount;
    private double subTotal;
    private double total;
    private String empName;
    private String empId;
    /**
     * created is a boxed Long and may be null, and unboxing a null value into a long throws
     * NullPointerException.
     */
    private Long created;

    /**
     * Both lists start empty, so getTimeline and getTracking return a non-null list on a
     * constructed instance.
     */
    private List<OrderTimeline> timeline = new ArrayList<>();
    private List<OrderTracking> tracking = new ArrayList<>();

    public int getIden() {
        return iden;
    }

    public List<OrderTimeline> getTimeline() {
        return timeline;
    }

    public List<OrderTracking> getTracking() {
        return tracking;
    }

    public int getTotalStage() {
        return totalStage;
    }

    public int getCurrentStage() {
        return currentStage;
    }

    public String getStage() {
        return stage;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getOrderFormId() {
        return orderFormId;
    }

    public String getOrderFormTitle() {
        return orderFormTitle;
    }

    public float getDiscount() {
        return discount;
    }

    public double getSubTotal() {
        return subTotal;
    }

    public double getTotal() {
        return total;
    }

    public String getEmpName() {
        return empName;
    }

    public String getEmpId() {
        return empId;
    }

    public int getTotalProducts() {
        return totalProducts;
    }

    public Long getCreated() {
        return created;
    }
}
