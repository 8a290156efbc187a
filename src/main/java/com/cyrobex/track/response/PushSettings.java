package com.cyrobex.track.response;

/**
 * One push notification setting: its shown title and whether it is on.
 */
public class PushSettings {

    private String title;
    private boolean enable;

    public String getTitle() {
        return title;
    }

    public boolean isEnable() {
        return enable;
    }
}
