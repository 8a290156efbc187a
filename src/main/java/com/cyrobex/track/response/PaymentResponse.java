/*
 * Carries a list of Payment entries with count, total and hm, read through getters.
 */
package com.cyrobex.track.response;

import com.cyrobex.track.model.Payment;

import java.util.ArrayList;
import java.util.List;

public class PaymentResponse extends GenericResponse {
    private int count;
    /**
     * Starts as an empty list, and getData returns it without copying.
     */
    private List<Payment> data = new ArrayList<>();
    private long total;
    private boolean hm;

    public List<Payment> getData() {
        return data;
    }

    public int getCount() {
        return count;
    }

    public long getTotal() {
        return total;
    }

    public boolean isHm() {
        return hm;
    }
}
