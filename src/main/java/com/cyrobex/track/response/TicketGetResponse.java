/*
 * Describes one ticket: identity and title, its service form, priority, assignee, stage, form
 * data, actions, customer or employee data, audit history, notes, timeline, info entries, iden and
 * optional feedback. Each list starts empty, while the strings and feedbackData start null and
 * both booleans start false. Only stageAvl has a setter; the other fields are read through
 * getters.
 */
package com.cyrobex.track.response;

import com.cyrobex.track.model.AddFormField;
import com.cyrobex.track.model.ExpenseComment;
import com.cyrobex.track.model.KeyValue;
import com.cyrobex.track.model.OrderAuditHistory;
import com.cyrobex.track.model.OrderTimeline;

import java.util.ArrayList;
import java.util.List;

public class TicketGetResponse extends GenericResponse {

	private String id;
	private String title;
	private String serviceFormId;
	private String serviceFormTitle;
	private String priority;
	private String assignTo;
	private String assignTitle;
	private String stage;
	private boolean stageAvl;
	private List<AddFormField> data;
	private List<KeyValue> action;
	private List<AddFormField> empCustData;
	private String empCustomerId;
	private String empCustomerTitle;
	private boolean edit;
	private List<OrderAuditHistory> auditHistory;
	private List<ExpenseComment> notes;
	private List<OrderTimeline> timeline;
	private List<KeyValue> info;
	private String iden;
	/**
	 * Stays null until assigned, so callers must check it before reading any review field.
	 */
	private Review feedbackData;

	public TicketGetResponse() {
		this.data = new ArrayList<>();
		this.empCustData = new ArrayList<>();
		this.action = new ArrayList<>();
		this.auditHistory = new ArrayList<>();
		this.notes = new ArrayList<>();
		this.timeline = new ArrayList<>();
		this.info = new ArrayList<>();
	}

	/**
	 * Inner, non-static class, so each Review instance needs an enclosing TicketGetResponse and
	 * keeps a reference to it; its strings start null and rating starts at 0.
	 */
	public class Review {
		private String reviewBy;
		private String date;
		private String message;
		/**
		 * Plain int, so a review whose rating was never set reads as 0 rather than null.
		 */
		private int rating;

		/**
		 * @return the reviewBy
		 */
		public String getReviewBy() {
			return reviewBy;
		}

		/**
		 * @return the date
		 */
		public String getDate() {
			return date;
		}

		/**
		 * @return the message
		 */
		public String getMessage() {
			return message;
		}

		/**
		 * @return the rating
		 */
		public int getRating() {
			return rating;
		}

	}

	public Review getFeedbackData() {
		return feedbackData;
	}

	public List<AddFormField> getEmpCustData() {
		return empCustData;
	}

	/**
	 * The only mutator on this class; the value set here is what isStageAvl returns afterwards.
	 */
	public void setStageAvl(boolean stageAvl) {
		this.stageAvl = stageAvl;
	}

	public String getId() {
		return id;
	}

	public boolean isEdit() {
		return edit;
	}

	public String getIden() {
		return iden;
	}

	public String getPriority() {
		return priority;
	}

	public List<KeyValue> getInfo() {
		return info;
	}

	public boolean isStageAvl() {
		return stageAvl;
	}

	public List<OrderTimeline> getTimeline() {
		return timeline;
	}

	public String getAssignTitle() {
		return assignTitle;
	}

	public List<OrderAuditHistory> getAuditHistory() {
		return auditHistory;
	}

	public List<ExpenseComment> getNotes() {
		return notes;
	}

	public String getTitle() {
		return title;
	}

	public String getServiceFormId() {
		return serviceFormId;
	}

	public String getEmpCustomerId() {
		return empCustomerId;
	}

	public String getAssignTo() {
		return assignTo;
	}

	public String getServiceFormTitle() {
		return serviceFormTitle;
	}

	public String getEmpCustomerTitle() {
		return empCustomerTitle;
	}

	/**
	 * Second accessor for assignTitle; it and getAssignTitle always return the same value.
	 */
	public String getAssignToTitle() {
		return assignTitle;
	}

	public String getStage() {
		return stage;
	}

	public List<AddFormField> getData() {
		return data;
	}

	public List<KeyValue> getAction() {
		return action;
	}
}
