/*
 * Wraps one Expense as data; setData lets callers assign it, and getData returns null until then.
 */
package com.cyrobex.track.response;

import com.cyrobex.track.model.Expense;

public class EmpExpenseGetResponse extends GenericResponse {

    private Expense data;

    public Expense getData() {
        return data;
    }

    public void setData(Expense data) {
        this.data = data;
    }
}
