/*
 * Wraps a list of VisitorCompany entries in a GenericResponse; the list starts empty and getData
 * returns it directly, not a copy.
 */
package com.cyrobex.track.response.visitor;

import com.cyrobex.track.model.visitor.VisitorCompany;
import com.cyrobex.track.response.GenericResponse;

import java.util.ArrayList;
import java.util.List;

public class VisitorCompanyResponse extends GenericResponse {

    private List<VisitorCompany> data = new ArrayList<>();

    public List<VisitorCompany> getData() {
        return data;
    }


}
