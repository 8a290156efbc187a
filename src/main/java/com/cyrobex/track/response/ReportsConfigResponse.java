/*
 * Carries report setup options: a list of ReportConfig types, a list of hour strings and a
 * string-to-string frequency map, each created empty so no getter starts out returning null.
 */
package com.cyrobex.track.response;

import com.cyrobex.track.model.ReportConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReportsConfigResponse extends GenericResponse {
	private List<ReportConfig> type;
	private List<String> hours;
	/**
	 * HashMap keeps no key order, so callers reading the frequency map get its entries in no fixed
	 * order.
	 */
	private Map<String, String> frequency;
	public ReportsConfigResponse() {
		type=new ArrayList<ReportConfig>();
		hours=new ArrayList<String>();
		frequency=new HashMap<String, String>();
	}
	public Map<String, String> getFrequency() {
		return frequency;
	}
	
	public List<String> getHours() {
		return hours;
	}
	
	public List<ReportConfig> getType() {
		return type;
	}
}
