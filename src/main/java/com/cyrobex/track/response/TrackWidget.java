/*
 * Describes one widget: type, icon, label, value and hint, plus three colors that get defaults
 * when they are unset.
 */
package com.cyrobex.track.response;

public class TrackWidget {
    private Integer type;
	private String icon;
	private String iconBgColor;
	private String label;
	private String labelC;
	private String value;
	private String textColor;
	private String hint;
	
	public String getIcon() {
		return icon;
	}
	
	public String getIconBgColor() {
		// A null color is replaced in the field itself, so a widget with none set returns
		// "#FFFFFF" here and "#000000" from getLabelC and getTextColor, on the first call and
		// every later one.
		if(iconBgColor==null) {
			iconBgColor="#FFFFFF";
		}
		return iconBgColor;
	}
	public String getLabel() {
		return label;
	}
	public String getLabelC() {
		if(labelC==null) {
			labelC="#000000";
		}
		return labelC;
	}
	public String getValue() {
		return value;
	}
	public String getTextColor() {
		if(textColor==null) {
			textColor="#000000";
		}
		return textColor;
	}
	
	public Integer getType() {
		return type;
	}

	public String getHint() {
		return hint;
	}
	
}
