/*
 * A table of AddFormField cells: one list of columns and a list of rows. Both start empty and are
 * returned live by the getters.
 */
package com.cyrobex.track.model;

import java.util.ArrayList;
import java.util.List;

public class FormFieldTable {
    private List<AddFormField> columns = new ArrayList<>();
    private List<List<AddFormField>> rows = new ArrayList<>();

    public List<AddFormField> getColumns() {
        return columns;
    }

    public List<List<AddFormField>> getRows() {
        return rows;
    }
}
