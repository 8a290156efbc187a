/*
 * Holds a currency string and String-keyed Double rates.
 */
package com.cyrobex.track.response;

import java.util.HashMap;
import java.util.Map;

public class FuelResponse extends GenericResponse {
    private String currency;
    /**
     * Values are boxed Double, so a lookup for an absent key yields null.
     */
    private Map<String,Double> rate=new HashMap<>();

    public String getCurrency() {
        return currency;
    }

    public Map<String, Double> getRate() {
        return rate;
    }
}
