/*
 * Read-only holder of type, title and subscription state strings plus start and end dates as
 * nullable Long values, which the class never checks for order.
 */
package com.cyrobex.track.model;

public class TrackerDetails {
    private String type;
    private String title;
    private Long endDate;
    private Long startDate;
    private String subscriptionState;

    public Long getEndDate() {
        return endDate;
    }

    public Long getStartDate() {
        return startDate;
    }

    public String getSubscriptionState() {
        return subscriptionState;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }
}
