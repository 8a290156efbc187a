/*
 * Shows a paged list of attendance records for the asset held by the host AssetDetailActivity,
 * with an optional date-range filter, pull-to-refresh, a summary header built from the server
 * response and a details dialog for each row. Pull-to-refresh, refreshFragment, the reset icon and
 * both date-filter callbacks all go through getAttendanceReport, which resets the page index pn to
 * 0, empties the list and calls process(0) to send the request. onResponse then checks pn: page 0
 * replaces the list and rebuilds the header, and later pages append to it. onScroll raises pn and
 * requests the next page when the last row comes into view, while the loading and hasNext flags
 * keep it from firing too early or too often.
 */
package com.cyrobex.track.fragment.asset;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cyrobex.track.AssetDetailActivity;
import com.cyrobex.track.R;
import com.cyrobex.track.api.TrackAPIManager;
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.api.listeners.OnDateFilter;
import com.cyrobex.track.commons.APIError;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.fragment.GenericFragment;
import com.cyrobex.track.helper.DatePickerHelper;
import com.cyrobex.track.model.EmployeeAttendance;
import com.cyrobex.track.model.KeyValue;
import com.cyrobex.track.model.Summary;
import com.cyrobex.track.response.EmployeeAttendanceResponse;
import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.FontBoldTextView;
import com.cyrobex.track.views.FontLightTextView;
import com.cyrobex.track.views.FontTextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class AssetAttendanceFragment extends GenericFragment implements AbsListView.OnScrollListener, APICallBack, OnDateFilter {

    /**
     * Single adapter set in buildViews; it reads employeeAttendances directly, so every change to
     * that list must be followed by notifyDataSetChanged.
     */
    private AttendanceListAdapter attendanceListAdapter;
    private AssetDetailActivity baseActivity;
    /**
     * Backing list for the adapter. getAttendanceReport clears it, onResponse replaces it on page
     * 0 and appends to it on later pages.
     */
    private List<EmployeeAttendance> employeeAttendances = new ArrayList<>();
    private ListView lv_attendance;
    private ProgressBar pb_attendance;
    /**
     * Calendars from the last applied range, returned to the date picker through
     * getFromDate/getToDate unless a reset is pending.
     */
    private Calendar fromDate, toDate;
    /**
     * Range bounds sent with each request; null after buildViews, a reset or a type-only filter,
     * so the request carries no range.
     */
    private Long fromDateMilisec, toDateMilisec;
    private RelativeLayout rl_date_filter;
    private Dialog dialog;
    private FontTextView tv_date_filter;
    /**
     * Filter type handed to DatePickerHelper and replaced by either applyDateFilter that takes a
     * type.
     */
    public int filter_type = 7;
    /**
     * Zero-based page index; onResponse treats pn == 0 as a fresh load and any other value as an
     * appended page.
     */
    private int pn = 0;
    /**
     * Page size sent with each request; onScroll only asks for further pages while this is 20.
     */
    private int total = 20;
    /**
     * Self reference so anonymous listeners can pass the fragment as the scroll listener,
     * date-filter listener and API callback.
     */
    private AssetAttendanceFragment instance;
    /**
     * Starts true so onScroll does nothing before the first response; onScroll sets it again
     * before each page request and onResponse clears it.
     */
    private boolean loading = true;
    private RelativeLayout error_layout;
    private FontTextView error_message;
    /**
     * True only for swipe-triggered reloads, which skip the slide-up list animation in onResponse.
     */
    private boolean isFromPullToRefresh;
    private SwipeRefreshLayout swipe_refresh_layout;
    /**
     * Summary header currently attached to the list, kept so buildSummaryView can remove it before
     * adding a new one.
     */
    private LinearLayout header;
    /**
     * Builds the display date stored on each record from its punch-in time; the three-letter year
     * pattern still prints the full year.
     */
    private SimpleDateFormat date_time = new SimpleDateFormat("dd-MMM-yyy", Locale.ENGLISH);
    private SimpleDateFormat date = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
    /**
     * 12-hour clock with an AM/PM marker, for example 05:30 PM for a 17:30 punch.
     */
    private SimpleDateFormat time = new SimpleDateFormat("hh:mm aaa", Locale.ENGLISH);
    /**
     * While true, getFromDate and getToDate return null so the picker opens without the old range;
     * applyDateFilter with a range sets it back to false.
     */
    private boolean resetDate = false;
    public boolean selectTodayDate = false;
    private String query = "";
    /**
     * Copied from isHm of the last non-empty response and checked by onScroll before it asks for
     * another page.
     */
    private boolean hasNext = false;

    @Override
    protected void refreshFragment() {
        // A non-swipe reload, so the list animates in when the first page arrives.
        isFromPullToRefresh = false;
        getAttendanceReport();
    }

    @Override
    public void init(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        instance = this;
        // The cast requires the host to be AssetDetailActivity; any other host makes it throw
        // ClassCastException.
        baseActivity = (AssetDetailActivity) getActivity();
        rootView = inflater.inflate(R.layout.fragment_attendance, container, false);
        rootView.setBackgroundColor(Color.WHITE);
    }

    @Override
    public void buildViews() {
        // Clears any range so the first load after the views are built is unfiltered.
        fromDateMilisec = null;
        toDateMilisec = null;
        rl_date_filter = (RelativeLayout) findViewById(R.id.rl_date_filter);
        // The filter bar stays hidden until applyDateFilter receives a range.
        rl_date_filter.setVisibility(View.GONE);
        tv_date_filter = (FontTextView) rootView.findViewById(R.id.tv_date_filter);
        ImageView iv_filter = (ImageView) findViewById(R.id.iv_reset_filter);
        iv_filter.setColorFilter(getResources().getColor(R.color.white));
        swipe_refresh_layout = (SwipeRefreshLayout)findViewById(R.id.swipe_refresh_layout);
        swipe_refresh_layout.setColorSchemeColors(TrackApplication.primary,TrackApplication.background);
        lv_attendance = (ListView) findViewById(R.id.lv_attendance);
        pb_attendance = (ProgressBar) findViewById(R.id.pb_attendance);
        error_layout = (RelativeLayout) findViewById(R.id.error_layout);
        error_message = (FontTextView) findViewById(R.id.error_message);
        LinearLayout ll_header = (LinearLayout) findViewById(R.id.ll_header);
        error_message.setTextColor(TrackApplication.primary);
        attendanceListAdapter = new AttendanceListAdapter();
        lv_attendance.setAdapter(attendanceListAdapter);
        // The scroll listener drives paging; see onScroll.
        lv_attendance.setOnScrollListener(instance);
        swipe_refresh_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Set before the reload so onResponse skips the slide-up animation and the swipe
                // spinner is cleared there.
                isFromPullToRefresh = true;
                getAttendanceReport();
            }
        });
        // Header colour comes from the app config; Color.parseColor throws
        // IllegalArgumentException if the configured string is not a valid colour.
        if (app.getConfig().getUi().isBg()) {
            ll_header.setBackgroundColor(Color.parseColor(app.getConfig().getUi().getColors().getHeader().getBg()));
        } else {
            ll_header.setBackgroundColor(Color.parseColor(app.getConfig().getUi().getColors().getHeader().getSlider()));
        }
        iv_filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isFromPullToRefresh = false;
                // Reset: resetDate makes the next picker open with no preset range, and the null
                // bounds make the reload unfiltered.
                resetDate = true;
                fromDateMilisec = null;
                toDateMilisec = null;
                rl_date_filter.setVisibility(View.GONE);
                getAttendanceReport();
                // Set after the reload call, so it is already true once the request is under way.
                selectTodayDate = true;
            }
        });
        tv_date_filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the picker with this fragment as the listener and the current filter type;
                // the chosen range comes back through applyDateFilter.
                new DatePickerHelper(baseActivity,TrackApplication.background, true, instance, filter_type);
            }
        });
    }

    /**
     * Shows msg in the error panel; getAttendanceReport hides the panel again on the next reload.
     */
    private void showError(String msg) {
        error_layout.setVisibility(View.VISIBLE);
        error_message.setText(msg);
        error_message.setTextColor(TrackApplication.primary);
    }

    /**
     * Starts a fresh load: pn = 0 makes onResponse treat the reply as the first page.
     */
    private void getAttendanceReport() {
        pn = 0;
        // Emptying the list and notifying at once removes stale rows while the request is still
        // running.
        employeeAttendances.clear();
        attendanceListAdapter.notifyDataSetChanged();
        error_layout.setVisibility(View.GONE);
        process(0);

    }

    @Override
    public void onResponse(GenericResponse response, APIError error, int requestType) {
        // These three steps run for every response, success or failure, so the spinners stop and
        // onScroll can page again.
        pb_attendance.setVisibility(View.GONE);
        loading = false;
        swipe_refresh_layout.setRefreshing(false);
        // Only request type 0, the attendance list, is handled; other types are ignored after the
        // spinners are cleared.
        if (requestType == 0) {
            if (pn == 0) {
                // Whatever handleResponse returns decides whether the reply is used; the first
                // page uses the overload with the extra false argument, later pages the one
                // without it.
                if (Utils.handleResponse(this, error, response, baseActivity, false, requestType)) {
                    EmployeeAttendanceResponse employeeAttendanceResponse = (EmployeeAttendanceResponse) response;
                    // A non-empty first page replaces the list; an empty one falls through to the
                    // error branch.
                    if (employeeAttendanceResponse.getData() != null && employeeAttendanceResponse.getData().size() > 0) {
                        employeeAttendances.clear();
                        for (EmployeeAttendance employeeAttendance : employeeAttendanceResponse.getData()) {
                            // Fills each record's display date from its punch-in; a record with no
                            // punch-in, or one whose punch-in does not convert, keeps its previous
                            // date.
                            if (employeeAttendance.getPunchIn() !=  null) {
                                Calendar calendar = Utils.getConvertDateFormat(employeeAttendance.getPunchIn());
                                if (calendar != null)
                                    employeeAttendance.setDate(date_time.format(calendar.getTime()));
                            }
                        }
                        employeeAttendances.addAll(employeeAttendanceResponse.getData());
                        // The summary header is rebuilt only on the first page, so appended pages
                        // keep the same header.
                        buildSummaryView(employeeAttendanceResponse);
                        if(!isFromPullToRefresh) {
                            if((getActivity()!=null))
                            {
                                Animation slideUp = AnimationUtils.loadAnimation(getActivity(), R.anim.enter_in_up);
                                lv_attendance.startAnimation(slideUp);
                            }
                        }
                        attendanceListAdapter.notifyDataSetChanged();
                        // Whether to page further comes only from the newest reply.
                        hasNext = employeeAttendanceResponse.isHm();
                    } else if (employeeAttendances.isEmpty()) {
                        String msg = response.getEd();
                        if(!Utils.isNotEmpty(msg))
                            msg = Utils.getLocaleValue(baseActivity,getResources().getString(R.string.no_emp_attnd_found));
                        showError(msg);
                    }

                }
            } else {
                // Later pages are appended in arrival order; an empty page changes neither the
                // list nor hasNext.
                if (Utils.handleResponse(this, error, response, baseActivity, requestType)) {
                    EmployeeAttendanceResponse employeeAttendanceResponse = (EmployeeAttendanceResponse) response;
                    if (employeeAttendanceResponse.getData() != null && !employeeAttendanceResponse.getData().isEmpty()) {
                        for (EmployeeAttendance employeeAttendance : employeeAttendanceResponse.getData()) {
                            if (employeeAttendance.getPunchIn() !=  null) {
                                Calendar calendar = Utils.getConvertDateFormat(employeeAttendance.getPunchIn());
                                if (calendar != null)
                                    employeeAttendance.setDate(date_time.format(calendar.getTime()));
                            }
                        }
                        employeeAttendances.addAll(employeeAttendanceResponse.getData());
                        attendanceListAdapter.notifyDataSetChanged();
                        hasNext = employeeAttendanceResponse.isHm();
                    }
                }
            }

        }
    }

    @Override
    public void process(int requestType) {
        // Only request type 0 sends anything; the spinner is shown here and hidden again in
        // onResponse.
        if (requestType == 0) {
            pb_attendance.setVisibility(View.VISIBLE);
            // The request is scoped to a one-element list holding the host activity's asset id.
            List<String> assets = new ArrayList<>();
            assets.add(baseActivity.getAsset().getId());
            // pn and total choose the page; the from and to millis are passed as they are,
            // including null after a reset.
            TrackAPIManager.getInstance().employeeAttendance(instance, app.getCurrentUser(), pn, total, fromDateMilisec, toDateMilisec, assets, requestType);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Skips while a request is in flight, so one fling does not send the same page twice.
        if (loading)
            return;
        if (totalItemCount == 2)
            return;
        // Pages only when rows exist and the last reply reported more. For example, with 20 items,
        // the first visible at 14 and 6 visible, 20 <= 14 + 6, so pn goes from 0 to 1 and the
        // second page is requested. totalItemCount here includes the summary header view.
        if (employeeAttendances.size() > 0 && hasNext) {
            if (totalItemCount <= (firstVisibleItem + visibleItemCount)) {
                if (total == 20) {
                    pb_attendance.setVisibility(View.VISIBLE);
                    // loading is set before the request so later scroll events are ignored until
                    // onResponse clears it.
                    loading = true;
                    pn += 1;
                    process(0);
                } else {
                    pb_attendance.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    public class AttendanceListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Reads the fragment's shared list, so the count tracks page loads and resets after
            // each notify.
            return employeeAttendances.size();
        }

        @Override
        public EmployeeAttendance getItem(int i) {
            return employeeAttendances.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Position stands in for the id; the records carry no id that is used here.
            return i;
        }

        @Override
        public View getView(int i, View view, final ViewGroup viewGroup) {
            final EmployeeAttendance employeeAttendance = getItem(i);
            MyViewHolder holder;
            // View-holder reuse: a new row is inflated and tagged only when no recycled view is
            // offered.
            if (view == null) {
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.attendance_item, viewGroup, false);
                holder = new MyViewHolder(view);
                view.setTag(holder);
            } else {
                holder = (MyViewHolder) view.getTag();
            }
            holder.tv_duration.setText("" + employeeAttendance.getDuration());
            Calendar calendar = null;
            Calendar calendar1 = null;
            Date date = null;
            Date date2 = null;
            // Punch-in and punch-out are each turned into a midnight-truncated Date, so the check
            // below compares calendar days and ignores the time of day.
            if(employeeAttendance.getPunchIn() != null && !employeeAttendance.getPunchIn().isEmpty()) {
                calendar = Utils.getConvertDateFormat(employeeAttendance.getPunchIn());
                if (calendar != null)
                    date = getDateWithOutTime(calendar.getTime());
            }
            if(employeeAttendance.getPunchOut() != null && !employeeAttendance.getPunchOut().isEmpty()) {
                calendar1 = Utils.getConvertDateFormat(employeeAttendance.getPunchOut());
                if (calendar1 != null)
                    date2 = getDateWithOutTime(calendar1.getTime());
            }

            // Same day: one date, the in time and the out time in the primary slots. Different
            // days: both dates are shown, the in time goes first, the out time moves to the
            // secondary slot and "---" fills the slots that are unused. Punch-in of 09:00 and
            // punch-out of 17:30 on one day show a single date with 09:00 AM and 05:30 PM.
            if(date != null && date2 != null) {
                if (date.compareTo(date2) == 0) {
                    holder.tv_punch_out_date.setVisibility(View.GONE);
                    holder.tv_punch_in_time_secondary.setVisibility(View.GONE);
                    holder.tv_punch_out_time_secondary.setVisibility(View.GONE);
                    holder.tv_punch_in_date.setText(AssetAttendanceFragment.this.date.format(calendar.getTime()));
                    holder.tv_punch_in_time.setText(time.format(calendar.getTime()));
                    holder.tv_punch_out_time.setText(time.format(calendar1.getTime()));
                }
                else {
                    holder.tv_punch_out_date.setVisibility(View.VISIBLE);
                    holder.tv_punch_in_time_secondary.setVisibility(View.VISIBLE);
                    holder.tv_punch_out_time_secondary.setVisibility(View.VISIBLE);
                    holder.tv_punch_in_date.setText(AssetAttendanceFragment.this.date.format(calendar.getTime()));
                    holder.tv_punch_out_date.setText(AssetAttendanceFragment.this.date.format(calendar1.getTime()));
                    holder.tv_punch_in_time.setText(time.format(calendar.getTime()));
                    holder.tv_punch_in_time_secondary.setText("---");
                    holder.tv_punch_out_time.setText("---");
                    holder.tv_punch_out_time_secondary.setText(time.format(calendar1.getTime()));
                }
            }else  if(date != null && date2 == null){
                holder.tv_punch_out_date.setVisibility(View.GONE);
                holder.tv_punch_in_time_secondary.setVisibility(View.GONE);
                holder.tv_punch_out_time_secondary.setVisibility(View.GONE);
                holder.tv_punch_in_date.setText(AssetAttendanceFragment.this.date.format(calendar.getTime()));
                holder.tv_punch_in_time.setText(time.format(calendar.getTime()));
                holder.tv_punch_out_time.setText("---");
            } else {
                holder.tv_punch_out_date.setVisibility(View.GONE);
                holder.tv_punch_in_time_secondary.setVisibility(View.GONE);
                holder.tv_punch_out_time_secondary.setVisibility(View.GONE);
                holder.tv_punch_in_date.setText("---");
                holder.tv_punch_in_time.setText("---");
                holder.tv_punch_out_time.setText(calendar1 != null ? time.format(calendar1.getTime()) : "---");
            }
            // The listener is reattached on each bind so a recycled row opens the record it now
            // shows, not the one it showed before.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showDetailsDialog(employeeAttendance);
                }
            });
            return view;
        }

        /**
         * Returns the same instant moved to 00:00:00.000 in the default time zone; strict mode
         * does not matter here because only valid field values are set.
         */
        private Date getDateWithOutTime(Date currentDate)
        {
            Calendar calendar = Calendar.getInstance();
            calendar.setLenient(false);
            calendar.setTime(currentDate);
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            return calendar.getTime();
        }

        /**
         * Caches the row's seven text views so getView does not repeat findViewById on recycled
         * rows.
         */
        public class MyViewHolder {
            public FontTextView tv_duration, tv_punch_in_date,tv_punch_in_time,tv_punch_in_time_secondary,tv_punch_out_date,tv_punch_out_time,tv_punch_out_time_secondary;

            public MyViewHolder(View view) {
                tv_punch_in_date = (FontTextView) view.findViewById(R.id.tv_punch_in_date);
                tv_punch_out_date = (FontTextView) view.findViewById(R.id.tv_punch_out_date);
                tv_punch_in_time = (FontTextView) view.findViewById(R.id.tv_punch_in_time);
                tv_punch_in_time_secondary = (FontTextView) view.findViewById(R.id.tv_punch_in_time_secondary);
                tv_punch_out_time = (FontTextView) view.findViewById(R.id.tv_punch_out_time);
                tv_punch_out_time_secondary = (FontTextView) view.findViewById(R.id.tv_punch_out_time_secondary);
                tv_duration = (FontTextView) view.findViewById(R.id.tv_duration);
            }
        }

    }


    private void buildSummaryView(final EmployeeAttendanceResponse response) {
        // Drops the previous header before building a new one; removal failures are ignored so a
        // first build, with header still null, goes on.
        try {
            lv_attendance.removeHeaderView(header);
        } catch (Exception ignored) {
        }
        // No summary leaves the list without a header.
        if (response != null && response.getSummary() != null) {
            header = (LinearLayout) LayoutInflater.from(baseActivity).inflate(R.layout.ll_header_layout, null).findViewById(R.id.ll_header);
            header.removeAllViews();
            // Each inner list in getBoxes becomes one horizontal row and each Summary in it one
            // box; an empty box list adds no header.
            if (response.getSummary().getBoxes().size() > 0) {
                for (List<Summary> summaries : response.getSummary().getBoxes()) {
                    final View itemView = LayoutInflater.from(baseActivity).inflate(R.layout.ll_reff_horizontal, null);
                    final LinearLayout ll_reff_horizontal = (LinearLayout) itemView.findViewById(R.id.ll_reff_horizontal);
                    for (final Summary summary : summaries) {
                        final View view = LayoutInflater.from(baseActivity).inflate(R.layout.ll_reff_box_vertical, null);
                        LinearLayout ll_reff = (LinearLayout) view.findViewById(R.id.ll_reff);
                        LinearLayout ll_box = (LinearLayout) view.findViewById(R.id.ll_box);
                        // Box background is a selector drawable from the summary's border and
                        // colour values.
                        ll_box.setBackground(Utils.getSelectorDrawable(summary.getBorder(), summary.getColor()));
                        for (Summary.Text text : summary.getTexts()) {
                            FontLightTextView textView = new FontLightTextView(baseActivity);
                            // Text is rendered as HTML, with its size and colour from the summary;
                            // an invalid colour string makes Color.parseColor throw.
                            textView.setText(Html.fromHtml(text.getValue()));
                            textView.setTextSize(text.getSize());
                            textView.setTextColor(Color.parseColor(text.getColor()));
                            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT,1);
                            // Alignment 0 is left, 1 is center and 2 is right; any other value
                            // leaves the layout params' default gravity.
                            switch (text.getAlignment()) {
                                case 0:
                                    lp.gravity = Gravity.LEFT;
                                    break;
                                case 2:
                                    lp.gravity = Gravity.RIGHT;
                                    break;
                                case 1:
                                    lp.gravity = Gravity.CENTER;
                                    break;
                            }
                            ll_reff.addView(textView, lp);
                        }
                        // Only boxes with a query are clickable.
                        if (summary.getQuery() != null) {
                            view.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The click builds a query string: the state plus "&" if a
                                    // state exists, then append=query. With a null state, append
                                    // "s" and query "x", it gives "s=x". It is only stored in the
                                    // query field here.
                                    query = (response.getSummary().getState() == null ? "" : response.getSummary().getState() + "&") + response.getSummary().getAppend() + "=" + summary.getQuery();
                                }
                            });
                        }
                        // Weight 1 with MATCH_PARENT makes the boxes in a row share its width
                        // equally, each with its own margins from the summary.
                        LinearLayout.LayoutParams llParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT,1);
                        llParam.setMargins(summary.getLeftMargin(), summary.getTopMargin(), summary.getRightMargin(), summary.getBottomMargin());
                        ll_reff_horizontal.addView(view, llParam);
                    }
                    header.addView(itemView);
                }
                // The header is attached only after all rows are built.
                lv_attendance.addHeaderView(header);
            }
        }
    }



    @Override
    public void applyDateFilter(Calendar fromCalender, Calendar tocalendar, String fromDate, String toDate, int filter_type, KeyValue filterValue) {
        // Clearing the reset flag lets getFromDate and getToDate return the new range to the
        // picker again.
        resetDate = false;
        this.fromDate = fromCalender;
        this.toDate = tocalendar;
        this.filter_type = filter_type;
        // Widens the range to whole days: from starts at 00:00:00 and to ends at 23:59:59, so
        // picking one day covers the whole of that day.
        if (fromCalender != null && tocalendar != null) {
            fromCalender.set(Calendar.HOUR_OF_DAY, 0);
            fromCalender.set(Calendar.MINUTE, 0);
            fromCalender.set(Calendar.SECOND, 0);
            tocalendar.set(Calendar.HOUR_OF_DAY, 23);
            tocalendar.set(Calendar.MINUTE, 59);
            tocalendar.set(Calendar.SECOND, 59);
        }
        fromDateMilisec = fromCalender.getTimeInMillis();
        toDateMilisec = tocalendar.getTimeInMillis();
        rl_date_filter.setVisibility(View.VISIBLE);
        // Bar label: the two date strings joined by " - ", followed by the type text for
        // filter_type.
        tv_date_filter.setText(fromDate + " - " + toDate + Utils.getTypeText(baseActivity, filter_type));
        getAttendanceReport();
    }

    /**
     * This overload, with time fields, does nothing here.
     */
    @Override
    public void applyDateFilter(Calendar fromCalender, Calendar tocalendar, String fromDate, String toDate, String date, String time, boolean isFromTime, boolean isSelectedTime, int filter_type, KeyValue filterValue) {

    }

    /**
     * This map-based overload does nothing here.
     */
    @Override
    public void applyDateFilter(Calendar fromCalender, Calendar tocalendar, String fromDate, LinkedHashMap<String, Object> map) {

    }

    @Override
    public Calendar getFromDate() {
        // Returns null after a reset, so the picker opens without the cleared range.
        if (!resetDate)
            return fromDate;
        else
            return null;
    }

    @Override
    public Calendar getToDate() {
        if (!resetDate)
            return toDate;
        else
            return null;
    }

    /**
     * Type-only filter: any range is dropped, the bar is hidden, and the list reloads unfiltered
     * with the new type kept for the next picker.
     */
    @Override
    public void applyDateFilter(int filter_type) {
        this.filter_type = filter_type;
        fromDateMilisec = null;
        toDateMilisec = null;
        rl_date_filter.setVisibility(View.GONE);
        getAttendanceReport();
    }


    @Override
    public void onNetworkErrorClose() {

    }

    @Override
    public void onRequestTimeOut() {

    }

    /**
     * No entity is supplied for any type.
     */
    @Override
    public Object getEntity(int entityType) {
        return null;
    }

    private void showDetailsDialog(final EmployeeAttendance attendance) {
        // Ignores taps while the dialog is open, so dialogs do not stack.
        if (dialog != null && dialog.isShowing())
            return;
        // One Dialog is reused; the title bar is removed once at creation, which must come before
        // setContentView.
        if (dialog == null) {
            dialog = new Dialog(baseActivity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        // Setting the content again on each open discards the rows added for the previous record.
        dialog.setContentView(R.layout.dialog_attendance_details);
        dialog.show();
        LinearLayout ll_punch_in = (LinearLayout) dialog.findViewById(R.id.ll_punch_in);
        LinearLayout ll_punch_out = (LinearLayout) dialog.findViewById(R.id.ll_punch_out);
        LinearLayout ll_punch_in_details = (LinearLayout) dialog.findViewById(R.id.ll_punch_in_details);
        LinearLayout ll_punch_out_details = (LinearLayout) dialog.findViewById(R.id.ll_punch_out_details);
        FontBoldTextView tv_punch_in_heading = (FontBoldTextView) dialog.findViewById(R.id.tv_punch_in_heading);
        FontBoldTextView tv_punch_out_heading = (FontBoldTextView) dialog.findViewById(R.id.tv_punch_out_heading);
        tv_punch_in_heading.setTextColor(baseActivity.getResources().getColor(R.color.black));
        tv_punch_out_heading.setTextColor(baseActivity.getResources().getColor(R.color.black));
        ImageView iv_edit = (ImageView) dialog.findViewById(R.id.iv_edit);
        View view = dialog.findViewById(R.id.view_divider);
        ImageView iv_close = (ImageView)dialog.findViewById(R.id.iv_close);
        FontBoldTextView tv_title = (FontBoldTextView) dialog.findViewById(R.id.tv_title);

        // Close icon, edit icon, divider and title take the same header colour as the list header.
        if (app.getConfig().getUi().isBg()) {
            iv_close.setColorFilter(Color.parseColor(app.getConfig().getUi().getColors().getHeader().getBg()));
            iv_edit.setColorFilter(Color.parseColor(app.getConfig().getUi().getColors().getHeader().getBg()));
            view.setBackgroundColor(Color.parseColor(app.getConfig().getUi().getColors().getHeader().getBg()));
            tv_title.setTextColor(Color.parseColor(app.getConfig().getUi().getColors().getHeader().getBg()));
        } else {
            iv_close.setColorFilter(Color.parseColor(app.getConfig().getUi().getColors().getHeader().getSlider()));
            iv_edit.setColorFilter(Color.parseColor(app.getConfig().getUi().getColors().getHeader().getSlider()));
            view.setBackgroundColor(Color.parseColor(app.getConfig().getUi().getColors().getHeader().getSlider()));
            tv_title.setTextColor(Color.parseColor(app.getConfig().getUi().getColors().getHeader().getSlider()));
        }

        // The punch-in section appears only when its map is non-empty, with one key/value row per
        // entry. A null key leaves that row's texts as inflated but still adds it, and a null
        // value shows "---".
        if (attendance.getPunchedInDetails() != null && attendance.getPunchedInDetails().size() > 0) {
            ll_punch_in.setVisibility(View.VISIBLE);
            ll_punch_in_details.removeAllViews();
            for (Map.Entry<String, String> entry : attendance.getPunchedInDetails().entrySet()) {
                View itemview = LayoutInflater.from(baseActivity).inflate(R.layout.attendance_more_items, null);
                FontTextView tv_key = (FontTextView) itemview.findViewById(R.id.tv_key);
                FontTextView tv_value = (FontTextView) itemview.findViewById(R.id.tv_value);
                if (entry.getKey() != null) {
                    tv_key.setText(entry.getKey());
                    if (entry.getValue() != null)
                        tv_value.setText(entry.getValue());
                    else
                        tv_value.setText("---");
                }
                ll_punch_in_details.addView(itemview);
            }

        } else {
            ll_punch_in.setVisibility(View.GONE);
        }

        // Punch-out details follow the same rules as punch-in.
        if (attendance.getPunchedOutDetails() != null && attendance.getPunchedOutDetails().size() > 0) {
            ll_punch_out.setVisibility(View.VISIBLE);
            ll_punch_out_details.removeAllViews();
            for (Map.Entry<String, String> entry : attendance.getPunchedOutDetails().entrySet()) {
                View itemview = LayoutInflater.from(baseActivity).inflate(R.layout.attendance_more_items, null);
                FontTextView tv_key = (FontTextView) itemview.findViewById(R.id.tv_key);
                FontTextView tv_value = (FontTextView) itemview.findViewById(R.id.tv_value);
                if (entry.getKey() != null) {
                    tv_key.setText(entry.getKey());
                    if (entry.getValue() != null)
                        tv_value.setText(entry.getValue());
                    else
                        tv_value.setText("---");
                }
                ll_punch_out_details.addView(itemview);
            }
        } else {
            ll_punch_out.setVisibility(View.GONE);
        }
        dialog.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // The edit icon's visibility comes from the attendance-update permission.
        iv_edit.setVisibility(Utils.getPermissionVisibility(baseActivity, getResources().getString(R.string.attendance_update)));

        iv_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Editing opens only when the record has both a punch-in and a punch-out;
                // otherwise the tap does nothing.
                if (attendance.getPunchIn() != null && attendance.getPunchOut() != null)
                    baseActivity.showAttendanceDialog(attendance);
            }
        });
    }


}
