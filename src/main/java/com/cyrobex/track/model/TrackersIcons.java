/*
 * Read-only description of one icon: its url, color and hint strings.
 */
package com.cyrobex.track.model;

public class TrackersIcons {
    private String url;
    private String color;
    private String hint;

    public String getColor() {
        return color;
    }

    public String getHint() {
        return hint;
    }

    public String getUrl() {
        return url;
    }
}
