/*
 * Describes one workflow: title, an int stage, status, its Stages list and KeyValue actions, with
 * both lists created empty.
 */
package com.cyrobex.track.response;

import com.cyrobex.track.model.KeyValue;
import com.cyrobex.track.model.Stages;

import java.util.ArrayList;
import java.util.List;

public class WorkflowGetResponse extends GenericResponse {

	private String title;
	/**
	 * Primitive int, so it reads 0 until assigned and cannot be null, unlike title and status.
	 */
	private int stage;
	private String status;
	private List<Stages> stages;
	private List<KeyValue> action;

	public WorkflowGetResponse() {
		this.action = new ArrayList<>();
		this.stages = new ArrayList<>();
	}

	public String getTitle() {
		return title;
	}

	public int getStage() {
		return stage;
	}

	public String getStatus() {
		return status;
	}

	public List<Stages> getStages() {
		return stages;
	}

	public List<KeyValue> getAction() {
		return action;
	}

}
