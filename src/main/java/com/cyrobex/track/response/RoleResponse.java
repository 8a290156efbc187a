/*
 * Holds a page of Role entries with count, a long total and the hm flag; getData returns the list
 * itself, so adding to it changes this response.
 */
package com.cyrobex.track.response;

import com.cyrobex.track.model.Role;

import java.util.ArrayList;
import java.util.List;

public class RoleResponse extends GenericResponse {

	private List<Role> data;
	private int count;
	private long total;
	private boolean hm;

	public RoleResponse() {
		this.data = new ArrayList<>();
	}

	public List<Role> getData() {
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
