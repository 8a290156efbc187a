/*
 * Runs the user settings screen. It shows or hides setting rows based on the current user's
 * account features and the customer config, opens dialogs for app language, map language, default
 * asset view, password and profile, and sends each change through TrackAPIManager with this
 * fragment as the callback. process and onResponse share the request-type ints: 0 is a settings
 * update built from settingRequestMap and tagged by responseType, 1 is a password change and 2 is
 * a profile change. For types 0 and 2, onResponse copies the returned CustomerResponse into the
 * current user, may restart at StartActivity, dismisses open dialogs and refreshes the summary
 * labels. buildViews must run before refreshFragment, because refreshFragment toggles the row
 * views that buildViews looks up.
 */
package com.cyrobex.track.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.cyrobex.track.R;
import com.cyrobex.track.ShareActivity;
import com.cyrobex.track.StartActivity;
import com.cyrobex.track.api.TrackAPIManager;
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.commons.APIError;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.model.KeyValue;
import com.cyrobex.track.model.Settings;
import com.cyrobex.track.model.UpdatePassword;
import com.cyrobex.track.request.ProfileRequest;
import com.cyrobex.track.response.Account;
import com.cyrobex.track.response.AppLocale;
import com.cyrobex.track.response.CustomerResponse;
import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.validators.PasswordValidator;
import com.cyrobex.track.views.AutoValidationEditText;
import com.cyrobex.track.views.FontBoldTextView;
import com.cyrobex.track.views.FontEditTextView;
import com.cyrobex.track.views.FontTextView;
import com.cyrobex.track.views.GenericToast;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Acts as its own APICallBack, so every request it starts in process comes back to onResponse with
 * the same requestType int.
 */
public class SettingsFragment extends GenericFragment implements APICallBack {
	private Dialog languageDialog;
	private RelativeLayout rl_default_as_view;

	/**
	 * Built by the profile dialog's update button and read by process(2).
	 */
	ProfileRequest profileRequest = null;
	/**
	 * Body of the update_settings request. Each dialog clears it and puts in a single key, so a
	 * request carries only the setting that dialog edits.
	 */
	private Map<String, Object> settingRequestMap = new HashMap<>();
	/**
	 * Set in init and handed to the API manager and Utils.handleResponse as the listener,
	 * including from inside the anonymous click handlers.
	 */
	private SettingsFragment instance;
	/**
	 * Records which setting the last type-0 request changed ("locale", "mapLocale" or "cluster").
	 * onResponse reads it to decide between a restart and saving the cluster flag, and it keeps
	 * its last value until another dialog overwrites it.
	 */
	private String responseType = null;
	private Dialog dialogPwd, dialogUser, defaultAssetViewD;
	private View rl_push_emp, rl_push_fleet, rl_reset_pass, rl_stops;
	/**
	 * Holds the radio choices between selection and the update press. onResponse also compares its
	 * locale with the running locale.
	 */
	private Settings settingsRequest;
	private FontTextView tv_push_emp, tv_push_fleet, tv_selected_asset_view, tv_selected_lang, tv_selected_map_lang;
	private Dialog dialogTones;
	/**
	 * Filled by savePassword just before process(1) sends it.
	 */
	private UpdatePassword updatePassword;
	/**
	 * Maps each localized view label to the cluster flag it stands for. LinkedHashMap keeps the
	 * insertion order, so the dialog lists the list view before the map view.
	 */
	private LinkedHashMap<String, Boolean> assetViewList = new LinkedHashMap<>();

	/**
	 * Static counter for radio-button ids, shared by all instances and starting at 1.
	 */
	private static final AtomicInteger sNextGeneratedId = new AtomicInteger(1);

	/**
	 * Hands out ids without a lock: it reads the counter, computes the next value and retries if
	 * compareAndSet finds that another thread moved it first. It returns the value it read. For
	 * example, at 0x00FFFFFF it returns 0x00FFFFFF and stores 1, which keeps ids below the
	 * high-byte range used by resource ids.
	 */
	public static int generateViewId() {
		for (;;) {
			final int result = sNextGeneratedId.get();
			int newValue = result + 1;
			// Zero is View.NO_ID, so the wrap skips it.
			if (newValue > 0x00FFFFFF) newValue = 1; // Roll over to 1, not 0.
			if (sNextGeneratedId.compareAndSet(result, newValue)) {
				return result;
			}
		}
	}

