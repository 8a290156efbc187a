/*
 * Carries one account's summary: a creation value, logo, tracker count, type, title, customer id
 * and a CustomerFeatures set. Every field but logo has a getter and a setter; logo has only a
 * getter, so no shown method assigns it.
 */
package com.cyrobex.track.response;

public class Account {

    private Long created;
    private String logo;
    private Integer trackers;
    private String type;
    private String title;
    /**
     * Starts as a fresh CustomerFeatures, so getFeatures is non-null until setFeatures is called
     * with null.
     */
    private CustomerFeatures features = new CustomerFeatures();
    private String customerId;

    public String getLogo() {
        return logo;
    }

    public Long getCreated() {
        return created;
    }

    public void setCreated(Long created) {
        this.created = created;
    }

    public Integer getTrackers() {
        return trackers;
    }

    public void setTrackers(Integer trackers) {
        this.trackers = trackers;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public CustomerFeatures getFeatures() {
        return features;
    }

    public void setFeatures(CustomerFeatures features) {
        this.features = features;
    }

    public String getCustomerId() {
        return customerId;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
