/*
 * Callback that receives one date value, as a string, through update.
 */
package com.cyrobex.track.commons;

public interface DobListener {
    public void update(String date);
}
