/*
 * List-editing contract for AddFormField rows: start a drag on a RecyclerView holder by type,
 * update, delete or open a field, and report a reordered list with its aggType.
 */
package com.cyrobex.track.api.listeners;

import androidx.recyclerview.widget.RecyclerView;

import com.cyrobex.track.model.AddFormField;

import java.util.List;

public interface StartDragListener {
    void requestDrag(RecyclerView.ViewHolder viewHolder,String type);
    void updateListField(AddFormField addFormField);
    void delete(AddFormField addFormField,String subType);
    void clickDetail(AddFormField addFormField,int position,String subType);
    void updateFieldOrder(List<AddFormField> addFormFields, String aggType);
}
