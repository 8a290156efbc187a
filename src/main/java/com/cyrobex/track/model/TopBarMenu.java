/*
 * Read-only holder of thumb, text, help and color strings and an int size, which reads 0 if never
 * assigned.
 */
package com.cyrobex.track.model;

public class TopBarMenu {

    private String thumb, text, help, color;
    private int size;

    public String getThumb() {
        return thumb;
    }

    public String getText() {
        return text;
    }

    public String getHelp() {
        return help;
    }

    public String getColor() {
        return color;
    }

    public int getSize() {
        return size;
    }
}
