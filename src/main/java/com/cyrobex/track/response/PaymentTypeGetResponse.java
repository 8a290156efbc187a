/*
 * Describes one payment type by id, title, a KeyValue status and a list of KeyValue actions.
 */
package com.cyrobex.track.response;

import com.cyrobex.track.model.KeyValue;

import java.util.List;

public class PaymentTypeGetResponse extends GenericResponse {
    private String id;
    private String title;
    private KeyValue status;
    /**
     * Has no initialiser, so getAction returns null until set.
     */
    private List<KeyValue> action;

    public List<KeyValue> getAction() {
        return action;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public KeyValue getStatus() {
        return status;
    }
}
