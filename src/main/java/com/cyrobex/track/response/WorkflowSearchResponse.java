/*
 * Wraps a list of WorkflowSearch results, created empty so getData returns a non-null list that
 * callers can add to directly.
 */
package com.cyrobex.track.response;

import com.cyrobex.track.model.WorkflowSearch;

import java.util.ArrayList;
import java.util.List;

public class WorkflowSearchResponse extends GenericResponse {

	private List<WorkflowSearch> data;

	public WorkflowSearchResponse() {
		data = new ArrayList<>();
	}

	public List<WorkflowSearch> getData() {
		return data;
	}
}
