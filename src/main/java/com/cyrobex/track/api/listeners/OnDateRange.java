/*
 * Callback delivering a from-to range as boxed Longs plus a text.
 */
package com.cyrobex.track.api.listeners;

public interface OnDateRange {
    void getDateRange(Long from, Long to, String text);
}
