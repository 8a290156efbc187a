package com.cyrobex.track.request;

import com.cyrobex.track.model.BroadcastFilter;

import java.util.List;

/**
 * Body of a broadcast create or update. Unset fields stay null and are left out of the JSON, so a
 * status change or thumbnail removal sends only its own field.
 */
public class BroadcastRequest {

    private String title;
    private String desc;
    private String type;
    private String status;
    private String thumb;
    /**
     * True removes the stored thumbnail.
     */
    private Boolean rThumb;
    private List<BroadcastFilter> filter;
    private List<String> roleFilter;
    /**
     * True clears the role filter.
     */
    private Boolean roleFilterR;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public void setrThumb(Boolean rThumb) {
        this.rThumb = rThumb;
    }

    public void setFilter(List<BroadcastFilter> filter) {
        this.filter = filter;
    }

    public void setRoleFilter(List<String> roleFilter) {
        this.roleFilter = roleFilter;
    }

    public void setRoleFilterR(Boolean roleFilterR) {
        this.roleFilterR = roleFilterR;
    }
}
