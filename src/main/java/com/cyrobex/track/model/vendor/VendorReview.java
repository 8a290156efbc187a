/*
 * Holds a review as read-only values: customer, creator and author names, a creator id, the
 * message, a date string and an integer rating. All of them are exposed through getters only.
 */
package com.cyrobex.track.model.vendor;

public class VendorReview {
    private String customerName;
    private String creator;
    private String creatorId;
    private String message;
    private String date;
    /**
     * This is a primitive int, so a missing rating reads as 0.
     */
    private int rating;
    private String author;

    public String getCustomerName() {
        return customerName;
    }

    public String getCreator() {
        return creator;
    }

    public String getCreatorId() {
        return creatorId;
    }

    public String getMessage() {
        return message;
    }

    public String getDate() {
        return date;
    }

    public int getRating() {
        return rating;
    }

    public String getAuthor() {
        return author;
    }

}
