/*
 * Describes one gate pass entry: id, gatePassId, name, mobile, thumb, KeyValue type and status,
 * tags, entry actions and label, warning, QR type and several flags, all read through getters
 * only. Its lists have no initialisers, unlike most response classes in this package.
 */
package com.cyrobex.track.response;

import com.cyrobex.track.model.KeyValue;
import com.cyrobex.track.model.TagList;
import com.cyrobex.track.model.vendor.EntryActions;

import java.util.List;

public class GetPassDetailResponse extends GenericResponse{
    private String qrType;
    private String warning;
    /**
     * entryActions, type and tags start null, so callers need a null check before iterating.
     */
    private List<EntryActions> entryActions;
    private String gatePassId;
    /**
     * Boxed Integer, so it is null when absent rather than 0.
     */
    private Integer dialogClosingTime;
    private String entryLabelColor;
    /**
     * Both id and gatePassId are kept; this class never links or derives one from the other.
     */
    private String id;
    private String name;
    private List<KeyValue> type;
    /**
     * status is a single KeyValue while type is a list of them.
     */
    private KeyValue status;
    private String thumb;
    private List<TagList> tags;
    private String mobile;
    private boolean downloadGatePass;
    private String entryLabel;
    private String lastEntry;
    private boolean history;
    private boolean review;

    public String getQrType() {
        return qrType;
    }

    public String getWarning() {
        return warning;
    }

    public List<EntryActions> getEntryActions() {
        return entryActions;
    }

    public String getGatePassId() {
        return gatePassId;
    }

    public Integer getDialogClosingTime() {
        return dialogClosingTime;
    }

    public String getEntryLabelColor() {
        return entryLabelColor;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<KeyValue> getType() {
        return type;
    }

    public KeyValue getStatus() {
        return status;
    }

    public String getThumb() {
        return thumb;
    }

    public List<TagList> getTags() {
        return tags;
    }

    public String getMobile() {
        return mobile;
    }

    public boolean isDownloadGatePass() {
        return downloadGatePass;
    }

    public String getEntryLabel() {
        return entryLabel;
    }

    public String getLastEntry() {
        return lastEntry;
    }

    public boolean isHistory() {
        return history;
    }

    public boolean isReview() {
        return review;
    }
}
