/*
 * Carries a track summary as two independent lists, TrackWidget entries and TrackWidgetItem
 * entries, both created empty so neither getter returns null.
 */
package com.cyrobex.track.response;

import java.util.ArrayList;
import java.util.List;

public class TrackSummaryResponse extends GenericResponse {

	private List<TrackWidget> widgets;
	private List<TrackWidgetItem> items;

	public TrackSummaryResponse() {
		this.widgets = new ArrayList<>();
		this.items = new ArrayList<>();
	}

	public List<TrackWidget> getWidgets() {
		return widgets;
	}

	public List<TrackWidgetItem> getItems() {
		return items;
	}
}
