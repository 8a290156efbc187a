/*
 * Holds a shared empty-string constant and a mutable global refresh flag that starts false.
 */
package com.cyrobex.track.commons;

public class Constants {
    public static final String EMPTY = "";
    public static boolean REFRESH_DATA = false;

}
