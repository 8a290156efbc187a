/*
 * Defines a group in write-only form: a title, a type and an audience list of strings. The
 * audience starts empty, and setAudience replaces it with the given list.
 */
package com.cyrobex.track.request;

import java.util.ArrayList;
import java.util.List;

public class NotificationGroupRequest {
    private String title;
    private String type;
    private List<String> audience = new ArrayList<>();

    public void setTitle(String title) {
        this.title = title;
    }

    public void setAudience(List<String> audience) {
        this.audience = audience;
    }

    public void setType(String type) {
        this.type = type;
    }
}
