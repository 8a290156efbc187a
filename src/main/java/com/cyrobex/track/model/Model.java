/*
 * Holds id and name in private fields with no accessors, so nothing outside the class can read
 * them.
 */
package com.cyrobex.track.model;

public class Model {
    private String id;
    private String name;
}
