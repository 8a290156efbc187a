/*
 * Form-editing callbacks: update an AddFormField at a boxed, possibly null position, or remove a
 * child by ids.
 */
package com.cyrobex.track.api.listeners;

import com.cyrobex.track.model.AddFormField;

public interface OnSetFormField {
    void updateFormField(AddFormField addFormField, Integer updatePos, String type);

    void removeChild(String id, String childId, String type);
}