	/**
	 * Re-evaluates which rows are visible from the current user and config on each call, then
	 * updates the summary labels.
	 */
	@Override
	public void refreshFragment() {
		// Each link of the account → features chain is null-checked, so a user without an account
		// or features simply hides the default-view row.
		if (app.getCurrentUser()
			   .getAccount() != null && app.getCurrentUser()
										   .getAccount()
										   .getFeatures() != null && app.getCurrentUser()
																		.getAccount()
																		.getFeatures()
																		.isCluster()) {
			rl_default_as_view.setVisibility(View.VISIBLE);
		} else {
			rl_default_as_view.setVisibility(View.GONE);
		}

		if (app.getEmployeePush() == null) {
			rl_push_emp.setVisibility(View.GONE);
		} else {
			rl_push_emp.setVisibility(View.VISIBLE);
		}

		if (app.getFleetPush() == null) {
			rl_push_fleet.setVisibility(View.GONE);
		} else {
			rl_push_fleet.setVisibility(View.VISIBLE);
		}

		// A null chgPassBlock counts as allowed, so the reset-password row is hidden only when the
		// value is explicitly false.
		if (app.getConfig()
			   .getCustomer()
			   .getChgPassBlock() == null || app.getConfig()
												.getCustomer()
												.getChgPassBlock()) {
			rl_reset_pass.setVisibility(View.VISIBLE);
		} else {
			rl_reset_pass.setVisibility(View.GONE);
		}

		// Here null counts as disabled: the stops row shows only when stoppages is explicitly
		// true.
		if (app.getConfig()
			   .getCustomer()
			   .getStoppages() != null && app.getConfig()
											 .getCustomer()
											 .getStoppages()) {
			rl_stops.setVisibility(View.VISIBLE);
		} else {
			rl_stops.setVisibility(View.GONE);
		}

		if (!app.isSkipTones()) {
			findViewById(R.id.rl_alert_tones).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.rl_alert_tones).setVisibility(View.GONE);
		}

