package com.cyrobex.track.model;

/**
 * One figure in the bottom bar of the history screen.
 */
public class HistoryBottomBar {

    private String title;
    private String value;
    private String icon;
    private String hint;

    public String getTitle() {
        return title;
    }

    public String getValue() {
        return value;
    }

    public String getIcon() {
        return icon;
    }

    public String getHint() {
        return hint;
    }
}
