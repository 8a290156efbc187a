package com.cyrobex.track.model;

/**
 * A sound form value as sent to the server: file extension and URL.
 */
public class Sound {

    private String ext;
    private String url;

    public Sound(String ext, String url) {
        this.ext = ext;
        this.url = url;
    }
}
