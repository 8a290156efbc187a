/*
 * Shows a dialog for naming a geofence, either creating a new one or renaming the one passed in,
 * and sends the result to the server through the API manager. The create button checks the typed
 * name, stores it on the shared GeoTargetResponse and picks a request code that process turns into
 * a create or update call, with this dialog as the callback. When onResponse reports success, the
 * dialog closes and the host activity either switches to its geofence place view or reloads its
 * current menu channel.
 */
package com.cyrobex.track.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.cyrobex.track.BaseActivity;
import com.cyrobex.track.R;
import com.cyrobex.track.api.TrackAPIManager;
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.commons.APIError;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.model.GeoTargetResponse;
import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.FontBoldTextView;
import com.cyrobex.track.views.FontButton;
import com.cyrobex.track.views.FontEditTextView;
import com.cyrobex.track.views.GenericToast;

public class AddGeoFenceDialog extends Dialog implements APICallBack {
	/**
	 * Self reference passed to the API manager as the callback; it is set to null after a
	 * successful dismiss, and the null check in onResponse then skips the dismiss.
	 */
	private AddGeoFenceDialog instance_dialog = this;
	private FontEditTextView et_add_geo_fence_name;
	private GeoTargetResponse geoTargetResponse = null;
	private BaseActivity baseActivity;
	private TrackApplication application;
	/**
	 * Shortest accepted geofence name: "Home" (4 characters) is saved, while "Gym" (3) gets the
	 * too-short message.
	 */
	public final static int MIN_GEO_TITLE_LENGTH = 4;
	/**
	 * Chooses the step after a successful save: true opens the geofence place view, false reloads
	 * the current channel.
	 */
	private boolean selectTab;

	public AddGeoFenceDialog(Context context, GeoTargetResponse geoTargetResponse, boolean selectTab) {
		super(context);
		this.selectTab=selectTab;
		// The window animation and no-title feature are set here because requestFeature must be
		// called before onCreate sets the content view.
		getWindow().getAttributes().windowAnimations = R.style.CalenderAnimation;
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		// The context must be a BaseActivity; any other context fails this cast.
		baseActivity = (BaseActivity) context;
		application = (TrackApplication) baseActivity.getApplication();
		this.geoTargetResponse = geoTargetResponse;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.dialog_create_geo_fence);
		findViewById(R.id.ll_geo_fence_dialog_main).setBackgroundColor(TrackApplication.background);
		et_add_geo_fence_name = (FontEditTextView) findViewById(R.id.et_add_geo_fence_name);
		FontButton btn_create = (FontButton) findViewById(R.id.btn_create);
		FontBoldTextView tv_title = (FontBoldTextView) findViewById(R.id.tv_title);
		// A passed target that already has a title puts the dialog in update mode, prefilling the
		// name and moving the cursor to its end.
		if (geoTargetResponse != null && geoTargetResponse.getTitle() != null) {
			btn_create.setText(Utils.getLocaleValue(this.baseActivity, baseActivity.getResources().getString(R.string.update)));
			tv_title.setText(Utils.getLocaleValue(this.baseActivity, baseActivity.getResources().getString(R.string.geo_update)));
			et_add_geo_fence_name.setText(geoTargetResponse.getTitle());
			et_add_geo_fence_name.setSelection(et_add_geo_fence_name.getText().length());
		} else {
			btn_create.setText(Utils.getLocaleValue(this.baseActivity, baseActivity.getResources().getString(R.string.create)));
			tv_title.setText(Utils.getLocaleValue(this.baseActivity, baseActivity.getResources().getString(R.string.add_geo)));
		}
		findViewById(R.id.btn_create).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Empty text gets its own message; otherwise the length decides between saving and
				// the too-short message.
				if (et_add_geo_fence_name.getText().toString().isEmpty()) {
					GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(AddGeoFenceDialog.this.baseActivity, baseActivity.getResources().getString(R.string.geo_name_empty)),
							Toast.LENGTH_SHORT);
				} else if (!(et_add_geo_fence_name.getText().toString().isEmpty()) && et_add_geo_fence_name.getText().length() >= MIN_GEO_TITLE_LENGTH) {
					saveGeoFenceCreated();
				} else {
					GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(AddGeoFenceDialog.this.baseActivity, baseActivity.getResources().getString(R.string.geo_title_length)),
							Toast.LENGTH_SHORT);
				}
			}
		});
		findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				instance_dialog.dismiss();
			}
		});
	}

	private void saveGeoFenceCreated() {
		geoTargetResponse.setTitle(et_add_geo_fence_name.getText().toString());
		// An id means the target already exists on the server, so request code 1 updates it;
		// without one, code 0 creates it.
		if (geoTargetResponse != null && geoTargetResponse.getId() != null) {
			process(1);
		} else {
			process(0);
		}
		// onResponse hides the progress indicator shown here, whatever the outcome.
		Utils.showProgress(Utils.getLocaleValue(this.baseActivity, baseActivity.getResources().getString(R.string.loading)), false, baseActivity);
	}

	@Override
	public void onResponse(GenericResponse response, APIError error, int request) {
		Utils.hideProgress(baseActivity);
		// Utils.handleResponse decides success from the error and response; on failure the dialog
		// stays open with the typed name.
		boolean status = Utils.handleResponse(baseActivity, error, response, baseActivity, request);
		if (status) {
			if (instance_dialog != null && instance_dialog.isShowing()) {
				instance_dialog.dismiss();
				instance_dialog = null;
			}
			if(selectTab){
				baseActivity.selectGeoFenceViaPlace();
			}else{
				baseActivity.onMenuItemSelected(baseActivity.getCurrentChannel());
			}
		}
	}

	@Override
	public void process(int request) {
		switch (request) {
		case 0:
			// Create posts to the URL configured under the key geo/create; update sends the
			// target's id instead.
			TrackAPIManager.getInstance().geoCreate(instance_dialog, geoTargetResponse, application.getConfig().getUrls().get("geo/create"), application.getCurrentUser(), 0);
			break;
		case 1:
			TrackAPIManager.getInstance().geoUpdate(instance_dialog, geoTargetResponse, application.getCurrentUser(), geoTargetResponse.getId(), 0);
			break;
		default:
			break;
		}
	}

	@Override
	public void onLogOut(int request) {
	}

	@Override
	public Object getEntity(int request) {
		return null;
	}

	@Override
	public boolean isAvailable() {
		return false;
	}

	@Override
	public void onRequestTimeOut() {

	}

	@Override
	public void onNetworkErrorClose() {

	}

}
