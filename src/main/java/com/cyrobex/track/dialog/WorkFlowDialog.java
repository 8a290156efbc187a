/*
 * A full-screen dialog that creates a new workflow, or loads an existing one so its title, ordered
 * stages, per-stage tag authentication rules and status actions can be viewed and changed. Every
 * server call goes through process(type) with an integer code from 0 to 7, and onResponse's cases
 * use the same codes. After a create, a stage change or a swap, the handler calls process(1) to
 * reload, and autoFillData redraws the screen. The fields stage_id, stage_action, workflowUpReq
 * and addWorkflowStageReq must be set before the matching process call, because the request reads
 * them only then. The nested stage and tag-value dialogs share tagLists, tagValues, label,
 * spn_tags and ll_add_tag_value with each other.
 */
package com.cyrobex.track.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrobex.track.BaseActivity;
import com.cyrobex.track.R;
import com.cyrobex.track.adapter.AddVehicleSpinnerAdapter;
import com.cyrobex.track.api.TrackAPIManager;
import com.cyrobex.track.api.callbacks.ConfirmDialogCallBack;
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.commons.APIError;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.helper.ColorPicker;
import com.cyrobex.track.model.Authentication;
import com.cyrobex.track.model.KeyValue;
import com.cyrobex.track.model.Stages;
import com.cyrobex.track.model.TagList;
import com.cyrobex.track.model.WorkFlowAuthentication;
import com.cyrobex.track.request.AddWorkflowStageReq;
import com.cyrobex.track.request.WorkflowUpReq;
import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.response.TagResponse;
import com.cyrobex.track.response.WorkflowGetResponse;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.FontBoldTextView;
import com.cyrobex.track.views.FontButton;
import com.cyrobex.track.views.FontEditTextView;
import com.cyrobex.track.views.FontTextView;
import com.cyrobex.track.views.GenericToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apmem.tools.layouts.FlowLayout;

/**
 * Passes itself, through instance, as the listener to each TrackAPIManager call in process;
 * onResponse then dispatches on the type code it receives.
 */
public class WorkFlowDialog extends Dialog implements APICallBack {

	/**
	 * Status value for which the title and the stage structure stay editable; stagesView and
	 * autoFillData compare it with equals, so the case must match exactly.
	 */
	public static final String DRAFT = "DRAFT";

	/**
	 * Both nested dialogs are created lazily and reused; while one is showing, a second request to
	 * open it returns without doing anything.
	 */
	private Dialog addStagesDialog, addTagValueDialog;
	/**
	 * spn_tags and ll_add_tag_value are rebound to the views of the stage dialog each time it
	 * opens, so onResponse case 2 and addFilterBuildData always write into the most recently
	 * inflated views.
	 */
	private TypeSpinnerAdapter spn_tags_adp;
	private Spinner spn_tags;
	private FlowLayout ll_add_tag_value;
	private FontButton btn_add_stage;

	private ProgressBar pb_loader;
	private LinearLayout ll_actions, ll_top_container, ll_status, ll_stages_view, ll_stages;
	/**
	 * Null means create mode; after a successful create, onResponse case 0 fills it with the new
	 * id, and from then on the done button updates instead of creating.
	 */
	private String workflow_id = null;

	private FontEditTextView et_title, et_status;
	private BaseActivity aBaseActivity;
	private TrackApplication aTrackApplication;

	/**
	 * Index 0 is always a placeholder entry, so spinner positions match tagLists indexes and
	 * position 0 means that no tag is chosen.
	 */
	private List<TagList> tagLists = new ArrayList<>();
	/**
	 * Values gathered for the tag now being configured: tagValuesDialog adds to it,
	 * addFilterBuildData shows it as chips, and the stage dialog's add button copies it into a
	 * rule and then clears it.
	 */
	private List<String> tagValues = new ArrayList<>();
	/**
	 * Hex color string for the stage being edited; it is null for a new stage until a color is
	 * picked, and the save handler refuses to send a request while it is null.
	 */
	private String label = null;
	private AddWorkflowStageReq addWorkflowStageReq;
	/**
	 * Used by the listeners and as the API callback; onResponse case 6 sets it to null after
	 * dismissing.
	 */
	private WorkFlowDialog instance = this;
	/**
	 * Set by the edit, delete and arrow taps and cleared by the add taps; whether it is null
	 * decides, in the stage save handler, between an update (7) and an add (3).
	 */
	private String stage_id = null;
	/**
	 * Holds "UP" or "DOWN", depending on which arrow was tapped, and is sent with the swap request
	 * in process(5).
	 */
	private String stage_action = null;
	/**
	 * A new request is built before every process(6), carrying either the new title or the chosen
	 * status key.
	 */
	private WorkflowUpReq workflowUpReq;
	private TextView header_title;
	private ImageView iv_done;

	/**
	 * The context must be a BaseActivity whose application is a TrackApplication; otherwise the
	 * casts below throw ClassCastException.
	 */
	public WorkFlowDialog(Context context, String workflow_id) {
		super(context, R.style.full_screen_dialog);
		// Window features must be requested before content is added, and the constructor runs
		// before onCreate calls setContentView.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		aBaseActivity = (BaseActivity) context;
		aTrackApplication = (TrackApplication) aBaseActivity.getApplication();
		this.workflow_id = workflow_id;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.dialog_work_flow);
		// Called after setContentView so that the window fills the screen in both directions.
		getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
		View header_view = findViewById(R.id.header_layout);

		((ImageView) findViewById(R.id.btnHome)).setColorFilter(Color.parseColor(aTrackApplication.getConfig().getUi().getColors().getHeader().getSlider()));

		iv_done = (ImageView) findViewById(R.id.iv_done);
		// Color.parseColor throws IllegalArgumentException when the configured string is not a
		// color it can parse; the same holds for every parseColor call on config values in this
		// class.
		iv_done.setColorFilter(Color.parseColor(aTrackApplication.getConfig().getUi().getColors().getHeader().getSlider()));

		Utils.setBackground(aTrackApplication.getConfig().getUi().getColors().getHeader().getBg(), header_view);

		header_title = (TextView) findViewById(R.id.title);
		Utils.setTextColor(aTrackApplication.getConfig().getUi().getColors().getHeader().getTitle(), header_title);

