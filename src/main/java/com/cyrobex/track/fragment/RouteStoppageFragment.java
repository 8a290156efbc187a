/*
 * Lists the stops of one route taken from a `RouteGetResponse` and lets the user edit a stop's
 * name and time or delete a stop. Either action sends the route's whole stop list through
 * `routeUpdate`, using `routeCreateRequest` built just before `process(0)`. An edit changes the
 * stop object in place, while a delete sends a copy without the stop and records it in
 * `stopToDelete`. `onResponse` removes that stop from the shared list only after success, rebuilds
 * the views, calls the `OnSuccess` callback and closes the edit dialog. A picked time is accepted
 * only if it falls within the route's start and end times, bounds included.
 */
package com.cyrobex.track.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.cyrobex.track.R;
import com.cyrobex.track.api.TrackAPIManager;
import com.cyrobex.track.api.callbacks.ConfirmDialogCallBack;
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.api.listeners.OnSuccess;
import com.cyrobex.track.commons.APIError;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.dialog.ConfirmDialog;
import com.cyrobex.track.helper.Constants;
import com.cyrobex.track.model.RouteStop;
import com.cyrobex.track.request.RouteCreateRequest;
import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.response.RouteGetResponse;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.FontEditTextView;
import com.cyrobex.track.views.FontTextView;
import com.cyrobex.track.views.GenericToast;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

@SuppressLint("ValidFragment")
public class RouteStoppageFragment extends GenericFragment implements APICallBack, OnSuccess {

	/**
	 * Replaced by the response's own stop list in `buildViews`, so the adapter and the response
	 * share one list.
	 */
	private List<RouteStop> routeStops = new ArrayList<RouteStop>();

	private RouteGetResponse routeGetResponse;
	private RouteCreateRequest routeCreateRequest;

	private Dialog dialogUpdateStop;
	/**
	 * Time picked for the stop being edited; null makes the update button refuse.
	 */
	private Calendar date;

	private StoppageAdaptor stoppageAdaptor;

	private RouteStoppageFragment instance;

	private OnSuccess onSuccess;

	/**
	 * Set only by a confirmed delete and cleared by the edit path, so `onResponse` removes a stop
	 * only when a delete was sent.
	 */
	private RouteStop stopToDelete;

	@Override
	protected void refreshFragment(){

	}

	public RouteStoppageFragment(RouteGetResponse routeGetResponse, OnSuccess onSuccess){
		this.routeGetResponse = routeGetResponse;
		this.onSuccess = onSuccess;
	}

	public static Fragment newInstance(RouteGetResponse routeGetResponse, OnSuccess onSuccess) {
		return new RouteStoppageFragment(routeGetResponse, onSuccess);
	}

