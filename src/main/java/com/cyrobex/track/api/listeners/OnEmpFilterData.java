/*
 * Callback delivering form types, places, order form options and the Filters object together in
 * one call.
 */
package com.cyrobex.track.api.listeners;

import com.cyrobex.track.model.Filters;
import com.cyrobex.track.model.FormType;
import com.cyrobex.track.model.OrderFormOp;
import com.cyrobex.track.model.Place;

import java.util.List;

public interface OnEmpFilterData {
    void getFormData(List<FormType> formTypes, List<Place> places, List<OrderFormOp> orderFormOps, Filters filters);
}
