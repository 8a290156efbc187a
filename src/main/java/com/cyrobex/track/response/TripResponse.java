/*
 * Holds a page of Trip rows with count, a long total and the hm flag, and, unlike most responses
 * here, exposes a setter for each of them.
 */
package com.cyrobex.track.response;

import com.cyrobex.track.model.Trip;

import java.util.ArrayList;
import java.util.List;

public class TripResponse extends GenericResponse {

	private List<Trip> data;
	private int count;
	private long total;
	private boolean hm;

	public TripResponse() {
		this.data = new ArrayList<>();
	}

	public List<Trip> getData() {
		return data;
	}

	public int getCount() {
		return count;
	}

	public long getTotal() {
		return total;
	}

	public boolean isHm() {
		return hm;
	}

	/**
	 * Replaces the list rather than filling it, so a list fetched earlier from getData no longer
	 * reflects this response; passing null makes getData return null.
	 */
	public void setData(List<Trip> data) {
		this.data = data;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void setTotal(long total) {
		this.total = total;
	}

	public void setHm(boolean hm) {
		this.hm = hm;
	}

}
