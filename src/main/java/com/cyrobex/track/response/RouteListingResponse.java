/*
 * Wraps a page of RouteList rows with count, an int total and the hm flag; data begins as an empty
 * list, and the other fields begin at 0 and false.
 */
package com.cyrobex.track.response;

import com.cyrobex.track.model.RouteList;

import java.util.ArrayList;
import java.util.List;

public class RouteListingResponse extends GenericResponse {

	private List<RouteList> data;
	private int count;
	private boolean hm;
	private int total;

	public RouteListingResponse() {
		this.data = new ArrayList<>();
	}

	public int getCount() {
		return count;
	}

	public boolean isHm() {
		return hm;
	}

	public int getTotal() {
		return total;
	}

	public List<RouteList> getData() {
		return data;
	}
}
