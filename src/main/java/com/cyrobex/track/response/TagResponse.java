/*
 * Holds a page of TagList rows with count, a long total and the hm flag; data starts empty, and
 * getData returns that same list, not a copy.
 */
package com.cyrobex.track.response;

import com.cyrobex.track.model.TagList;

import java.util.ArrayList;
import java.util.List;

public class TagResponse extends GenericResponse{

	private List<TagList>data;
	private int count;
	private boolean hm;
	private long total;
	public TagResponse() {
		this.data=new ArrayList<TagList>();
	}
	public int getCount() {
		return count;
	}
	public boolean isHm() {
		return hm;
	}
	public long getTotal() {
		return total;
	}
	public List<TagList> getData() {
		return data;
	}

}
