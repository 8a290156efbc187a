/*
 * One summary row of broadcasts, made of string fields plus an int label. Only label has a setter.
 * The other fields get values solely through reflective deserialization.
 */
package com.cyrobex.track.model;

public class BroadcastList {

    private String id, title, msg, type, status, thumb, msgTime;
    /**
     * Defaults to 0 until setLabel or deserialization assigns it.
     */
    private int label;

    public void setLabel(int label) {
        this.label = label;
    }

    public int getLabel() {
        return label;
    }

    public String getMsgTime() {
        return msgTime;
    }

    public String getMsg() {
        return msg;
    }

    public String getThumb() {
        return thumb;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public String getStatus() {
        return status;
    }
}
