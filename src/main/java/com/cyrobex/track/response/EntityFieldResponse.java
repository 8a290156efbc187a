/*
 * Wraps a list of AddFormField entries under fields, empty on construction and returned without
 * copying.
 */
package com.cyrobex.track.response;

import com.cyrobex.track.model.AddFormField;

import java.util.ArrayList;
import java.util.List;

public class EntityFieldResponse extends GenericResponse {
    private List<AddFormField> fields=new ArrayList<>();

    public List<AddFormField> getFields() {
        return fields;
    }
}
