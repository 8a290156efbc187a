/*
 * Shows one customer's notes as a paged list and keeps it in step with a date-range filter and a
 * note-type filter. Loading and deleting work through process with request code 0 or 1, and
 * TrackAPIManager answers both in onResponse under the same code. Every reload goes through
 * getNotes, which resets to page 0 and calls process(0). onScroll asks for the next page when the
 * list end is visible. The fields pn, loading, hasNext and refreshPending are shared by these
 * methods and decide when a page may be asked for. notesList is the same list the adapter was
 * built with.
 */
package com.cyrobex.track.fragment.employee;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cyrobex.track.R;
import com.cyrobex.track.adapter.NotesAdapter;
import com.cyrobex.track.api.TrackAPIManager;
import com.cyrobex.track.api.callbacks.ConfirmDialogCallBack;
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.api.listeners.OnDateFilter;
import com.cyrobex.track.api.listeners.OnDelete;
import com.cyrobex.track.commons.APIError;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.dialog.ConfirmDialog;
import com.cyrobex.track.fragment.GenericFragment;
import com.cyrobex.track.helper.Constants;
import com.cyrobex.track.helper.DatePickerHelper;
import com.cyrobex.track.helper.MovableFloatingActionButton;
import com.cyrobex.track.model.CustomerNotes;
import com.cyrobex.track.model.FilterOperation;
import com.cyrobex.track.model.FilterType;
import com.cyrobex.track.model.KeyValue;
import com.cyrobex.track.model.LayoutDetails;
import com.cyrobex.track.model.TableFilter;
import com.cyrobex.track.model.TableState;
import com.cyrobex.track.response.CustomerNotesResponse;
import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.FontLightTextView;
import com.cyrobex.track.views.FontTextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apmem.tools.layouts.FlowLayout;

/**
 * Lint's ValidFragment check is suppressed because the customer id comes in through a
 * constructor; it is also kept in the arguments, which init reads back when Android recreates the
 * fragment through the no-argument constructor.
 */
