/*
 * Read-only view of a ticket record that exposes its fields only through getters; nothing in the
 * class assigns them, so each keeps its Java default unless it is populated by other means.
 * Besides id, title, customer, type and assignee strings, it carries stage progress as two ints,
 * colour, priority and status strings, a rating, an open flag, and three lists of info, timeline
 * and tracking entries.
 */
package com.cyrobex.track.model;

import java.util.ArrayList;
import java.util.List;

public class Tickets {
    private int rating;
    /**
     * The info, timeline and tracking lists start empty rather than null, and their getters return
     * the live lists, so a caller's changes alter this ticket.
     */
    private List<KeyValue> info = new ArrayList<>();
    private String stageLabel;
    private String statusColor;
    private String thumb;
    private String iden;
    private String openStatus;
    /**
     * updated is a nullable Long while created is a String, so the two cannot be compared without
     * a conversion.
     */
    private Long updated;
    private String priorityColor;
    private String priority;
    private boolean open;
    private String stage;
    private String age;
    private List<OrderTimeline> timeline = new ArrayList<>();
    private List<OrderTracking> tracking = new ArrayList<>();
    /**
     * Both stage counters read 0 when unset, and the class enforces no rule tying currentStage to
     * totalStage.
     */
    private int totalStage;
    private int currentStage;
    private String id;
    private String title;
    private String customer;
    private String created;
    private String type;
    private String typeId;
    private String assignId;
    private String assignee;

    public int getRating() {
        return rating;
    }

    public List<KeyValue> getInfo() {
        return info;
    }

    public String getStatusColor() {
        return statusColor;
    }

    public String getCreated() {
        return created;
    }

    public String getStageLabel() {
        return stageLabel;
    }

    public String getThumb() {
        return thumb;
    }

    public String getIden() {
        return iden;
    }

    public String getOpenStatus() {
        return openStatus;
    }

    public String getPriorityColor() {
        return priorityColor;
    }

    public String getPriority() {
        return priority;
    }

    public Long getUpdated() {
        return updated;
    }

    public String getStage() {
        return stage;
    }

    public String getAge() {
        return age;
    }

    public List<OrderTimeline> getTimeline() {
        return timeline;
    }

    public List<OrderTracking> getTracking() {
        return tracking;
    }

    public int getTotalStage() {
        return totalStage;
    }

    public int getCurrentStage() {
        return currentStage;
    }

    public boolean isOpen() {
        return open;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getCustomer() {
        return customer;
    }

    public String getType() {
        return type;
    }

    public String getTypeId() {
        return typeId;
    }

    public String getAssignee() {
        return assignee;
    }

    public String getAssignId() {
        return assignId;
    }
}
