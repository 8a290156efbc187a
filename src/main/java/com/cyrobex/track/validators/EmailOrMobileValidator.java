package com.cyrobex.track.validators;

/**
 * Accepts a login name that is either an email address or a mobile number (10 to 13 digits, an
 * optional leading '+').
 */
public class EmailOrMobileValidator implements CustomValidator {
    private final EmailAddressValidator emailValidator = new EmailAddressValidator();

    @Override
    public boolean validate(String text) {
        if (text == null) {
            return false;
        }
        String value = text.trim();
        return emailValidator.validate(value) || value.matches("\\+?[0-9]{10,13}");
    }
}
