package com.cyrobex.track.commons;

/**
 * The app's Base64, the same encoding the SDK uses (com.taldator.commons.Base64).
 */
public class Base64 {

    public static String encodeBytes(byte[] source) {
        return com.taldator.commons.Base64.encodeBytes(source);
    }
}
