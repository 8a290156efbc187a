/*
 * Fills a ListView with employee leave entries, reusing row views through a holder kept in each
 * view's tag. Icon tints come from the app's UI config, and text, status, comment and dates come
 * from each EmployeeLeave. Tapping a row asks the hosting activity to open its leave dialog when
 * permission and status allow it, and tapping the duration shows the leave's hint in a popup. The
 * host must be either a BaseActivity or an AssetDetailActivity, and only a BaseActivity host shows
 * employee details.
 */
package com.cyrobex.track.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cyrobex.track.AssetDetailActivity;
import com.cyrobex.track.BaseActivity;
import com.cyrobex.track.R;
import com.cyrobex.track.commons.AndroidUtils;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.model.EmployeeLeave;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.FontTextView;

import java.util.List;

public class LeaveListAdapter extends BaseAdapter {

	private List<EmployeeLeave> leaveList;
	private Activity activity;
	
	/**
	 * Compared ignoring case with getStatus, but exactly, with equals, against getEnumStatus in
	 * the click handler.
	 */
	public static final String CANCELLED = "cancelled";
	private TrackApplication application;

	public LeaveListAdapter(List<EmployeeLeave> leaveList, Context context) {

		this.leaveList = leaveList;
		// Only these two host types set activity, and the line after this block dereferences it,
		// so the context must be one of them.
		if (context instanceof BaseActivity) {
			
			activity = (BaseActivity) context;
		} else if (context instanceof AssetDetailActivity) {

			activity = (AssetDetailActivity) context;
		}
		this.application = (TrackApplication) this.activity.getApplication();
	}

	@Override
	public int getCount() {
		
		return leaveList.size();
	}

	@Override
	public EmployeeLeave getItem(int position) {
		
		return leaveList.get(position);
	}

	@Override
	public long getItemId(int arg0) {
		
		// The row id is simply the position.
		return arg0;
	}
	
