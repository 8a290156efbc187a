/*
 * Wraps a list of ReportRow entries that starts empty, so getData returns a non-null list on a
 * constructed instance.
 */
package com.cyrobex.track.model;

import java.util.ArrayList;
import java.util.List;

public class ReportRowList {

    private List<ReportRow> data = new ArrayList<>();

    public List<ReportRow> getData() {
        return data;
    }
}
