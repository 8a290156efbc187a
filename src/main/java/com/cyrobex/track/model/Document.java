/*
 * One stored document: identifiers, title, an image reference, an expiry date held as both a
 * string and a Long, the related VehicleResponse, and a list of thumbnails. All fields are
 * read-only and come from reflective deserialization.
 */
package com.cyrobex.track.model;

import java.util.ArrayList;
import java.util.List;

public class Document {

    private String id, type, docType, title, docImage, expireDate;
    private VehicleResponse asset;
    /**
     * Starts as an empty list, so reading it on an object with no thumbnails gives an empty list,
     * not null.
     */
    private List<UploadImageResponse> thumb = new ArrayList<>();
    /**
     * Boxed, so it is null when absent. Nothing keeps it in step with expireDate, because the two
     * are separate fields.
     */
    private Long expireDateL;

    public String getDocImage() {
        return docImage;
    }

    public String getDocType() {
        return docType;
    }

    public Long getExpireDateL() {
        return expireDateL;
    }

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public List<UploadImageResponse> getThumb() {
        return thumb;
    }

    public String getTitle() {
        return title;
    }

    public String getExpireDate() {
        return expireDate;
    }

    public VehicleResponse getAsset() {
        return asset;
    }
}
