/*
 * Extends GenericResponse with one document type: id, title, an expire flag, a disable flag and an
 * entity KeyValue, all exposed only through getters; the flags read false when unset.
 */
package com.cyrobex.track.response;

import com.cyrobex.track.model.KeyValue;

public class DocTypeGetResponse extends GenericResponse {

    private String id;

    private boolean expire;

    private String title;

    private boolean disable;

    private KeyValue entity;

    public boolean isExpire() {
        return expire;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public boolean isDisable() {
        return disable;
    }

    public KeyValue getEntity() {
        return entity;
    }
}
