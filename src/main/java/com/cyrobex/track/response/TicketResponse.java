/*
 * Holds a page of Tickets rows with count, a long total and the hm flag; data starts as an empty
 * list, and the other fields start at 0 and false.
 */
package com.cyrobex.track.response;

import com.cyrobex.track.model.Tickets;

import java.util.ArrayList;
import java.util.List;

public class TicketResponse extends GenericResponse {

	private List<Tickets> data;
	private int count;
	private long total;
	private boolean hm;

	public TicketResponse() {
		this.data = new ArrayList<>();
	}

	public List<Tickets> getData() {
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

}
