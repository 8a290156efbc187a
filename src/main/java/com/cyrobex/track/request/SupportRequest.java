/*
 * Holds a support request whose five texts are set once by the constructor; no setter or getter
 * exists to change or read them.
 */
package com.cyrobex.track.request;

/**
 * Body of a support request.
 */
public class SupportRequest {

    private String query;
    private String comment;
    private String name;
    private String mobile;
    private String email;

    public SupportRequest(String query, String comment, String name, String mobile, String email) {
        this.query = query;
        this.comment = comment;
        this.name = name;
        this.mobile = mobile;
        this.email = email;
    }
}
