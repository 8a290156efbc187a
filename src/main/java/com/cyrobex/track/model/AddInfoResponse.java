/*
 * Holds a left and a right InfoData, exposed through getters only.
 */
package com.cyrobex.track.model;

public class AddInfoResponse {

    private InfoData left;
    private InfoData right;

    public InfoData getLeft() {
        return left;
    }

    public InfoData getRight() {
        return right;
    }

}
