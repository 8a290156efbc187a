package com.cyrobex.track.model;

/**
 * One API endpoint from the server config: its URL, a name for logs and a time-out in milliseconds.
 */
public class ApiURL {

    private String name;
    private String url;
    private int timeOut;
    private boolean cacheable;

    public ApiURL() {
    }

    public ApiURL(String url, int timeOut, String name) {
        this.url = url;
        this.timeOut = timeOut;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getTimeOut() {
        return timeOut;
    }

    public void setTimeOut(int timeOut) {
        this.timeOut = timeOut;
    }

    public void setCacheable(boolean cacheable) {
        this.cacheable = cacheable;
    }
}
