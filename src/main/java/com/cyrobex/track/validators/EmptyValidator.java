/*
 * Accepts text that is non-null and not only whitespace.
 */
package com.cyrobex.track.validators;

public class EmptyValidator implements CustomValidator {
    @Override
    public boolean validate(String text) {
        return text != null && !text.trim().isEmpty();
    }
}
