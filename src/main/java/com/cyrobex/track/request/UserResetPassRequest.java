/*
 * Holds a new password, its confirmation, empCustomerUserId and a logout flag, set only by the
 * constructor, since the class has no setters.
 */
package com.cyrobex.track.request;

public class UserResetPassRequest {
  private String password;
  private String confirmPassword;
  private String empCustomerUserId;
  private boolean logout;

  public UserResetPassRequest(String password, String confirmPassword, String empCustomerUserId, boolean logout) {
    this.password = password;
    this.confirmPassword = confirmPassword;
    this.empCustomerUserId = empCustomerUserId;
    this.logout = logout;
  }
}
