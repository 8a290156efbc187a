/*
 * Receives media for a MulImageData entry: images and signatures as a Uri, documents and sounds as
 * an Intent; location arrives with a field id, GeoData and the form data map.
 */
package com.cyrobex.track.api.listeners;

import android.content.Intent;
import android.net.Uri;

import com.cyrobex.track.model.GeoData;
import com.cyrobex.track.model.MulImageData;

import java.util.LinkedHashMap;

public interface OnAddPhoto {
    void clickImage(MulImageData mulImageData, Uri uri);
    void getDocument(MulImageData mulImageData, Intent data);
    void getSignature(MulImageData mulImageData, Uri uri);
    void getLocation(String fieldId, GeoData geoData, LinkedHashMap<String, Object> data);
    void getSound(MulImageData mulImageData, Intent data);
    void clickRemove();
}
