/*
 * Describes one route: id and title, stops, path coordinates, start and end addresses, a status
 * button with further action buttons, schedules, an asset and start and end times. Stops,
 * coordinates and schedule start as empty lists, while actions, start, end, status, asset,
 * attached and both times start null.
 */
package com.cyrobex.track.response;

import com.cyrobex.track.model.ActionButton;
import com.cyrobex.track.model.Coordinate;
import com.cyrobex.track.model.KeyValue;
import com.cyrobex.track.model.RoutePointAddress;
import com.cyrobex.track.model.RouteStop;
import com.cyrobex.track.model.Schedule;

import java.util.ArrayList;
import java.util.List;

public class RouteGetResponse extends GenericResponse {

	private String id;
	private String title;
	private List<RouteStop> stops;
	private List<Coordinate> coordinates;
	/**
	 * Boxed Boolean, so it may be null as well as true or false, unlike showOnScreen, which is
	 * primitive and reads false until assigned.
	 */
	private Boolean attached;
	private RoutePointAddress start;
	private RoutePointAddress end;
	private ActionButton status;
	private List<ActionButton> actions;
	private boolean showOnScreen;
	private List<Schedule> schedule;
	private KeyValue asset;
	/**
	 * Boxed Long values that stay null until assigned; unboxing either one to long while it is
	 * null throws NullPointerException.
	 */
	private Long startTime;
	private Long endTime;

	public RouteGetResponse() {
		this.stops = new ArrayList<>();
		this.coordinates = new ArrayList<>();
		this.schedule = new ArrayList<>();
	}

	public RoutePointAddress getStart() {
		return start;
	}

	public RoutePointAddress getEnd() {
		return end;
	}

	public boolean isShowOnScreen() {
		return showOnScreen;
	}

	public Boolean getAttached() {
		return attached;
	}

	public KeyValue getAsset() {
		return asset;
	}

	public List<Schedule> getSchedule() {
		return schedule;
	}

	public Long getStartTime() {
		return startTime;
	}

	public Long getEndTime() {
		return endTime;
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public List<RouteStop> getStops() {
		return stops;
	}

	public List<Coordinate> getCoordinates() {
		return coordinates;
	}

	public ActionButton getStatus() {
		return status;
	}

	public List<ActionButton> getActions() {
		return actions;
	}
}
