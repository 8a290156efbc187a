package com.cyrobex.track.dialog;

import com.cyrobex.track.model.AssetGroupResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * The filter of an asset list: a free-text query and the selected asset groups (their ids and the
 * groups themselves, kept in step by VehicleFilterDialog).
 */
public class AssetFilter {

    private String query;
    private List<String> ids = new ArrayList<>();
    private List<AssetGroupResponse> assetGroupResponses = new ArrayList<>();

    public String getQuery() {
        return query;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    public List<String> getIds() {
        return ids;
    }

    public void setIds(List<String> ids) {
        this.ids = ids;
    }

    public List<AssetGroupResponse> getAssetGroupResponses() {
        return assetGroupResponses;
    }

    public void setAssetGroupResponses(List<AssetGroupResponse> assetGroupResponses) {
        this.assetGroupResponses = assetGroupResponses;
    }

    /**
     * Drops the query and the selected groups. New lists are set, so lists handed in through the
     * setters are left as they were.
     */
    public void clear() {
        query = null;
        ids = new ArrayList<>();
        assetGroupResponses = new ArrayList<>();
    }
}
