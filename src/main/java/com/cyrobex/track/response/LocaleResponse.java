package com.cyrobex.track.response;

import java.util.HashMap;
import java.util.Map;

/**
 * Texts of one app locale (key to text), with the url they were loaded from so a cached copy can
 * be matched to the locale file.
 */
public class LocaleResponse extends GenericResponse {

    private Map<String, String> data = new HashMap<>();
    private String url;

    public Map<String, String> getData() {
        return data;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
