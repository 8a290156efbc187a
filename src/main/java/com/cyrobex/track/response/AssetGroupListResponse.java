/*
 * Extends GenericResponse with one page of AssetGroupResponse items plus count, total and hm
 * values, each with a getter and a setter.
 */
package com.cyrobex.track.response;

import com.cyrobex.track.model.AssetGroupResponse;

import java.util.ArrayList;
import java.util.List;

public class AssetGroupListResponse extends GenericResponse {
	/**
	 * Starts empty rather than null, but setData can replace it with null.
	 */
	private List<AssetGroupResponse> data = new ArrayList<>();
	
	private int count;
	private int total;
	private boolean hm;
	
	public List<AssetGroupResponse> getData() {
		return data;
	}
	
	public void setData(List<AssetGroupResponse> data) {
		this.data = data;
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
	
	public void setCount(int count) {
		this.count = count;
	}
	
	public void setTotal(int total) {
		this.total = total;
	}
	
	public void setHm(boolean hm) {
		this.hm = hm;
	}
}
