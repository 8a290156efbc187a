/*
 * Wraps a single TrackerDetails entity, which stays null until assigned.
 */
package com.cyrobex.track.response;

import com.cyrobex.track.model.TrackerDetails;

public class TrackerDetailsResponse extends GenericResponse {

	private TrackerDetails entity;

	public TrackerDetails getEntity() {
		return entity;
	}

}
