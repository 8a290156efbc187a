/*
 * Holds the body of an advance payment, filled only through setters; the asset and payment type
 * are given by id and the date as text.
 */
package com.cyrobex.track.request;

/**
 * Body of an advance payment create.
 */
public class PaymentRequest {

    private String assetId;
    /**
     * Epoch milliseconds as text.
     */
    private String date;
    private String currency;
    /**
     * Primitive, so an amount that is never set reads 0.0 rather than absent.
     */
    private double amount;
    /**
     * These texts stay null when their setter is never called.
     */
    private String expPayTypeId;
    private String referenceId;
    private String notes;

    public void setAssetId(String assetId) {
        this.assetId = assetId;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public void setExpPayTypeId(String expPayTypeId) {
        this.expPayTypeId = expPayTypeId;
    }

    public void setReferenceId(String referenceId) {
        this.referenceId = referenceId;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }
}
