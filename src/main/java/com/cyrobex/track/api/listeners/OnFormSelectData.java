/*
 * Callback delivering the selected OrderFormOp entries as one list.
 */
package com.cyrobex.track.api.listeners;

import com.cyrobex.track.model.OrderFormOp;

import java.util.List;

public interface OnFormSelectData {
    void getSelectedData(List<OrderFormOp> orderFormOpList);
}
