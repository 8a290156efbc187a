/*
 * Returns a list of VisitorRequestResponse items, each itself a GenericResponse, inside one outer
 * GenericResponse.
 */
package com.cyrobex.track.response.visitor;

import com.cyrobex.track.response.GenericResponse;

import java.util.ArrayList;
import java.util.List;

public class VisitorOutResponse extends GenericResponse {
    private List<VisitorRequestResponse> data = new ArrayList<>();

    public List<VisitorRequestResponse> getData() {
        return data;
    }

}
