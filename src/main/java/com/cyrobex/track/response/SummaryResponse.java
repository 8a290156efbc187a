/*
 * Groups Summary entries into boxes, a list of lists, beside state and append strings; it does not
 * extend GenericResponse.
 */
package com.cyrobex.track.response;

import com.cyrobex.track.model.Summary;

import java.util.ArrayList;
import java.util.List;

public class SummaryResponse {

	private String state;
	private String append;
	/**
	 * Only the outer list is created; whoever adds a box must supply its inner list.
	 */
	private List<List<Summary>> boxes;

	public SummaryResponse() {
		this.boxes = new ArrayList<>();
	}

	public String getAppend() {
		return append;
	}

	public String getState() {
		return state;
	}

	public List<List<Summary>> getBoxes() {
		return boxes;
	}
}
