/*
 * Two callbacks delivering an OrderFormOp for a customer or an employee.
 */
package com.cyrobex.track.api.listeners;

import com.cyrobex.track.model.OrderFormOp;

public interface OnSerReqCusEmp {
    void getCustomer(OrderFormOp orderFormOp);

    void getEmployee(OrderFormOp orderFormOp);
}
