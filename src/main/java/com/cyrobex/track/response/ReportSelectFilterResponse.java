/*
 * Holds a list of ReportSelectFilter lists; the outer list is empty on construction and returned
 * uncopied by getData.
 */
package com.cyrobex.track.response;

import com.cyrobex.track.model.ReportSelectFilter;

import java.util.ArrayList;
import java.util.List;

public class ReportSelectFilterResponse extends GenericResponse {
    private List<List<ReportSelectFilter>> data=new ArrayList<>();

    public List<List<ReportSelectFilter>> getData() {
        return data;
    }
}
