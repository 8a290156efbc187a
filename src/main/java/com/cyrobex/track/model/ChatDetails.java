/*
 * Represents one chat message: type, text or picture reference, timestamp, optional position, the
 * int rt, a sender flag, a delivery state and a unique id. The single constructor sets every field
 * except timeChange. timeChange starts false and is toggled through its setter. Every field except
 * localPicture can be changed after construction.
 */
package com.cyrobex.track.model;

import android.graphics.Bitmap;

public class ChatDetails {

    private String type, text, picture;
    /**
     * Plain int, so it reads 0 when absent from deserialized data.
     */
    private int rt;
    /**
     * timeChange is not a constructor argument, so it stays false until setTimeChange(true).
     */
    private boolean sender, timeChange;
    private Long ts;
    /**
     * Boxed coordinates and timestamp can be null, so unboxing them without a check throws.
     */
    private Double lat, lng;
    /**
     * The constructor always overwrites this 0, so the initializer matters only for deserialized
     * instances.
     */
    private int state = 0;
    private String uniqueId;
    /**
     * There is no setter, so the picture is fixed at construction and may be null. Local only:
     * replies never carry it, so Gson leaves it alone.
     */
    private transient Bitmap localPicture;

    /**
     * The argument order differs from the field order: rt and sender come between lng and text,
     * and state, uniqueId and localPicture come last. Mixing up the two ints or two strings
     * compiles without error.
     */
    public ChatDetails(String type, Long ts, Double lat, Double lng, int rt, boolean sender, String text, String picture, int state, String uniqueId, Bitmap localPicture) {
        this.type = type;
        this.ts = ts;
        this.lat = lat;
        this.lng = lng;
        this.rt = rt;
        this.sender = sender;
        this.text = text;
        this.picture = picture;
        this.state = state;
        this.uniqueId = uniqueId;
        this.localPicture = localPicture;
    }

    public Bitmap getLocalPicture() {
        return localPicture;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setTs(Long ts) {
        this.ts = ts;
    }

    public void setLat(Double lat) {
        this.lat = lat;
    }

    public void setLng(Double lng) {
        this.lng = lng;
    }

    public void setRt(int rt) {
        this.rt = rt;
    }

    public void setSender(boolean sender) {
        this.sender = sender;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }


    public boolean isTimeChange() {
        return timeChange;
    }

    public void setTimeChange(boolean timeChange) {
        this.timeChange = timeChange;
    }

    public int getState() {
        return state;
    }

    public String getText() {
        return text;
    }

    public String getPicture() {
        return picture;
    }


    public String getType() {
        return type;
    }

    public Long getTs() {
        return ts;
    }

    public Double getLat() {
        return lat;
    }

    public Double getLng() {
        return lng;
    }

    public int getRt() {
        return rt;
    }

    public boolean isSender() {
        return sender;
    }
}
