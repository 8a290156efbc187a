/*
 * Single-method callback delivering an image Bitmap to its listener.
 */
package com.cyrobex.track.api.listeners;

import android.graphics.Bitmap;

public interface OnBitMapData {
    void getImageBitMap(Bitmap bitmap);
}
