/*
 * Carries a list of ExpenseList entries with count, total and hm, read through getters only.
 */
package com.cyrobex.track.response;

import com.cyrobex.track.model.ExpenseList;

import java.util.ArrayList;
import java.util.List;

public class EmpExpenseResponse extends GenericResponse {
    /**
     * count is an int while total is a long, so total can hold values past the int range.
     */
    private int count;
    private List<ExpenseList> data = new ArrayList<>();
    private boolean hm;
    private long total;

    public int getCount() {
        return count;
    }

    public List<ExpenseList> getData() {
        return data;
    }

    public boolean isHm() {
        return hm;
    }

    public long getTotal() {
        return total;
    }
}
