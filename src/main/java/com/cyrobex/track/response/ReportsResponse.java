/*
 * Holds one page of Reports rows with count, an int total and the hm flag; data starts as an empty
 * list, and count, total and hm start at 0, 0 and false.
 */
package com.cyrobex.track.response;

import com.cyrobex.track.model.Reports;

import java.util.ArrayList;
import java.util.List;

public class ReportsResponse extends GenericResponse {

	private int count;
	private boolean hm;
	private int total;
	private List<Reports> data;

	public ReportsResponse() {
		this.data = new ArrayList<>();
	}

	public int getCount() {
		return count;
	}

	public List<Reports> getData() {
		return data;
	}

	public boolean isHm() {
		return hm;
	}

	public int getTotal() {
		return total;
	}
}
