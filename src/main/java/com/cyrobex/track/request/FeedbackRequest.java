package com.cyrobex.track.request;

/**
 * Body of a feedback message, with the device it was sent from.
 */
public class FeedbackRequest {

    private String message;
    private String device;
    private String type;

    public void setMessage(String message) {
        this.message = message;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public void setType(String type) {
        this.type = type;
    }
}
