/*
 * Carries a document entry in write-only form: did, an entity id, title, comment, an expiry string
 * and a list of DocFile objects. Each is assigned by its own setter.
 */
package com.cyrobex.track.request;

import com.cyrobex.track.model.DocFile;

import java.util.List;

public class DocRequest {
    private String did;
    private String entityId;
    private String title;
    private String comment;
    /**
     * Kept as a plain String; no parsing or format check happens here.
     */
    private String expire;
    private List<DocFile> docs;

    public void setDid(String did) {
        this.did = did;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setEntityId(String entityId) {
        this.entityId = entityId;
    }

    public void setDocs(List<DocFile> docs) {
        this.docs = docs;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setExpire(String expire) {
        this.expire = expire;
    }
}
