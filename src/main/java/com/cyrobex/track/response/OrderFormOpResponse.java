/*
 * Carries OrderFormOp rows with count, total and hm; here total is an int rather than a long.
 */
package com.cyrobex.track.response;

import com.cyrobex.track.model.OrderFormOp;

import java.util.ArrayList;
import java.util.List;

public class OrderFormOpResponse extends GenericResponse{
    /**
     * Starts empty and is returned uncopied by getData.
     */
    private List<OrderFormOp> data=new ArrayList<>();
    private int count;
    private int total;
    private boolean hm;

    public int getCount() {
        return count;
    }

    public int getTotal() {
        return total;
    }

    public boolean isHm() {
        return hm;
    }

    public List<OrderFormOp> getData() {
        return data;
    }
}
