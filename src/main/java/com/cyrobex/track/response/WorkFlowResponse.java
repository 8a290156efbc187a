/*
 * Holds a page of WorkFlow rows with count, an int total and the hm flag; data starts as an empty
 * list, and the other fields start at 0 and false.
 */
package com.cyrobex.track.response;

import com.cyrobex.track.model.WorkFlow;

import java.util.ArrayList;
import java.util.List;

public class WorkFlowResponse extends GenericResponse{

	private List<WorkFlow>data;
	private int count;
	private int total;
	private boolean hm;
	public WorkFlowResponse() {
		this.data=new ArrayList<WorkFlow>();
	}
	public int getCount() {
		return count;
	}
	public int getTotal() {
		return total;
	}
	public boolean isHm() {
		return hm;
	}
	public List<WorkFlow> getData() {
		return data;
	}
}
