/*
 * A dialog for creating a tag or, when given a tag id, loading one to view or update. It fills the
 * type and entity spinners from the customer config, putting a placeholder at index 0. In edit
 * mode, process(3) fetches the tag. Response 3 selects its entity and calls process(2), which
 * fetches the candidate tags for the conditional spinner; response 2 then calls autoFillField to
 * populate the form. The done icon runs validate, then validateNext, which sends process(0) to
 * create or process(1) to update; on success the dialog closes and the owning fragment reloads.
 * Elements of a LIST-type tag are kept in data and drawn as chips by buildValue.
 */
package com.cyrobex.track.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrobex.track.BaseActivity;
import com.cyrobex.track.R;
import com.cyrobex.track.adapter.ObjectSpinnerAdapter;
import com.cyrobex.track.api.TrackAPIManager;
import com.cyrobex.track.api.callbacks.ConfirmDialogCallBack;
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.commons.APIError;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.fragment.employee.EmpTagListFragment;
import com.cyrobex.track.model.SpinnerFakeModel;
import com.cyrobex.track.model.TagList;
import com.cyrobex.track.request.TagRequest;
import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.response.TagResponse;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.FontBoldTextView;
import com.cyrobex.track.views.FontEditTextView;
import com.cyrobex.track.views.FontTextView;
import com.cyrobex.track.views.GenericToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map.Entry;

import org.apmem.tools.layouts.FlowLayout;

/**
 * Request codes are shared between process and onResponse: 0 creates, 1 updates, 2 fetches the
 * tags for the selected entity, and 3 fetches the tag being edited.
 */
public class CreateTagDialog extends GenericDialog implements View.OnClickListener, APICallBack {

	/**
	 * The constructor's context is cast to this type, so the dialog must be opened from a
	 * BaseActivity; it supplies resources, toasts, progress and the fragment manager.
	 */
	private BaseActivity baseActivity;
	private FontEditTextView et_title;

	private TextView header_title;
	private Spinner spn_type;
	private LinearLayout ll_tag_values;
	private Spinner spn_entity;
	private Spinner spn_tags;
	private CheckBox cb_disable;
	private CheckBox cb_mandatory;
	private CheckBox cb_conditional;
	private ImageView iv_done;
	private LinearLayout rl_list_view;
	private FlowLayout fl_list_element;
	/**
	 * Current elements of a LIST tag. This list is recreated in onCreate, changed by the add
	 * dialog, the remove confirmation and the type listener, and sent as the request data.
	 */
	private List<String> data;
	private RelativeLayout rl_add_list_data;
	/**
	 * Created on first use and reused afterwards; its content view is set again each time it
	 * opens.
	 */
	private Dialog listElementDialog;
	private LinearLayout ll_conditional;
	/**
	 * This dialog, passed as the click listener and API callback; it is set to null after the
	 * dialog closes on a successful save.
	 */
	private CreateTagDialog instance;
	private ScrollView ll_sv_container;
	private ProgressBar pb_loader;
	/**
	 * The tag loaded by response 3 in edit mode; it stays null while creating.
	 */
	private TagList tag;
	/**
	 * A non-null value means edit mode. It picks update over create and controls the greyed
	 * spinners, the dropdown arrows and whether chips can be removed.
	 */
	private String tagId;
	private TrackApplication application;
	private ObjectSpinnerAdapter tagAdapter;
	private ObjectSpinnerAdapter tagValueAdapter;
	private LinearLayout ll_tags;
	/**
	 * Entries subtracted from data wherever data is read. It is cleared when the type leaves LIST
	 * and after a LIST request is built.
	 */
	private List<String> removeData = new ArrayList<String>();
	/**
	 * Index-aligned with spn_entity, with the placeholder at 0, so get(selectedPosition).getKey()
	 * gives the chosen entity key.
	 */
	private List<SpinnerFakeModel> entityList = new ArrayList<SpinnerFakeModel>();
	/**
	 * Entries of spn_tags: a placeholder at index 0 followed by the tags returned for the chosen
	 * entity.
	 */
	private List<TagList> conditionalTagList = new ArrayList<TagList>();
	/**
	 * Entries of spn_tag_value: a placeholder at index 0 followed by the data of the tag chosen in
	 * spn_tags.
	 */
	private List<String> tagValues = new ArrayList<String>();
	private Spinner spn_tag_value;
	/**
	 * Key of the chosen tag type, or null while the placeholder is selected.
	 */
	private String spnType = null;
	/**
	 * Built fresh by validate, completed by validateNext, and sent by process 0 or 1.
	 */
	private TagRequest tagRequest;
	private EmpTagListFragment empTagListFragment;