	@Override
	public View getView(final int position, View view, ViewGroup arg2) {
		
		final EmployeeLeave leave = getItem(position);
		MyViewHolder holder;
		
		// A row is inflated only when no view is offered for reuse; its holder is stored in the
		// tag so recycled rows skip the lookups.
		if (view == null) {

			view = LayoutInflater.from(arg2.getContext()).inflate(R.layout.leave_listing_item, arg2, false);
			holder = new MyViewHolder(view);
			view.setTag(holder);
		} else {
			holder = (MyViewHolder) view.getTag();
		}	
		
		// All seven icons get the same colour: the header background when isBg is set, otherwise
		// the slider colour.
		if(application.getConfig().getUi().isBg()){

			holder.employeeIcon.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader()
					.getBg()));
			holder.leaveIcon.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader()
					.getBg()));
			holder.commentEditIcon.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader()
					.getBg()));
			holder.startTimeIcon.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader()
					.getBg()));
			holder.lineIcon.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader()
					.getBg()));
			holder.endDateIcon.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader()
					.getBg()));
			holder.commentIcon.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader()
					.getBg()));
		}else{

			holder.employeeIcon.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader()
					.getSlider()));
			holder.leaveIcon.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader()
					.getSlider()));
			holder.commentEditIcon.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader()
					.getSlider()));
			holder.startTimeIcon.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader()
					.getSlider()));
			holder.lineIcon.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader()
					.getSlider()));
			holder.endDateIcon.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader()
					.getSlider()));
			holder.commentIcon.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader()
					.getSlider()));
		}

		// The text is cleared when there is no leave type, so a recycled row does not keep the
		// previous entry's type.
		if (leave.getLeaveType() != null) {
			
			holder.leaveTypeText.setText(leave.getLeaveType().getName());
		} else {
			holder.leaveTypeText.setText("");
		}

		// Employee name and details show only when the list sits in a BaseActivity.
		if (activity instanceof BaseActivity) {
			
			holder.employeeDetailsLayout.setVisibility(View.VISIBLE);
		} else {
			
			holder.employeeDetailsLayout.setVisibility(View.GONE);
		}

		// A status of "approved" is shown as "(approved)"; a null status clears the text.
		if (leave.getStatus() != null) {
			
			if (leave.getStatus().equalsIgnoreCase(CANCELLED)) {
				
				holder.commentEditIcon.setVisibility(View.GONE);
			} else {
				
				holder.commentEditIcon.setVisibility(View.GONE);
			}
			holder.statusText.setText("(" + leave.getStatus() + ")");
		} else {
			holder.statusText.setText("");
		}
		
		// The comment block and its divider appear only for a non-null, non-empty comment.
		if (leave.getComment() != null && leave.getComment().length() > 0) {
			
			holder.commentLayout.setVisibility(View.VISIBLE);
			holder.dividerView.setVisibility(View.VISIBLE);
			holder.commentText.setText(leave.getComment());
		} else {
			
			holder.commentLayout.setVisibility(View.GONE);
			holder.dividerView.setVisibility(View.GONE);
		}
		holder.employeeNameText.setText(leave.getName());
		// Building text from the duration passes a CharSequence, because TextView reads a bare int
		// as a string resource id.
		holder.durationText.setText("" + leave.getDuration());
		holder.startDateText.setText(leave.getFromS());
		holder.endDateText.setText(leave.getToS());

		// Set again on every bind so the captured leave matches the row's current item after
		// recycling.
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {

				// The dialog opens only when the leave_update permission visibility is VISIBLE and the
				// enum status is present and not "cancelled". It goes to whichever of the two
				// activity types hosts the list.
				if(Utils.getPermissionVisibility(activity,activity.getResources().getString(R.string.leave_update)) == View.VISIBLE) {

					if (leave.getEnumStatus() != null && !leave.getEnumStatus().equals(CANCELLED)) {

						if (activity instanceof BaseActivity) {

							((BaseActivity) activity).showLeaveDialog(leave);
						} else if (activity instanceof AssetDetailActivity) {

							((AssetDetailActivity) activity).showLeaveDialog(leave);
						}
					}
				}
			}
		});
		// The popup opens only when the leave has a hint; the final 0 is passed through unchanged.
		holder.durationLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				if (leave.getHint() != null) {
					AndroidUtils.popUpWindow(view, leave.getHint(), activity,application,0);
				}
			}
		});
		return view;
	}

	/**
	 * Caches the row's views once per inflated row and is kept in the view's tag.
	 */
	private class MyViewHolder {

		FontTextView 	leaveTypeText, statusText, commentText, durationText, startDateText, endDateText, employeeNameText;
		
		ImageView 		leaveIcon, commentEditIcon, startTimeIcon, lineIcon, endDateIcon, commentIcon, employeeIcon;
		
		RelativeLayout 	commentLayout, durationLayout , employeeDetailsLayout;
		View			dividerView;
		
		MyViewHolder(View view) {
			
			leaveTypeText			= (FontTextView) view.findViewById(R.id.tv_leave_type);
			statusText				= (FontTextView) view.findViewById(R.id.tv_status);
			commentText 			= (FontTextView) view.findViewById(R.id.tv_comment);
			leaveIcon 				= (ImageView) view.findViewById(R.id.iv_leave_icon);
			durationText			= (FontTextView) view.findViewById(R.id.tv_duration);
			commentEditIcon 		= (ImageView) view.findViewById(R.id.iv_comment_edit);
			startDateText 			= (FontTextView) view.findViewById(R.id.tv_start_date);
			endDateText 			= (FontTextView) view.findViewById(R.id.tv_end_date);
			startTimeIcon 			= (ImageView) view.findViewById(R.id.iv_start_time);
			lineIcon  				= (ImageView) view.findViewById(R.id.iv_line);
			endDateIcon 			= (ImageView) view.findViewById(R.id.iv_end_date);
			commentIcon 			= (ImageView) view.findViewById(R.id.iv_comment);
			commentLayout 			= (RelativeLayout) view.findViewById(R.id.rl_comment);
			dividerView				= view.findViewById(R.id.view_divider);
			employeeIcon 			= (ImageView) view.findViewById(R.id.iv_employee_icon);
			employeeNameText		= (FontTextView) view.findViewById(R.id.tv_employee_name);
			durationLayout			= (RelativeLayout) view.findViewById(R.id.rl_duration);
			employeeDetailsLayout	= (RelativeLayout) view.findViewById(R.id.rl_emp_details);
		}
	}

	

}
