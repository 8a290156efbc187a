/*
 * User settings: app and map locale strings, cluster and sound flags, and int alert and push
 * ringtone values, each with a getter and a setter.
 */
package com.cyrobex.track.model;

public class Settings {

    /**
     * Until they are set, the locale strings are null, the flags false and the ringtone ints 0.
     */
    private String locale;
    private boolean cluster;
    private boolean sound;
    private int alertRingtone;
    private int pushRingtone;
    private String mapLocale;

    public String getMapLocale() {
        return mapLocale;
    }

    public void setMapLocale(String mapLocale) {
        this.mapLocale = mapLocale;
    }

    public boolean isCluster() {
        return cluster;
    }

    public void setCluster(boolean cluster) {
        this.cluster = cluster;
    }

    public boolean isSound() {
        return sound;
    }

    public void setSound(boolean sound) {
        this.sound = sound;
    }

    public int getAlertRingtone() {
        return alertRingtone;
    }

    /**
     * Unlike the other setters, this one returns the value it stored, so a caller can assign it
     * and use it in one expression.
     */
    public int setAlertRingtone(int alertRingtone) {
        this.alertRingtone = alertRingtone;
        return alertRingtone;
    }

    public int getPushRingtone() {
        return pushRingtone;
    }

    public void setPushRingtone(int pushRingtone) {
        this.pushRingtone = pushRingtone;
    }

    public String getLocale() {
        return locale;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

}
