/*
 * Accepts strings whose length, counted in characters, is between 10 and 13 inclusive.
 */
package com.cyrobex.track.validators;

public class MobileValidator implements CustomValidator {

    @Override
    public boolean validate(String mobileString) {
        try {
            // Only length is checked, so a 10-character string of letters passes; a null string
            // throws NullPointerException.
            return mobileString.length() >= 10 && mobileString.length() <= 13;
        } catch (NumberFormatException nfe) {
            return false;
        }
    }
}
