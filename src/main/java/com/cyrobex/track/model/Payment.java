package com.cyrobex.track.model;

public class Payment {

    private String referenceId;
    private String currencyIcon;
    /**
     * The date is kept as a string and never parsed here.
     */
    private String date;
    private String recordedBy;
    private String paidThrough;
    private String id;
    private String employee;
    /**
     * amount is a boxed Double (the create sends a double) and may be null; auto-unboxing a null
     * throws NullPointerException.
     */
    private Double amount;

    public String getCurrencyIcon() {
        return currencyIcon;
    }

    public String getRecordedBy() {
        return recordedBy;
    }

    public String getId() {
        return id;
    }

    public String getDate() {
        return date;
    }

    public String getEmployee() {
        return employee;
    }

    public String getReferenceId() {
        return referenceId;
    }

    public String getPaidThrough() {
        return paidThrough;
    }

    public Double getAmount() {
        return amount;
    }
}
