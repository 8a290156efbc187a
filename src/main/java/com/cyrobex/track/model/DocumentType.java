package com.cyrobex.track.model;

/**
 * Pairs a display name with one of the seven fixed Type constants. Both fields have only getters,
 * so they stay null unless they are set from outside the class.
 */
public class DocumentType {
    public enum Type {
        REGISTRATION_CERTIFICATE,
        POLLUTION,
        INSURANCE,
        DRIVING_LICENSE,
        PAN,
        AADHAR,
        PLC
    }

    private String name;
    private Type value;

    public String getName() {
        return name;
    }

    public Type getValue() {
        return value;
    }
}
