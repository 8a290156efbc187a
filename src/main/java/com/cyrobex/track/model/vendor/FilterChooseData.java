/*
 * Holds five private string fields and declares no constructor or accessors.
 */
package com.cyrobex.track.model.vendor;

public class FilterChooseData {
     private String type;
     private String title;
     private String operation;
     private String value;
     private String valueType;
}
