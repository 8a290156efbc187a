/*
 * Pairs a TaskList details object with its AddFormField field list and an editable flag.
 */
package com.cyrobex.track.response;

import com.cyrobex.track.model.AddFormField;
import com.cyrobex.track.model.TaskList;

import java.util.ArrayList;
import java.util.List;

public class EmpTaskDetailResponse extends GenericResponse{
    private List<AddFormField> data=new ArrayList<>();
    private TaskList details;
    /**
     * A primitive boolean, so it reads false when never set.
     */
    private boolean editable;

    public List<AddFormField> getData() {
        return data;
    }

    public TaskList getDetails() {
        return details;
    }

    public boolean isEditable() {
        return editable;
    }
}
