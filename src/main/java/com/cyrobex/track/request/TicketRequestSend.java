/*
 * Gathers the fields of a ticket request: empCustomerId, serviceTypeId, priority, title, remarks,
 * assignTo and a map of extra string data, each set by its own setter.
 */
package com.cyrobex.track.request;

import java.util.Map;

public class TicketRequestSend {

  private String empCustomerId;
  private String serviceTypeId;
  private String priority;
  private String title;
  private String remarks;
  private String assignTo;
  /**
   * Unlike the map in TaskFormFieldRequest, this one has no default and stays null until setData
   * is called.
   */
  private Map<String, String> data;

  public void setRemarks(String remarks) {
    this.remarks = remarks;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public void setPriority(String priority) {
    this.priority = priority;
  }

  public void setServiceTypeId(String serviceTypeId) {
    this.serviceTypeId = serviceTypeId;
  }

  public void setEmpCustomerId(String empCustomerId) {
    this.empCustomerId = empCustomerId;
  }

  public void setAssignTo(String assignTo) {
    this.assignTo = assignTo;
  }

  public void setData(Map<String, String> data) {
    this.data = data;
  }
}