	@Override
	public void init(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_route_stoppage,
				container, false);
		instance = this;
	}

	@Override
	public void buildViews() {
		// The stops are re-read on every call so `updateData` can re-run this method; a new
		// adapter is created each time the list is non-empty.
		routeStops = routeGetResponse.getStops();

		View errorLayout = findViewById(R.id.error_layout);
		FontTextView errorMessage = (FontTextView)findViewById(R.id.error_message);
		errorMessage.setTextColor(TrackApplication.primary);
		ProgressBar progressBar = (ProgressBar)findViewById(R.id.pb_loader);
		progressBar.setVisibility(View.GONE);

		ListView listView = (ListView)findViewById(R.id.list_view);

		// A null or empty stop list hides the list and shows the localized no_stoppage_found
		// message instead.
		if(routeStops == null || routeStops.isEmpty()){
			listView.setVisibility(View.GONE);
			errorLayout.setVisibility(View.VISIBLE);
			errorMessage.setText(Utils.getLocaleValue(activity,activity.getResources().getString(R.string.no_stoppage_found)));
		} else {
			listView.setVisibility(View.VISIBLE);
			errorLayout.setVisibility(View.GONE);
			stoppageAdaptor = new StoppageAdaptor();
			listView.setAdapter(stoppageAdaptor);
			stoppageAdaptor.notifyDataSetChanged();
		}
	}

	public void updateData(RouteGetResponse routeGetResponse){
		this.routeGetResponse = routeGetResponse;
		routeStops = routeGetResponse.getStops();
		buildViews();
	}

	@Override
	public void onResponse(GenericResponse t, APIError apiError, int requestCode) {
		Utils.hideProgress(activity);
		if(Utils.handleResponse(this, apiError, t, activity, requestCode)){
			if(t != null){
				// After a successful delete, the stop leaves the shared list and the views are
				// rebuilt from it.
				if(stopToDelete != null && routeGetResponse != null && routeGetResponse.getStops() != null){
					routeGetResponse.getStops().remove(stopToDelete);
					stopToDelete = null;
					updateData(routeGetResponse);
				}
				onSuccess.success();
				if(dialogUpdateStop != null && dialogUpdateStop.isShowing()) {
					dialogUpdateStop.dismiss();
					// Nulled after dismissal, so the next edit builds a fresh dialog.
					dialogUpdateStop = null;
				}
			}
		}
	}

	@Override
	public void process(int requestCode) {
		// Only request code 0 sends anything; the route id comes from the current response.
		if(requestCode == 0){
			TrackAPIManager.getInstance().routeUpdate(instance, routeCreateRequest, app.getCurrentUser(),routeGetResponse.getId(), requestCode);
		}
	}

	private void updateStopDialog(final RouteStop stop){

		// A second tap while the dialog is open is ignored; a closed dialog is reused and its
		// content view is reset.
		if(dialogUpdateStop != null && dialogUpdateStop.isShowing())
			return;

		if(dialogUpdateStop == null) {
			dialogUpdateStop = new Dialog(activity);
			dialogUpdateStop.requestWindowFeature(Window.FEATURE_NO_TITLE);
		}
		dialogUpdateStop.setContentView(R.layout.dialog_update_route_stop);
		dialogUpdateStop.show();
		dialogUpdateStop.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		final FontEditTextView nameInput = (FontEditTextView)dialogUpdateStop.findViewById(R.id.et_route_name);
		RelativeLayout timeLayout = (RelativeLayout)dialogUpdateStop.findViewById(R.id.rl_stop_time);
		final FontTextView timeText = (FontTextView)dialogUpdateStop.findViewById(R.id.tv_stop_time);

		nameInput.setText(stop.getName());
		// Places the cursor after the existing name.
		nameInput.setSelection(nameInput.getText().length());
		timeText.setText(stop.getDate());
		// `date` is seeded from the stop's own time, so pressing update without picking a new time
		// keeps the current one.
		if(stop.getTime() != null){
			date = Calendar.getInstance();
			date.setTimeInMillis(stop.getTime());
		} else {
			date = null;
		}

		timeText.setTextColor(Color.BLACK);

		timeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				timePicker(stop.getTime(), timeText);
			}
		});

		dialogUpdateStop.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialogUpdateStop.dismiss();
			}
		});

		dialogUpdateStop.findViewById(R.id.btn_update).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(routeGetResponse == null || routeGetResponse.getId() == null) return;

				if(nameInput.getText().toString().isEmpty()){
					GenericToast.getInstance(activity).show(Utils.getLocaleValue(activity,
							getResources().getString(R.string.name_can_empty)), Toast.LENGTH_SHORT);
					return;
				}

				// Without a time, or with a time outside the route's window, the update is refused
				// with a toast.
				if(date == null || !compareDates()){
					GenericToast.getInstance(activity).show(Utils.getLocaleValue(activity,
							getResources().getString(R.string.plz_select_valid_time)), Toast.LENGTH_SHORT);
					return;
				}

				// The stop is changed in place; it is the same object held in the response's list,
				// so the request built next carries the edit.
				stop.setTime(date.getTimeInMillis());
				stop.setName(nameInput.getText().toString().trim());

				routeCreateRequest = new RouteCreateRequest();
				routeCreateRequest.setStops(routeGetResponse.getStops());
				// Clears any stop left from an earlier delete so that this response does not
				// remove it.
				stopToDelete = null;

				Utils.showProgress(Utils.getLocaleValue(activity, getResources().getString(R.string.loading)),false, activity);
				process(0);
			}
		});
	}

	/**
	 * Checks that the chosen stop time lies within the route's start and end times
	 */
	private boolean compareDates(){

		// Any missing bound, or a missing picked time, counts as invalid.
		if(routeGetResponse == null || routeGetResponse.getStartTime() == null || routeGetResponse.getEndTime() == null || date == null)
			return  false;

		// Each value goes through `timeFormat` and back, so only the fields that format keeps are
		// compared; a string that cannot be parsed becomes the epoch.
		Date currDate = parseDate(Constants.timeFormat.format(date.getTimeInMillis()));
		Date startDate = parseDate(Constants.timeFormat.format(routeGetResponse.getStartTime()));
		Date endDate = parseDate(Constants.timeFormat.format(routeGetResponse.getEndTime()));

		// Bounds are inclusive: a time equal to the start or end passes through the `equals`
		// checks.
		return (startDate.before(currDate) && endDate.after(currDate)) || currDate.equals(startDate) || currDate.equals(endDate);

	}

	/**
	 * Parse string to Date, falling back to the epoch when it can't be parsed
	 */
	private Date parseDate(String date){
		try {
			return Constants.timeFormat.parse(date);
		} catch (ParseException e) {
			return new Date(0);
		}
	}

	/**
	 * Show time picker and keep the picked time for the stop
	 */
	private void timePicker(Long date, final FontTextView timeText){

		// The picker opens at the stop's time, or at the current time when the stop has none.
		final Calendar calendar = Calendar.getInstance();
		if(date != null)
			calendar.setTimeInMillis(date);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);

		TimePickerDialog tpd = new TimePickerDialog(activity,
				new TimePickerDialog.OnTimeSetListener() {

					@Override
					public void onTimeSet(TimePicker picker, int h, int m) {
						Calendar temp = Calendar.getInstance();
						// Keeps the calendar's date and replaces the hour and minute; seconds and
						// milliseconds stay at those of the moment `temp` was created.
						temp.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), h, m);
						timeText.setText(Constants.timeFormat.format(temp.getTime()));
						timeText.setTextColor(getResources().getColor(R.color.black));
						// Writes the outer field that the update button reads, not the `date`
						// parameter.
						RouteStoppageFragment.this.date = temp;
					}
				}, hour, minute, false);
		tpd.requestWindowFeature(Window.FEATURE_NO_TITLE);
		tpd.setTitle("");
		tpd.show();
	}

	@Override
	public Object getEntity(int position) {
		return null;
	}

	@Override
	public void onNetworkErrorClose() {}

	@Override
	public void success() {
	}

	@Override
	public void onRequestTimeOut() {}

	public class StoppageAdaptor extends BaseAdapter {

		InfoHolder holder = new InfoHolder();

		@Override
		public int getCount() {
			return routeStops.size();
		}

		@Override
		public RouteStop getItem(int position) {
			return routeStops.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			final RouteStop stop = getItem(position);

			// Rows are inflated only when no recycled view is given; recycled rows reuse the
			// holder stored in their tag.
			if (convertView == null) {
				convertView = activity.getLayoutInflater().inflate(R.layout.route_stoppage_item, null);
				holder = new InfoHolder();
				holder.editIcon = (ImageView) convertView.findViewById(R.id.iv_edit);
				holder.deleteIcon = (ImageView) convertView.findViewById(R.id.iv_delete);
				holder.manageText = (FontTextView) convertView.findViewById(R.id.tv_stop_manage);
				holder.nameText = (FontTextView) convertView.findViewById(R.id.tv_stop_name);
				holder.timeText = (FontTextView) convertView.findViewById(R.id.tv_time);
				holder.timeLayout = (LinearLayout) convertView.findViewById(R.id.rl_stop_time);
				convertView.setTag(holder);
			} else {
				holder = (InfoHolder) convertView.getTag();
			}

			holder.nameText.setText(stop.getName());
			// The time row is hidden for stops without a time.
			if(stop.getTime() != null){
				holder.timeText.setText(Constants.timeFormat.format(stop.getTime()));
				holder.timeLayout.setVisibility(View.VISIBLE);
			}
			else
				holder.timeLayout.setVisibility(View.GONE);

			// The header's background and slider colours swap roles between icons, text and border
			// depending on `isBg()`.
			if(app.getConfig().getUi().isBg()){
				holder.editIcon.setColorFilter(Color.parseColor(app.getConfig().getUi().getColors().getHeader().getBg()));
				holder.deleteIcon.setColorFilter(Color.parseColor(app.getConfig().getUi().getColors().getHeader().getBg()));
				holder.manageText.setTextColor(Color.parseColor(app.getConfig().getUi().getColors().getHeader().getSlider()));
				holder.manageText.setBackground(Utils.roundedBox(
						Color.parseColor(app.getConfig().getUi().getColors().getHeader().getSlider())
						,10,2,
						Color.parseColor(app.getConfig().getUi().getColors().getHeader().getBg())));
			}
			else{
				holder.editIcon.setColorFilter(Color.parseColor(app.getConfig().getUi().getColors().getHeader().getSlider()));
				holder.deleteIcon.setColorFilter(Color.parseColor(app.getConfig().getUi().getColors().getHeader().getSlider()));
				holder.manageText.setTextColor(Color.parseColor(app.getConfig().getUi().getColors().getHeader().getBg()));
				holder.manageText.setBackground(Utils.roundedBox(
						Color.parseColor(app.getConfig().getUi().getColors().getHeader().getBg())
						,10,2,
						Color.parseColor(app.getConfig().getUi().getColors().getHeader().getSlider())));
			}

			holder.editIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					updateStopDialog(stop);
				}
			});

			holder.deleteIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {

					if(routeGetResponse == null || routeGetResponse.getId() == null) return;

					// The delete runs only after the user confirms; `onYes` re-checks the route id
					// before sending.
					ConfirmDialog.newInstance(new ConfirmDialogCallBack() {
						@Override
						public void onYes() {
							if(routeGetResponse == null || routeGetResponse.getId() == null) return;
							routeCreateRequest = new RouteCreateRequest();
							// The request carries a copy of the list without the stop; the shared
							// list drops it only once the server accepts the update.
							List<RouteStop> remaining = new ArrayList<RouteStop>(routeGetResponse.getStops());
							// Removal uses `equals` on the copy, so the shared list is untouched
							// until the server answers.
							remaining.remove(stop);
							stopToDelete = stop;
							routeCreateRequest.setStops(remaining);
							Utils.showProgress(Utils.getLocaleValue(activity, getResources().getString(R.string.loading)),false, activity);
							process(0);
						}

						@Override
						public void onNo() {

						}
					},Utils.getLocaleValue(activity, activity.getResources().getString(R.string.are_sure)), Utils.getLocaleValue(activity,activity.getResources().getString(R.string.confirm_delete)), null)
							.show(activity.getSupportFragmentManager(), Utils.getLocaleValue(activity,activity.getResources().getString(R.string.confirm)));
				}
			});

			holder.manageText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Passes this fragment along with the route and stop ids.
					activity.showManageUserDialog(routeGetResponse.getId(), instance, stop.getId());
				}
			});

			// The edit and delete icons follow the route_update permission, and the manage text
			// follows route_stoppage_user_attach.
			holder.editIcon.setVisibility(Utils.getPermissionVisibility(activity, getResources().getString(R.string.route_update)));
			holder.deleteIcon.setVisibility(Utils.getPermissionVisibility(activity, getResources().getString(R.string.route_update)));
			holder.manageText.setVisibility(Utils.getPermissionVisibility(activity, getResources().getString(R.string.route_stoppage_user_attach)));


			return convertView;
		}

		class InfoHolder {
			ImageView editIcon , deleteIcon;
			FontTextView manageText, nameText , timeText;
			LinearLayout timeLayout;
		}
	}
}