		// The header logo closes the dialog without saving anything.
		findViewById(R.id.header_home_logo).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				instance.dismiss();
			}
		});

		ll_top_container = (LinearLayout) findViewById(R.id.ll_top_container);
		ll_actions = (LinearLayout) findViewById(R.id.ll_actions);
		pb_loader = (ProgressBar) findViewById(R.id.pb_loader);
		et_title = (FontEditTextView) findViewById(R.id.et_title);
		et_title.setBackgroundColor(Color.WHITE);

		et_status = (FontEditTextView) findViewById(R.id.et_status);
		ll_status = (LinearLayout) findViewById(R.id.ll_status);
		ll_stages_view = (LinearLayout) findViewById(R.id.ll_stages_view);
		ll_stages = (LinearLayout) findViewById(R.id.ll_stages);
		btn_add_stage = (FontButton) findViewById(R.id.btn_add_stage);
		// Stays hidden until a workflow exists; autoFillData shows it according to the stage-add
		// permission once the details load.
		btn_add_stage.setVisibility(View.GONE);

		// The isBg flag chooses between the header background color and the slider color; the same
		// choice repeats for every themed view in this class.
		if (aTrackApplication.getConfig().getUi().isBg()) {
			et_title.setBackground(Utils.getSelectorDrawable(aTrackApplication.getConfig().getUi().getColors().getHeader().getBg()));
		} else {
			et_title.setBackground(Utils.getSelectorDrawable(aTrackApplication.getConfig().getUi().getColors().getHeader().getSlider()));
		}

		iv_done.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The trimmed title must be non-empty. For an existing workflow it is sent as a
				// title update (6); otherwise a new workflow is created (0) from the same field.
				if (!et_title.getText().toString().trim().isEmpty()) {
					if (workflow_id != null) {
						// A fresh request, so only the title is set and no status from an earlier
						// action is carried over.
						workflowUpReq = new WorkflowUpReq();
						workflowUpReq.setTitle(et_title.getText().toString().trim());
						process(6);
					} else {
						process(0);
					}
				} else {
					GenericToast.getInstance(aBaseActivity).show(Utils.getLocaleValue(aBaseActivity, aBaseActivity.getResources().getString(R.string.rp_title_empty)), Toast.LENGTH_SHORT);
				}
			}
		});

		btn_add_stage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing stage_id makes the stage dialog's save handler send an add (3) rather
				// than an update.
				stage_id = null;
				addStagesDialog(null, null, null, null);
			}
		});

		// With an id, the details are fetched, and autoFillData makes the form visible when they
		// arrive; in create mode the form and done button are shown at once.
		if (this.workflow_id != null) {
			process(1);
			header_title.setText(Utils.getLocaleValue(aBaseActivity, aBaseActivity.getResources().getString(R.string.update_workflow)));
		} else {
			ll_top_container.setVisibility(View.VISIBLE);
			iv_done.setVisibility(View.VISIBLE);
			pb_loader.setVisibility(View.GONE);
			header_title.setText(Utils.getLocaleValue(aBaseActivity, aBaseActivity.getResources().getString(R.string.add_new_workflow)));
		}
	}

	/**
	 * Rebuilds one row per stage in the order the server returns them. count is the row index, and
	 * it decides which reorder arrows each row shows.
	 */
	private void stagesView(final WorkflowGetResponse response) {
		ll_stages.removeAllViews();

		if (response.getStages() != null && response.getStages().size() > 0) {
			ll_stages_view.setVisibility(View.VISIBLE);
			int count = 0;
			for (final Stages stage : response.getStages()) {
				View v = LayoutInflater.from(aBaseActivity).inflate(R.layout.workflow_stages, null);

				final RelativeLayout rl_stage = (RelativeLayout) v.findViewById(R.id.rl_stage);
				FontTextView tv_stage_title = (FontTextView) v.findViewById(R.id.tv_stage_title);
				LinearLayout ll_add = (LinearLayout) v.findViewById(R.id.ll_add);
				ImageView iv_add = (ImageView) v.findViewById(R.id.iv_add);
				ImageView iv_top_arrow = (ImageView) v.findViewById(R.id.iv_top_arrow);
				ImageView iv_down_arrow = (ImageView) v.findViewById(R.id.iv_down_arrow);
				ImageView iv_edit = (ImageView) v.findViewById(R.id.iv_edit);
				ImageView iv_delete = (ImageView) v.findViewById(R.id.iv_delete);

				iv_top_arrow.setColorFilter(Color.BLACK);
				iv_down_arrow.setColorFilter(Color.BLACK);
				iv_edit.setColorFilter(Color.BLACK);
				iv_delete.setColorFilter(Color.BLACK);

				if (aTrackApplication.getConfig().getUi().isBg()) {
					iv_add.setColorFilter(Color.parseColor(aTrackApplication.getConfig().getUi().getColors().getHeader().getBg()));
					rl_stage.setBackground(Utils.getSelectorDrawable(aTrackApplication.getConfig().getUi().getColors().getHeader().getBg()));
				} else {
					iv_add.setColorFilter(Color.parseColor(aTrackApplication.getConfig().getUi().getColors().getHeader().getSlider()));
					rl_stage.setBackground(Utils.getSelectorDrawable(aTrackApplication.getConfig().getUi().getColors().getHeader().getSlider()));
				}

				tv_stage_title.setText(stage.getTitle());

				// A final copy of the current index, because the click listener needs it after
				// count has moved on.
				final int finalCount = count;
				ll_add.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						stage_id = null;
						// Adding after a row sends that stage as previous and the following stage
						// as next. For example, with 3 stages, the add on index 0 sends stages 0
						// and 1, and the add on index 2 (2 + 1 == 3) sends stage 2 and a null
						// next.
						if (finalCount + 1 < response.getStages().size()) {
							addStagesDialog(stage.getId(), response.getStages().get(finalCount + 1).getId(), null, response.getStatus());
						} else if (finalCount + 1 == response.getStages().size()) {
							addStagesDialog(response.getStages().get(finalCount).getId(), null, null, response.getStatus());
						} else {
							addStagesDialog(stage.getId(), null, null, response.getStatus());
						}
					}
				});

				// Add, delete and reorder controls appear only for DRAFT workflows, and then only
				// if permitted; for any other status they are hidden. Edit visibility depends only
				// on permission.
				if (response.getStatus().equals(DRAFT)) {
					ll_add.setVisibility(Utils.getPermissionVisibility(aBaseActivity, aBaseActivity.getResources().getString(R.string.workflow_stage_add)));
					iv_delete.setVisibility(Utils.getPermissionVisibility(aBaseActivity, aBaseActivity.getResources().getString(R.string.workflow_stage_delete)));
					// With a single stage both arrows may show; the first row shows only the top
					// arrow, the last row only the down arrow, and middle rows both. For example,
					// with 4 stages the row at count 3 gets only the down arrow.
					if (response.getStages().size() == 1) {
						iv_top_arrow.setVisibility(Utils.getPermissionVisibility(aBaseActivity, aBaseActivity.getResources().getString(R.string.workflow_stage_swap)));
						iv_down_arrow.setVisibility(Utils.getPermissionVisibility(aBaseActivity, aBaseActivity.getResources().getString(R.string.workflow_stage_swap)));
					} else if (count == 0) {
						iv_top_arrow.setVisibility(Utils.getPermissionVisibility(aBaseActivity, aBaseActivity.getResources().getString(R.string.workflow_stage_swap)));
						iv_down_arrow.setVisibility(View.GONE);
					} else if (response.getStages().size() == count + 1) {
						iv_down_arrow.setVisibility(Utils.getPermissionVisibility(aBaseActivity, aBaseActivity.getResources().getString(R.string.workflow_stage_swap)));
						iv_top_arrow.setVisibility(View.GONE);
					} else {
						iv_down_arrow.setVisibility(Utils.getPermissionVisibility(aBaseActivity, aBaseActivity.getResources().getString(R.string.workflow_stage_swap)));
						iv_top_arrow.setVisibility(Utils.getPermissionVisibility(aBaseActivity, aBaseActivity.getResources().getString(R.string.workflow_stage_swap)));
					}
				} else {
					ll_add.setVisibility(View.GONE);
					iv_down_arrow.setVisibility(View.GONE);
					iv_top_arrow.setVisibility(View.GONE);
					iv_delete.setVisibility(View.GONE);
				}

				iv_edit.setVisibility(Utils.getPermissionVisibility(aBaseActivity, aBaseActivity.getResources().getString(R.string.workflow_stage_update)));

				iv_delete.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The id is stored before the confirm dialog opens, and process(4) reads
						// it only when Yes is pressed.
						stage_id = stage.getId();
						if (stage_id != null && workflow_id != null) {
							ConfirmDialog.newInstance(new ConfirmDialogCallBack() {

								@Override
								public void onYes() {
									process(4);
								}

								@Override
								public void onNo() {
								}
							}, Utils.getLocaleValue(aBaseActivity, aBaseActivity.getResources().getString(R.string.are_sure)), Utils.getLocaleValue(aBaseActivity, aBaseActivity.getResources().getString(R.string.confirm_delete)) + " " + stage.getTitle(), null).show(aBaseActivity.getSupportFragmentManager(), Utils.getLocaleValue(aBaseActivity, aBaseActivity.getResources().getString(R.string.confirm)));
						}
					}
				});

				iv_top_arrow.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Both arrows share stage_id and stage_action, and process(5) reads them
						// only when Yes is pressed, so it uses whatever the most recent tap
						// stored.
						stage_id = stage.getId();
						stage_action = "UP";
						if (stage_id != null && workflow_id != null && stage_action != null) {
							ConfirmDialog.newInstance(new ConfirmDialogCallBack() {
								@Override
								public void onYes() {
									process(5);
								}

								@Override
								public void onNo() {
								}
							}, Utils.getLocaleValue(aBaseActivity, aBaseActivity.getResources().getString(R.string.are_sure)), Utils.getLocaleValue(aBaseActivity, aBaseActivity.getResources().getString(R.string.change_stage)), null).show(aBaseActivity.getSupportFragmentManager(), Utils.getLocaleValue(aBaseActivity, aBaseActivity.getResources().getString(R.string.confirm)));
						}
					}
				});

				iv_down_arrow.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						stage_id = stage.getId();
						stage_action = "DOWN";
						if (stage_id != null && workflow_id != null && stage_action != null) {
							ConfirmDialog.newInstance(new ConfirmDialogCallBack() {
								@Override
								public void onYes() {
									process(5);
								}

								@Override
								public void onNo() {
								}
							}, Utils.getLocaleValue(aBaseActivity, aBaseActivity.getResources().getString(R.string.are_sure)), Utils.getLocaleValue(aBaseActivity, aBaseActivity.getResources().getString(R.string.change_stage)), null).show(aBaseActivity.getSupportFragmentManager(), Utils.getLocaleValue(aBaseActivity, aBaseActivity.getResources().getString(R.string.confirm)));
						}
					}
				});

				iv_edit.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						stage_id = stage.getId();
						// Editing passes the stage's own previous and next ids together with the
						// stage, so the dialog opens pre-filled and the save keeps the stage in
						// place.
						addStagesDialog(stage.getPrevious(), stage.getNext(), stage, response.getStatus());
					}
				});

				// Incremented after the listeners capture finalCount, so each row keeps its own
				// index.
				count++;
				ll_stages.addView(v);
			}
			// actionView runs only when at least one stage exists.
			actionView(response);
		} else {
			ll_stages_view.setVisibility(View.GONE);
		}
	}

	/**
	 * Builds one button per server-provided action. The button shows the action's value, and after
	 * confirmation its key is sent as the new status through process(6).
	 */
	private void actionView(WorkflowGetResponse response) {
		ll_actions.removeAllViews();

		if (response.getAction() != null && response.getAction().size() > 0) {
			// The container's visibility follows the workflow-update permission, but the buttons
			// are added either way.
			ll_actions.setVisibility(Utils.getPermissionVisibility(aBaseActivity, aBaseActivity.getResources().getString(R.string.workflow_update)));
			for (final KeyValue action : response.getAction()) {
				View v = LayoutInflater.from(aBaseActivity).inflate(R.layout.workflow_actions_items, null);
				FontButton btn_action = (FontButton) v.findViewById(R.id.btn_action);
				btn_action.setText(action.getValue());
				btn_action.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						ConfirmDialog.newInstance(new ConfirmDialogCallBack() {

							@Override
							public void onYes() {
								// A fresh request that carries only the status key, so no pending
								// title edit is sent with it.
								workflowUpReq = new WorkflowUpReq();
								workflowUpReq.setStatus(action.getKey());
								process(6);
							}

							@Override
							public void onNo() {
							}
						}, Utils.getLocaleValue(aBaseActivity, aBaseActivity.getResources().getString(R.string.are_sure)), Utils.getLocaleValue(aBaseActivity, aBaseActivity.getResources().getString(R.string.do_want_update_status_wf)), null).show(aBaseActivity.getSupportFragmentManager(), Utils.getLocaleValue(aBaseActivity, aBaseActivity.getResources().getString(R.string.confirm)));
					}
				});
				ll_actions.addView(v);
			}

		} else {
			ll_actions.setVisibility(View.GONE);
		}
	}

	@Override
	public void onResponse(GenericResponse genericResponse, APIError error, int type) {
		// Both indicators are hidden up front: the blocking progress used by types 0, 3, 6 and 7,
		// and the inline loader used by types 1, 4 and 5.
		Utils.hideProgress(aBaseActivity);
		pb_loader.setVisibility(View.GONE);
		switch (type) {
			// workflow created
			case 0:
				if (Utils.handleResponse(this, error, genericResponse, aBaseActivity, true, type)) {
					if (genericResponse.getD() != null) {
						// The response's d value is the new workflow's id; storing it switches the
						// dialog into edit mode before the details are reloaded.
						workflow_id = genericResponse.getD();
						com.cyrobex.track.commons.Constants.REFRESH_DATA = true;
						process(1);
					}
				}
				break;
			// workflow details loaded
			case 1:
				if (Utils.handleResponse(this, error, genericResponse, aBaseActivity, false, type)) {
					autoFillData((WorkflowGetResponse) genericResponse);
				}
				break;
			// tag list loaded
			case 2:
				if (Utils.handleResponse(this, error, genericResponse, aBaseActivity, false, type)) {
					TagResponse response = (TagResponse) genericResponse;
					// The list is rebuilt with the placeholder first, so the spinner's index 0
					// check still means that no tag is chosen.
					tagLists.clear();
					tagLists.add(new TagList(Utils.getLocaleValue(aBaseActivity, aBaseActivity.getResources().getString(R.string.sl_tag)), "12345"));
					tagLists.addAll(response.getData());
					// The adapter gets a copy of tagLists, and it is bound to whichever spn_tags
					// was inflated last.
					spn_tags_adp = new TypeSpinnerAdapter(new ArrayList<Object>(tagLists), 1);
					spn_tags.setAdapter(spn_tags_adp);
					spn_tags_adp.notifyDataSetChanged();
				}
				break;
			// stage added or updated
			case 3:
			case 7:
				if (Utils.handleResponse(this, error, genericResponse, aBaseActivity, false, type)) {
					// After a successful add or update, the stage dialog is closed and its
					// reference dropped, so the next open builds a new Dialog; the workflow is
					// then reloaded to show the change.
					if (addStagesDialog != null && addStagesDialog.isShowing()) {
						addStagesDialog.dismiss();
						addStagesDialog = null;
					}
					com.cyrobex.track.commons.Constants.REFRESH_DATA = true;
					process(1);
				}
				break;
			// stage deleted or swapped
			case 4:
			case 5:
				if (Utils.handleResponse(this, error, genericResponse, aBaseActivity, true, type)) {
					if (genericResponse != null) {
						com.cyrobex.track.commons.Constants.REFRESH_DATA = true;
						process(1);
					}
				}
				break;
			// workflow updated
			case 6:
				if (Utils.handleResponse(this, error, genericResponse, aBaseActivity, true, type)) {
					if (genericResponse != null) {
						// On a successful workflow update, the dialog closes and the activity is
						// asked to show its workflow screen.
						if (instance != null && instance.isShowing()) {
							instance.dismiss();
							instance = null;
						}
						aBaseActivity.showWorkFlowFragment();
					}
				}
				break;

		}
	}

	/**
	 * Fills the form from loaded details. DRAFT makes the title editable (saving still depends on
	 * permission), any other status makes it read-only, and the status field is always read-only.
	 */
	private void autoFillData(WorkflowGetResponse response) {
		if (response != null) {
			ll_top_container.setVisibility(View.VISIBLE);
			et_title.setText(response.getTitle());
			// Puts the cursor after the loaded title.
			et_title.setSelection(et_title.getText().length());
			et_status.setText(response.getStatus());
			if (response.getStatus().equals(DRAFT)) {
				et_title.setEnabled(true);
				iv_done.setVisibility(Utils.getPermissionVisibility(aBaseActivity, aBaseActivity.getResources().getString(R.string.workflow_update)));
				if (aTrackApplication.getConfig().getUi().isBg()) {
					et_title.setBackground(Utils.getSelectorDrawable(aTrackApplication.getConfig().getUi().getColors().getHeader().getBg()));
				} else {
					et_title.setBackground(Utils.getSelectorDrawable(aTrackApplication.getConfig().getUi().getColors().getHeader().getSlider()));
				}
				// The header reads "details" when the user cannot update the workflow, even though
				// the workflow is a draft.
				if (Utils.getPermissionVisibility(aBaseActivity, aBaseActivity.getResources().getString(R.string.workflow_update)) == View.GONE) {
					header_title.setText(Utils.getLocaleValue(aBaseActivity, aBaseActivity.getResources().getString(R.string.workflow_details)));
				} else {
					header_title.setText(Utils.getLocaleValue(aBaseActivity, aBaseActivity.getResources().getString(R.string.update_workflow)));
				}
			} else {
				iv_done.setVisibility(View.GONE);
				et_title.setEnabled(false);
				// The disabled title gets a fixed background color in place of the themed
				// selector.
				et_title.setBackgroundColor(Color.parseColor("#eeeeee"));
				header_title.setText(Utils.getLocaleValue(aBaseActivity, aBaseActivity.getResources().getString(R.string.workflow_details)));
			}
			et_status.setEnabled(false);
			et_status.setBackgroundColor(Color.parseColor("#eeeeee"));

			ll_status.setVisibility(View.VISIBLE);
			stagesView(response);
			// The add-stage button depends only on the stage-add permission here, not on the
			// status.
			btn_add_stage.setVisibility(Utils.getPermissionVisibility(aBaseActivity, aBaseActivity.getResources().getString(R.string.workflow_stage_add)));
		}
	}

	@Override
	public void process(int type) {
		switch (type) {
			case 0:
				// Create, stage add, stage update and workflow update use the blocking progress;
				// reloads, deletes and swaps use the inline loader; the tag fetch uses neither.
				Utils.showProgress(Utils.getLocaleValue(aBaseActivity, aBaseActivity.getResources().getString(R.string.loading)), false, aBaseActivity);
				TrackAPIManager.getInstance().workflowCreate(instance, aTrackApplication.getCurrentUser(), et_title.getText().toString().trim(), type);
				break;
			case 1:
				pb_loader.setVisibility(View.VISIBLE);
				TrackAPIManager.getInstance().workflowGet(instance, aTrackApplication.getCurrentUser(), workflow_id, type);
				break;
			case 2:
				// Fetches tags for the stage dialog's spinner; onResponse case 2 replaces tagLists
				// with the result.
				TrackAPIManager.getInstance().tagSearchList(instance, aTrackApplication.getCurrentUser(), "EMPLOYEE", type);
				break;
			case 3:
				Utils.showProgress(Utils.getLocaleValue(aBaseActivity, aBaseActivity.getResources().getString(R.string.loading)), false, aBaseActivity);
				TrackAPIManager.getInstance().workflowStageAdd(instance, addWorkflowStageReq, aTrackApplication.getCurrentUser(), workflow_id, type);
				break;
			case 4:
				pb_loader.setVisibility(View.VISIBLE);
				TrackAPIManager.getInstance().workflowStageDelete(instance, aTrackApplication.getCurrentUser(), stage_id, type);
				break;
			case 5:
				pb_loader.setVisibility(View.VISIBLE);
				TrackAPIManager.getInstance().workflowStageSwap(instance, aTrackApplication.getCurrentUser(), workflow_id, stage_id, stage_action, type);
				break;
			case 6:
				Utils.showProgress(Utils.getLocaleValue(aBaseActivity, aBaseActivity.getResources().getString(R.string.loading)), false, aBaseActivity);
				TrackAPIManager.getInstance().workflowUpdate(instance, workflowUpReq, aTrackApplication.getCurrentUser(), workflow_id, type);
				break;
			case 7:
				Utils.showProgress(Utils.getLocaleValue(aBaseActivity, aBaseActivity.getResources().getString(R.string.loading)), false, aBaseActivity);
				TrackAPIManager.getInstance().workflowStageUpdate(instance, addWorkflowStageReq, aTrackApplication.getCurrentUser(), stage_id, type);
				break;
		}
	}

	/**
	 * Opens the nested stage editor. previous and next are neighbour stage ids, stage is null for
	 * a new stage, and a status of "PUBLISHED" locks the title and color.
	 */
	private void addStagesDialog(final String previous, final String next, final Stages stage, final String status) {
		// The tag list is requested on every call, even when the method returns early because the
		// dialog is already showing.
		process(2);
		if (addStagesDialog != null && addStagesDialog.isShowing()) {
			return;
		} else if (addStagesDialog == null) {
			addStagesDialog = new Dialog(aBaseActivity);
			addStagesDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		}
		// Setting the content view on each open gives fresh views, so no listeners or chips from
		// an earlier open remain.
		addStagesDialog.setContentView(R.layout.dialog_workflow_add_stages);
		addStagesDialog.show();
		addStagesDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

		FontBoldTextView tv_stage_auth = (FontBoldTextView) addStagesDialog.findViewById(R.id.tv_stage_auth);
		tv_stage_auth.setText(Utils.getLocaleValue(aBaseActivity, aBaseActivity.getResources().getString(R.string.stage_authentication)) + " (" + Utils.getLocaleValue(aBaseActivity, aBaseActivity.getResources().getString(R.string.optional)) + ")");

		final LinearLayout ll_add_stage_auth = (LinearLayout) addStagesDialog.findViewById(R.id.ll_add_stage_auth);

		ImageView iv_back = (ImageView) addStagesDialog.findViewById(R.id.iv_back);
		// These locals shadow the fields iv_done and et_title; inside this method they refer to
		// the stage dialog's own views.
		ImageView iv_done = (ImageView) addStagesDialog.findViewById(R.id.iv_done);
		final FontEditTextView et_title = (FontEditTextView) addStagesDialog.findViewById(R.id.et_title);
		iv_done.setVisibility(View.VISIBLE);
		FontBoldTextView tv_header_title = (FontBoldTextView) addStagesDialog.findViewById(R.id.tv_header_title);
		spn_tags = (Spinner) addStagesDialog.findViewById(R.id.spn_tags);

		final Spinner spn_condition = (Spinner) addStagesDialog.findViewById(R.id.spn_condition);
		ll_add_tag_value = (FlowLayout) addStagesDialog.findViewById(R.id.ll_add_tag_value);
		ll_add_tag_value.removeAllViews();
		final RelativeLayout rl_add_tag_value = (RelativeLayout) addStagesDialog.findViewById(R.id.rl_add_tag_value);
		ImageView iv_add_icon = (ImageView) addStagesDialog.findViewById(R.id.iv_add_icon);
		FontButton btn_add = (FontButton) addStagesDialog.findViewById(R.id.btn_add);
		LinearLayout ll_add_stage = (LinearLayout) addStagesDialog.findViewById(R.id.ll_add_stage);
		final FontTextView tv_color = (FontTextView) addStagesDialog.findViewById(R.id.tv_color);

		if (aTrackApplication.getConfig().getUi().isBg()) {
			et_title.setBackground(Utils.getSelectorDrawable(aTrackApplication.getConfig().getUi().getColors().getHeader().getBg()));
			tv_color.setBackground(Utils.getSelectorDrawable(aTrackApplication.getConfig().getUi().getColors().getHeader().getBg()));
			iv_back.setColorFilter(Color.parseColor(aTrackApplication.getConfig().getUi().getColors().getHeader().getBg()));
			iv_done.setColorFilter(Color.parseColor(aTrackApplication.getConfig().getUi().getColors().getHeader().getBg()));
			spn_tags.setBackground(Utils.getSelectorDrawable(aTrackApplication.getConfig().getUi().getColors().getHeader().getBg()));
			spn_condition.setBackground(Utils.getSelectorDrawable(aTrackApplication.getConfig().getUi().getColors().getHeader().getBg()));
			ll_add_tag_value.setBackground(Utils.getSelectorDrawable(aTrackApplication.getConfig().getUi().getColors().getHeader().getBg()));
			iv_add_icon.setColorFilter(Color.parseColor(aTrackApplication.getConfig().getUi().getColors().getHeader().getBg()));
			rl_add_tag_value.setBackground(Utils.getSelectorDrawable(aTrackApplication.getConfig().getUi().getColors().getHeader().getBg()));
			ll_add_stage.setBackground(Utils.getSelectorDrawable(aTrackApplication.getConfig().getUi().getColors().getHeader().getBg()));
		} else {
			et_title.setBackground(Utils.getSelectorDrawable(aTrackApplication.getConfig().getUi().getColors().getHeader().getSlider()));
			tv_color.setBackground(Utils.getSelectorDrawable(aTrackApplication.getConfig().getUi().getColors().getHeader().getSlider()));
			iv_back.setColorFilter(Color.parseColor(aTrackApplication.getConfig().getUi().getColors().getHeader().getSlider()));
			iv_done.setColorFilter(Color.parseColor(aTrackApplication.getConfig().getUi().getColors().getHeader().getSlider()));
			spn_tags.setBackground(Utils.getSelectorDrawable(aTrackApplication.getConfig().getUi().getColors().getHeader().getSlider()));
			spn_condition.setBackground(Utils.getSelectorDrawable(aTrackApplication.getConfig().getUi().getColors().getHeader().getSlider()));
			ll_add_tag_value.setBackground(Utils.getSelectorDrawable(aTrackApplication.getConfig().getUi().getColors().getHeader().getSlider()));
			iv_add_icon.setColorFilter(Color.parseColor(aTrackApplication.getConfig().getUi().getColors().getHeader().getSlider()));
			rl_add_tag_value.setBackground(Utils.getSelectorDrawable(aTrackApplication.getConfig().getUi().getColors().getHeader().getSlider()));
			ll_add_stage.setBackground(Utils.getSelectorDrawable(aTrackApplication.getConfig().getUi().getColors().getHeader().getSlider()));
		}

		if (stage == null) {
			// A new stage starts without a color, so the user must pick one before saving.
			label = null;
			tv_header_title.setText(Utils.getLocaleValue(aBaseActivity, aBaseActivity.getResources().getString(R.string.add_new_stage)));
		} else {
			tv_header_title.setText(Utils.getLocaleValue(aBaseActivity, aBaseActivity.getResources().getString(R.string.update_stage)));
			et_title.setText(stage.getTitle());
			et_title.setSelection(et_title.getText().toString().length());

			// The stored label must be a color string that Color.parseColor accepts, or opening
			// the editor throws.
			tv_color.setBackgroundColor(Color.parseColor(stage.getLabel()));
			tv_color.setTextColor(Utils.isColorDark(Color.parseColor(stage.getLabel())) ? Color.WHITE : Color.BLACK);
			tv_color.setText(stage.getLabel());
			label = stage.getLabel();
		}

		// For a published workflow, the title and color are locked, while authentication rules can
		// still be changed.
		if (status != null && status.equals("PUBLISHED")) {
			et_title.setEnabled(false);
			tv_color.setEnabled(false);
			et_title.setBackgroundColor(aBaseActivity.getResources().getColor(R.color.caldroid_lighter_gray));
		} else {
			et_title.setEnabled(true);
			tv_color.setEnabled(true);
		}

		// Until the tag fetch returns, the spinner shows only the placeholder; onResponse case 2
		// then replaces the list.
		if (tagLists.isEmpty()) {
			tagLists.add(new TagList(Utils.getLocaleValue(aBaseActivity, aBaseActivity.getResources().getString(R.string.sl_tag)), "12345"));
		}
		spn_tags_adp = new TypeSpinnerAdapter(new ArrayList<Object>(tagLists), 1);
		spn_tags.setAdapter(spn_tags_adp);
		spn_tags_adp.notifyDataSetChanged();

		// Index 0 is a placeholder. The keys "in" and "notin" are what gets sent, and the values
		// are the labels shown.
		final List<KeyValue> conditions = new ArrayList<>();
		conditions.add(new KeyValue(Utils.getLocaleValue(aBaseActivity, aBaseActivity.getResources().getString(R.string.rp_sl_condition)), Utils.getLocaleValue(aBaseActivity, aBaseActivity.getResources().getString(R.string.rp_sl_condition))));
		conditions.add(new KeyValue("in", Utils.getLocaleValue(aBaseActivity, aBaseActivity.getResources().getString(R.string.in))));
		conditions.add(new KeyValue("notin", Utils.getLocaleValue(aBaseActivity, aBaseActivity.getResources().getString(R.string.out))));
		final TypeSpinnerAdapter spn_un_adp = new TypeSpinnerAdapter(new ArrayList<Object>(conditions), 2);
		spn_condition.setAdapter(spn_un_adp);
		spn_un_adp.notifyDataSetChanged();

		rl_add_tag_value.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Values can be added only after a real tag is chosen; the selected position
				// indexes tagLists directly.
				if (spn_tags.getSelectedItemPosition() != 0) {
					tagValuesDialog(tagLists.get(spn_tags.getSelectedItemPosition()));
				} else {
					GenericToast.getInstance(aBaseActivity).show(Utils.getLocaleValue(aBaseActivity, aBaseActivity.getResources().getString(R.string.select_tag)), Toast.LENGTH_SHORT);
				}
			}
		});

		iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addStagesDialog.dismiss();
			}
		});

		// A new map is created on each open. Keys are the rule objects sent to the server, and
		// values are the display pairs of tag name and condition label. Whether an identical rule
		// replaces an earlier one depends on WorkFlowAuthentication's equals and hashCode.
		final Map<WorkFlowAuthentication, KeyValue> authMap = new HashMap<>();

		btn_add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A rule needs a tag, a condition and at least one value; each missing piece
				// triggers its own toast, checked in that order.
				if (spn_tags.getSelectedItemPosition() != 0) {
					if (spn_condition.getSelectedItemPosition() != 0) {
						if (tagValues != null && tagValues.size() > 0) {
							List<String> values = new ArrayList<>();
							// The values are copied because tagValues is cleared a few lines
							// below, and the rule must keep its own list.
							values.addAll(tagValues);
							authMap.put(new WorkFlowAuthentication(tagLists.get(spn_tags.getSelectedItemPosition()).getId(), conditions.get(spn_condition.getSelectedItemPosition()).getKey(), values), new KeyValue(tagLists.get(spn_tags.getSelectedItemPosition()).getName(), conditions.get(spn_condition.getSelectedItemPosition()).getValue()));
							stagesView(ll_add_stage_auth, authMap);
							tagValues.clear();
							spn_tags.setSelection(0);
							spn_condition.setSelection(0);
							addFilterBuildData();
						} else {
							GenericToast.getInstance(aBaseActivity).show(Utils.getLocaleValue(aBaseActivity, aBaseActivity.getResources().getString(R.string.enter_tag_value)), Toast.LENGTH_SHORT);
						}
					} else {
						GenericToast.getInstance(aBaseActivity).show(Utils.getLocaleValue(aBaseActivity, aBaseActivity.getResources().getString(R.string.pl_sl_condition)), Toast.LENGTH_SHORT);
					}
				} else {
					GenericToast.getInstance(aBaseActivity).show(Utils.getLocaleValue(aBaseActivity, aBaseActivity.getResources().getString(R.string.select_tag)), Toast.LENGTH_SHORT);
				}
			}
		});

		iv_done.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A trimmed title and a picked label are both required before any request is
				// built.
				if (et_title.getText().toString().trim().length() > 0) {
					if (label != null) {
						addWorkflowStageReq = new AddWorkflowStageReq();
						addWorkflowStageReq.setTitle(et_title.getText().toString().trim());
						addWorkflowStageReq.setLabel(label);
						addWorkflowStageReq.setNext(next);
						addWorkflowStageReq.setPrevious(previous);
						List<WorkFlowAuthentication> list = new ArrayList<>();
						// The rules are sent under one field for updates (stage_id set) and under
						// another for adds. When authMap is empty, neither field is set.
						if (authMap.size() > 0) {
							for (Map.Entry<WorkFlowAuthentication, KeyValue> map : authMap.entrySet()) {
								list.add(map.getKey());
							}

							if (stage_id != null) {
								addWorkflowStageReq.setAuthenticate(list);
							} else {
								addWorkflowStageReq.setAuthentication(list);
							}
						}
						// Edit taps set stage_id, and the add buttons clear it; this decides
						// between a stage update (7) and a stage add (3).
						if (stage_id != null) {
							process(7);
						} else {
							process(3);
						}
					} else {
						GenericToast.getInstance(aBaseActivity).show(Utils.getLocaleValue(aBaseActivity, aBaseActivity.getResources().getString(R.string.emp_valid_label)), Toast.LENGTH_SHORT);
					}
				} else {
					GenericToast.getInstance(aBaseActivity).show(Utils.getLocaleValue(aBaseActivity, aBaseActivity.getResources().getString(R.string.rp_title_empty)), Toast.LENGTH_SHORT);
				}
			}
		});

		tv_color.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The picker is a GridView whose items are ARGB color integers; tapping one
				// applies it and closes the alert.
				GridView gridView = (GridView) ColorPicker.getColorPicker(aBaseActivity);
				AlertDialog.Builder ab = new AlertDialog.Builder(aBaseActivity);
				ab.setView(gridView);
				final AlertDialog ad = ab.create();
				ad.show();
				gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						tv_color.setBackgroundColor((Integer) parent.getItemAtPosition(position));
						tv_color.setTextColor(Utils.isColorDark((Integer) parent.getItemAtPosition(position)) ? Color.WHITE : Color.BLACK);
						// toHexString gives eight hex digits for an opaque color, and substring(2)
						// drops the alpha byte; for example, 0xFF3366CC becomes "ff3366cc" and
						// then "#3366cc".
						label = "#" + Integer.toHexString((Integer) parent.getItemAtPosition(position)).substring(2);
						tv_color.setText(label);
						ad.dismiss();
					}
				});
			}
		});

		// Loads the stage's existing rules into authMap, so they show, can be removed, and are
		// sent again on save.
		if (stage != null && stage.getAuthentication() != null) {
			for (Authentication authentication : stage.getAuthentication()) {
				String value = null;
				if (conditions.size() > 0) {
					for (KeyValue p : conditions) {
						// Finds the display label for the stored operation; if no condition key
						// matches, the label stays null.
						if (authentication.getOperation().equals(p.getKey())) {
							value = p.getValue();
							break;
						}
					}
				}
				authMap.put(new WorkFlowAuthentication(authentication.getTagId(), authentication.getOperation(), authentication.getValues()), new KeyValue(authentication.getTagName(), value));
				// The list is redrawn once for each rule added, so after the loop it shows all of
				// them.
				stagesView(ll_add_stage_auth, authMap);
			}
		}

		// Draws the current tagValues chips, or the empty-value placeholder if there are none.
		addFilterBuildData();

		// A one-element array, so the anonymous listener can update the last selected tag id.
		final String[] selectedTagId = { null };
		spn_tags.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				TagList tag = (TagList) parent.getItemAtPosition(position);
				if (tag != null && tag.getId() != null && tagLists != null && tagLists.size() > 0) {
					// Pending values are dropped only when the selection changes to a different
					// tag id. The first selection just records the id, so values from before that
					// point are kept.
					if (selectedTagId[0] != null && !tag.getId().equals(selectedTagId[0])) {
						tagValues.clear();
						addFilterBuildData();
					}
					selectedTagId[0] = tag.getId();
				} else {
					tagValues.clear();
					addFilterBuildData();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
	}

	/**
	 * Redraws the rule rows from authMap. Each row's remove button deletes its rule from authMap
	 * and calls this method again.
	 */
	private void stagesView(final LinearLayout ll_add_stage_auth, final Map<WorkFlowAuthentication, KeyValue> authMap) {
		Map<WorkFlowAuthentication, KeyValue> stageMap = new HashMap<>();
		// The rows are built from a copy, and the remove listener changes only authMap. HashMap
		// order is not insertion order, so the row order may differ from the order the rules were
		// added.
		stageMap.putAll(authMap);
		ll_add_stage_auth.removeAllViews();
		if (!stageMap.isEmpty()) {
			ll_add_stage_auth.setVisibility(View.VISIBLE);
			for (final Map.Entry<WorkFlowAuthentication, KeyValue> p : stageMap.entrySet()) {
				View v = LayoutInflater.from(aBaseActivity).inflate(R.layout.workflow_stage_auth_view, null);
				FontTextView tv_tags = (FontTextView) v.findViewById(R.id.tv_tags);
				FontTextView tv_condition = (FontTextView) v.findViewById(R.id.tv_condition);
				FlowLayout ll_add_tag_values = (FlowLayout) v.findViewById(R.id.ll_add_tag_value);
				ll_add_tag_values.removeAllViews();
				FontButton btn_remove = (FontButton) v.findViewById(R.id.btn_remove);
				LinearLayout ll_add_stage = (LinearLayout) v.findViewById(R.id.ll_add_stage);
				tv_tags.setBackground(Utils.getSelectorDrawable("#aaaaaa"));
				tv_condition.setBackground(Utils.getSelectorDrawable("#aaaaaa"));
				ll_add_tag_values.setBackground(Utils.getSelectorDrawable("#aaaaaa"));
				ll_add_stage.setBackground(Utils.getSelectorDrawable("#aaaaaa"));
				KeyValue keyValue = p.getValue();
				tv_tags.setText(keyValue.getKey());
				tv_condition.setText(keyValue.getValue());
				final WorkFlowAuthentication workFlowAuthentication = p.getKey();
				ll_add_tag_values.removeAllViews();
				// The values are shown as read-only chips; the remove icon is hidden because only
				// a whole rule can be removed.
				if (workFlowAuthentication != null && workFlowAuthentication.getValues() != null && !workFlowAuthentication.getValues().isEmpty()) {
					for (String item : workFlowAuthentication.getValues()) {
						View addGeoTag = LayoutInflater.from(aBaseActivity).inflate(R.layout.item_geo_tag_listing, null);
						((TextView) addGeoTag.findViewById(R.id.tv_geo_title)).setText(item);
						((ImageView) addGeoTag.findViewById(R.id.iv_remove_geo)).setVisibility(View.GONE);
						ll_add_tag_values.addView(addGeoTag);
					}
				}
				btn_remove.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						authMap.remove(workFlowAuthentication);
						stagesView(ll_add_stage_auth, authMap);
					}
				});
				ll_add_stage_auth.addView(v);
			}
		} else {
			ll_add_stage_auth.setVisibility(View.GONE);
		}
	}

	/**
	 * A spinner adapter over a mixed list. Type 1 treats items as TagList and shows getName; type
	 * 2 treats them as KeyValue and shows getValue. Any other type leaves the text blank.
	 */
	public class TypeSpinnerAdapter extends BaseAdapter implements SpinnerAdapter {

		private List<Object> spinnerData;
		private int type;

		public TypeSpinnerAdapter(List<Object> spinnerData, int type) {
			super();
			this.spinnerData = spinnerData;
			this.type = type;
		}

		@Override
		public int getCount() {
			return spinnerData.size();
		}

		@Override
		public Object getItem(int position) {
			return spinnerData.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The id is simply the position, because the list has no stable ids.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new TextView is built on every call and convertView is ignored; the closed spinner
			// shows the arrow icon on the right.
			TextView text = new TextView(aBaseActivity);
			text.setGravity(Gravity.LEFT);
			text.setPadding((int) aBaseActivity.getResources().getDimension(R.dimen.activity_vertical_margin), (int) aBaseActivity.getResources().getDimension(R.dimen.activity_vertical_margin), (int) aBaseActivity.getResources().getDimension(R.dimen.activity_vertical_margin), (int) aBaseActivity.getResources().getDimension(R.dimen.activity_vertical_margin));
			text.setTextSize(15);
			text.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.down_circuler_arrow, 0);
			if (type == 1) {
				text.setText(((TagList) getItem(position)).getName());
			} else if (type == 2) {
				text.setText(((KeyValue) getItem(position)).getValue());
			}

			// Position 0 is the placeholder in both lists, so it is drawn in the hint color.
			if (position == 0) {
				text.setTextColor(aBaseActivity.getResources().getColor(R.color.textHint));
			} else {
				text.setTextColor(Color.BLACK);
			}
			return text;
		}

		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent) {
			// The drop-down rows omit the arrow icon and get an explicit white background.
			TextView text = new TextView(aBaseActivity);
			text.setPadding((int) aBaseActivity.getResources().getDimension(R.dimen.activity_vertical_margin), (int) aBaseActivity.getResources().getDimension(R.dimen.activity_vertical_margin), (int) aBaseActivity.getResources().getDimension(R.dimen.activity_vertical_margin), (int) aBaseActivity.getResources().getDimension(R.dimen.activity_vertical_margin));
			text.setTextSize(15);
			text.setGravity(Gravity.LEFT);
			if (type == 1) {
				text.setText(((TagList) getItem(position)).getName());
			} else if (type == 2) {
				text.setText(((KeyValue) getItem(position)).getValue());
			}

			if (position == 0) {
				text.setTextColor(aBaseActivity.getResources().getColor(R.color.textHint));
			} else {
				text.setTextColor(Color.BLACK);
			}
			text.setBackgroundColor(aBaseActivity.getResources().getColor(R.color.white));
			return text;
		}
	}

	/**
	 * Lets the user add one value for the chosen tag. LIST tags pick from the tag's data through a
	 * spinner; other types use free text, which is numeric for NUMBER tags.
	 */
	private void tagValuesDialog(final TagList tagList) {
		// The dialog is reused; a second open while it is showing is ignored.
		if (addTagValueDialog != null && addTagValueDialog.isShowing()) {
			return;
		} else if (addTagValueDialog == null) {
			addTagValueDialog = new Dialog(aBaseActivity);
			addTagValueDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		}
		addTagValueDialog.setContentView(R.layout.dialog_form_list_data);
		addTagValueDialog.show();

		LinearLayout ll_cancel = (LinearLayout) addTagValueDialog.findViewById(R.id.ll_cancel);
		LinearLayout ll_add = (LinearLayout) addTagValueDialog.findViewById(R.id.ll_add);
		final FontTextView tv_cancel = (FontTextView) addTagValueDialog.findViewById(R.id.tv_cancel);
		final FontTextView tv_add = (FontTextView) addTagValueDialog.findViewById(R.id.tv_add);

		final FontEditTextView et_list_data = (FontEditTextView) addTagValueDialog.findViewById(R.id.et_list_data);
		View view_divider = addTagValueDialog.findViewById(R.id.view_divider);
		final Spinner spn_list = (Spinner) addTagValueDialog.findViewById(R.id.spn_list);
		final List<String> stringList = new ArrayList<>();

		// With a null tag or type, neither input is configured, and the add button below does
		// nothing.
		if (tagList != null && tagList.getType() != null) {
			if (tagList.getType().equals("LIST")) {
				((FontBoldTextView) addTagValueDialog.findViewById(R.id.tv_add_list_heading)).setText(Utils.getLocaleValue(aBaseActivity, aBaseActivity.getResources().getString(R.string.sl_tag_vlaue)));
				spn_list.setVisibility(View.VISIBLE);
				et_list_data.setVisibility(View.GONE);
				List<String> valueLists = new ArrayList<>();
				stringList.add(Utils.getLocaleValue(aBaseActivity, aBaseActivity.getResources().getString(R.string.sl_value)));
				stringList.addAll(tagList.getData());
				// Values already chosen are removed from the choices. For example, data [A, B, C]
				// with tagValues [B] gives the spinner [placeholder, A, C].
				for (String p : tagValues) {
					for (String s : tagList.getData()) {
						if (p.equals(s)) {
							valueLists.add(s);
						}
					}
				}
				stringList.removeAll(valueLists);
				AddVehicleSpinnerAdapter addVehicleSpinnerAdapter = new AddVehicleSpinnerAdapter(stringList, aBaseActivity, true);
				spn_list.setAdapter(addVehicleSpinnerAdapter);
				addVehicleSpinnerAdapter.notifyDataSetChanged();

			} else {
				((FontBoldTextView) addTagValueDialog.findViewById(R.id.tv_add_list_heading)).setText(Utils.getLocaleValue(aBaseActivity, aBaseActivity.getResources().getString(R.string.add_tag_value)));
				spn_list.setVisibility(View.GONE);
				et_list_data.setVisibility(View.VISIBLE);
				if (tagList.getType().equals("NUMBER")) {
					et_list_data.setInputType(InputType.TYPE_CLASS_NUMBER);
				} else {
					et_list_data.setInputType(InputType.TYPE_CLASS_TEXT);
				}
			}
		}
		// Remembers the theme color, so the button text contrasts with it.
		String hexaCode = null;

		if (aTrackApplication.getConfig().getUi().isBg()) {
			hexaCode = aTrackApplication.getConfig().getUi().getColors().getHeader().getBg();
			et_list_data.setBackground(Utils.getSelectorDrawable(aTrackApplication.getConfig().getUi().getColors().getHeader().getBg()));
			view_divider.setBackgroundColor(Color.parseColor(aTrackApplication.getConfig().getUi().getColors().getHeader().getBg()));
			ll_add.setBackground(Utils.cornerBtn(aTrackApplication.getConfig().getUi().getColors().getHeader().getBg()));
			ll_cancel.setBackground(Utils.cornerBtn(aTrackApplication.getConfig().getUi().getColors().getHeader().getBg()));
			spn_list.setBackground(Utils.getSelectorDrawable(aTrackApplication.getConfig().getUi().getColors().getHeader().getBg()));

		} else {
			hexaCode = aTrackApplication.getConfig().getUi().getColors().getHeader().getSlider();
			ll_add.setBackground(Utils.cornerBtn(aTrackApplication.getConfig().getUi().getColors().getHeader().getSlider()));
			ll_cancel.setBackground(Utils.cornerBtn(aTrackApplication.getConfig().getUi().getColors().getHeader().getSlider()));
			et_list_data.setBackground(Utils.getSelectorDrawable(aTrackApplication.getConfig().getUi().getColors().getHeader().getSlider()));
			view_divider.setBackgroundColor(Color.parseColor(aTrackApplication.getConfig().getUi().getColors().getHeader().getSlider()));
			spn_list.setBackground(Utils.getSelectorDrawable(aTrackApplication.getConfig().getUi().getColors().getHeader().getSlider()));
		}

		// White text on a dark theme color and black text otherwise; with a null hexaCode the text
		// is black.
		if (hexaCode != null && Utils.isColorDark(Color.parseColor(hexaCode))) {
			tv_cancel.setTextColor(Color.WHITE);
			tv_add.setTextColor(Color.WHITE);
		} else {
			tv_cancel.setTextColor(Color.BLACK);
			tv_add.setTextColor(Color.BLACK);
		}

		ll_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addTagValueDialog.dismiss();
			}
		});

		ll_add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (tagList != null && tagList.getType() != null) {
					if (tagList.getType().equals("LIST")) {
						if (spn_list.getSelectedItemPosition() != 0) {
							// Spinner index 0 is the placeholder, so a selected position maps
							// straight into stringList.
							tagValues.add(stringList.get(spn_list.getSelectedItemPosition()));
							addFilterBuildData();
							addTagValueDialog.dismiss();
						} else {
							GenericToast.getInstance(aBaseActivity).show(Utils.getLocaleValue(aBaseActivity, aBaseActivity.getResources().getString(R.string.pl_sl_valid_value)), Toast.LENGTH_SHORT);
						}
					} else {
						// Hides the soft keyboard before the typed value is checked.
						if (aBaseActivity.findViewById(android.R.id.content) != null) {
							InputMethodManager imm = (InputMethodManager) aBaseActivity.getSystemService(Context.INPUT_METHOD_SERVICE);

							imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
						}
						// The check runs on the untrimmed text, and the value is stored exactly as
						// typed.
						if (et_list_data.getText().length() > 0) {
							tagValues.add(et_list_data.getText().toString());
							addFilterBuildData();
							addTagValueDialog.dismiss();
						} else {
							GenericToast.getInstance(aBaseActivity).show(Utils.getLocaleValue(aBaseActivity, aBaseActivity.getResources().getString(R.string.pl_en_valid_value)), Toast.LENGTH_SHORT);
						}
					}
				}
			}
		});
	}

	/**
	 * Redraws the chips for tagValues into the stage dialog's value area, or shows a fixed-height
	 * placeholder when there are none.
	 */
	private void addFilterBuildData() {
		ll_add_tag_value.removeAllViews();
		if (tagValues != null && !tagValues.isEmpty()) {
			// Iterates a copy, so removing a value from tagValues later does not affect this loop.
			List<String> buildTagLists = new ArrayList<>();
			buildTagLists.addAll(tagValues);
			for (final String item : buildTagLists) {
				View addGeoTagListing = LayoutInflater.from(aBaseActivity).inflate(R.layout.item_geo_tag_listing, null);
				((TextView) addGeoTagListing.findViewById(R.id.tv_geo_title)).setText(item);
				final ImageView iv_remove = (ImageView) addGeoTagListing.findViewById(R.id.iv_remove_geo);
				ll_add_tag_value.addView(addGeoTagListing);
				iv_remove.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ConfirmDialog.newInstance(new ConfirmDialogCallBack() {

							@Override
							public void onYes() {
								// List.remove(Object) removes only the first equal entry, and the
								// chips are then redrawn from what is left.
								tagValues.remove(item);
								addFilterBuildData();
							}

							@Override
							public void onNo() {
							}
						}, Utils.getLocaleValue(aBaseActivity, aBaseActivity.getResources().getString(R.string.are_sure)), Utils.getLocaleValue(aBaseActivity, aBaseActivity.getResources().getString(R.string.confirm_detach)) + " " + item, null).show(aBaseActivity.getSupportFragmentManager(), Utils.getLocaleValue(aBaseActivity, aBaseActivity.getResources().getString(R.string.confirm)));
					}
				});
			}
		} else {
			TextView textView = new TextView(aBaseActivity);
			textView.setText(Utils.getLocaleValue(aBaseActivity, aBaseActivity.getResources().getString(R.string.blank_value)));
			textView.setTextColor(aBaseActivity.getResources().getColor(R.color.caldroid_darker_gray));
			textView.setGravity(Gravity.CENTER);
			textView.setTextSize(15);
			// The height is 40dp converted to pixels; at a density of 2.0 it is 80 pixels.
			int height = (int) (40 * aBaseActivity.getResources().getDisplayMetrics().density);
			FlowLayout.LayoutParams lp = new FlowLayout.LayoutParams(FlowLayout.LayoutParams.WRAP_CONTENT, height);
			textView.setLayoutParams(lp);
			ll_add_tag_value.addView(textView);
		}
	}

	/**
	 * The network-error, logout and timeout callbacks are empty, so they take no action in this
	 * dialog.
	 */
	@Override
	public void onNetworkErrorClose() {

	}

	@Override
	public void onLogOut(int type) {

	}

	@Override
	public void onRequestTimeOut() {

	}

	@Override
	public boolean isAvailable() {
		return true;
	}

	/**
	 * Returns null for every type.
	 */
	@Override
	public Object getEntity(int type) {
		return null;
	}
}
