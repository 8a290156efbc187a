/*
 * Extends GenericResponse with one broadcast's details: title, description, thumb, type, status,
 * an edit flag, and its actions, filters and role filters. Every member is a getter; the three
 * lists start empty and the strings null.
 */
package com.cyrobex.track.response;

import com.cyrobex.track.model.BroadcastFilter;
import com.cyrobex.track.model.KeyValue;

import java.util.ArrayList;
import java.util.List;

public class BroadcastGetResponse extends GenericResponse {
	private List<KeyValue> actions = new ArrayList<>();

	/**
	 * Holds BroadcastFilter items, a different type from the BroadcastFilters that
	 * BroadcastFilterResponse lists.
	 */
	private List<BroadcastFilter> filter = new ArrayList<>();

	private List<String> roleFilter = new ArrayList<>();

	private String title;

	private String desc;

	private String thumb;

	private String type;

	private String status;

	private boolean edit;

	public List<String> getRoleFilter() {
		return roleFilter;
	}

	public boolean isEdit() {
		return edit;
	}

	public List<BroadcastFilter> getFilter() {
		return filter;
	}

	public String getTitle() {
		return title;
	}

	public String getDesc() {
		return desc;
	}

	public String getThumb() {
		return thumb;
	}

	public String getType() {
		return type;
	}

	public String getStatus() {
		return status;
	}

	public List<KeyValue> getActions() {
		return actions;
	}
}
