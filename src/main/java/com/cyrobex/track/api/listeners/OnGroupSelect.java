/*
 * Callback delivering selected asset groups as an AssetGroupResponse list.
 */
package com.cyrobex.track.api.listeners;

import com.cyrobex.track.model.AssetGroupResponse;

import java.util.List;

public interface OnGroupSelect {
    void selectGroup(List<AssetGroupResponse> assetGroupResponses);
}
