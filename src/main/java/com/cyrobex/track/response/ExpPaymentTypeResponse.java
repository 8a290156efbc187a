package com.cyrobex.track.response;

import com.cyrobex.track.model.ExpPaymentType;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of expense payment types. hm tells whether another page follows.
 */
public class ExpPaymentTypeResponse extends GenericResponse {

    private List<ExpPaymentType> data = new ArrayList<>();
    private boolean hm;

    public List<ExpPaymentType> getData() {
        return data;
    }

    public boolean isHm() {
        return hm;
    }
}
