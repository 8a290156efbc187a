/*
 * Describes one item: icon, address, label, date, time taken, a Long time, colors and a list of
 * TrackWidget info entries created empty. Like TrackWidget, its color getters write a default into
 * a null field before returning it.
 */
package com.cyrobex.track.response;

import java.util.ArrayList;
import java.util.List;

public class TrackWidgetItem {
	private String icon;
	private String iconBgColor;
	private String address;
	private String label;
	private String date;
	private String timeTaken;
	private String bgColor;
	private String textColor;
	private Long time;
	private List<TrackWidget> info;

	public TrackWidgetItem() {
		this.info = new ArrayList<>();
	}

	public String getIcon() {
		return icon;
	}

	public String getIconBgColor() {
		if (iconBgColor == null) {
			iconBgColor = "#FFFFFF";
		}
		return iconBgColor;
	}

	public String getAddress() {
		return address;
	}

	public String getLabel() {
		return label;
	}

	public String getDate() {
		return date;
	}

	public String getTimeTaken() {
		return timeTaken;
	}

	public String getBgColor() {
		// With nothing set, getIconBgColor and getBgColor return "#FFFFFF" and getTextColor
		// returns "#000000"; once written, the default stays in the field.
		if (bgColor == null) {
			bgColor = "#FFFFFF";
		}
		return bgColor;
	}

	public String getTextColor() {
		if (textColor == null) {
			textColor = "#000000";
		}
		return textColor;
	}

	public Long getTime() {
		return time;
	}

	public List<TrackWidget> getInfo() {
		return info;
	}

}
