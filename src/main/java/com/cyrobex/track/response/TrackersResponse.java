/*
 * Holds a page of Trackers rows with count, a long total and the hm flag; data starts as an empty
 * list, and the other fields start at 0 and false.
 */
package com.cyrobex.track.response;

import com.cyrobex.track.model.Trackers;

import java.util.ArrayList;
import java.util.List;

public class TrackersResponse extends GenericResponse {

	private int count;
	private List<Trackers> data;
	private boolean hm;
	private long total;

	public TrackersResponse() {
		this.data = new ArrayList<>();
	}

	public int getCount() {
		return count;
	}

	public List<Trackers> getData() {
		return data;
	}

	public boolean isHm() {
		return hm;
	}

	public long getTotal() {
		return total;
	}

}
