/*
 * Stores each refreshed push token in the PREFS_LOCAL preferences and, while a user is saved and
 * TOKEN_UPDATE_DISABLE is unset, sends it to the server through TrackAPIManager.pushToken; a
 * successful response sets that flag so later refreshes stop sending. Every refresh also passes
 * the token to the Taldator SDK for uninstall tracking. PushNotificationService reads and writes
 * the same three keys.
 */
package com.cyrobex.track;

import android.content.Context;
import android.content.SharedPreferences;

import com.cyrobex.track.api.TrackAPIManager;
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.commons.APIError;
import com.cyrobex.track.model.User;
import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.util.Utils;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.taldator.sdk.TaldatorSDK;

public class PushNotificationTokenRefresher extends FirebaseInstanceIdService implements APICallBack {

	private SharedPreferences usrPref;
	public static final String PREFS_LOCAL = "TlpLocalPref";
	public static final String PUSH = "push";
	public static final String TOKEN_UPDATE_DISABLE = "token_update_disable";

	@Override
	public void onTokenRefresh() {
		// Any exception in this block is swallowed, so the token may be stored but neither sent
		// nor given to the SDK.
		try {
			String newToken = FirebaseInstanceId.getInstance().getToken();
			// usrPref must be assigned here, before process or onResponse read it.
			usrPref = getApplicationContext().getSharedPreferences(PREFS_LOCAL, Context.MODE_PRIVATE);
			usrPref.edit().putString(PUSH, newToken).apply();

			User user = Utils.readUserFromPref(getApplicationContext());
			boolean tokenUpdateDisable = usrPref.getBoolean(TOKEN_UPDATE_DISABLE, false);

			// The PUSH check skips sending when getToken returned null.
			if (user != null && !tokenUpdateDisable && usrPref.getString(PUSH, null) != null) {
				process(0);
			}

			TaldatorSDK.getInstance(this.getApplicationContext()).enableUninstallTracking(newToken);
		} catch (Exception e) {
		}
	}

	@Override
	public void onLogOut(int id) {

	}

	@Override
	public void onResponse(GenericResponse genericResponse, APIError error, int id) {
		if (Utils.handleResponse(this, error, genericResponse, null, id)) {
			// The flag is set only when handleResponse accepts the reply and its isS is true; any
			// other outcome leaves it unset, so the next refresh tries again.
			if (genericResponse != null && genericResponse.isS())
				usrPref.edit().putBoolean(TOKEN_UPDATE_DISABLE, true).apply();
		}
	}

	@Override
	public void process(int id) {
		TrackAPIManager.getInstance().pushToken(this, Utils.readUserFromPref(getApplicationContext()), usrPref.getString(PUSH, null), id);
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
	public void onRequestTimeOut() {

	}

	@Override
	public void onNetworkErrorClose() {

	}
}
