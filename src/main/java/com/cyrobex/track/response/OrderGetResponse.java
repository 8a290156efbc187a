/*
 * Describes one order: ids and titles for the order, its form, employee and customer, money
 * amounts, AddFormField data, products, KeyValue actions, stage, edit flag, audit history, notes
 * and timeline. Every list starts empty, and only getters are declared.
 */
package com.cyrobex.track.response;

import com.cyrobex.track.model.AddFormField;
import com.cyrobex.track.model.ExpenseComment;
import com.cyrobex.track.model.KeyValue;
import com.cyrobex.track.model.OrderAuditHistory;
import com.cyrobex.track.model.OrderTimeline;
import com.cyrobex.track.model.Product;

import java.util.ArrayList;
import java.util.List;

public class OrderGetResponse extends GenericResponse {
    private String empId;
    private String title;
    private String id;
    private String orderFormId;
    private String orderformTitle;
    /**
     * subTotal, discount and total are stored independently; nothing here computes total from
     * subTotal and discount, so they agree only if the code filling them keeps them consistent.
     */
    private double subTotal;
    private String desc;
    /**
     * discount is a float while the two totals are doubles, so it carries less precision.
     */
    private float discount;
    private double total;
    private List<AddFormField> data = new ArrayList<>();
    private List<Product> products = new ArrayList<>();
    private List<KeyValue> action = new ArrayList<>();
    private String empName;
    private String stage;
    /**
     * Primitive boolean, false when never set.
     */
    private boolean edit;
    private String empCustomerId;
    private String empCustomerTitle;
    private String iden;
    /**
     * auditHistory and timeline are separate lists of different types; this class keeps no link
     * between them.
     */
    private List<OrderAuditHistory> auditHistory=new ArrayList<>();
    /**
     * notes reuses the ExpenseComment type.
     */
    private List<ExpenseComment> notes=new ArrayList<>();
    private List<OrderTimeline> timeline=new ArrayList<>();

    public List<OrderAuditHistory> getAuditHistory() {
        return auditHistory;
    }

    public List<ExpenseComment> getNotes() {
        return notes;
    }

    public List<OrderTimeline> getTimeline() {
        return timeline;
    }

    public String getEmpId() {
        return empId;
    }

    public String getTitle() {
        return title;
    }

    public String getId() {
        return id;
    }

    public String getOrderFormId() {
        return orderFormId;
    }

    public String getOrderformTitle() {
        return orderformTitle;
    }

    public double getSubTotal() {
        return subTotal;
    }

    public String getDesc() {
        return desc;
    }

    public float getDiscount() {
        return discount;
    }

    public double getTotal() {
        return total;
    }

    public List<AddFormField> getData() {
        return data;
    }

    public List<Product> getProducts() {
        return products;
    }

    public List<KeyValue> getAction() {
        return action;
    }

    public String getEmpName() {
        return empName;
    }

    public String getStage() {
        return stage;
    }

    public boolean isEdit() {
        return edit;
    }

    public String getEmpCustomerId() {
        return empCustomerId;
    }

    public String getEmpCustomerTitle() {
        return empCustomerTitle;
    }

    public String getIden() {
        return iden;
    }
}
