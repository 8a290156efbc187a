/*
 * Callback delivering a Bitmap paired with a Maps LatLng position.
 */
package com.cyrobex.track.api.listeners;

import android.graphics.Bitmap;

import com.google.android.gms.maps.model.LatLng;

public interface OnBitmapResult {
    void getBitMap(Bitmap bitmap, LatLng latLng);
}
