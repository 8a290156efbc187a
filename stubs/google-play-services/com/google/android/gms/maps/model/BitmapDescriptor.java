// Stand-in for Google Maps' com.google.android.gms.maps.model.BitmapDescriptor (Google Play services can't run here).
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/** A marker image: a bitmap, a drawable resource id, or a default pin of a hue. */
public final class BitmapDescriptor {
    private final Bitmap bitmap;
    private final int resourceId;
    private final float hue;

    BitmapDescriptor(Bitmap bitmap, int resourceId, float hue) {
        this.bitmap = bitmap;
        this.resourceId = resourceId;
        this.hue = hue;
    }

    /** The bitmap, or null for a resource or default pin. */
    public Bitmap getBitmap() {
        return bitmap;
    }

    /** The drawable resource id, or 0. */
    public int getResourceId() {
        return resourceId;
    }

    /** The default pin's hue, or -1. */
    public float getHue() {
        return hue;
    }
}