		if (app.getConfig()
			   .getCustomer()
			   .isAssetShare()) {
			findViewById(R.id.rl_share_asset).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.rl_share_asset).setVisibility(View.GONE);
		}

		refreshView();
	}

	/**
	 * Inflates with attachToRoot false, so the container is used only for layout params and the
	 * caller attaches rootView.
	 */
	@Override
	public void init(LayoutInflater inflater, ViewGroup vg, Bundle savedInstanceState) {
		instance = this;
		rootView = inflater.inflate(R.layout.fragment_setting, vg, false);
	}

	@Override
	public void buildViews() {

		// Because the counter is static, this reset restarts radio ids at 1 for every fragment
		// instance that builds its views.
		sNextGeneratedId.set(1);

		// The map values are the tags the asset-view dialog puts on its buttons: the list view
		// means cluster=false and the map view means cluster=true. Putting the same label again
		// replaces its value instead of adding an entry.
		assetViewList.put(Utils.getLocaleValue(activity, getResources().getString(R.string.list_view)), false);
		assetViewList.put(Utils.getLocaleValue(activity, getResources().getString(R.string.map_view)), true);

		rl_stops = (RelativeLayout) findViewById(R.id.rl_stops);
		tv_push_emp = (FontTextView) findViewById(R.id.tv_push_emp);
		tv_push_fleet = (FontTextView) findViewById(R.id.tv_push_fleet);
		rl_reset_pass = (RelativeLayout) findViewById(R.id.rl_reset_pass);
		RelativeLayout rl_update_user = (RelativeLayout) findViewById(R.id.rl_update_user);

		settingsRequest = new Settings();

		findViewByIdOnClick(R.id.rl_lang_layout);
		findViewByIdOnClick(R.id.rl_reset_pass);
		findViewByIdOnClick(R.id.rl_update_user);
		findViewByIdOnClick(R.id.rl_noti_layout);
		findViewByIdOnClick(R.id.rl_stops);
		findViewByIdOnClick(R.id.rl_change_map_lang);
		// The push rows are kept in fields so refreshFragment can hide them when the matching push
		// config is null.
		rl_push_emp = findViewByIdOnClick(R.id.rl_push_emp);
		rl_push_fleet = findViewByIdOnClick(R.id.rl_push_fleet);
		findViewByIdOnClick(R.id.rl_alert_tones);
		rl_default_as_view = (RelativeLayout) findViewById(R.id.rl_default_as_view);
		// This row is wired by hand, and onClick's rl_default_as_view case handles its taps.
		rl_default_as_view.setOnClickListener(this);

		findViewByIdOnClick(R.id.rl_share_asset);

		// Profile editing is reachable only if the permission check returns a visible state for
		// the settings_profile_update key.
		rl_update_user.setVisibility(Utils.getPermissionVisibility(activity, getResources().getString(R.string.settings_profile_update)));

		tv_selected_map_lang = (FontTextView) findViewById(R.id.tv_selected_map_lang);
		tv_selected_asset_view = (FontTextView) findViewById(R.id.tv_selected_asset_view);
		tv_selected_lang = (FontTextView) findViewById(R.id.tv_selected_lang);
	}

	@Override
	public void onClick(View v) {
		// The base class handles the tap first, and this switch then adds the screen-specific
		// actions.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.rl_lang_layout:
			languageDialog(0);
			break;
		case R.id.rl_change_map_lang:
			languageDialog(1);
			break;
		case R.id.rl_reset_pass:
			createDialogPwd();
			break;
		case R.id.rl_share_asset:
			activity.startActivity(new Intent(activity, ShareActivity.class));
			break;
		case R.id.rl_stops:
			activity.showStoppageDialog();
			break;
		case R.id.rl_alert_tones:
			activity.showRingtoneSettingDialog();
			break;
		case R.id.rl_default_as_view:
			if (assetViewList != null && !assetViewList.isEmpty()) {
				defaultAssetViewDialog();
			}
			break;
		// Passes the row's current label and a selector: 0 for employee push, 1 for fleet push.
		case R.id.rl_push_emp:
			activity.showSettingPushDialog(tv_push_emp.getText()
													  .toString(), 0);
			break;
		case R.id.rl_push_fleet:
			activity.showSettingPushDialog(tv_push_fleet.getText()
														.toString(), 1);
			break;
		case R.id.rl_update_user:
			createDialogProfile();
			break;
		}
	}

	/**
	 * type 1 edits the map locale from the customer's mapLocales, and any other value edits the
	 * app locale from appLocales. One Dialog object is reused, and its content is reset on each
	 * open so the radio group and buttons match the current type. The dialog stays open after
	 * update until onResponse dismisses it and nulls it.
	 */
	private void languageDialog(final int type) {
		// Returning while the dialog shows keeps a second tap from rebuilding it under the user.
		if (languageDialog != null && languageDialog.isShowing()) {
			return;
		}
		if (languageDialog == null) {
			languageDialog = new Dialog(activity);
			languageDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		}
		// Setting the content view again gives fresh child views, so the listeners below bind to
		// the current type rather than the one from an earlier open.
		languageDialog.setContentView(R.layout.dialog_language);
		languageDialog.show();
		languageDialog.findViewById(R.id.rl_root)
					  .setBackgroundColor(TrackApplication.background);
		FontBoldTextView tv_title = (FontBoldTextView) languageDialog.findViewById(R.id.tv_title);

		RelativeLayout rl_lang_selector = (RelativeLayout) languageDialog.findViewById(R.id.rl_lang_selector);
		rl_lang_selector.removeAllViews();
		RadioGroup rg = new RadioGroup(activity);
		rg.setPadding(21, 0, 0, 0);
		// Map-locale buttons are never preselected, so pressing update without a choice sends
		// whatever mapLocale settingsRequest already holds.
		if (type == 1) {
			tv_title.setText(Utils.getLocaleValue(activity, getResources().getString(R.string.map_lang)));
			for (KeyValue key : app.getConfig()
								   .getCustomer()
								   .getMapLocales()) {
				RadioButton rb = radioButton(key.getValue(), key.getKey(), type);
				rg.addView(rb);
			}
		} else {
			tv_title.setText(Utils.getLocaleValue(activity, getResources().getString(R.string.lang)));
			for (AppLocale key : app.getConfig()
									.getCustomer()
									.getAppLocales()) {
				RadioButton rb = radioButton(key.getTitle(), key.getKey(), type);
				rg.addView(rb);
			}
		}
		rg.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// The tag holds the locale key that radioButton stored, and the displayed title is
				// not used.
				RadioButton rb_checked = (RadioButton) group.findViewById(checkedId);
				if (type == 1) {
					settingsRequest.setMapLocale(rb_checked.getTag()
														   .toString());
				} else {
					settingsRequest.setLocale(rb_checked.getTag()
														.toString());
				}
			}
		});
		rl_lang_selector.addView(rg, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));

		languageDialog.findViewById(R.id.btn_update)
					  .setOnClickListener(new OnClickListener() {

						  @Override
						  public void onClick(View v) {
							  // Clearing first removes a leftover key, such as cluster from the
							  // asset-view dialog, so it is not sent with the language change.
							  settingRequestMap.clear();
							  if (type == 1) {
								  settingRequestMap.put("mapLocale", settingsRequest.getMapLocale());
								  responseType = "mapLocale";
							  } else {
								  settingRequestMap.put("locale", settingsRequest.getLocale());
								  responseType = "locale";
							  }
							  process(0);
						  }
					  });

		languageDialog.findViewById(R.id.btn_cancel)
					  .setOnClickListener(new OnClickListener() {

						  @Override
						  public void onClick(View v) {
							  languageDialog.dismiss();
						  }
					  });
	}

	/**
	 * Builds one styled language option tagged with its key. For app locales (type other than 1),
	 * the option whose key matches the running locale ignoring case is checked, and
	 * settingsRequest.locale is seeded with it. With that seed, pressing update without a change
	 * sends the current locale, for example key "en" matching locale "EN".
	 */
	private RadioButton radioButton(String title, String key, int type) {
		RadioButton rb = new RadioButton(activity);
		rb.setText(title);
		// RadioGroup tracks the checked button by id, so every option needs its own id or single
		// selection and checkedId break.
		rb.setId(generateViewId());
		rb.setButtonDrawable(R.drawable.radio_btn_selector);
		rb.setTextColor(getResources().getColor(R.color.black));
		rb.setTag(key);
		if (type != 1) {
			if (key.equalsIgnoreCase(TrackApplication.getLocale())) {
				rb.setChecked(true);
				// The group's change listener is attached only after all buttons are added, so
				// this preselection does not go through it.
				settingsRequest.setLocale(key);
			}
		}

		rb.setPadding(activity.DP_10, activity.DP_5, activity.DP_10, activity.DP_5);
		return rb;
	}

	/**
	 * Builds a two-option dialog, one option per assetViewList entry, for choosing list or map
	 * (cluster) view. It seeds the request with the current cluster setting so that pressing
	 * update without a change resends the current value. The map is cleared before the showing
	 * check, so a tap while the dialog is open still empties it.
	 */
	private void defaultAssetViewDialog() {
		settingRequestMap.clear();
		if (defaultAssetViewD != null && defaultAssetViewD.isShowing()) {
			return;
		}
		if (defaultAssetViewD == null) {
			defaultAssetViewD = new Dialog(activity);
			defaultAssetViewD.requestWindowFeature(Window.FEATURE_NO_TITLE);
		}
		defaultAssetViewD.setContentView(R.layout.dialog_language);
		defaultAssetViewD.show();
		defaultAssetViewD.findViewById(R.id.rl_root)
						 .setBackgroundColor(TrackApplication.background);
		FontBoldTextView tv_title = (FontBoldTextView) defaultAssetViewD.findViewById(R.id.tv_title);

		tv_title.setText(Utils.getLocaleValue(activity, getResources().getString(R.string.def_asset_view)));
		RelativeLayout rl_lang_selector = (RelativeLayout) defaultAssetViewD.findViewById(R.id.rl_lang_selector);
		rl_lang_selector.removeAllViews();
		RadioGroup rg = new RadioGroup(activity);
		rg.setPadding(21, 0, 0, 0);
		// Seeds both the request map and settingsRequest with the current value, so they agree
		// before any button is touched.
		settingRequestMap.put("cluster", app.isClusterView());
		settingsRequest.setCluster(app.isClusterView());
		for (Map.Entry<String, Boolean> listItems : assetViewList.entrySet()) {
			RadioButton rb = new RadioButton(activity);
			rb.setText(listItems.getKey()
								.toString());
			rb.setId(generateViewId());
			rb.setButtonDrawable(R.drawable.radio_btn_selector);
			rb.setTextColor(getResources().getColor(R.color.black));
			rb.setTag(listItems.getValue());
			rb.setPadding(activity.DP_10, activity.DP_5, activity.DP_10, activity.DP_5);
			// Checks the option whose flag equals the current cluster setting. For example, with
			// cluster view on, the map-view entry (true) is checked; with it off, the list-view
			// entry (false) is checked.
			if (listItems.getValue() && app.isClusterView()) {
				rb.setChecked(true);
			} else if (!listItems.getValue() && !app.isClusterView()) {
				rb.setChecked(true);
			}
			rg.addView(rb);
		}

		rg.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				RadioButton rb_checked = (RadioButton) group.findViewById(checkedId);
				// Tags were set from assetViewList values, so casting back to Boolean gives the
				// chosen cluster flag.
				settingsRequest.setCluster((Boolean) rb_checked.getTag());
			}
		});
		rl_lang_selector.addView(rg, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));

		defaultAssetViewD.findViewById(R.id.btn_update)
						 .setOnClickListener(new OnClickListener() {

							 @Override
							 public void onClick(View v) {
								 // Overwrites the seeded value with the latest selection right
								 // before sending.
								 settingRequestMap.put("cluster", settingsRequest.isCluster());
								 responseType = "cluster";
								 process(0);
							 }
						 });

		defaultAssetViewD.findViewById(R.id.btn_cancel)
						 .setOnClickListener(new OnClickListener() {

							 @Override
							 public void onClick(View v) {
								 defaultAssetViewD.dismiss();
							 }
						 });
	}

	/**
	 * Opens the change-password dialog. Each of its three fields uses a PasswordValidator, and
	 * each eye icon reveals its field only while pressed. Update runs validate, which calls
	 * savePassword and process(1) only when every check passes. A successful type-1 response
	 * dismisses the dialog and nulls it, so the next open starts with a fresh Dialog.
	 */
	private void createDialogPwd() {
		if (dialogPwd != null && dialogPwd.isShowing()) {
			return;
		}
		if (dialogPwd == null) {
			dialogPwd = new Dialog(activity);
			dialogPwd.requestWindowFeature(Window.FEATURE_NO_TITLE);
		}
		dialogPwd.setContentView(R.layout.dialog_update_pass);
		dialogPwd.show();

		RelativeLayout mainLL = (RelativeLayout) dialogPwd.findViewById(R.id.rl_pwd_main);
		mainLL.setBackgroundColor(TrackApplication.background);
		final AutoValidationEditText ed_old_pass = (AutoValidationEditText) dialogPwd.findViewById(R.id.et_old_pass);
		// The original font is captured once because switching a TextView to a password input type
		// can swap in a monospace typeface. onTouchEditPass reapplies this font after every
		// toggle.
		final Typeface myTypeface = ed_old_pass.getTypeface();

		ed_old_pass.setCustomValidator(new PasswordValidator());

		final AutoValidationEditText ed_new_pass = (AutoValidationEditText) dialogPwd.findViewById(R.id.et_new_pass);

		ed_new_pass.setCustomValidator(new PasswordValidator());

		final AutoValidationEditText ed_repeat_pass = (AutoValidationEditText) dialogPwd.findViewById(R.id.et_repeat_pass);

		ed_repeat_pass.setCustomValidator(new PasswordValidator());

		dialogPwd.findViewById(R.id.iv_old_pass)
				 .setOnTouchListener(new OnTouchListener() {

					 @Override
					 public boolean onTouch(View v, MotionEvent event) {
						 return onTouchEditPass(event, ed_old_pass, myTypeface);
					 }
				 });

		dialogPwd.findViewById(R.id.iv_new_pass)
				 .setOnTouchListener(new OnTouchListener() {

					 @Override
					 public boolean onTouch(View v, MotionEvent event) {
						 return onTouchEditPass(event, ed_new_pass, myTypeface);
					 }
				 });

		dialogPwd.findViewById(R.id.iv_repeat_pass)
				 .setOnTouchListener(new OnTouchListener() {

					 @Override
					 public boolean onTouch(View v, MotionEvent event) {
						 return onTouchEditPass(event, ed_repeat_pass, myTypeface);
					 }
				 });

		dialogPwd.findViewById(R.id.btn_update)
				 .setOnClickListener(new OnClickListener() {

					 @Override
					 public void onClick(View v) {
						 validate(ed_old_pass, ed_new_pass, ed_repeat_pass);
					 }
				 });

		dialogPwd.findViewById(R.id.btn_cancel)
				 .setOnClickListener(new OnClickListener() {

					 @Override
					 public void onClick(View v) {
						 dialogPwd.dismiss();
					 }
				 });
	}

	/**
	 * Opens the profile dialog prefilled from the current user. The email is shown read-only, and
	 * the class field appears only for school users. Update builds a ProfileRequest only when
	 * isUpdateUser reports a real change. The dialog is dismissed and nulled in onResponse, not
	 * here.
	 */
	private void createDialogProfile() {
		if (dialogUser != null && dialogUser.isShowing()) {
			return;
		}
		if (dialogUser == null) {
			dialogUser = new Dialog(activity);
			dialogUser.requestWindowFeature(Window.FEATURE_NO_TITLE);
		}
		dialogUser.setContentView(R.layout.dialog_update_user);
		dialogUser.show();

		RelativeLayout mainLL = (RelativeLayout) dialogUser.findViewById(R.id.rl_profile_main);
		mainLL.setBackgroundColor(TrackApplication.background);
		final FontEditTextView ed_first_name = (FontEditTextView) dialogUser.findViewById(R.id.et_first_name);
		final FontEditTextView ed_last_name = (FontEditTextView) dialogUser.findViewById(R.id.et_last_name);
		final FontEditTextView ed_mail = (FontEditTextView) dialogUser.findViewById(R.id.et_mail);

		final LinearLayout ll_class = (LinearLayout) dialogUser.findViewById(R.id.ll_class);
		final FontEditTextView et_class = (FontEditTextView) dialogUser.findViewById(R.id.et_class);

		if (app.getCurrentUser()
			   .getAccount()
			   .getFeatures()
			   .isSchoolUser()) {
			ll_class.setVisibility(View.VISIBLE);
		} else {
			ll_class.setVisibility(View.GONE);
		}

		ed_mail.setEnabled(false);

		ed_first_name.setText(app.getCurrentUser()
								 .getFirstName());
		ed_last_name.setText(app.getCurrentUser()
								.getLastName());
		et_class.setText(app.getCurrentUser()
							.getClassName());

		ed_mail.setText(app.getCurrentUser()
						   .getEmail());

		// Puts the cursor at the end of each prefilled value.
		ed_first_name.setSelection(ed_first_name.getText()
												.length());
		ed_last_name.setSelection(ed_last_name.getText()
											  .length());
		et_class.setSelection(et_class.getText()
									  .length());

		dialogUser.findViewById(R.id.btn_cancel)
				  .setOnClickListener(new OnClickListener() {

					  @Override
					  public void onClick(View v) {
						  dialogUser.dismiss();

					  }
				  });
		dialogUser.findViewById(R.id.btn_update)
				  .setOnClickListener(new OnClickListener() {

					  @Override
					  public void onClick(View v) {

						  if (isUpdateUser(ed_first_name.getText()
														.toString(), ed_last_name.getText()
																				 .toString(), et_class.getText()
																									  .toString())) {
							  profileRequest = new ProfileRequest();

							  profileRequest.setFirstName(ed_first_name.getText()
																	   .toString());
							  profileRequest.setLastName(ed_last_name.getText()
																	 .toString());
							  // An empty class field sends no class name and sets classNameR true,
							  // while a filled one sets the name and classNameR false.
							  if (!et_class.getText()
										   .toString()
										   .isEmpty()) {
								  profileRequest.setClassName(et_class.getText()
																	  .toString());
								  profileRequest.setClassNameR(false);
							  } else {
								  profileRequest.setClassNameR(true);
							  }
							  // The request starts before the progress indicator appears, and
							  // onResponse hides it again.
							  process(2);
							  Utils.showProgress(Utils.getLocaleValue(activity, getResources().getString(R.string.loading)), false, activity);

						  }
					  }
				  });
	}

	/**
	 * Returns true only when both names are non-empty and either name differs from the stored one
	 * or hasClassChanged reports a change. An empty first name, or an empty last name, shows its
	 * own toast and returns false. Unchanged input returns false without a toast, so update then
	 * does nothing; for example, stored "Ann"/"Lee" with the same entries and no class change.
	 */
	private boolean isUpdateUser(String fName, String lName, String cName) {
		if (Utils.isNotEmpty(fName)) {
			if (Utils.isNotEmpty(lName)) {
				if (app.getCurrentUser()
					   .getFirstName()
					   .equals(fName) && app.getCurrentUser()
											.getLastName()
											.equals(lName)) {
					if (hasClassChanged(cName, false)) {
						return true;
					} else {
						return false;
					}
				} else {
					return true;
				}
			} else {
				GenericToast.getInstance(activity)
							.show(Utils.getLocaleValue(activity, getResources().getString(R.string.last_name_can_not_empty)), Toast.LENGTH_SHORT);
				return false;
			}
		}
		// Reached only when the first name is empty, since every other branch above returns.
		GenericToast.getInstance(activity)
					.show(Utils.getLocaleValue(activity, getResources().getString(R.string.first_name_can_not_empty)), Toast.LENGTH_SHORT);
		return false;
	}

	/**
	 * For school users, compares the entered class with the stored one. For other users it returns
	 * bool, which the only caller passes as false, so names alone decide. Examples: stored "5B",
	 * entered "5B" gives false; stored "5B", entered "" gives true, since clearing counts as a
	 * change; stored empty, entered "6A" gives true.
	 */
	private boolean hasClassChanged(String cName, boolean bool) {
		if (app.getCurrentUser()
			   .getAccount()
			   .getFeatures()
			   .isSchoolUser()) {
			if (Utils.isNotEmpty(cName)) {
				if (Utils.isNotEmpty(app.getCurrentUser()
										.getClassName()) && app.getCurrentUser()
															   .getClassName()
															   .equals(cName)) {
					return false;
				}
				return true;
			} else {
				if (Utils.isNotEmpty(app.getCurrentUser()
										.getClassName())) {
					return true;
				} else {
					return false;
				}
			}
		} else {
			return bool;
		}

	}

	/**
	 * Shows the field's text in clear only while the eye icon is held. ACTION_DOWN switches to a
	 * visible-password input type, and UP or CANCEL switches back to a hidden password, so a
	 * gesture dragged off the icon still hides the text. Returning true on DOWN consumes the
	 * gesture, which is what lets this view receive the matching UP.
	 */
	private boolean onTouchEditPass(MotionEvent event, EditText editText, Typeface myTypeface) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			editText.setTypeface(myTypeface);
			// Changing the input type can move the cursor, so it is put back at the end of the
			// text.
			editText.setSelection(editText.getText()
										  .length());
			return true;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			editText.setTypeface(myTypeface);
			editText.setSelection(editText.getText()
										  .length());
			return true;
		}
		return false;
	}

	/**
	 * Updates the summary labels: the map-view label when cluster view is on, otherwise the
	 * list-view label. The language label takes the first appLocale whose key matches the running
	 * locale ignoring case, and it is left unchanged if none matches.
	 */
	private void refreshView() {
		if (app.isClusterView()) {
			tv_selected_asset_view.setText(Utils.getLocaleValue(activity, getResources().getString(R.string.map_view)));
		} else {
			tv_selected_asset_view.setText(Utils.getLocaleValue(activity, getResources().getString(R.string.list_view)));
		}

		for (AppLocale key : app.getConfig()
								.getCustomer()
								.getAppLocales()) {
			if (key.getKey()
				   .equalsIgnoreCase(TrackApplication.getLocale())) {
				tv_selected_lang.setText(key.getTitle());
				break;
			}
		}
	}

	/**
	 * Copies the three field values into a new UpdatePassword before sending, so the request holds
	 * the text as it was at the moment update was pressed.
	 */
	private void savePassword(AutoValidationEditText oldPassword, AutoValidationEditText newPassword, AutoValidationEditText confirmPassword) {
		updatePassword = new UpdatePassword();
		updatePassword.setOldPassword(oldPassword.getText()
												 .toString());
		updatePassword.setNewPassword(newPassword.getText()
												 .toString());
		updatePassword.setConfirmPassword(confirmPassword.getText()
														 .toString());
		process(1);
		Utils.showProgress(Utils.getLocaleValue(activity, getResources().getString(R.string.loading)), false, activity);
	}

	/**
	 * Hides progress first, then acts only when Utils.handleResponse returns true for this
	 * requestType. Types 0 and 2 share a branch because both return a CustomerResponse carrying
	 * the user and app settings. Type 1 only closes the password dialog.
	 */
	@Override
	public void onResponse(GenericResponse response, APIError error, int requestType) {
		Utils.hideProgress(activity);
		if (Utils.handleResponse(instance, error, response, activity, requestType)) {
			switch (requestType) {
			case 2:
			case 0:

				if (response != null) {
					// Cast with no type check: requests 0 and 2 are expected to deliver a
					// CustomerResponse.
					CustomerResponse customerResponse = (CustomerResponse) response;
					app.getCurrentUser()
					   .setFirstName(customerResponse.getFirstName());
					app.getCurrentUser()
					   .setLastName(customerResponse.getLastName());

					if (app.getCurrentUser()
						   .getAccount()
						   .getFeatures()
						   .isSchoolUser()) {
						app.getCurrentUser()
						   .setClassName(customerResponse.getClassName());
					}

					// Replaces the current account with the one whose customer id matches. If
					// several match the last one wins, and if none match the current account is
					// kept.
					for (Account account : customerResponse.getAccounts()) {
						if (app.getCurrentUser()
							   .getCustomerId()
							   .equals(account.getCustomerId())) {
							app.getCurrentUser()
							   .setAccount(account);
						}
					}

					// equalsIgnoreCase returns false for null, so an unset settingsRequest locale
					// counts as changed. The flag is read only when responseType is "locale".
					boolean isChangeLocale = false;
					if (!TrackApplication.getLocale()
										 .equalsIgnoreCase(settingsRequest.getLocale())) {
						isChangeLocale = true;
					}

					app.setSettings(customerResponse.getAppSettings());

					// An app-locale update restarts at StartActivity only when the locale really
					// differs, while a map-locale update always restarts. Both finish the current
					// activity.
					if (responseType != null && responseType.equals("locale")) {
						if (isChangeLocale) {
							Intent intent = new Intent(activity, StartActivity.class);
							startActivity(intent);
							activity.finish();
						}
					}

					if (responseType != null && responseType.equals("mapLocale")) {

						Intent intent = new Intent(activity, StartActivity.class);
						startActivity(intent);
						activity.finish();

					}

					// Saves the cluster flag the server returned in its app settings rather than
					// the local selection.
					if (responseType != null && responseType.equals("cluster")) {
						app.saveClusterViewB(customerResponse.getAppSettings()
															 .isCluster());
					}

					// Each dialog is nulled after dismissal, so its next open builds a new Dialog
					// instead of reusing this one.
					if (dialogUser != null && dialogUser.isShowing()) {
						dialogUser.dismiss();
						dialogUser = null;
					}

					if (dialogTones != null && dialogTones.isShowing()) {
						dialogTones.dismiss();
						dialogTones = null;
					}

					if (languageDialog != null && languageDialog.isShowing()) {
						languageDialog.dismiss();
						languageDialog = null;
					}

					if (defaultAssetViewD != null && defaultAssetViewD.isShowing()) {
						defaultAssetViewD.dismiss();
						defaultAssetViewD = null;
					}

					activity.refreshMenuUser();
					refreshView();
				}
				break;
			case 1:
				if (dialogPwd != null && dialogPwd.isShowing()) {
					dialogPwd.dismiss();
					dialogPwd = null;
				}

				break;
			}
		}
	}

	/**
	 * Sends the request for the given type to the URL that config stores under "update_settings",
	 * "update_password" or "update_profile". Only type 0 shows progress here; callers of types 1
	 * and 2 show it themselves after this call.
	 */
	@Override
	public void process(int requestType) {
		switch (requestType) {

		case 0:
			Utils.showProgress(Utils.getLocaleValue(activity, getResources().getString(R.string.please_wait)), false, activity);
			TrackAPIManager.getInstance()
						   .updateSettings(instance, settingRequestMap, app.getConfig()
																					.getUrls()
																					.get("update_settings"), app.getCurrentUser(), requestType);
			break;

		case 1:
			TrackAPIManager.getInstance()
						   .updatePassword(instance, updatePassword, app.getConfig()
																				 .getUrls()
																				 .get("update_password"), app.getCurrentUser(), requestType);
			break;

		case 2:
			TrackAPIManager.getInstance()
						   .updateProfile(instance, profileRequest, app.getConfig()
																				.getUrls()
																				.get("update_profile"), app.getCurrentUser(), requestType);
			break;
		}
	}

	/**
	 * Checks run in a fixed order. An old password that fails its validator always gives the
	 * valid_pass toast, whatever the other fields hold. With all three fields filled, the new and
	 * confirm values must pass their validators (otherwise more_ch) and be equal (otherwise
	 * not_match) before savePassword runs. For example, "abc123"/"xyz789"/"xyz789" saves, while
	 * "abc123"/"xyz789"/"" reaches the rp_empty branch below.
	 */
	public void validate(AutoValidationEditText oldPassword, AutoValidationEditText newPassword, AutoValidationEditText confirmPassword) {
		if (oldPassword.hasValidInput()) {
			if (oldPassword.getText() != null && !oldPassword.getText()
															 .toString()
															 .isEmpty() && newPassword.getText() != null && !newPassword.getText()
																														.toString()
																														.isEmpty() && confirmPassword.getText() != null && !confirmPassword.getText()
																																														   .toString()
																																														   .isEmpty()) {
				if (newPassword.hasValidInput() && confirmPassword.hasValidInput()) {
					if (newPassword.getText()
								   .toString()
								   .equals(confirmPassword.getText()
														  .toString())) {
						savePassword(oldPassword, newPassword, confirmPassword);
					} else {
						GenericToast.getInstance(activity)
									.show(Utils.getLocaleValue(activity, getResources().getString(R.string.not_match)), Toast.LENGTH_SHORT);
					}
				} else {
					GenericToast.getInstance(activity)
								.show(Utils.getLocaleValue(activity, getResources().getString(R.string.more_ch)), Toast.LENGTH_SHORT);
				}
			} else if (confirmPassword.getText()
									  .toString()
									  .isEmpty() && !oldPassword.getText()
																.toString()
																.isEmpty() && !newPassword.getText()
																						  .toString()
																						  .isEmpty()) {
				if (newPassword.hasValidInput()) {
					GenericToast.getInstance(activity)
								.show(Utils.getLocaleValue(activity, getResources().getString(R.string.rp_empty)), Toast.LENGTH_SHORT);
				} else {
					GenericToast.getInstance(getActivity())
								.show(Utils.getLocaleValue(activity, getResources().getString(R.string.more_ch)), Toast.LENGTH_SHORT);
				}
			} else if (!confirmPassword.getText()
									   .toString()
									   .isEmpty() && !oldPassword.getText()
																 .toString()
																 .isEmpty() && newPassword.getText()
																						  .toString()
																						  .isEmpty()) {
				GenericToast.getInstance(activity)
							.show(Utils.getLocaleValue(activity, getResources().getString(R.string.new_empty)), Toast.LENGTH_SHORT);
			} else if (!confirmPassword.getText()
									   .toString()
									   .isEmpty() && oldPassword.getText()
																.toString()
																.isEmpty() && !newPassword.getText()
																						  .toString()
																						  .isEmpty()) {
				GenericToast.getInstance(activity)
							.show(Utils.getLocaleValue(activity, getResources().getString(R.string.old_empty)), Toast.LENGTH_SHORT);
			} else if (confirmPassword.getText()
									  .toString()
									  .isEmpty() && !oldPassword.getText()
																.toString()
																.isEmpty() && newPassword.getText()
																						 .toString()
																						 .isEmpty()) {
				GenericToast.getInstance(activity)
							.show(Utils.getLocaleValue(activity, getResources().getString(R.string.nc_empty)), Toast.LENGTH_SHORT);
			} else {
				GenericToast.getInstance(activity)
							.show(Utils.getLocaleValue(activity, getResources().getString(R.string.pass_can)), Toast.LENGTH_SHORT);
			}
		} else {
			GenericToast.getInstance(activity)
						.show(Utils.getLocaleValue(activity, getResources().getString(R.string.valid_pass)), Toast.LENGTH_SHORT);
		}
	}

	@Override
	public void onNetworkErrorClose() {
	}

	/**
	 * Returns no entity for any request code.
	 */
	@Override
	public Object getEntity(int requestCode) {
		return null;
	}

	@Override
	public void onRequestTimeOut() {
	}
}
