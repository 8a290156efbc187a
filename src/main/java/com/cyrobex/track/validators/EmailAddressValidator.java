package com.cyrobex.track.validators;

import android.util.Patterns;

/**
 * Accepts text that is a well-formed email address (surrounding spaces ignored).
 */
public class EmailAddressValidator implements CustomValidator {
    @Override
    public boolean validate(String text) {
        return text != null && Patterns.EMAIL_ADDRESS.matcher(text.trim()).matches();
    }
}
