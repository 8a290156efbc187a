/*
 * Callback delivering selected session ranges as a list of EmpDateRange.
 */
package com.cyrobex.track.api.listeners;

import com.cyrobex.track.model.EmpDateRange;

import java.util.List;

public interface OnSessionSelect {
    void sessionRangeSelection(List<EmpDateRange> empDateRange);
}
