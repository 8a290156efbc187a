/*
 * Single-method callback passing an image URL string to the listener.
 */
package com.cyrobex.track.api.listeners;

public interface OnImageURL {
    void imageURL(String url);
}
