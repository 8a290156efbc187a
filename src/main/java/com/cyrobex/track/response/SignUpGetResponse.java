/*
 * Holds one sign-up record: its form fields as AddFormField entries, name, email, status, a reject
 * message, KeyValue actions and a customer name. data begins as an empty list, whereas actions and
 * each string start null.
 */
package com.cyrobex.track.response;

import com.cyrobex.track.model.AddFormField;
import com.cyrobex.track.model.KeyValue;

import java.util.ArrayList;
import java.util.List;

public class SignUpGetResponse extends GenericResponse {

	private List<AddFormField> data;
	private String name;
	private String email;
	private String status;
	private String rejectMsg;
	private List<KeyValue> actions;
	private String customerName;

	public SignUpGetResponse() {
		this.data = new ArrayList<>();
	}

	public String getName() {
		return name;
	}

	public String getEmail() {
		return email;
	}

	public String getStatus() {
		return status;
	}

	public String getRejectMsg() {
		return rejectMsg;
	}

	public List<KeyValue> getActions() {
		return actions;
	}

	public String getCustomerName() {
		return customerName;
	}

	public List<AddFormField> getData() {
		return data;
	}
}
