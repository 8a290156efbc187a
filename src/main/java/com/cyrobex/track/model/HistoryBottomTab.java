/*
 * Read-only background color, text and text color strings.
 */
package com.cyrobex.track.model;

public class HistoryBottomTab {
    private String bgcolor, text, textColor;

    public String getBgcolor() {
        return bgcolor;
    }

    public String getText() {
        return text;
    }

    public String getTextColor() {
        return textColor;
    }
}
