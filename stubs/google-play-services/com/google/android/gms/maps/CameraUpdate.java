// Stand-in for Google Maps' com.google.android.gms.maps.CameraUpdate (Google Play services can't run here).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

/** A camera move, applied by GoogleMap.moveCamera / animateCamera; made by CameraUpdateFactory. */
public final class CameraUpdate {

    /** Computes the new camera from the current one and the map's size in pixels. */
    interface Move {
        CameraPosition apply(CameraPosition current, Projection.Size size);
    }

    final Move move;

    CameraUpdate(Move move) {
        this.move = move;
    }
}
