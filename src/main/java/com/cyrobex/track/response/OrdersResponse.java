/*
 * Carries Orders rows with count, total and hm through getters.
 */
package com.cyrobex.track.response;

import com.cyrobex.track.model.Orders;

import java.util.ArrayList;
import java.util.List;

public class OrdersResponse extends GenericResponse {
    /**
     * Has no access modifier, so other classes in this package can read or reassign it directly,
     * bypassing getData.
     */
    List<Orders> data = new ArrayList<>();
    private int count;
    private long total;
    private boolean hm;

    public List<Orders> getData() {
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
