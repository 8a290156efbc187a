/*
 * Holds a currency string plus a map from string keys to Double rates. The map starts empty, and
 * setRate replaces it outright.
 */
package com.cyrobex.track.request;

import java.util.HashMap;
import java.util.Map;

public class FuelRequest {
    private String currency;
    private Map<String, Double> rate = new HashMap<>();

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setRate(Map<String, Double> rate) {
        this.rate = rate;
    }
}
