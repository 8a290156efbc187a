/*
 * Wraps one ErrorType chosen at construction, naming a failure category such as network failure,
 * timeout or expired session.
 */
package com.cyrobex.track.commons;

public class APIError {


    public APIError(ErrorType errorType) {
        this.errorType = errorType;
    }

    ErrorType errorType;

    public ErrorType getErrorType() {
        return errorType;
    }

    public enum ErrorType {
        NETWORK_FAIL, PARSE_FAILED, INFO_NOT_RECEIVED, TIME_OUT, SESSION_EXPIRED,LOGGED_OUT

    }
}
