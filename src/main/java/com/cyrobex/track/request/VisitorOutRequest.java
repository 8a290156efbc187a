/*
 * Holds visitor_type_id, visitor_company_id, visitor_iden, emp_customer_id, visitorId, status and
 * reason strings, each read and written through a plain getter and setter with no checks or
 * conversion.
 */
package com.cyrobex.track.request;

public class VisitorOutRequest {

  /**
   * The accessor names keep the underscores, as in getVisitor_type_id, so the four snake_case
   * fields and the three camelCase ones are reached through differently shaped names; every field
   * stays null until its setter runs.
   */
  private String visitor_type_id;
  private String visitor_company_id;
  private String visitor_iden;
  private String emp_customer_id;
  private String status;
  private String visitorId;
  private String reason;

  public String getReason() {
    return reason;
  }

  public void setReason(String reason) {
    this.reason = reason;
  }

  public void setStatus(String status) {
    this.status = status;
  }

  public void setVisitorId(String visitorId) {
    this.visitorId = visitorId;
  }

  public String getStatus() {
    return status;
  }

  public String getVisitorId() {
    return visitorId;
  }

  public String getVisitor_type_id() {
    return visitor_type_id;
  }

  public String getVisitor_company_id() {
    return visitor_company_id;
  }

  public String getVisitor_iden() {
    return visitor_iden;
  }

  public String getEmp_customer_id() {
    return emp_customer_id;
  }

  public void setVisitor_type_id(String visitor_type_id) {
    this.visitor_type_id = visitor_type_id;
  }

  public void setVisitor_company_id(String visitor_company_id) {
    this.visitor_company_id = visitor_company_id;
  }

  public void setVisitor_iden(String visitor_iden) {
    this.visitor_iden = visitor_iden;
  }

  public void setEmp_customer_id(String emp_customer_id) {
    this.emp_customer_id = emp_customer_id;
  }
}