	/**
	 * A null tagId opens the dialog in create mode; a non-null one loads that tag for viewing or
	 * updating.
	 */
	public CreateTagDialog(Context context, String tagId,
			EmpTagListFragment empTagListFragment) {
		super(context);
		baseActivity = (BaseActivity) context;
		this.getWindow().getAttributes().windowAnimations = R.style.CalenderAnimation;
		// Window features must be requested before onCreate calls setContentView, so this is done
		// in the constructor.
		this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
						| WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		application = (TrackApplication) baseActivity.getApplication();

		instance = this;
		this.tagId = tagId;
		this.empTagListFragment = empTagListFragment;

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.dialog_craete_tag);
		// A new list each time onCreate runs, so elements from an earlier run are not kept.
		data = new ArrayList<String>();
		// Cleared so the placeholder and config entries are not added twice if onCreate runs
		// again.
		entityList.clear();
		View headerLayout = findViewById(R.id.header_layout);
		header_title = (TextView) findViewById(R.id.title);
		View header_home_logo = findViewById(R.id.header_home_logo);
		header_home_logo.setOnClickListener(instance);
		iv_done = (ImageView) findViewById(R.id.iv_done);
		// The header title, icons and background take their colours from the app config.
		// Color.parseColor throws IllegalArgumentException for an unparsable string.
		Utils.setTextColor(application.getConfig().getUi().getColors()
				.getHeader().getTitle(), header_title);
		iv_done.setColorFilter(Color.parseColor(application.getConfig().getUi()
				.getColors().getHeader().getSlider()));
		ImageView btnHome = (ImageView) findViewById(R.id.btnHome);
		btnHome.setColorFilter(Color.parseColor(application.getConfig().getUi()
				.getColors().getHeader().getSlider()));
		Utils.setBackground(application.getConfig().getUi().getColors()
				.getHeader().getBg(), headerLayout);
		iv_done.setOnClickListener(instance);
		pb_loader = (ProgressBar) findViewById(R.id.pb_loader);
		ll_sv_container = (ScrollView) findViewById(R.id.ll_sv_container);
		et_title = (FontEditTextView) findViewById(R.id.et_title);
		spn_type = (Spinner) findViewById(R.id.spinner_tag_type);
		spn_entity = (Spinner) findViewById(R.id.spinner_tag_entity);
		spn_tags = (Spinner) findViewById(R.id.spn_tags);
		spn_tag_value = (Spinner) findViewById(R.id.spn_tag_value);
		cb_disable = (CheckBox) findViewById(R.id.cb_disable);
		cb_mandatory = (CheckBox) findViewById(R.id.cb_mandatory);
		cb_conditional = (CheckBox) findViewById(R.id.cb_conditional);
		rl_list_view = (LinearLayout) findViewById(R.id.rl_list_view);
		fl_list_element = (FlowLayout) findViewById(R.id.fl_list_view);
		rl_add_list_data = (RelativeLayout) findViewById(R.id.rl_add_list_data);
		rl_add_list_data.setOnClickListener(instance);
		ImageView iv_add_icon = (ImageView) findViewById(R.id.iv_add_icon);
		ll_conditional = (LinearLayout) findViewById(R.id.ll_conditional);
		LinearLayout ll_disable = (LinearLayout) findViewById(R.id.ll_disable);
		ll_tags = (LinearLayout) findViewById(R.id.ll_tags);
		ll_tag_values = (LinearLayout) findViewById(R.id.ll_tag_values);

		// The placeholder goes first, so position i maps to the i-th map entry after it. Response
		// 3 and autoFillField walk the same map from index 1 to find a position. With no tag types
		// in the config, the spinner stays empty.
		List<SpinnerFakeModel> tagTypeList = new ArrayList<SpinnerFakeModel>();
		if (application.getConfig() != null
				&& application.getConfig().getCustomer() != null
				&& application.getConfig().getCustomer().getTagTypes() != null
				&& application.getConfig().getCustomer().getTagTypes().size() > 0) {
			tagTypeList.add(new SpinnerFakeModel(Utils.getLocaleValue(
					baseActivity,
					baseActivity.getResources()
							.getString(R.string.select_type)), Utils
					.getLocaleValue(
							baseActivity,
							baseActivity.getResources().getString(
									R.string.select_type))));
			for (Entry<String, String> entry : application.getConfig()
					.getCustomer().getTagTypes().entrySet()) {

				tagTypeList.add(new SpinnerFakeModel(entry.getKey().toString(),
						entry.getValue().toString()));

			}
		}

		TypeSpinnerAdapter typeAdapter = new TypeSpinnerAdapter(tagTypeList);
		spn_type.setAdapter(typeAdapter);
		typeAdapter.notifyDataSetChanged();

		// Built the same way as the type list, into the entityList field, so positions stay
		// aligned for later lookups by selected index.
		if (application.getConfig() != null
				&& application.getConfig().getCustomer() != null
				&& application.getConfig().getCustomer().getTagEntity() != null
				&& application.getConfig().getCustomer().getTagEntity().size() > 0) {
			entityList.add(new SpinnerFakeModel(Utils.getLocaleValue(
					baseActivity,
					baseActivity.getResources()
							.getString(R.string.select_entity)), Utils
					.getLocaleValue(
							baseActivity,
							baseActivity.getResources().getString(
									R.string.select_entity))));
			for (Entry<String, String> entry : application.getConfig()
					.getCustomer().getTagEntity().entrySet()) {

				entityList.add(new SpinnerFakeModel(entry.getKey().toString(),
						entry.getValue().toString()));

			}
		}

		TypeSpinnerAdapter entityAdapter = new TypeSpinnerAdapter(entityList);
		spn_entity.setAdapter(entityAdapter);
		entityAdapter.notifyDataSetChanged();
		spn_entity.setOnItemSelectedListener(spnEntityListener);

