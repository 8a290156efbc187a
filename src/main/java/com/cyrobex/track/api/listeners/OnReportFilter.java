/*
 * Callback delivering a ReportConfig together with the chosen ReportSubType for filtering.
 */
package com.cyrobex.track.api.listeners;

import com.cyrobex.track.model.ReportConfig;
import com.cyrobex.track.model.ReportSubType;

public interface OnReportFilter {
    void getFilterData(ReportConfig reportConfig, ReportSubType subType);
}
