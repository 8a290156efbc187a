/*
 * Holds one alert's display data: type, raw and friendly dates, title, number, asset type, detail
 * and optional geo data. Only geoData and the isVisible flag have setters, and the remaining
 * fields have only getters.
 */
package com.cyrobex.track.model;

public class Alert {

    private String type;
    private String date;
    private String friendlyDate;
    private String title;
    private String number;
    /**
     * False on a new instance; setVisible changes it independently of the alert's content.
     */
    private boolean isVisible;
    private String assetType;
    private String detail;
    private GeoData geoData;

    public void setGeoData(GeoData geoData) {
        this.geoData = geoData;
    }

    public GeoData getGeoData() {
        return geoData;
    }

    public boolean isVisible() {
        return isVisible;
    }

    public void setVisible(boolean isVisible) {
        this.isVisible = isVisible;
    }

    public String getType() {
        return type;
    }

    public String getDate() {
        return date;
    }

    public String getFriendlyDate() {
        return friendlyDate;
    }

    public String getTitle() {
        return title;
    }

    public String getNumber() {
        return number;
    }

    public String getAssetType() {
        return assetType;
    }

    public String getDetail() {
        return detail;
    }

}
