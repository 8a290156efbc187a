/*
 * Carries a status update for a sign-up request, holding signUpRequestId, empCustomerId, roleId,
 * status and rejectMsg, each set through its own setter and stored as given.
 */
package com.cyrobex.track.request;

public class SignUpStatusRequest {

  private String signUpRequestId;
  private String empCustomerId;
  private String roleId;
  private String status;
  private String rejectMsg;

  public void setSignUpRequestId(String signUpRequestId) {
    this.signUpRequestId = signUpRequestId;
  }

  public void setEmpCustomerId(String empCustomerId) {
    this.empCustomerId = empCustomerId;
  }

  public void setRoleId(String roleId) {
    this.roleId = roleId;
  }

  public void setStatus(String status) {
    this.status = status;
  }

  public void setRejectMsg(String rejectMsg) {
    this.rejectMsg = rejectMsg;
  }
}
