package com.cyrobex.track.model;

/**
 * One file of a document: its title, the URL of its picture and the action to apply on update.
 */
public class DocFile {

    private String title;
    private String thumb;
    private String action;

    public DocFile(String title, String thumb, String action) {
        this.title = title;
        this.thumb = thumb;
        this.action = action;
    }

    public DocFile(String title, String thumb) {
        this.title = title;
        this.thumb = thumb;
    }

    public String getTitle() {
        return title;
    }

    public String getThumb() {
        return thumb;
    }
}
