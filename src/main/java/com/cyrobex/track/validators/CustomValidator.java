/*
 * Contract for checking a text value, returning true when it is acceptable.
 */
package com.cyrobex.track.validators;

public interface CustomValidator {
    boolean validate(String text);
}
