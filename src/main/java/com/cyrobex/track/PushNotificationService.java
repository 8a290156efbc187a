package com.cyrobex.track;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.cyrobex.track.api.TrackAPIManager;
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.commons.APIError;
import com.cyrobex.track.model.User;
import com.cyrobex.track.response.Account;
import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.util.Utils;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.taldator.sdk.TaldatorSDK;

import java.util.Map;

/**
 * Push Notification Service that opens the parking alert for messages addressed to one of the user's accounts
 * 
 */
public class PushNotificationService extends FirebaseMessagingService implements APICallBack {

	private SharedPreferences usrPref;

	/**
	 * The messaging library hands each new push token here; it is stored and sent as
	 * PushNotificationTokenRefresher.onTokenRefresh does, until one send succeeds.
	 */
	@Override
	public void onNewToken(String newToken) {
		usrPref = getApplicationContext().getSharedPreferences(PushNotificationTokenRefresher.PREFS_LOCAL, Context.MODE_PRIVATE);
		usrPref.edit().putString(PushNotificationTokenRefresher.PUSH, newToken).apply();
		if (Utils.readUserFromPref(getApplicationContext()) != null && !usrPref.getBoolean(PushNotificationTokenRefresher.TOKEN_UPDATE_DISABLE, false)) {
			process(0);
		}
		TaldatorSDK.getInstance(this.getApplicationContext()).enableUninstallTracking(newToken);
	}

	@Override
	public void process(int id) {
		TrackAPIManager.getInstance().pushToken(this, Utils.readUserFromPref(getApplicationContext()), usrPref.getString(PushNotificationTokenRefresher.PUSH, null), id);
	}

	@Override
	public void onResponse(GenericResponse genericResponse, APIError error, int id) {
		if (Utils.handleResponse(this, error, genericResponse, null, id) && genericResponse != null && genericResponse.isS()) {
			usrPref.edit().putBoolean(PushNotificationTokenRefresher.TOKEN_UPDATE_DISABLE, true).apply();
		}
	}

	@Override
	public Context getContext() {
		return getApplicationContext();
	}

	@Override
	public Object getEntity(int id) {
		return null;
	}

	@Override
	public boolean isAvailable() {
		return true;
	}

	@Override
	public void onLogOut(int id) {
	}

	@Override
	public void onRequestTimeOut() {
	}

	@Override
	public void onNetworkErrorClose() {
	}

	/**
	 * Firebase calls this for data messages; the whole data map is passed on unchanged.
	 */
	@Override
	public void onMessageReceived(RemoteMessage message) {
		Map<String, String> data = message.getData();
		createNotification(data);
	}

	/**
	 * Handles a push message received from the google messaging service;
	 * messages without the alarm fields are passed on to the Taldator SDK
	 * 
	 * @param data message payload
	 */
	public void createNotification(Map<String, String> data) {

		// A missing payload goes to the Taldator SDK rather than being dropped here.
		if (data == null) {
			TaldatorSDK.getInstance(this.getApplicationContext()).ignoreNotification(data);
			return;
		}

		String isAlarm = data.get("trk-alarm");
		String title = data.get("trk-alarm-title");
		String message = data.get("trk-alarm-message");
		String alarmData = data.get("trk-alarm-data");
		String textColor = data.get("trk-alarm-txt-clr");
		String btnClr = data.get("trk-alarm-btn-clr");
		String btnBg = data.get("trk-alarm-btn-bck");
		String custId = data.get("trk-cust-id");
		String okText = data.get("t-a-o-t");
		String cancelText = data.get("t-c-t");

		// All ten keys must be present; a payload lacking any of them is treated as a Taldator
		// message.
		if (isAlarm == null || title == null || message == null || alarmData == null || textColor == null || btnClr == null || btnBg == null || custId == null || okText == null || cancelText == null) {
			
			TaldatorSDK.getInstance(this.getApplicationContext()).ignoreNotification(data);
			return;
		}

		boolean valid = false;
		User user = Utils.readUserFromPref(getBaseContext());
		// Without a stored user who has at least one account, the alert is dropped silently and
		// not passed to Taldator.
		if (user == null || user.getAccounts() == null || user.getAccounts().isEmpty()) {
			return;
		}
		// The alert is shown only when trk-cust-id matches the customer id of one of the user's
		// accounts.
		for (Account account : user.getAccounts()) {
			if (account.getCustomerId().equals(custId)) {
				valid = true;
				break;
			}
		}
		if (!valid) {
			return;
		}

		Intent intent = new Intent();
		Gson gson = new Gson();
		// The full payload, not only the alarm fields, reaches the alert as one JSON string under
		// "data".
		intent.putExtra("data", gson.toJson(data));

		String packageName = getPackageName();
		intent.setClassName(packageName, "com.cyrobex.track.ParkingAlertActivity");
		// Starting an activity from a service context requires a new task.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);

	}
}
