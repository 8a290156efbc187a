/*
 * Describes one broadcast entry: its type, payload, optional coordinates, creator, timestamp,
 * delivery state and display extras. The three constructors are for a plain entry, an entry with
 * an in-memory picture, and a file entry. Fields a constructor does not take keep their Java
 * defaults. Most fields have setters, so an entry is updated in place after it is created.
 */
package com.cyrobex.track.model;

import android.graphics.Bitmap;

public class BroadcastDetail {

    /**
     * No constructor sets id, so it stays null until setId or deserialization fills it.
     */
    private String id, type, data;
    /**
     * Boxed so that missing coordinates can be null. Unboxing them into double without a check
     * throws NullPointerException.
     */
    private Double lat, lng;
    private String creator;
    /**
     * Boxed timestamp, which is null when absent. Callers must null-check it before unboxing.
     */
    private Long ts;
    /**
     * The initializer only matters for deserialized objects, because every constructor overwrites
     * state.
     */
    private int state = 0;
    private String uniqueId;
    private boolean own;
    private boolean timeChange;
    // Local only: replies never carry it, so Gson leaves it alone.
    private transient Bitmap localPicture;
    private String title;
    private String fileName;
    /**
     * False unless the file constructor or setPdfClickDisable sets it.
     */
    private boolean pdfClickDisable;
    /**
     * Every constructor requires this flag, and setD can change it later.
     */
    private boolean d;

    public boolean isOwn() {
        return own;
    }

    /**
     * Picture variant. It sets the common fields plus localPicture and title, and leaves fileName
     * null and pdfClickDisable false.
     */
    public BroadcastDetail(String type, String data, Double lat, Double lng, boolean own, String creator, Long ts, int state, String uniqueId, boolean timeChange, Bitmap localPicture, String title, boolean d) {
        this.type = type;
        this.data = data;
        this.lat = lat;
        this.lng = lng;
        this.own = own;
        this.creator = creator;
        this.ts = ts;
        this.state = state;
        this.uniqueId = uniqueId;
        this.timeChange = timeChange;
        this.localPicture = localPicture;
        this.title = title;
        this.d = d;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Plain variant. Only the common fields are set, so title, fileName and localPicture stay null
     * and pdfClickDisable stays false.
     */
    public BroadcastDetail(String type, String data, Double lat, Double lng, boolean own, String creator, Long ts, int state, String uniqueId, boolean timeChange, boolean d) {
        this.type = type;
        this.data = data;
        this.lat = lat;
        this.lng = lng;
        this.own = own;
        this.creator = creator;
        this.ts = ts;
        this.d = d;
        this.state = state;
        this.uniqueId = uniqueId;
        this.timeChange = timeChange;
    }

    /**
     * File variant. It sets fileName, pdfClickDisable and title, and leaves localPicture null.
     */
    public BroadcastDetail(String type, String data, Double lat, Double lng, boolean own, String creator, Long ts, int state, String uniqueId, boolean timeChange, String  fileName, boolean pdfClickDisable, String title, boolean d) {
        this.type = type;
        this.data = data;
        this.lat = lat;
        this.lng = lng;
        this.own = own;
        this.creator = creator;
        this.ts = ts;
        this.state = state;
        this.uniqueId = uniqueId;
        this.timeChange = timeChange;
        this.fileName = fileName;
        this.pdfClickDisable = pdfClickDisable;
        this.title = title;
        this.d = d;
    }

    public boolean isPdfClickDisable() {
        return pdfClickDisable;
    }

    public void setPdfClickDisable(boolean pdfClickDisable) {
        this.pdfClickDisable = pdfClickDisable;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public boolean isTimeChange() {
        return timeChange;
    }

    public void setTimeChange(boolean timeChange) {
        this.timeChange = timeChange;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setLat(Double lat) {
        this.lat = lat;
    }

    public void setLng(Double lng) {
        this.lng = lng;
    }

    public void setD(boolean d) {
        this.d = d;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public void setTs(Long ts) {
        this.ts = ts;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getData() {
        return data;
    }

    public Double getLat() {
        return lat;
    }

    public Double getLng() {
        return lng;
    }

    public boolean isD() {
        return d;
    }

    public String getCreator() {
        return creator;
    }

    public Long getTs() {
        return ts;
    }

    public int getState() {
        return state;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    /**
     * Null for objects from the plain or file constructor until setLocalPicture runs. Also null
     * after deserialization, because the field is transient.
     */
    public Bitmap getLocalPicture() {
        return localPicture;
    }

    public void setLocalPicture(Bitmap localPicture) {
        this.localPicture = localPicture;
    }
}
