/*
 * Holds six string values, each with a getter and a setter; unlike the other classes here it does
 * not extend GenericResponse. All fields start null.
 */
package com.cyrobex.track.response;

public class MenuColor {

    /**
     * Field names keep underscores and the accessors mirror them (getBg_sel, setTitle_text), so
     * bean-based tools see property names such as bg_sel and title_text.
     */
    private String bg;
    private String bg_sel;
    private String title_text;
    private String header;
    private String separator_txt;
    private String title_sel;

    public String getBg_sel() {
        return bg_sel;
    }

    public void setBg_sel(String bg_sel) {
        this.bg_sel = bg_sel;
    }

    public String getBg() {
        return bg;
    }

    public void setBg(String bg) {
        this.bg = bg;
    }

    public String getTitle_text() {
        return title_text;
    }

    public void setTitle_text(String title_text) {
        this.title_text = title_text;
    }

    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public String getSeparator_txt() {
        return separator_txt;
    }

    public void setSeparator_txt(String separator_txt) {
        this.separator_txt = separator_txt;
    }

    public String getTitle_sel() {
        return title_sel;
    }

    public void setTitle_sel(String title_sel) {
        this.title_sel = title_sel;
    }
}
