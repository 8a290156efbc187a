/*
 * Extends GenericResponse with a list of Document items and a flag hm. The list starts empty, and
 * getData returns that live list rather than a copy.
 */
package com.cyrobex.track.model;

import com.cyrobex.track.response.GenericResponse;

import java.util.ArrayList;
import java.util.List;

public class DocumentResponse extends GenericResponse {
    private List<Document> data = new ArrayList<>();
    private boolean hm;

    public List<Document> getData() {
        return data;
    }

    public boolean isHm() {
        return hm;
    }
}
