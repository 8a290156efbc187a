/*
 * Holds app settings: a cluster flag, fleet and employee push switches, a PushSettings map for
 * each keyed by String, ringtone numbers, a ringtone list, a skip-tones flag and a locale. Most
 * fields have a getter and a setter, but sound, ringtone and skipTones have only getters, so no
 * shown method assigns them.
 */
package com.cyrobex.track.response;

import com.cyrobex.track.model.Ringtone;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppSettings {

	private boolean cluster;

	/**
	 * Boxed Boolean, unlike cluster, so it can hold null as well as true and false; unboxing a
	 * null into a boolean throws NullPointerException.
	 */
	private Boolean fleetPush;

	private Boolean employeePush;

	/**
	 * Both push maps start empty, not null, but their setters accept any map, null included.
	 */
	private Map<String, PushSettings> fleetPushSettings = new HashMap<>();

	private Map<String, PushSettings> empPushSettings = new HashMap<>();

	private PushSettings sound;

	/**
	 * Plain ints read 0 when never set, unlike the Boolean push switches, which read null.
	 */
	private int pushRingtone;

	private int empPushRingtone;

	private boolean skipTones;

	private int alertRingtone;

	private List<Ringtone> ringtone = new ArrayList<>();

	private String locale;

	public boolean isCluster() {
		return cluster;
	}

	public void setCluster(boolean cluster) {
		this.cluster = cluster;
	}

	public PushSettings getSound() {
		return sound;
	}

	public List<Ringtone> getRingtone() {
		return ringtone;
	}

	public Boolean getFleetPush() {
		return fleetPush;
	}

	public void setFleetPush(Boolean fleetPush) {
		this.fleetPush = fleetPush;
	}

	public Boolean getEmployeePush() {
		return employeePush;
	}

	public void setEmployeePush(Boolean employeePush) {
		this.employeePush = employeePush;
	}

	public Map<String, PushSettings> getFleetPushSettings() {
		return fleetPushSettings;
	}

	public void setFleetPushSettings(Map<String, PushSettings> fleetPushSettings) {
		this.fleetPushSettings = fleetPushSettings;
	}

	public Map<String, PushSettings> getEmpPushSettings() {
		return empPushSettings;
	}

	public void setEmpPushSettings(Map<String, PushSettings> empPushSettings) {
		this.empPushSettings = empPushSettings;
	}

	public int getPushRingtone() {
		return pushRingtone;
	}

	public void setPushRingtone(int pushRingtone) {
		this.pushRingtone = pushRingtone;
	}

	public int getEmpPushRingtone() {
		return empPushRingtone;
	}

	public void setEmpPushRingtone(int empPushRingtone) {
		this.empPushRingtone = empPushRingtone;
	}

	public int getAlertRingtone() {
		return alertRingtone;
	}

	public void setAlertRingtone(int alertRingtone) {
		this.alertRingtone = alertRingtone;
	}

	public String getLocale() {
		return locale;
	}

	public void setLocale(String locale) {
		this.locale = locale;
	}

	public boolean isSkipTones() {
		return skipTones;
	}
}
