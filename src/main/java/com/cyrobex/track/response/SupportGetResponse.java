/*
 * Carries one support query: contact name, mobile and email, the query text, a comment, status,
 * remarks and an action flag. The constructor sets nothing, so each string starts null and action
 * starts false.
 */
package com.cyrobex.track.response;

public class SupportGetResponse extends GenericResponse{
	private String name;
	private String mobile;
	private String email;
	private String query;
	private String comment;
	private String status;
	private String remarks;
	private boolean action;
	
	public SupportGetResponse() {
	
	}
	public String getRemarks() {
		return remarks;
	}
	public String getStatus() {
		return status;
	}
	public String getEmail() {
		return email;
	}
	public boolean isAction() {
		return action;
	}
	public String getQuery() {
		return query;
	}
	public String getComment() {
		return comment;
	}
	public String getName() {
		return name;
	}
	public String getMobile() {
		return mobile;
	}
	
}
