/*
 * Carries a login id, a transaction id, an OTP length and an OTP hint; the empty constructor
 * leaves the strings null and otpLength at 0.
 */
package com.cyrobex.track.response;

public class VerifyEmailResponse extends GenericResponse {

	private String loginId;
	private String transactionId;
	private int otpLength;
	private String otpHint;


	public VerifyEmailResponse() {
	}

	public String getOtpHint() {
		return otpHint;
	}

	public String getLoginId() {
		return loginId;
	}

	public int getOtpLength() {
		return otpLength;
	}

	public String getTransactionId() {
		return transactionId;
	}

}
