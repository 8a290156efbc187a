/*
 * Describes one notification group by id, title, type and an audience list of strings that starts
 * empty.
 */
package com.cyrobex.track.response;

import java.util.ArrayList;
import java.util.List;

public class NotificationGroupResponse extends GenericResponse {
    private String id;
    private String title;
    /**
     * getAudience hands back this list itself, not a copy.
     */
    private List<String> audience = new ArrayList<>();
    private String type;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public List<String> getAudience() {
        return audience;
    }

    public String getType() {
        return type;
    }
}
