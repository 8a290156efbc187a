/*
 * Carries one image URI string, fixed when the request is constructed.
 */
package com.cyrobex.track.model;

public class UploadImageRequest {
    private String imageUri;

    public UploadImageRequest(String imageUri) {
        this.imageUri = imageUri;
    }
}
