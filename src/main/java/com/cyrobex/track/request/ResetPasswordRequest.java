/*
 * Holds a new password, its confirmation and a transactionId, set only through the constructor,
 * since the class has no setters.
 */
package com.cyrobex.track.request;

public class ResetPasswordRequest {
  private String password;
  private String confirmPassword;
  private String transactionId;

  public ResetPasswordRequest(String password, String confirmPassword, String transactionId) {
    this.password = password;
    this.confirmPassword = confirmPassword;
    this.transactionId = transactionId;
  }
}
