/*
 * Accepts text longer than five characters, so six or more.
 */
package com.cyrobex.track.validators;

public class PasswordValidator implements CustomValidator {
    @Override
    public boolean validate(String text) {
        return text.length() > 5;
    }
}
