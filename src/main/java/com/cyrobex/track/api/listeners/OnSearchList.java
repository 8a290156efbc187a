/*
 * Callback reporting a search count as a plain int.
 */
package com.cyrobex.track.api.listeners;

public interface OnSearchList {
    void searchCount(int count);
}
