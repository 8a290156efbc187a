/*
 * Read-only tracking step with stage, time and label strings and a current flag, exposed through
 * getters only.
 */
package com.cyrobex.track.model;

public class OrderTracking {

    private String stage;
    private String time;
    private String label;
    private boolean current;

    public String getStage() {
        return stage;
    }

    public String getTime() {
        return time;
    }

    public String getLabel() {
        return label;
    }

    public boolean isCurrent() {
        return current;
    }
}