		// The adapter receives a copy of the list, so later changes to conditionalTagList only
		// appear after updateData is called.
		conditionalTagList.add(new TagList(Utils.getLocaleValue(baseActivity,
				baseActivity.getResources().getString(R.string.sl_tag)),
				"12345"));
		tagAdapter = new ObjectSpinnerAdapter(
				new ArrayList<>(conditionalTagList), baseActivity, 8);
		spn_tags.setAdapter(tagAdapter);
		tagAdapter.notifyDataSetChanged();
		spn_tags.setOnItemSelectedListener(spnTagListener);

		tagValues.add(Utils.getLocaleValue(baseActivity, baseActivity
				.getResources().getString(R.string.sl_value)));
		tagValueAdapter = new ObjectSpinnerAdapter(
				new ArrayList<>(tagValues), baseActivity, 6);
		spn_tag_value.setAdapter(tagValueAdapter);
		tagValueAdapter.notifyDataSetChanged();

		// One accent colour, the header background or the slider colour depending on the config's
		// bg flag, styles the input fields and the add row.
		String bg = "";
		if (application.getConfig().getUi().isBg()) {
			bg = application.getConfig().getUi().getColors().getHeader().getBg();
		} else {
			bg = application.getConfig().getUi().getColors().getHeader()
					.getSlider();
		}
		et_title.setBackground(Utils.getSelectorDrawable(bg));
		spn_tags.setBackground(Utils.getSelectorDrawable(bg));
		spn_tag_value.setBackground(Utils.getSelectorDrawable(bg));
		fl_list_element.setBackground(Utils.getSelectorDrawable(bg));
		rl_add_list_data.setBackground(Utils.getSelectorDrawable(bg));
		iv_add_icon.setColorFilter(Color.parseColor(bg));

		// Edit mode greys the type and entity spinners, shows the disable checkbox and starts the
		// fetch of the tag. The done icon and title are decided later in autoFillField. Create
		// mode shows the done icon and the create title right away.
		if (tagId != null) {
			spn_type.setBackground(Utils
					.getSelectorDrawable("#aaaaaa"));
			spn_entity.setBackground(Utils
					.getSelectorDrawable("#aaaaaa"));
			ll_disable.setVisibility(View.VISIBLE);
			process(3);
		} else {
			spn_type.setBackground(Utils.getSelectorDrawable(bg));
			spn_entity.setBackground(Utils.getSelectorDrawable(bg));
			iv_done.setVisibility(View.VISIBLE);
			ll_disable.setVisibility(View.GONE);
			header_title.setText(Utils.getLocaleValue(baseActivity,
					baseActivity.getResources().getString(R.string.craete_tag)));

		}

		spn_type.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				SpinnerFakeModel model = (SpinnerFakeModel) parent
						.getItemAtPosition(position);
				// Position 0 is the placeholder, so selecting it clears spnType and causes
				// validate to ask for a type.
				if (position != 0) {
					spnType = model.getKey();
				} else {
					spnType = null;
				}
				if (spnType != null && spnType.equals("LIST")) {
					rl_list_view.setVisibility(View.VISIBLE);
					buildValue(null);
				} else {
					rl_list_view.setVisibility(View.GONE);
				}

