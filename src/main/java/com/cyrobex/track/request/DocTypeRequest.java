/*
 * Carries document-type settings in write-only form: a title, an entity string and two Boolean
 * flags, expire and disable. Both flags stay null until set rather than defaulting to false.
 */
package com.cyrobex.track.request;

public class DocTypeRequest {
    private String title;
    private String entity;
    private Boolean expire;
    private Boolean disable;

    public void setExpire(Boolean expire) {
        this.expire = expire;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setEntity(String entity) {
        this.entity = entity;
    }

    public void setDisable(Boolean disable) {
        this.disable = disable;
    }
}
