/*
 * Holds the login body, filled only through setters: credentials, captcha id and answer, terms
 * acceptance, an optional position, the device and a push token.
 */
package com.cyrobex.track.request;

/**
 * Body of the login call.
 */
public class LoginRequest {

    private String username;
    private String password;
    private String captchaId;
    private String captchaText;
    /**
     * Primitive, so it reads false until setTermCondition(true) is called.
     */
    private boolean termCondition;
    /**
     * Boxed although the setters take double, so the position stays null until set instead of
     * reading 0.0.
     */
    private Double lat;
    private Double lng;
    private String device;
    /**
     * Push token of this device, or null.
     */
    private String token;

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setCaptchaId(String captchaId) {
        this.captchaId = captchaId;
    }

    public void setCaptchaText(String captchaText) {
        this.captchaText = captchaText;
    }

    public void setTermCondition(boolean termCondition) {
        this.termCondition = termCondition;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
