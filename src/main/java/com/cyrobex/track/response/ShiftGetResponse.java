/*
 * Describes one shift: id, title, a maximum punch-in value, working and auto punch-out hours,
 * location, selfie and punch-in flags, and geoFence as KeyValue pairs. Only geoFence is created
 * empty; each other field starts null.
 */
package com.cyrobex.track.response;

import com.cyrobex.track.model.KeyValue;

import java.util.ArrayList;
import java.util.List;

public class ShiftGetResponse extends GenericResponse {

	private String id;
	private String title;
	/**
	 * These fields are boxed, so any of them may be null, and unboxing a null one to a primitive
	 * throws NullPointerException.
	 */
	private Long maxPunchIN;
	private Float workingHours;
	private Float autoPunchOutHrs;
	private Boolean location;
	private Boolean selfie;
	private Boolean punchInRequired;
	private List<KeyValue> geoFence;

	public ShiftGetResponse() {
		this.geoFence = new ArrayList<>();
	}

	public List<KeyValue> getGeoFence() {
		return geoFence;
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public Long getMaxPunchIN() {
		return maxPunchIN;
	}

	public Float getWorkingHours() {
		return workingHours;
	}

	public Float getAutoPunchOutHrs() {
		return autoPunchOutHrs;
	}

	public Boolean getSelfie() {
		return selfie;
	}

	public Boolean getLocation() {
		return location;
	}

	public Boolean getPunchInRequired() {
		return punchInRequired;
	}
}
