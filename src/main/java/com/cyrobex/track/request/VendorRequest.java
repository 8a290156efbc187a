package com.cyrobex.track.request;

import java.util.LinkedHashMap;
import java.util.List;

/**
 * Body of a vendor (domestic help) create or update.
 */
public class VendorRequest {

    private String name;
    private List<String> domesticTypeId;
    /**
     * Epoch milliseconds as text.
     */
    private String onBoard;
    private String mobile;
    private LinkedHashMap<String, String> tags;
    /**
     * Picture url, or a MultiplePicture as JSON when several are handled.
     */
    private String thumb;

    public void setName(String name) {
        this.name = name;
    }

    public void setDomesticTypeId(List<String> domesticTypeId) {
        this.domesticTypeId = domesticTypeId;
    }

    public void setOnBoard(String onBoard) {
        this.onBoard = onBoard;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setTags(LinkedHashMap<String, String> tags) {
        this.tags = tags;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }
}
