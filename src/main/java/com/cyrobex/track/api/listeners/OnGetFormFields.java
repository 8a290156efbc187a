/*
 * Three callbacks, one per picked value: an Asset to assign, a FormType, or a Place.
 */
package com.cyrobex.track.api.listeners;

import com.cyrobex.track.model.Asset;
import com.cyrobex.track.model.FormType;
import com.cyrobex.track.model.Place;

public interface OnGetFormFields {
    void getToAssign(Asset asset);

    void getTaskType(FormType formType);

    void getPlace(Place place);
}
