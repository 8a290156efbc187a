package com.cyrobex.track.model;

/**
 * The north-east and south-west corners of a map area.
 */
public class Bounds {

    private Coordinate northeast;
    private Coordinate southwest;

    public Coordinate getNortheast() {
        return northeast;
    }

    public Coordinate getSouthwest() {
        return southwest;
    }
}
