/*
 * Describes a single vendor for a detail view: id, name, mobile and thumb strings, a KeyValue
 * status and type list, the last entry with its label and label color, and flags for gate pass
 * download, history and review. It also holds lists of actions, entry actions, tags and detail
 * tabs. It declares getters only, so its values are written from outside its own methods.
 */
package com.cyrobex.track.response.vendor;

import com.cyrobex.track.model.KeyValue;
import com.cyrobex.track.model.TagList;
import com.cyrobex.track.model.vendor.EntryActions;
import com.cyrobex.track.model.vendor.VendorDetailTabs;
import com.cyrobex.track.response.GenericResponse;

import java.util.ArrayList;
import java.util.List;

public class VendorGetResponse extends GenericResponse {

    private String id;
    private String name;
    private List<KeyValue> type;
    private KeyValue status;
    private String thumb;
    private String mobile;
    private String lastEntry;
    private String entryLabel;
    private String entryLabelColor;
    private boolean downloadGatePass;
    private boolean history;
    /**
     * Boxed Long, so getOnBoard can return null when unset, unlike the primitive boolean flags,
     * which default to false.
     */
    private Long onBoard;
    private boolean review;
    private List<KeyValue> actions;

    private List<EntryActions> entryActions;
    private List<TagList> tag;
    /**
     * Only tabs starts as an empty list; type, actions, entryActions and tag stay null until
     * assigned.
     */
    private List<VendorDetailTabs> tabs = new ArrayList<>();

    public List<EntryActions> getEntryActions() {
        return entryActions;
    }

    public List<VendorDetailTabs> getTabs() {
        return tabs;
    }

    public Long getOnBoard() {
        return onBoard;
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

    public List<TagList> getTag() {
        return tag;
    }

    public String getMobile() {
        return mobile;
    }

    public String getEntryLabel() {
        return entryLabel;
    }

    public String getEntryLabelColor() {
        return entryLabelColor;
    }

    public String getLastEntry() {
        return lastEntry;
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

    public List<KeyValue> getActions() {
        return actions;
    }
}
