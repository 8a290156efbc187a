/*
 * Callback delivering a WorkflowSearch object back to its listener.
 */
package com.cyrobex.track.api.listeners;

import com.cyrobex.track.model.WorkflowSearch;

public interface OnWorkflowData {
    void getWorkFlow(WorkflowSearch workflowSearch);
}
