/*
 * Extends GenericResponse with a list of BroadcastList items plus count, total and hm values,
 * exposed only through getters; the list starts empty.
 */
package com.cyrobex.track.response;

import com.cyrobex.track.model.BroadcastList;

import java.util.ArrayList;
import java.util.List;

public class BroadcastListResponse extends GenericResponse {
	private List<BroadcastList> data = new ArrayList<>();
	private int count;
	private long total;
	private boolean hm;
	
	public List<BroadcastList> getData() {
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
