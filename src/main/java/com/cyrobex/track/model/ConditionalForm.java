/*
 * Holds a string p, a conditional flag and a list of condition names, all read-only after
 * construction.
 */
package com.cyrobex.track.model;

import java.util.ArrayList;
import java.util.List;

public class ConditionalForm {

    /**
     * conditionOn is never set by the constructor and has no setter, so it is null unless
     * deserialization fills it.
     */
    private String p, conditionOn;
    private List<String> conditionOns = new ArrayList<>();
    private boolean conditional;

    /**
     * The argument replaces the empty initial list, so a null argument leaves getConditionOns()
     * returning null.
     */
    public ConditionalForm(String p, boolean conditional, List<String> conditionOns) {
        this.p = p;
        this.conditional = conditional;
        this.conditionOns = conditionOns;
    }

    public List<String> getConditionOns() {
        return conditionOns;
    }

    public String getP() {
        return p;
    }

    public boolean isConditional() {
        return conditional;
    }

    public String getConditionOn() {
        return conditionOn;
    }
}
