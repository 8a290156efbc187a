package com.cyrobex.track.response;

/**
 * One customer user leave: type, from and to dates (as Constants.dateFormat text) and description.
 */
public class CustUserLeaveGetResponse extends GenericResponse {

    private String id;
    private String type;
    private String from;
    private String to;
    private String desc;

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getFrom() {
        return from;
    }

    public String getTo() {
        return to;
    }

    public String getDesc() {
        return desc;
    }
}
