/*
 * Callback passing a vehicle id and number, both Strings, so argument order matters.
 */
package com.cyrobex.track.api.listeners;

public interface OnVehicleSelectedListener {
    void onVehicleSelect(String vehicleId, String vehicleNo);
}