@SuppressLint("ValidFragment")
public class CustomerNotesFragment extends GenericFragment implements
		View.OnClickListener, AbsListView.OnScrollListener, APICallBack, OnDateFilter, OnDelete {

	private View error_layout;
	private TextView error_message;
	private ProgressBar progressbar;
	/**
	 * Zero-based page index; process turns it into the start index pn * total, so pn 2 asks for 20
	 * rows starting at 40.
	 */
	private int pn = 0;
	/**
	 * Page size sent with every list request; onScroll loads further pages only while this is 20.
	 */
	private int total = 20;
	/**
	 * Starts true, so onScroll cannot page before the first reply has set hasNext; onResponse
	 * clears it for every reply.
	 */
	private boolean loading = true;
	/**
	 * Taken from the reply's isHm flag and checked by onScroll before it asks for another page.
	 */
	private boolean hasNext = false;
	/**
	 * A reload asked for while a later page is in flight; it runs when that reply arrives.
	 */
	private boolean refreshPending = false;
	/**
	 * Note id stored by delete and read by process(1) when the user confirms.
	 */
	private String notesId;

	/**
	 * Shared with NotesAdapter, so clearing or adding here followed by notifyDataSetChanged
	 * changes what the list shows.
	 */
	private List<CustomerNotes> notesList = new ArrayList<>();
	private CustomerNotesFragment instance;
	private NotesAdapter notesAdapter;
	private SwipeRefreshLayout swipe_refresh_layout;
	private String empCustId;
	/**
	 * Both null means no date filter; process adds the createTime filter only when both are set.
	 */
	private Calendar fromDate, toDate;
	private FontTextView tv_date_filter;
	private RelativeLayout rl_date_filter;
	private RelativeLayout rl_status_filter;
	private FlowLayout ll_status;
	/**
	 * Keys of the chosen note types; process joins them with commas into the type filter.
	 */
	private List<String> typeIds = new ArrayList<>();
	/**
	 * Selection handed to DatePickerHelper; buildViews and the date-close button reset it to 7.
	 */
	public int filter_type = 7;
	/**
	 * Set when the date filter is closed, so openDateFilter reopens the picker with filter_type 7.
	 */
	public boolean selectTodayDate = false;
	/**
	 * Kept so showFilter can return early instead of opening a second dialog while one is showing.
	 */
	private Dialog dialogFilter;

	public CustomerNotesFragment() {
	}

	/**
	 * Stores the id in the field and also in the arguments, so a fragment recreated through the
	 * empty constructor can recover it in init.
	 */
	public CustomerNotesFragment(String empCustId) {
		this.empCustId = empCustId;
		Bundle args = new Bundle();
		args.putString("empCustId", empCustId);
		setArguments(args);
	}

	/**
	 * The tag is passed on as the customer id.
	 */
	public static Fragment newInstance(String tag) {
		return new CustomerNotesFragment(tag);
	}

	@Override
	protected void refreshFragment() {
		// A refresh reloads from page 0 with the current filters.
		getNotes();
	}

	@Override
	public void init(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_customer_notes,
				container, false);
		// Reached after recreation, when only the arguments still hold the id.
		if (empCustId == null && getArguments() != null) {
			empCustId = getArguments().getString("empCustId");
		}
		// Kept as the listener and callback object handed to the list, the adapter, the picker and
		// TrackAPIManager.
		instance = this;
	}

	@Override
	public void buildViews() {
		// Date state is reset whenever the views are built, because the date bar starts without a
		// range.
		fromDate = null;
		toDate = null;
		filter_type = 7;
		swipe_refresh_layout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
		swipe_refresh_layout.setColorSchemeColors(TrackApplication.primary,
				TrackApplication.background);

		error_layout = findViewById(R.id.error_layout);
		error_layout.setVisibility(View.GONE);

		error_message = (TextView) findViewById(R.id.error_message);
		error_message.setTextColor(TrackApplication.primary);

		progressbar = (ProgressBar) findViewById(R.id.progressbar);

		ListView listView = (ListView) findViewById(R.id.listView);
		// The adapter receives this fragment, which implements OnDelete, along with the shared
		// list.
		notesAdapter = new NotesAdapter(notesList, activity, instance);
		listView.setAdapter(notesAdapter);
		notesAdapter.notifyDataSetChanged();
		listView.setOnScrollListener(instance);

		swipe_refresh_layout
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

					@Override
					public void onRefresh() {
						getNotes();
					}
				});

		MovableFloatingActionButton fab_add_notes = (MovableFloatingActionButton) findViewById(R.id.fab_add_notes);
		fab_add_notes.setOnClickListener(instance);
		// The two header colours trade roles with the bg flag: header bg as the button tint and
		// slider as the icon colour, or the other way round.
		if (app.getConfig().getUi().isBg()) {
			fab_add_notes.setBackgroundTintList(ColorStateList.valueOf(Color
					.parseColor(app.getConfig().getUi().getColors().getHeader()
							.getBg())));
			fab_add_notes.setColorFilter(Color.parseColor(app.getConfig()
					.getUi().getColors().getHeader().getSlider()));
		} else {
			fab_add_notes.setBackgroundTintList(ColorStateList.valueOf(Color
					.parseColor(app.getConfig().getUi().getColors().getHeader()
							.getSlider())));
			fab_add_notes.setColorFilter(Color.parseColor(app.getConfig()
					.getUi().getColors().getHeader().getBg()));
		}

		tv_date_filter = (FontTextView) findViewById(R.id.tv_date_filter);
		rl_date_filter = (RelativeLayout) findViewById(R.id.rl_date_filter);

		rl_status_filter = (RelativeLayout) findViewById(R.id.rl_status_filter);
		ll_status = (FlowLayout) findViewById(R.id.ll_status);

		findViewById(R.id.iv_status_close).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The chips and typeIds are cleared before reloading so that process sends
						// no type filter.
						ll_status.removeAllViews();
						typeIds.clear();
						rl_status_filter.setVisibility(View.GONE);
						getNotes();
					}
				});

		findViewById(R.id.iv_date_close).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Without the range, process sends no createTime filter; selectTodayDate
						// makes the next picker open with filter 7.
						fromDate = null;
						toDate = null;
						rl_date_filter.setVisibility(View.GONE);
						filter_type = 7;
						selectTodayDate = true;
						getNotes();
					}
				});

		rl_date_filter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openDateFilter();
			}
		});
	}

	public void openDateFilter() {
		if (selectTodayDate) {
			filter_type = 7;
		}
		new DatePickerHelper(activity, TrackApplication.background, true,
				instance, filter_type);
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.fab_add_notes) {
			// Any audio the adapter is playing is stopped before the add-note dialog opens.
			stopSound();
			if (empCustId != null) {
				activity.showNotesDialog(empCustId);
			}
		}
	}

	public void stopSound() {
		if (notesAdapter != null) {
			notesAdapter.stopAudio();
		}
	}

	/**
	 * Every filter change goes through here: it resets to page 0 and clears the rows first so that
	 * old results never mix with the new ones. While a later page is in flight it waits for that
	 * reply, which would otherwise be taken for the new first page.
	 */
	private void getNotes() {
		if (loading && pn > 0) {
			refreshPending = true;
			return;
		}
		pn = 0;
		notesList.clear();
		notesAdapter.notifyDataSetChanged();
		// An earlier empty result may have shown the error; it is hidden until the new first page
		// answers.
		error_layout.setVisibility(View.GONE);
		process(0);
	}

	private void showError(String data) {
		error_layout.setVisibility(View.VISIBLE);
		error_message.setText(data);
	}

	@Override
	public void onResponse(GenericResponse response, APIError error,
			int request_code) {
		// Every reply hides the progress indicators, stops the swipe spinner and clears loading so
		// scrolling can page again.
		Utils.hideProgress(activity);
		progressbar.setVisibility(View.GONE);
		swipe_refresh_layout.setRefreshing(false);
		loading = false;
		switch (request_code) {
		// notes list
		case 0:
			// This reply belongs to a page asked for before the filters changed, so it is dropped.
			// Since loading is now false, getNotes does the deferred reload: if page 2 was in
			// flight when a filter changed, its rows are discarded and page 0 is asked for with
			// the new filter.
			if (refreshPending) {
				refreshPending = false;
				getNotes();
				break;
			}
			// A first page fills the cleared list; if it is still empty, the reply's ed text is
			// shown, or the localized no_notes_found string when ed is empty.
			if (pn == 0) {
				if (Utils.handleResponse(this, error, response, activity, false,
						request_code)) {
					CustomerNotesResponse notesResponse = (CustomerNotesResponse) response;
					hasNext = notesResponse.isHm();
					notesList.addAll(notesResponse.getData());
					if (notesList.isEmpty()) {
						String errorDetail = response.getEd();
						showError(Utils.isNotEmpty(errorDetail) ? errorDetail
								: Utils.getLocaleValue(
										activity,
										activity.getResources().getString(
												R.string.no_notes_found)));
					}
					notesAdapter.notifyDataSetChanged();
				}
			} else {
				if (Utils.handleResponse(this, error, response, activity,
						request_code)) {
					CustomerNotesResponse notesDataHolder = (CustomerNotesResponse) response;
					// Later pages add rows only when they bring some, and always update hasNext.
					if (!notesDataHolder.getData().isEmpty()) {
						notesList.addAll(notesDataHolder.getData());
						notesAdapter.notifyDataSetChanged();
					}
					hasNext = notesDataHolder.isHm();
				} else {
					// A failed later page is stepped back so the next scroll asks for it again: pn
					// 3 fails, becomes 2, and the next onScroll raises it to 3 again.
					pn--;
				}
			}
			break;
		// note deleted
		case 1:
			// After a successful delete the list reloads from page 0, so the removed row goes
			// away.
			if (Utils.handleResponse(this, error, response, activity,
					request_code)) {
				if (response != null) {
					getNotes();
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void process(int code) {
		switch (code) {
		// load a page of notes
		case 0:
			loading = true;
			progressbar.setVisibility(View.VISIBLE);
			TableState state = new TableState();
			// Pagination gets the start index pn * total and the count total, for example 20 and
			// 20 for pn 1.
			state.setPagination(new TableState.Pagination(pn * total, total));
			Map<String, TableFilter> filters = new HashMap<>();
			if (fromDate != null && toDate != null) {
				// The range is sent as two millisecond values joined by a dash, for example
				// "1000-2000".
				filters.put(
						"createTime",
						new TableFilter(FilterType.STATIC, FilterType.DATE,
								FilterOperation.DATE_RANGE, String
										.valueOf(fromDate.getTimeInMillis()
												+ "-"
												+ toDate.getTimeInMillis())));
			}
			if (typeIds != null && !typeIds.isEmpty()) {
				// Several types go as one comma-joined value, so keys a and b become "a,b".
				filters.put("type", new TableFilter(
						FilterType.DYNAMIC, FilterOperation.EQUAL, TextUtils
								.join(",", typeIds), FilterType.MULTIPLE));
			}

			state.setTableFilter(filters);
			// The reply comes back to onResponse with the same code, 0.
			TrackAPIManager.getInstance().custNotesList(instance, state,
					app.getCurrentUser(), empCustId, code);
			break;
		// delete the selected note
		case 1:
			// Uses the id saved by delete; the reply arrives in onResponse as code 1.
			TrackAPIManager.getInstance().deleteNotes(instance, app.getCurrentUser(),
					notesId, code);
			break;
		default:
			break;
		}
	}

	@Override
	public void onScroll(AbsListView listView, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// A page is asked for only when nothing is loading, the list has rows, hasNext is set and
		// the last row is visible; a totalItemCount of 2 does nothing. For example, first 12,
		// visible 8 and total 20 gives 20 <= 20, which asks for page 1.
		if (!loading) {
			if (totalItemCount == 2) {

			} else {
				if (notesList.size() > 0) {
					if (hasNext) {
						if (totalItemCount > 0
								&& totalItemCount <= (firstVisibleItem + visibleItemCount)) {
							if (total == 20) {
								progressbar.setVisibility(View.VISIBLE);
								loading = true;
								pn++;
								process(0);
							} else {
								progressbar.setVisibility(View.GONE);
							}
						}
					}
				}
			}
		}
	}

	@Override
	public void onRequestTimeOut() {

	}

	@Override
	public void onNetworkErrorClose() {

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void delete(String notesId) {
		// The id is saved before the dialog opens; Yes shows a blocking progress and runs
		// process(1), and No changes nothing.
		this.notesId = notesId;
		if (notesId != null) {
			ConfirmDialog
					.newInstance(
							new ConfirmDialogCallBack() {

								@Override
								public void onYes() {
									Utils.showProgress(
											Utils.getLocaleValue(
													activity,
													activity.getResources()
															.getString(
																	R.string.loading)),
											false, activity);
									process(1);
								}

								@Override
								public void onNo() {

								}
							},
							Utils.getLocaleValue(
									activity,
									getResources().getString(R.string.are_sure)),
							Utils.getLocaleValue(
									activity,
									getResources().getString(
											R.string.confirm_delete)), null)
					.show(activity.getSupportFragmentManager(),
							Utils.getLocaleValue(
									activity,
									getResources()
											.getString(R.string.confirm)));
		}
	}

	/**
	 * Lists the configured note types as checkboxes, ticked from typeIds. Changes stay in the
	 * local selected list until Apply hands it to filtersView. Closing the dialog leaves typeIds
	 * and the notes as they were.
	 */
	public void showFilter() {
		final List<LayoutDetails> selected = new ArrayList<>();
		final List<CheckBox> checkBoxes = new ArrayList<>();
		if (dialogFilter != null && dialogFilter.isShowing()) {
			return;
		}
		dialogFilter = new Dialog(activity);
		dialogFilter.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogFilter.setContentView(R.layout.layout_alert_filter);
		WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
		Window window = dialogFilter.getWindow();
		layoutParams.copyFrom(window.getAttributes());
		// This makes the dialog take up the full width
		layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
		layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(layoutParams);
		dialogFilter.show();

		LinearLayout ll_filter = (LinearLayout) dialogFilter
				.findViewById(R.id.ll_filter);
		FontLightTextView tv_apply = (FontLightTextView) dialogFilter
				.findViewById(R.id.tv_apply);
		FontLightTextView tv_clear = (FontLightTextView) dialogFilter
				.findViewById(R.id.tv_clear);

		LayoutInflater inflater = LayoutInflater.from(activity);
		if (app.getConfig().getCustomer().getNoteTypes() != null
				&& !app.getConfig().getCustomer().getNoteTypes().isEmpty()) {
			for (final LayoutDetails noteType : app.getConfig().getCustomer()
					.getNoteTypes()) {
				View view = inflater.inflate(R.layout.item_filter, null);
				FontLightTextView tv_filter_name = (FontLightTextView) view
						.findViewById(R.id.tv_filter_name);
				final CheckBox checkBox = (CheckBox) view
						.findViewById(R.id.cb_filter);
				checkBoxes.add(checkBox);

				// Ticked boxes also go into selected, so Apply without changes keeps the current
				// filter.
				if (typeIds != null && typeIds.contains(noteType.getKey())) {
					checkBox.setChecked(true);
					selected.add(noteType);
				} else {
					checkBox.setChecked(false);
				}

				tv_filter_name.setText(noteType.getValue());
				ll_filter.addView(view);

				checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Keeps selected in step with the box, so Apply sees exactly the ticked
						// types.
						if (isChecked) {
							selected.add(noteType);
							checkBox.setChecked(true);
						} else {
							selected.remove(noteType);
							checkBox.setChecked(false);
						}
					}
				});
			}
		}

		dialogFilter.findViewById(R.id.iv_close).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialogFilter.dismiss();
					}
				});

		tv_clear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Unticking each box fires its listener, which removes the type from the already
				// emptied list, so nothing is left selected.
				selected.clear();
				for (CheckBox checkBox : checkBoxes) {
					checkBox.setChecked(false);
				}
			}
		});

		tv_apply.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				filtersView(selected);
				dialogFilter.dismiss();
			}
		});
	}

	@SuppressLint("InflateParams")
	private void filtersView(final List<LayoutDetails> selected) {
		// Rebuilds typeIds and the chips from selected and then reloads. Removing a chip takes its
		// type out of the same selected list and runs this method again, so the chips, typeIds and
		// the notes stay matched. An empty selection hides the bar.
		typeIds.clear();
		ll_status.removeAllViews();
		if (selected != null && !selected.isEmpty()) {
			rl_status_filter.setVisibility(View.VISIBLE);
			List<LayoutDetails> list = new ArrayList<>();
			list.addAll(selected);
			for (final LayoutDetails detail : list) {
				View view = LayoutInflater.from(activity).inflate(
						R.layout.item_geo_tag_listing, null);
				TextView tv_geo_title = (TextView) view
						.findViewById(R.id.tv_geo_title);
				ImageView iv_remove_geo = (ImageView) view
						.findViewById(R.id.iv_remove_geo);

				tv_geo_title.setText(detail.getValue());
				typeIds.add(detail.getKey());
				iv_remove_geo.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						selected.remove(detail);
						filtersView(selected);
					}
				});

				ll_status.addView(view);
			}
		} else {
			rl_status_filter.setVisibility(View.GONE);
		}
		getNotes();
	}

	@Override
	public void applyDateFilter(Calendar time1, Calendar time2,
			String dateLabel, String timeLabel, int selection, KeyValue kv) {
		// The range is widened to whole days: from starts at 00:00:00 and to ends at 23:59:59, so
		// choosing the 5th to the 7th covers all three days. Milliseconds are left as they came.
		fromDate = time1;
		toDate = time2;
		filter_type = selection;
		if (fromDate != null && toDate != null) {
			fromDate.set(Calendar.HOUR_OF_DAY, 0);
			fromDate.set(Calendar.MINUTE, 0);
			fromDate.set(Calendar.SECOND, 0);
			toDate.set(Calendar.HOUR_OF_DAY, 23);
			toDate.set(Calendar.MINUTE, 59);
			toDate.set(Calendar.SECOND, 59);
		}
		rl_date_filter.setVisibility(View.VISIBLE);
		tv_date_filter.setText(Constants.dateFormat.format(fromDate
				.getTimeInMillis())
				+ " - "
				+ Constants.dateFormat.format(toDate.getTimeInMillis())
				+ Utils.getTypeText(activity, selection));
		getNotes();
	}

	@Override
	public void applyDateFilter(Calendar time1, Calendar time2,
			String dateLabel, LinkedHashMap<String, Object> map) {

	}

	@Override
	public Calendar getFromDate() {
		return fromDate;
	}

	@Override
	public Calendar getToDate() {
		return toDate;
	}

	@Override
	public void applyDateFilter(int selectedPosition) {
		// Records the selection without a range, so the date bar is hidden and process sends no
		// createTime filter.
		filter_type = selectedPosition;
		fromDate = null;
		toDate = null;
		rl_date_filter.setVisibility(View.GONE);
		getNotes();
	}

	@Override
	public void applyDateFilter(Calendar time1, Calendar time2,
			String dateLabel, String timeLabel, String time1Label,
			String time2Label, boolean isDateOnly, boolean isTimeOnly,
			int selection, KeyValue kv) {

	}

	@Override
	public Object getEntity(int position) {
		return null;
	}

}
