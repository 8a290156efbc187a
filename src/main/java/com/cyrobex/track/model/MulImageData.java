/*
 * Carries one image or file through picking, upload and submit. The constructors chain down to the
 * uri, url and success base: the path form adds a file path, the fileType form builds on that, and
 * the id and type forms add the form field's identity, actionType and, in one case, picturesGeo.
 * Most fields also have setters, so later steps fill url, ext, mediaType or saveUri on the same
 * object.
 */
package com.cyrobex.track.model;

import android.net.Uri;

import java.util.LinkedHashMap;
import java.util.List;

/**
 * A picked or already uploaded image or file: local uri/path until the S3 upload sets url; actionType tells the server what to do with it.
 */
public class MulImageData {

    private String id;
    private String type;
    private Uri uri;
    private String path;
    private String url;
    private String fileType;
    private String status;
    private String ext;
    private String mediaType;
    /**
     * success has a setter, but no getter in this class reads it.
     */
    private boolean success;
    private boolean update;
    private boolean table;
    /**
     * Stays 0 when a constructor without an actionType parameter is used, such as the three- and
     * four-argument uri forms.
     */
    private int actionType;
    private GeoData geo;
    private Uri saveUri;
    /**
     * A LinkedHashMap keeps the form field entries in insertion order.
     */
    private LinkedHashMap<String, Object> formFieldData;
    /**
     * Set only by the nine-argument constructor; this class has no getter or setter for it.
     */
    private List<MultiplePicture> picturesGeo;

    /**
     * Every uri-based constructor ends here; any field it does not take stays null, false or 0.
     */
    public MulImageData(Uri uri, String url, boolean success) {
        this.uri = uri;
        this.url = url;
        this.success = success;
    }

    public MulImageData(Uri uri, String url, boolean success, int actionType) {
        this(uri, url, success);
        this.actionType = actionType;
    }

    public MulImageData(Uri uri, String path, String url, boolean success) {
        this(uri, url, success);
        this.path = path;
    }

    public MulImageData(Uri uri, String path, String url, boolean success, String fileType) {
        this(uri, path, url, success);
        this.fileType = fileType;
    }

    /** update is true for a newly picked image. */
    public MulImageData(Uri uri, String path, String url, boolean success, boolean update, String fileType) {
        this(uri, path, url, success, fileType);
        this.update = update;
    }

    /**
     * Only id is set; every other field starts null, false or 0.
     */
    public MulImageData(String id) {
        this.id = id;
    }

    /** id is the form field's id and type its field type. */
    public MulImageData(String id, String type) {
        this.id = id;
        this.type = type;
    }

    /**
     * Chains through the five-, four- and three-argument constructors, so uri, path, url, success
     * and fileType are set before id, type and actionType.
     */
    public MulImageData(String id, String type, Uri uri, String path, String url, boolean success, String fileType, int actionType) {
        this(uri, path, url, success, fileType);
        this.id = id;
        this.type = type;
        this.actionType = actionType;
    }

    public MulImageData(String id, String type, Uri uri, String path, String url, boolean success, String fileType, int actionType, List<MultiplePicture> picturesGeo) {
        this(id, type, uri, path, url, success, fileType, actionType);
        this.picturesGeo = picturesGeo;
    }

    /** status holds the file's title. */
    public MulImageData(String id, Uri uri, String path, String url, boolean success, String fileType, int actionType, String status) {
        // Unlike the other id-based forms, this one leaves type null.
        this(uri, path, url, success, fileType);
        this.id = id;
        this.actionType = actionType;
        this.status = status;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public Uri getUri() {
        return uri;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getFileType() {
        return fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getExt() {
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public String getMediaType() {
        return mediaType;
    }

    public void setMediaType(String mediaType) {
        this.mediaType = mediaType;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public boolean isUpdate() {
        return update;
    }

    public void setUpdate(boolean update) {
        this.update = update;
    }

    public boolean isTable() {
        return table;
    }

    public void setTable(boolean table) {
        this.table = table;
    }

    public int getActionType() {
        return actionType;
    }

    public void setActionType(int actionType) {
        this.actionType = actionType;
    }

    /**
     * No setter or constructor in this class sets geo.
     */
    public GeoData getGeo() {
        return geo;
    }

    public Uri getSaveUri() {
        return saveUri;
    }

    public void setSaveUri(Uri saveUri) {
        this.saveUri = saveUri;
    }

    /**
     * Returns the stored map, not a copy, so a caller's edits change this object's form field
     * data.
     */
    public LinkedHashMap<String, Object> getFormFieldData() {
        return formFieldData;
    }

    /**
     * Keeps the given map by reference, so later changes the caller makes to it show up here.
     */
    public void setFormFieldData(LinkedHashMap<String, Object> formFieldData) {
        this.formFieldData = formFieldData;
    }
}
