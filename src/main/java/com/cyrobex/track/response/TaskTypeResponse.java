/*
 * Holds a page of FormType entries with count, an int total and the hm flag; data starts as an
 * empty list, and the other fields start at 0 and false.
 */
package com.cyrobex.track.response;

import com.cyrobex.track.model.FormType;

import java.util.ArrayList;
import java.util.List;

public class TaskTypeResponse extends GenericResponse {

	private List<FormType> data;

	private int count;
	private int total;
	private boolean hm;

	public TaskTypeResponse() {
		this.data = new ArrayList<>();
	}

	public int getCount() {
		return count;
	}

	public List<FormType> getData() {
		return data;
	}

	public boolean isHm() {
		return hm;
	}

	public int getTotal() {
		return total;
	}
}