				// For LIST, data is seeded from the loaded tag only while it is empty. This keeps
				// the user's additions and avoids appending the tag's elements again when the
				// listener fires again. Removed entries are then subtracted before the chips are
				// drawn.
				if (spnType != null && spnType.equals("LIST")) {
					rl_list_view.setVisibility(View.VISIBLE);

					if (tag != null && tag.getData() != null
							&& tag.getData().size() > 0) {
						if (data.size() == 0) {
							data.addAll(tag.getData());
						}
						if (removeData != null && removeData.size() > 0) {
							data.removeAll(removeData);
						}
						buildValue(data);
					} else {
						rl_list_view.setVisibility(View.VISIBLE);
						buildValue(data);
					}

				} else {
					rl_list_view.setVisibility(View.GONE);
					// Leaving LIST discards the elements and pending removals, so choosing LIST
					// again in create mode starts from an empty list.
					data.clear();
					if (removeData != null && removeData.size() > 0) {
						removeData.clear();
					}
					buildValue(data);
				}

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		// Each toggle hides the value row and resets the value spinner to its placeholder.
		// Unchecking also hides the tags row and resets it, so a stale condition cannot be sent.
		cb_conditional
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						ll_tag_values.setVisibility(View.GONE);
						spn_tag_value.setSelection(0);
						if (isChecked) {
							ll_tags.setVisibility(View.VISIBLE);
						} else {
							ll_tags.setVisibility(View.GONE);
							spn_tags.setSelection(0);
						}

					}
				});

	}

	/**
	 * Any entity change hides the conditional rows. A real entity, when the customer config
	 * enables conditional fields, shows the conditional checkbox unchecked and fetches that
	 * entity's candidate tags through process(2).
	 */
	private OnItemSelectedListener spnEntityListener = new OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			ll_tags.setVisibility(View.GONE);
			ll_tag_values.setVisibility(View.GONE);
			if (position != 0
					&& application.getConfig().getCustomer()
							.isConditionalFields()) {
				ll_conditional.setVisibility(View.VISIBLE);
				cb_conditional.setChecked(false);
				process(2);
			} else {
				ll_conditional.setVisibility(View.GONE);
			}

		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}
	};

	@Override
	public void onClick(View view) {

		// The header logo closes the dialog, the done icon starts validation, and the add row
		// opens the element input dialog.
		switch (view.getId()) {

		case R.id.header_home_logo:
			dismiss();
			break;
		case R.id.iv_done:
			validate();
			break;
		case R.id.rl_add_list_data:
			listElementDialog();
			break;

		}
	}

	/**
	 * Checks run in order: title non-empty, entity not the placeholder, type chosen, and for LIST
	 * at least one element left after removals. The first failure shows a toast and nothing is
	 * sent. Otherwise the common request fields are filled and validateNext continues.
	 */
	private void validate() {
		tagRequest = new TagRequest();
		if (et_title.getText() != null && et_title.getText().length() > 0) {
			if (spn_entity.getSelectedItemPosition() != 0) {

				if (spnType != null && spnType.length() > 0) {
					if (spnType.equals("LIST")) {
						// Removals are applied before the size check, so a list whose entries are
						// all marked for removal counts as empty.
						if (removeData != null && removeData.size() > 0) {
							data.removeAll(removeData);
						}

						if (data != null && data.size() > 0) {
							tagRequest.setName(et_title.getText().toString()
									.trim());
							// The spinner position indexes entityList directly, because both share
							// the placeholder at index 0.
							tagRequest.setEntity(entityList.get(
									spn_entity.getSelectedItemPosition())
									.getKey());
							tagRequest.setType(spnType);
							tagRequest.setMandatory(cb_mandatory.isChecked());
							tagRequest.setData(data);
							removeData.clear();
							validateNext();
						} else {
							GenericToast.getInstance(baseActivity).show(
									Utils.getLocaleValue(
											baseActivity,
											baseActivity
													.getResources()
													.getString(
															R.string.min_one_list_element)),
									Toast.LENGTH_SHORT);
						}
					} else {
						// Non-LIST types send no data list.
						tagRequest.setName(et_title.getText().toString().trim());
						tagRequest.setType(spnType);
						tagRequest.setEntity(entityList.get(
								spn_entity.getSelectedItemPosition()).getKey());
						tagRequest.setMandatory(cb_mandatory.isChecked());
						validateNext();
					}
				} else {
					GenericToast.getInstance(baseActivity).show(
							Utils.getLocaleValue(baseActivity,
									baseActivity.getResources().getString(R.string.select_type)),
							Toast.LENGTH_SHORT);
				}
			} else {
				GenericToast
						.getInstance(baseActivity)
						.show(Utils.getLocaleValue(
								baseActivity,
								baseActivity.getResources().getString(
										R.string.valid_tag_entity)),
								Toast.LENGTH_SHORT);
			}
		} else {
			GenericToast.getInstance(baseActivity).show(
					Utils.getLocaleValue(baseActivity,
							baseActivity.getResources().getString(
									R.string.enter_title)), Toast.LENGTH_SHORT);
		}

	}

	/**
	 * When conditional is checked, both the tag and the value must be real selections. For
	 * example, with spn_tags at position 2, the tag id comes from the second fetched tag, since
	 * index 0 is the placeholder. The disable flag is only sent when updating an existing tag.
	 */
	private void validateNext() {
		if (cb_conditional.isChecked()) {
			if (spn_tags.getSelectedItemPosition() != 0
					&& conditionalTagList != null) {
				if (spn_tag_value.getSelectedItemPosition() != 0
						&& tagValues != null) {
					tagRequest.setConditional(true);
					// The condition is the chosen value string itself, taken from tagValues at the
					// spinner position.
					tagRequest.setConditionOn(tagValues.get(spn_tag_value
							.getSelectedItemPosition()));
					tagRequest
							.setTagId(conditionalTagList.get(
									spn_tags.getSelectedItemPosition()).getId());
					if (tagId != null) {
						tagRequest.setDisable(cb_disable.isChecked());
						process(1);
					} else {
						process(0);
					}
				} else {
					GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.plz_select_tag_value)), Toast.LENGTH_SHORT);
				}
			} else {
				GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.plz_select_tag)), Toast.LENGTH_SHORT);
			}
		} else {
			tagRequest.setConditional(false);
			if (tagId != null) {
				tagRequest.setDisable(cb_disable.isChecked());
				process(1);
			} else {
				process(0);
			}
		}
	}

	@Override
	public void onResponse(GenericResponse genericResonse, APIError error,
			int requestCode) {
		// Both the blocking progress and the inline loader are hidden before anything else, so
		// neither stays up whatever the outcome. The switch only runs when Utils.handleResponse
		// returns true.
		Utils.hideProgress(baseActivity);
		pb_loader.setVisibility(View.GONE);
		if (Utils.handleResponse(this, error, genericResonse, baseActivity,
				false, requestCode)) {
			switch (requestCode) {

			case 0:
			case 1:
				// After a successful create or update, the dialog closes and the fragment is asked
				// to reload its list through its own process(0).
				if (genericResonse != null) {
					if (instance != null && instance.isShowing()) {
						instance.dismiss();
						instance = null;
					}
					empTagListFragment.process(0);
				}
				break;

			// The first tag in the response is the one edited. Its entity is located by walking
			// the entity map in the same order as onCreate, starting at 1 to skip the placeholder;
			// for example, a match on the third key selects position 3.
			case 3:
				tag = ((TagResponse) genericResonse).getData().get(0);
				tagId = tag.getId();
				if (tag.getEntity() != null
						&& application.getConfig() != null
						&& application.getConfig().getCustomer() != null
						&& application.getConfig().getCustomer().getTagEntity() != null
						&& application.getConfig().getCustomer()
								.getTagEntity().size() > 0) {
					int index = 1;
					for (Entry<String, String> entry : application.getConfig()
							.getCustomer().getTagEntity().entrySet()) {
						if (tag.getEntity() != null) {
							if (tag.getEntity().equals(entry.getKey())) {
								// The listener is detached so this programmatic selection does not
								// run spnEntityListener, which would uncheck the conditional box
								// and start a second fetch. Response 2 reattaches it.
								spn_entity.setOnItemSelectedListener(null);
								spn_entity.setSelection(index);
								// process(2) reads the entity from the spinner's selected
								// position, so setSelection has to come first.
								process(2);
								break;
							} else {
								index++;
							}
						}

					}
				}

				break;

			// The candidate list is rebuilt with the placeholder first. In edit mode, the
			// candidate that the tag depends on is given the tag's stored condition value, so
			// spnTagListener can preselect it.
			case 2:
				spn_entity.setOnItemSelectedListener(spnEntityListener);
				TagResponse response = (TagResponse) genericResonse;
				conditionalTagList.clear();
				conditionalTagList.add(new TagList(Utils.getLocaleValue(
						baseActivity,
						baseActivity.getResources()
								.getString(R.string.sl_tag)), "12345"));
				conditionalTagList.addAll(response.getData());
				if (tag != null) {
					for (TagList item : conditionalTagList) {
						if (item.getId().equalsIgnoreCase(tag.getTagId())) {
							item.setConditionOn(tag.getConditionOn());
							break;
						}
					}
				}
				// The adapter receives a fresh copy, matching how it was built in onCreate.
				tagAdapter.updateData(new ArrayList<>(conditionalTagList));
				tagAdapter.notifyDataSetChanged();
				if (tagId != null) {
					autoFillField(tag);
				}

			}
		}
	}

	/**
	 * Fills the form from a loaded tag while the inline loader is shown. The content is revealed
	 * by the non-conditional branch here, by setTag when the dependency is found, or by
	 * spnTagListener once it matches the stored value. Type, entity and list elements are then
	 * locked. The update permission decides whether the title, checkboxes and done icon are
	 * usable.
	 */
	private void autoFillField(TagList tag) {
		pb_loader.setVisibility(View.VISIBLE);
		et_title.setText(tag.getName());
		et_title.setSelection(et_title.getText().length());
		cb_disable.setChecked(tag.isDisable());
		cb_mandatory.setChecked(tag.isMandatory());
		if (application.getConfig() != null
				&& application.getConfig().getCustomer() != null
				&& application.getConfig().getCustomer().getTagTypes() != null
				&& application.getConfig().getCustomer().getTagTypes().size() > 0) {
			// Counting starts at 1 for the placeholder, so a tag whose type is the second map key
			// selects position 2.
			int index = 1;
			for (Entry<String, String> entry : application.getConfig()
					.getCustomer().getTagTypes().entrySet()) {
				if (tag.getType() != null) {
					if (tag.getType().equals(entry.getKey())) {
						spn_type.setSelection(index);
						// data is filled here as well. When the type listener later runs for this
						// selection, it finds data non-empty and does not append the tag's
						// elements a second time.
						data.clear();
						if (tag.getType() != null && tag.getType().equals("LIST")) {

							if (tag.getData() != null) {
								data.addAll(tag.getData());
							}
							rl_list_view.setVisibility(View.VISIBLE);
							buildValue(data);

						} else {
							rl_list_view.setVisibility(View.GONE);

						}
						break;
					} else {
						index++;
					}
				}
			}
		}
		// setChecked runs the cb_conditional listener when the state changes, which shows or hides
		// the tags row before the tag is selected below.
		cb_conditional.setChecked(tag.isConditional());
		ll_conditional.setVisibility(View.VISIBLE);
		if (cb_conditional.isChecked()) {
			setTag(tag);
		} else {
			ll_sv_container.setVisibility(View.VISIBLE);
			pb_loader.setVisibility(View.GONE);
		}
		// The type and entity of an existing tag cannot be changed, and no new elements can be
		// added.
		spn_type.setEnabled(false);
		spn_entity.setEnabled(false);
		rl_add_list_data.setVisibility(View.GONE);

		if (Utils.getPermissionVisibility(
				baseActivity,
				baseActivity.getResources().getString(
						R.string.org_setting_tag_update)) == View.VISIBLE) {
			iv_done.setVisibility(View.VISIBLE);
			et_title.setEnabled(true);
			cb_disable.setEnabled(true);
			cb_mandatory.setEnabled(true);
			header_title.setText(Utils.getLocaleValue(baseActivity,
					baseActivity.getResources().getString(R.string.update_tag)));
		} else {
			iv_done.setVisibility(View.GONE);
			et_title.setEnabled(false);
			cb_disable.setEnabled(false);
			cb_mandatory.setEnabled(false);
			header_title.setText(Utils.getLocaleValue(baseActivity,
					baseActivity.getResources().getString(R.string.tag_details)));
		}
		// Conditional controls stay editable only when the update permission is present and the
		// customer config enables conditional fields. Otherwise they are greyed with their arrows
		// hidden, and the row remains visible only when the tag has a dependency.
		if (Utils.getPermissionVisibility(
				baseActivity,
				baseActivity.getResources().getString(
						R.string.org_setting_tag_update)) == View.VISIBLE
				&& application.getConfig().getCustomer()
						.isConditionalFields()) {
			spn_tags.setEnabled(true);
			spn_tag_value.setEnabled(true);
			cb_conditional.setEnabled(true);
			ll_conditional.setVisibility(View.VISIBLE);
		} else {
			spn_tags.setEnabled(false);
			spn_tag_value.setEnabled(false);
			cb_conditional.setEnabled(false);
			spn_tags.setBackground(Utils
					.getSelectorDrawable("#aaaaaa"));
			spn_tag_value.setBackground(Utils
					.getSelectorDrawable("#aaaaaa"));
			tagAdapter.arrowInvisible(true);
			tagValueAdapter.arrowInvisible(true);
			tagAdapter.notifyDataSetChanged();
			tagValueAdapter.notifyDataSetChanged();
			if (tag.getTagId() != null) {
				ll_conditional.setVisibility(View.VISIBLE);
			} else {
				ll_conditional.setVisibility(View.GONE);
			}

		}
	}

	/**
	 * Finds the position of the tag's dependency in conditionalTagList, with the placeholder
	 * counted at 0. Selecting it lets spnTagListener fill the values and preselect the stored
	 * condition. If no entry matches, the selection and loader are left unchanged.
	 */
	private void setTag(TagList tagList) {
		if (conditionalTagList != null && !conditionalTagList.isEmpty()
				&& tagList.getTagId() != null) {
			int position = 0;
			for (TagList tag : conditionalTagList) {

				if (tagList.getTagId().equals(tag.getId())) {
					spn_tags.setSelection(position);
					ll_sv_container.setVisibility(View.VISIBLE);
					pb_loader.setVisibility(View.GONE);
					break;
				} else {
					position++;
				}

			}
		}

	}

	@Override
	public void process(int requestCode) {
		// Create and update show a blocking progress indicator, while the two fetches only show
		// the inline loader. Each request passes this dialog as the callback along with the same
		// code, which onResponse switches on.
		switch (requestCode) {

		case 0:
			Utils.showProgress(Utils.getLocaleValue(baseActivity,
					baseActivity.getResources().getString(R.string.loading)),
					false, baseActivity);
			TrackAPIManager.getInstance().createTag(instance, tagRequest,
					application.getCurrentUser(), requestCode);
			break;

		case 1:
			Utils.showProgress(Utils.getLocaleValue(baseActivity,
					baseActivity.getResources().getString(R.string.loading)),
					false, baseActivity);
			TrackAPIManager.getInstance().updateTag(instance, tagRequest,
					application.getCurrentUser(), tagId, requestCode);
			break;

		case 2:
			pb_loader.setVisibility(View.VISIBLE);
			// The entity key comes from the currently selected spinner position. tagId is null in
			// create mode.
			TrackAPIManager.getInstance().tagByType(instance,
					application.getCurrentUser(),
					entityList.get(spn_entity.getSelectedItemPosition()).getKey(),
					tagId, requestCode);
			break;

		case 3:
			pb_loader.setVisibility(View.VISIBLE);
			TrackAPIManager.getInstance().getTag(instance,
					application.getCurrentUser(), tagId, requestCode);
			break;
		}

	}

	/**
	 * These overrides always report the dialog as available, supply no entity, and do nothing on
	 * timeout, network-error close or logout.
	 */
	@Override
	public boolean isAvailable() {
		return true;
	}

	@Override
	public Object getEntity(int requestCode) {
		return null;
	}

	@Override
	public void onRequestTimeOut() {

	}

	@Override
	public void onNetworkErrorClose() {

	}

	@Override
	public void onLogOut(int requestCode) {

	}

	/**
	 * The input dialog is created once and reused, and a tap while it is already showing does
	 * nothing. Setting the content view on every open gives a blank input and fresh views for the
	 * listeners below.
	 */
	private void listElementDialog() {
		if (listElementDialog == null || !listElementDialog.isShowing()) {

			if (listElementDialog == null) {
				listElementDialog = new Dialog(baseActivity);
				listElementDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

			}

			listElementDialog.setContentView(R.layout.dialog_form_list_data);
			listElementDialog.show();
			LinearLayout ll_cancel = (LinearLayout) listElementDialog
					.findViewById(R.id.ll_cancel);
			LinearLayout ll_add = (LinearLayout) listElementDialog
					.findViewById(R.id.ll_add);
			FontTextView tv_cancel = (FontTextView) listElementDialog
					.findViewById(R.id.tv_cancel);
			FontTextView tv_add = (FontTextView) listElementDialog
					.findViewById(R.id.tv_add);
			FontBoldTextView tv_add_list_heading = (FontBoldTextView) listElementDialog
					.findViewById(R.id.tv_add_list_heading);

			tv_add.setText(Utils.getLocaleValue(baseActivity, baseActivity
					.getResources().getString(R.string.add)));
			tv_add_list_heading.setText(Utils.getLocaleValue(baseActivity,
					baseActivity.getResources()
							.getString(R.string.add_list_element)));

			final FontEditTextView listDataInput = (FontEditTextView) listElementDialog
					.findViewById(R.id.et_list_data);
			View view_divider = listElementDialog
					.findViewById(R.id.view_divider);

			// Styled with the same accent colour choice as the main form.
			String bg = "";
			if (application.getConfig().getUi().isBg()) {
				bg = application.getConfig().getUi().getColors().getHeader()
						.getBg();
				listDataInput
						.setBackground(Utils.getSelectorDrawable(application
								.getConfig().getUi().getColors().getHeader()
								.getBg()));
				view_divider.setBackgroundColor(Color.parseColor(application
						.getConfig().getUi().getColors().getHeader().getBg()));
				ll_add.setBackground(Utils.cornerBtn(application.getConfig()
						.getUi().getColors().getHeader().getBg()));
				ll_cancel.setBackground(Utils.cornerBtn(application
						.getConfig().getUi().getColors().getHeader().getBg()));
			} else {
				bg = application.getConfig().getUi().getColors().getHeader()
						.getSlider();
				ll_add.setBackground(Utils.cornerBtn(application.getConfig()
						.getUi().getColors().getHeader().getSlider()));
				ll_cancel.setBackground(Utils.cornerBtn(application
						.getConfig().getUi().getColors().getHeader()
						.getSlider()));
				listDataInput.setBackground(Utils
						.getSelectorDrawable(application.getConfig().getUi()
								.getColors().getHeader().getSlider()));
				view_divider.setBackgroundColor(Color.parseColor(application
						.getConfig().getUi().getColors().getHeader()
						.getSlider()));
			}

			// Button labels are white on a dark accent and black otherwise, to keep them readable.
			if (bg != null && Utils.isColorDark(Color.parseColor(bg))) {
				tv_cancel.setTextColor(Color.WHITE);
				tv_add.setTextColor(Color.WHITE);
			} else {
				tv_cancel.setTextColor(Color.BLACK);
				tv_add.setTextColor(Color.BLACK);
			}

			ll_cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					listElementDialog.dismiss();

				}
			});

			ll_add.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Empty input is rejected. An entry matching an existing element without
					// regard to case is rejected too, so "Red" is refused when "red" is present.
					// The text is added exactly as typed, without trimming, and the chips are
					// redrawn before the dialog closes.
					if (listDataInput.getText().length() > 0) {
						if (data != null && !data.isEmpty()) {
							if (!containsEqualsIgnoreCase(data,
									listDataInput.getText().toString())) {
								if (removeData != null
										&& removeData.size() > 0) {
									data.removeAll(removeData);
								}
								data.add(listDataInput.getText().toString());
								buildValue(data);
								listElementDialog.dismiss();
							} else {
								GenericToast.getInstance(baseActivity)
										.show(Utils
												.getLocaleValue(
														baseActivity,
														baseActivity
																.getResources()
																.getString(
																		R.string.no_enter_duplicate_value)),
												Toast.LENGTH_SHORT);
							}
						} else {
							// With no elements yet there is nothing to clash with, so only pending
							// removals are applied before adding.
							if (removeData != null && removeData.size() > 0) {
								data.removeAll(removeData);
							}
							data.add(listDataInput.getText().toString());
							buildValue(data);
							listElementDialog.dismiss();
						}
					} else {
						GenericToast.getInstance(baseActivity).show(
								Utils.getLocaleValue(
										baseActivity,
										baseActivity.getResources().getString(
												R.string.element_can_not_empty)),
								Toast.LENGTH_SHORT);
					}
				}
			});
		}
	}

	/**
	 * A linear scan that returns true at the first element equal to string when case is ignored;
	 * an empty list gives false.
	 */
	private boolean containsEqualsIgnoreCase(List<String> data, String string) {
		boolean result = false;
		for (String item : data) {
			if (string.equalsIgnoreCase(item)) {
				result = true;
				break;
			}
		}
		return result;
	}

	/**
	 * Rebuilds the chip area from scratch. Each element gets a chip with a remove icon. A null or
	 * empty list shows a single centred hint 40 dp tall; at density 2.0 that is 80 px.
	 */
	private void buildValue(final List<String> data) {
		fl_list_element.removeAllViews();
		if (data != null && data.size() > 0) {
			for (final String item : data) {
				View geoItem = LayoutInflater.from(baseActivity).inflate(
						R.layout.item_geo_tag_listing, null);
				TextView tv_geo_title = (TextView) geoItem
						.findViewById(R.id.tv_geo_title);
				ImageView iv_remove_geo = (ImageView) geoItem
						.findViewById(R.id.iv_remove_geo);
				// The remove icon is hidden for users who can view but not update tags, and always
				// in edit mode. Elements can therefore only be removed while a tag is being
				// created.
				if ((Utils.getPermissionVisibility(
						baseActivity,
						baseActivity.getResources().getString(
								R.string.org_setting_tag_view)) == View.VISIBLE && Utils
						.getPermissionVisibility(
								baseActivity,
								baseActivity
										.getResources()
										.getString(
												R.string.org_setting_tag_update)) == View.GONE)
						|| tagId != null) {
					iv_remove_geo.setVisibility(View.GONE);
				}
				tv_geo_title.setText(item);

				iv_remove_geo.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						ConfirmDialog.newInstance(new ConfirmDialogCallBack() {
							@Override
							public void onYes() {

								// After confirmation, the first element equal to item is removed
								// from the list passed in and the chips are redrawn from it.
								data.remove(item);
								buildValue(data);
							}

							@Override
							public void onNo() {

							}
						}, Utils.getLocaleValue(
								baseActivity,
								baseActivity.getResources().getString(
										R.string.are_sure)), Utils
								.getLocaleValue(
										baseActivity,
										baseActivity
												.getResources()
												.getString(
														R.string.confirm_delete))
								+ " \"" + item + "\"", null).show(
								baseActivity.getSupportFragmentManager(),
								Utils.getLocaleValue(baseActivity,
										baseActivity.getResources()
												.getString(R.string.confirm)));
					}
				});

				fl_list_element.addView(geoItem);
			}
		} else {
			TextView emptyView = new TextView(baseActivity);
			emptyView.setText(Utils.getLocaleValue(baseActivity, baseActivity
					.getResources().getString(R.string.blank_form_list)));
			emptyView.setTextColor(baseActivity.getResources().getColor(
					R.color.caldroid_darker_gray));
			emptyView.setGravity(Gravity.CENTER);
			emptyView.setPadding(20, 0, 20, 0);
			FlowLayout.LayoutParams params = new FlowLayout.LayoutParams(
					FlowLayout.LayoutParams.WRAP_CONTENT,
					(int) (40 * baseActivity.getResources()
							.getDisplayMetrics().density));
			emptyView.setLayoutParams(params);
			fl_list_element.addView(emptyView);
		}

	}

	/**
	 * Wraps the given list without copying it, so entityList and this adapter share one list. A
	 * new TextView is built on every call, and position 0 is drawn in the hint colour as the
	 * placeholder.
	 */
	public class TypeSpinnerAdapter extends BaseAdapter implements
			SpinnerAdapter {

		private List<SpinnerFakeModel> tagSpinnerList;

		TypeSpinnerAdapter(List<SpinnerFakeModel> tagEntityList) {
			this.tagSpinnerList = tagEntityList;
		}

		@Override
		public int getCount() {
			return tagSpinnerList.size();
		}

		@Override
		public SpinnerFakeModel getItem(int position) {
			return tagSpinnerList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position serves as the id.
			return position;
		}

		@Override
		public View getDropDownView(int i, View recycledView, ViewGroup parent) {
			SpinnerFakeModel user = getItem(i);
			TextView item = new TextView(baseActivity);
			item.setPadding((int) baseActivity.getResources().getDimension(
					R.dimen.my_account_label), (int) baseActivity
					.getResources().getDimension(R.dimen.my_account_label),
					(int) baseActivity.getResources().getDimension(
							R.dimen.my_account_label),
					(int) baseActivity.getResources().getDimension(
							R.dimen.my_account_label));
			item.setTextSize(15);
			item.setGravity(Gravity.LEFT);
			item.setText(user.getValue());
			if (i == 0) {
				item.setTextColor(baseActivity.getResources().getColor(
						R.color.textHint));
			} else {
				item.setTextColor(Color.BLACK);
			}
			item.setBackgroundColor(baseActivity.getResources().getColor(
					R.color.white));
			return item;
		}

		@Override
		public View getView(int i, View recycledView, ViewGroup parent) {
			SpinnerFakeModel tag = getItem(i);
			TextView item = new TextView(baseActivity);
			item.setGravity(Gravity.LEFT);
			item.setPadding((int) baseActivity.getResources().getDimension(
					R.dimen.my_account_label), (int) baseActivity
					.getResources().getDimension(R.dimen.my_account_label),
					(int) baseActivity.getResources().getDimension(
							R.dimen.my_account_label),
					(int) baseActivity.getResources().getDimension(
							R.dimen.my_account_label));
			item.setTextSize(15);
			// The dropdown arrow is only drawn in create mode, because the type and entity
			// spinners are locked when editing.
			if (tagId == null) {
				item.setCompoundDrawablesWithIntrinsicBounds(0, 0,
						R.drawable.down_circuler_arrow, 0);
			}

			item.setText(tag.getValue());
			if (i == 0) {
				item.setTextColor(baseActivity.getResources().getColor(
						R.color.textHint));
			} else {
				item.setTextColor(Color.BLACK);
			}
			return item;
		}

	}

	/**
	 * Resets the value list to the placeholder followed by the selected tag's data. When that tag
	 * carries a condition value, set in response 2 for edit mode, the matching entry is selected;
	 * the index counts the placeholder, so a match on the second data value selects position 2.
	 * The adapter receives a copy at the end.
	 */
	private OnItemSelectedListener spnTagListener = new OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			TagList model = (TagList) parent.getItemAtPosition(position);
			tagValues.clear();
			tagValues.add(Utils.getLocaleValue(baseActivity, baseActivity
					.getResources().getString(R.string.sl_value)));
			if (position != 0) {
				ll_tag_values.setVisibility(View.VISIBLE);
				tagValues.addAll(model.getData());
				if (tagValues != null && !tagValues.isEmpty()
						&& model.getConditionOn() != null) {
					int index = 0;
					for (String tag : tagValues) {
						if (model.getConditionOn().equals(tag)) {
							ll_tag_values.setVisibility(View.VISIBLE);
							spn_tag_value.setSelection(index);
							ll_sv_container.setVisibility(View.VISIBLE);
							pb_loader.setVisibility(View.GONE);
							break;
						}
						index++;
					}
				} else {
					spn_tag_value.setSelection(0);
				}

			} else {
				// The placeholder tag hides the value row; the value list keeps only its own
				// placeholder.
				ll_tag_values.setVisibility(View.GONE);
			}
			tagValueAdapter.updateData(new ArrayList<>(tagValues));
			tagValueAdapter.notifyDataSetChanged();
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}
	};
}
