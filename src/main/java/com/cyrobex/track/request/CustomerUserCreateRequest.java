package com.cyrobex.track.request;

/**
 * Body of a customer user leave request: type, dates and description.
 */
public class CustomerUserCreateRequest {

    private String type;
    private String from;
    private String to;
    private String desc;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}
