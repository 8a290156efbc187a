package com.cyrobex.track.model;

/**
 * One account of the signed-in user, as listed by the multi-user (switch account) table.
 */
public class AccountList {

    private String id;
    private String title;
    private String created;
    private Integer trackers;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getCreated() {
        return created;
    }

    public Integer getTrackers() {
        return trackers;
    }
}
