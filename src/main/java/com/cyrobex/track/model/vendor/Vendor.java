/*
 * Holds a vendor as read-only data: identity, entry hint, colour and label, history, attach,
 * review and gate-pass flags, creation info, types, status, thumbnail, rating, mobile and
 * last-seen. There are no setters or constructors, so every field except type keeps its Java
 * default until it is filled reflectively.
 */
package com.cyrobex.track.model.vendor;

import java.util.ArrayList;
import java.util.List;

public class Vendor {
    private String id;
    private String name;
    private String iden;
    private String entryHint;
    private String entryColor;
    private String entryLabel;

    private boolean history;
    private boolean attach;
    private boolean review;
    private String created;
    private int createdT;
    /**
     * The list is created up front, so getType returns an empty list rather than null when nothing
     * is loaded. The getter hands back this live list, so callers can modify it.
     */
    private List<String> type = new ArrayList<>();
    private String status;
    private String thumb;

    /**
     * This is a boxed Float, so a missing rating is null, and unboxing it without a null check
     * throws NullPointerException.
     */
    private Float avgRating;

    private String mobile;

    private String lastSeen;

    public String getEntryHint() {
        return entryHint;
    }

    public String getEntryColor() {
        return entryColor;
    }

    private boolean downloadGatePass;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getIden() {
        return iden;
    }

    public List<String> getType() {
        return type;
    }

    public String getStatus() {
        return status;
    }

    public String getCreated() {
        return created;
    }

    public int getCreatedT() {
        return createdT;
    }

    public String getThumb() {
        return thumb;
    }

    public Float getAvgRating() {
        return avgRating;
    }

    public boolean isAttach() {
        return attach;
    }

    public String getMobile() {
        return mobile;
    }

    public String getLastSeen() {
        return lastSeen;
    }

    public String getEntryLabel() {
        return entryLabel;
    }

    public boolean isDownloadGatePass() {
        return downloadGatePass;
    }

    public boolean isHistory() {
        return history;
    }

    public boolean isReview() {
        return review;
    }
}
