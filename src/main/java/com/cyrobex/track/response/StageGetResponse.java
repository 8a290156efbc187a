/*
 * Wraps a list of KeyValue entries, created empty so getData returns a non-null list.
 */
package com.cyrobex.track.response;

import com.cyrobex.track.model.KeyValue;

import java.util.ArrayList;
import java.util.List;

public class StageGetResponse extends GenericResponse {

	private List<KeyValue> data;

	public StageGetResponse() {
		this.data = new ArrayList<>();
	}

	public List<KeyValue> getData() {
		return data;
	}
}
