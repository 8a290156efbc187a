/*
 * Describes one locale entry as a title, key and url, exposed only through getters.
 */
package com.cyrobex.track.response;

public class AppLocale {
	
	private String title;
	
	private String key;
	
	private String url;

	public String getTitle() {
		return title;
	}

	public String getKey() {
		return key;
	}

	public String getUrl() {
		return url;
	}
}
