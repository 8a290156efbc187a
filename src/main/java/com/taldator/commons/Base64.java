package com.taldator.commons;

import java.io.IOException;

/**
 * Standard Base64 (RFC 4648, with padding, no line breaks) for the SDK's signatures and gzip
 * payloads.
 */
public class Base64 {

    public static String encodeBytes(byte[] source) {
        return java.util.Base64.getEncoder().encodeToString(source);
    }

    /** Decodes standard Base64; line breaks and spaces in the input are skipped. */
    public static byte[] decode(String s) throws IOException {
        try {
            return java.util.Base64.getMimeDecoder().decode(s);
        } catch (IllegalArgumentException e) {
            throw new IOException(e);
        }
    }
}
