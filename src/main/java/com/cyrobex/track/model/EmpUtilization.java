/*
 * A title plus a list of UtilizationData. The list starts empty, and getData returns it uncopied.
 */
package com.cyrobex.track.model;

import java.util.ArrayList;
import java.util.List;

public class EmpUtilization {
    private List<UtilizationData> data = new ArrayList<>();
    private String title;

    public List<UtilizationData> getData() {
        return data;
    }

    public String getTitle() {
        return title;
    }
}
