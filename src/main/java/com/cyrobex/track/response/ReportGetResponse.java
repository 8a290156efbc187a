/*
 * Wraps one ReportCreate from the request package as entity; it is null until set.
 */
package com.cyrobex.track.response;

import com.cyrobex.track.request.ReportCreate;

public class ReportGetResponse extends GenericResponse {
    private ReportCreate entity;

    public ReportCreate getEntity() {
        return entity;
    }
}
