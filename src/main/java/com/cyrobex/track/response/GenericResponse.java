/*
 * Base type that every response class here except MenuColor extends; it holds d, s, ed, rc and
 * msg, readable only through getters.
 */
package com.cyrobex.track.response;

public class GenericResponse {
    private String d;
    private boolean s;
    private String ed;
    private int rc;
    private String msg;

    public boolean isS() {
        return s;
    }

    public String getEd() {
        return ed;
    }

    public int getRc() {
        return rc;
    }

    public String getMsg() {
        return msg;
    }

    public String getD() {
        return d;
    }
}
