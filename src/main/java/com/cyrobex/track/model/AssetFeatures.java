/*
 * Holds a fixed set of per-asset feature switches and one integer. There is no constructor and no
 * setter, so values arrive only through reflective deserialization. Any flag absent from the
 * source stays false, and immobilizerIO stays 0.
 */
package com.cyrobex.track.model;

public class AssetFeatures {

    private boolean parking;
    private boolean live;
    private boolean trip;

    /**
     * share and shareNotification are separate flags, so either can be on without the other.
     */
    private boolean share;
    private boolean shareNotification;
    private boolean attendance;
    private boolean leaves;


    private boolean feeds;
    private boolean documents;

    private boolean positions;
    private boolean speed;
    private boolean engine;
    private boolean dir;
    private boolean settings;

    private boolean immobilizer;
    /**
     * Nothing in this class links this value to the immobilizer flag: it can be non-zero while
     * isImmobilizer() is false. It reads 0 when never set.
     */
    private int immobilizerIO;

    private boolean route;
    private boolean alert;
    private boolean ac;

    /**
     * document and documents are independent fields with their own getters, and neither mirrors
     * the other.
     */
    private boolean document;
    private boolean filterLimitor;


    public boolean isShareNotification() {
        return shareNotification;
    }

    public boolean isShare() {
        return share;
    }

    public boolean isDocument() {
        return document;
    }

    public boolean isDir() {
        return dir;
    }


    public boolean isRoute() {
        return route;
    }

    public boolean isAttendance() {
        return attendance;
    }

    public boolean isFeeds() {
        return feeds;
    }

    public boolean isLeaves() {
        return leaves;
    }

    public boolean isLive() {
        return live;
    }

    public boolean isDocuments() {
        return documents;
    }

    public boolean isFilterLimitor() {
        return filterLimitor;
    }

    public boolean isAlert() {
        return alert;
    }

    public boolean isSettings() {
        return settings;
    }

    public boolean isAc() {
        return ac;
    }

    public boolean isTrip() {
        return trip;
    }

    public boolean isPositions() {
        return positions;
    }

    public boolean isSpeed() {
        return speed;
    }

    public boolean isEngine() {
        return engine;
    }

    public boolean isParking() {
        return parking;
    }

    public int getImmobilizerIO() {
        return immobilizerIO;
    }

    public boolean isImmobilizer() {
        return immobilizer;
    }
}
