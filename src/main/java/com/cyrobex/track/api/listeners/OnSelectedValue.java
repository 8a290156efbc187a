/*
 * Four callbacks, each delivering an OrderFormOp choice: customer, employee, type or product.
 */
package com.cyrobex.track.api.listeners;

import com.cyrobex.track.model.OrderFormOp;

public interface OnSelectedValue {
    void getCustomer(OrderFormOp orderFormOp);

    void getEmployee(OrderFormOp orderFormOp);

    void getType(OrderFormOp orderFormOp);

    void getProduct(OrderFormOp orderFormOp);
}
