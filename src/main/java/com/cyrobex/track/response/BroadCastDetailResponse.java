/*
 * Extends GenericResponse with a list of BroadcastDetail items and count, total and hm values, all
 * read-only; total is a long while count is an int.
 */
package com.cyrobex.track.response;

import com.cyrobex.track.model.BroadcastDetail;

import java.util.ArrayList;
import java.util.List;

public class BroadCastDetailResponse extends GenericResponse {
	private List<BroadcastDetail> data = new ArrayList<>();
	private int count;
	private long total;
	private boolean hm;
	
	public List<BroadcastDetail> getData() {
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
