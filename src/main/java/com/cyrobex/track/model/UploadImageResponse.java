package com.cyrobex.track.model;

import com.cyrobex.track.response.GenericResponse;

public class UploadImageResponse extends GenericResponse {

    private String imageId;
    private String imageUrl;

    /**
     * name is stored in imageId and text in imageUrl. The parameter names do not match the fields.
     */
    public UploadImageResponse(String name, String text) {
        imageId = name;
        imageUrl = text;
    }

    /**
     * Leaves imageId and imageUrl null.
     */
    public UploadImageResponse() {

    }

    public String getImageId() {
        return imageId;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
