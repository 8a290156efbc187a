/*
 * Extends GenericResponse with an image id and url, either given to the two-argument constructor
 * or left null by the no-argument one.
 */
package com.cyrobex.track.model;

import com.cyrobex.track.response.GenericResponse;

public class UploadImageResponse extends GenericResponse {

    private String imageId;
    private String imageUrl;

    public UploadImageResponse(String imageId, String imageUrl) {
        this.imageId = imageId;
        this.imageUrl = imageUrl;
    }

    public UploadImageResponse() {

    }

    public String getImageId() {
        return imageId;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
