package com.cyrobex.track.api.listeners;

import com.cyrobex.track.model.AssetGroupResponse;

/**
 * The argument is an AssetGroupResponse, even though it is named vehicle.
 */
public interface OnVehicleGroupCloseListener {
    void onClose(AssetGroupResponse vehicle);
}
