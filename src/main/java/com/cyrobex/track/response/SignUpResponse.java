/*
 * Carries a page of SignUp rows with count, a long total and the hm flag; data starts empty, and
 * getData returns the list itself rather than a copy.
 */
package com.cyrobex.track.response;

import com.cyrobex.track.model.SignUp;

import java.util.ArrayList;
import java.util.List;

public class SignUpResponse extends GenericResponse {

	private List<SignUp> data;
	private int count;
	private long total;
	private boolean hm;

	public SignUpResponse() {
		this.data = new ArrayList<>();
	}

	public List<SignUp> getData() {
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
