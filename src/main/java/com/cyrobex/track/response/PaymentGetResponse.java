/*
 * Describes one payment: id, asset, amount, date, payment type, reference id, notes and currency,
 * read through getters only.
 */
package com.cyrobex.track.response;

import com.cyrobex.track.model.KeyValue;

public class PaymentGetResponse extends GenericResponse {
    private String id;
    private KeyValue asset;
    /**
     * amount is a boxed Float and date a boxed Long, so both are null when absent rather than 0.
     */
    private Float amount;
    private Long date;
    private KeyValue expPayType;
    private String referenceId;
    private String notes;
    private KeyValue currency;

    public String getId() {
        return id;
    }

    public KeyValue getAsset() {
        return asset;
    }

    public Float getAmount() {
        return amount;
    }

    public Long getDate() {
        return date;
    }

    public KeyValue getExpPayType() {
        return expPayType;
    }

    public String getReferenceId() {
        return referenceId;
    }

    public String getNotes() {
        return notes;
    }

    public KeyValue getCurrency() {
        return currency;
    }
}
