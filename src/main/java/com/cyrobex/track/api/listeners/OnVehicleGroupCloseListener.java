package com.cyrobex.track.api.listeners;

import com.cyrobex.track.model.AssetGroupResponse;

/**
 * Passes the chosen AssetGroupResponse to the single onClose callback.
 */
public interface OnVehicleGroupCloseListener {
    void onClose(AssetGroupResponse assetGroup);
}
