/*
 * Callback passing a Filters object back to its listener.
 */
package com.cyrobex.track.api.listeners;

import com.cyrobex.track.model.Filters;

public interface OnFilter {
    void getFilter(Filters filters);
}
