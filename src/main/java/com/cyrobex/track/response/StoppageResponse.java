/*
 * Holds a page of Stoppage rows with count, an int total and the hm flag; data starts as an empty
 * list, and count and total start at 0.
 */
package com.cyrobex.track.response;

import com.cyrobex.track.model.Stoppage;

import java.util.ArrayList;
import java.util.List;

public class StoppageResponse extends GenericResponse {

	private List<Stoppage> data;
	private int count;
	private boolean hm;
	private int total;

	public StoppageResponse() {
		this.data = new ArrayList<>();
	}

	public int getCount() {
		return count;
	}

	public List<Stoppage> getData() {
		return data;
	}

	public boolean isHm() {
		return hm;
	}

	public int getTotal() {
		return total;
	}
}
