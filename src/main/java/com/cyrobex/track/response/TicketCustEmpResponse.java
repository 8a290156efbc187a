/*
 * Supplies three option lists, customers, employees and products, all typed as OrderFormOp and
 * each created empty so every getter returns a non-null list.
 */
package com.cyrobex.track.response;

import com.cyrobex.track.model.OrderFormOp;

import java.util.ArrayList;
import java.util.List;

public class TicketCustEmpResponse extends GenericResponse {

	private List<OrderFormOp> customers;
	private List<OrderFormOp> employees;
	private List<OrderFormOp> products;

	public TicketCustEmpResponse() {
		this.customers = new ArrayList<>();
		this.employees = new ArrayList<>();
		this.products = new ArrayList<>();
	}

	public List<OrderFormOp> getProducts() {
		return products;
	}

	public List<OrderFormOp> getCustomers() {
		return customers;
	}

	public List<OrderFormOp> getEmployees() {
		return employees;
	}

}
