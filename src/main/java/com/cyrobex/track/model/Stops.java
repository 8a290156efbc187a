/*
 * A stop with actual and expected strings, a current flag and a name, all set by the constructor
 * and read through getters.
 */
package com.cyrobex.track.model;

public class Stops {

    private String actual;
    private boolean current;
    private String expect;
    private String name;

    /**
     * Parameter order is actual, current, expect, name. actual and expect are both Strings, so
     * swapping them compiles silently.
     */
    public Stops(String actual, boolean current, String expect, String name) {
        this.actual = actual;
        this.current = current;
        this.expect = expect;
        this.name = name;
    }

    public String getActual() {
        return actual;
    }

    public boolean isCurrent() {
        return current;
    }

    public String getExpect() {
        return expect;
    }

    public String getName() {
        return name;
    }
}
