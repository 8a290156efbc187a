/*
 * Binds a list of EmployeeAttendance records to the rows of a sticky-header list, grouping rows
 * under headers keyed by each record's date string. getView fills a recycled row through
 * MyViewHolder with punch-in and punch-out times, notes, duration, and location and photo icons
 * tinted from the application's UI config. It then attaches click handlers that call back into the
 * host activity (map, attendance edit dialog), open ImageViewer, or build a details dialog. The
 * adapter shares the host activity, the TrackApplication and a single reusable Dialog across all
 * rows, and many row decisions depend on permission checks made through
 * Utils.getPermissionVisibility.
 */
package com.cyrobex.track.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyrobex.track.AssetDetailActivity;
import com.cyrobex.track.BaseActivity;
import com.cyrobex.track.R;
import com.cyrobex.track.commons.AndroidUtils;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.dialog.ImageViewer;
import com.cyrobex.track.model.EmployeeAttendance;
import com.cyrobex.track.model.MapModel;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.FontBoldTextView;
import com.cyrobex.track.views.FontTextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * Serves both as the row adapter and as the sticky-header source; the header methods read the same
 * list, so a position passed to getHeaderId or getHeaderView refers to the same record getView
 * draws.
 */
public class AttendanceListAdapter extends BaseAdapter implements StickyListHeadersAdapter {

    /**
     * Holds the caller's list reference, not a copy, because the constructor assigns it directly;
     * the empty list created here is replaced as soon as the constructor runs.
     */
    private List<EmployeeAttendance> employeeAttendances = new ArrayList<>();
    /**
     * Typed as Activity so either supported screen fits; code below checks the concrete type with
     * instanceof before calling screen-specific methods such as showAttendanceDialog and
     * showOnMap.
     */
    private Activity baseActivity;
    private TrackApplication application;
    /**
     * One details dialog per adapter, created on first use in showDetailsDialog and reused for
     * every later row.
     */
    private Dialog dialog;


    public AttendanceListAdapter(List<EmployeeAttendance> employeeAttendances, Context context) {

        this.employeeAttendances = employeeAttendances;

        // BaseActivity is tested first, so a context that matches both types is handled as
        // BaseActivity; only these two activity types set baseActivity, and everything below
        // relies on it being set.
        if (context instanceof BaseActivity) {
            baseActivity = (BaseActivity) context;
        } else if (context instanceof AssetDetailActivity) {
            baseActivity = (AssetDetailActivity) context;
        }

        // Cached once because getView reads the UI config colours from the application for every
        // row it binds.
        application = (TrackApplication) baseActivity.getApplication();

    }

    @Override
    public int getCount() {
        return employeeAttendances.size();
    }

    @Override
    public EmployeeAttendance getItem(int position) {
        return employeeAttendances.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it follows the row slot rather than the record.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // Final so the anonymous listeners created below capture this row's record; listeners are
        // replaced on every bind, so a recycled row always acts on the record it currently shows.
        final EmployeeAttendance attendance = getItem(position);

        final MyViewHolder myViewHolder;

        // View-holder recycling: a new row is inflated and its child views are looked up once,
        // then later binds fetch the cached holder from the view's tag instead of searching the
        // tree again.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.my_reports_items, parent, false);
            myViewHolder = new MyViewHolder(convertView);
            convertView.setTag(myViewHolder);
        } else {
            myViewHolder = (MyViewHolder) convertView.getTag();
        }

        // The employee name section appears only when the host is a BaseActivity; under
        // AssetDetailActivity it is hidden.
        if (baseActivity instanceof BaseActivity) {
            myViewHolder.rl_name.setVisibility(View.VISIBLE);
        } else {
            myViewHolder.rl_name.setVisibility(View.GONE);
        }


        // Reused for both punch-in and punch-out conversions below.
        Calendar calendar;

        //set name

        myViewHolder.tv_employee_name.setText(attendance.getName());
        // Punch-in icon is tinted green and punch-out icon red, parsed from hex colour strings.
        myViewHolder.iv_punch_in.setColorFilter(Color.parseColor("#008000"));
        myViewHolder.iv_punch_out.setColorFilter(Color.parseColor("#FF0000"));


        // Built per row; prints a converted timestamp as two-digit day, short English month name,
        // four-digit year and 24-hour hours and minutes, independent of the device locale.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd MMM yyyy HH:mm", Locale.ENGLISH);

        // Concatenating with an empty string turns the duration value into text whatever its type.
        myViewHolder.tv_duration.setText(attendance.getDuration()+"");

        // A null or empty punch-in shows "---", and so does a value that
        // Utils.getConvertDateFormat returns null for.
        if (attendance.getPunchIn() != null && !attendance.getPunchIn().isEmpty()) {

            calendar = Utils.getConvertDateFormat(attendance.getPunchIn());
            myViewHolder.tv_punch_in_time.setText(calendar != null ? simpleDateFormat.format(calendar.getTime()) : "---");
        } else {
            myViewHolder.tv_punch_in_time.setText("---");
        }

        // The note is trimmed and wrapped in parentheses after a leading space, so "late " is
        // shown as " (late)"; an empty note hides the view so a recycled row does not keep a
        // previous record's note.
        if (attendance.getPunchInNote() != null && !attendance.getPunchInNote().isEmpty()) {
            myViewHolder.tv_punch_in_note.setVisibility(View.VISIBLE);
            myViewHolder.tv_punch_in_note.setText(" (" + attendance.getPunchInNote().trim() + ")");
        } else {
            myViewHolder.tv_punch_in_note.setVisibility(View.GONE);
        }

        if (attendance.getPunchOut() != null && !attendance.getPunchOut().isEmpty()) {

            calendar = Utils.getConvertDateFormat(attendance.getPunchOut());
            myViewHolder.tv_punch_out_time.setText(calendar != null ? simpleDateFormat.format(calendar.getTime()) : "---");
        } else {
            myViewHolder.tv_punch_out_time.setText("---");
        }

        if (attendance.getPunchOutNote() != null && !attendance.getPunchOutNote().isEmpty()) {
            myViewHolder.tv_punch_out_note.setVisibility(View.VISIBLE);
            myViewHolder.tv_punch_out_note.setText(" (" + attendance.getPunchOutNote().trim() + ")");
        } else {
            myViewHolder.tv_punch_out_note.setVisibility(View.GONE);
        }

        // The divider and more button appear when either details map is non-null, even if it is
        // empty; the dialog later hides each section whose map is empty.
        if (attendance.getPunchedInDetails() != null || attendance.getPunchedOutDetails() != null) {
            myViewHolder.view_divider.setVisibility(View.VISIBLE);
            myViewHolder.rl_more.setVisibility(View.VISIBLE);
        } else {
            myViewHolder.view_divider.setVisibility(View.GONE);
            myViewHolder.rl_more.setVisibility(View.GONE);
        }

        // The attendance view permission sets the final visibility of the more button, taking
        // effect after the value chosen in the block above.
        myViewHolder.rl_more.setVisibility(Utils.getPermissionVisibility(baseActivity, baseActivity.getResources().getString(R.string.attendance_view)));


        myViewHolder.rl_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                showDetailsDialog(attendance);
            }
        });

        // A row tap opens the edit dialog only with the attendance update permission and only when
        // both punch-in and punch-out are non-null; the call goes to whichever host activity type
        // is present.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(Utils.getPermissionVisibility(baseActivity,baseActivity.getResources().getString(R.string.attendance_update)) == View.VISIBLE){




                    if (attendance.getPunchIn() != null && attendance.getPunchOut() != null) {


                        if (baseActivity instanceof BaseActivity) {

                            ((BaseActivity) baseActivity).showAttendanceDialog(attendance);

                        } else if (baseActivity instanceof AssetDetailActivity) {

                            ((AssetDetailActivity) baseActivity).showAttendanceDialog(attendance);

                        }


                    }

                }

            }
        });


        myViewHolder.rl_duration_circle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Shows a small pop-up anchored on the tapped circle with the localized duration
                // label, a colon, and the record's duration message.
                AndroidUtils.popUpWindow(v, Utils.getLocaleValue(baseActivity,baseActivity.getResources().getString(R.string.duration)) +" : "+attendance.getDurationMsg(),baseActivity,application,0);
            }
        });

        // Icons are hidden first and then shown per field, because a recycled row may still show
        // icons from the previous record it displayed.
        myViewHolder.iv_in_locations.setVisibility(View.GONE);
        myViewHolder.iv_in_photo.setVisibility(View.GONE);

        if (attendance.getPunchInGeo() != null) {
            myViewHolder.iv_in_locations.setVisibility(View.VISIBLE);
            myViewHolder.iv_in_locations.setImageDrawable(baseActivity.getResources().getDrawable(R.drawable.attendance_location));

        }
        // A non-null photo value is enough to show the picture icon; the value itself is only used
        // when the icon is tapped.
        if (attendance.getPunchInPhoto() != null) {

            myViewHolder.iv_in_photo.setVisibility(View.VISIBLE);
            myViewHolder.iv_in_photo.setImageDrawable(baseActivity.getResources().getDrawable(R.drawable.picture));

        }

        myViewHolder.iv_out_locations.setVisibility(View.GONE);
        myViewHolder.iv_out_photo.setVisibility(View.GONE);

        if (attendance.getPunchOutGeo() != null) {

            myViewHolder.iv_out_locations.setVisibility(View.VISIBLE);
            myViewHolder.iv_out_locations.setImageDrawable(baseActivity.getResources().getDrawable(R.drawable.attendance_location));
        }

        if (attendance.getPunchOutPhoto() != null) {

            myViewHolder.iv_out_photo.setVisibility(View.VISIBLE);
            myViewHolder.iv_out_photo.setImageDrawable(baseActivity.getResources().getDrawable(R.drawable.picture));
        }

        // Every icon tint comes from the configured header colour: the bg colour when the config's
        // bg flag is set, otherwise the slider colour; Color.parseColor throws
        // IllegalArgumentException on a malformed colour string.
        if (application.getConfig().getUi().isBg()) {

            myViewHolder.iv_employee_icon.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
            myViewHolder.iv_in_locations.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
            myViewHolder.iv_out_locations.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
            myViewHolder.iv_out_photo.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
            myViewHolder.iv_in_photo.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));

        } else {


            myViewHolder.iv_employee_icon.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
            myViewHolder.iv_in_locations.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
            myViewHolder.iv_out_locations.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
            myViewHolder.iv_out_photo.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
            myViewHolder.iv_in_photo.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));

        }

        // Without the attendance view permission the four location and photo icons are greyed and
        // disabled, so taps on them do nothing even though listeners are attached below.
        if (Utils.getPermissionVisibility(baseActivity, baseActivity.getResources().getString(R.string.attendance_view)) == View.GONE) {

            myViewHolder.iv_in_locations.setColorFilter(Color.DKGRAY);
            myViewHolder.iv_out_locations.setColorFilter(Color.DKGRAY);
            myViewHolder.iv_out_photo.setColorFilter(Color.DKGRAY);
            myViewHolder.iv_in_photo.setColorFilter(Color.DKGRAY);

            myViewHolder.iv_in_locations.setEnabled(false);
            myViewHolder.iv_out_locations.setEnabled(false);
            myViewHolder.iv_out_photo.setEnabled(false);
            myViewHolder.iv_in_photo.setEnabled(false);

        }





        // Builds a MapModel from the punch-out geo's latitude, longitude and address, titled as
        // the employee name, a colon and the localized punch-out label, and hands it to the host's
        // showOnMap.
        myViewHolder.iv_out_locations.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (attendance.getPunchOutGeo() != null) {

                    if (baseActivity instanceof BaseActivity) {
                        ((BaseActivity) baseActivity).showOnMap(new MapModel(attendance.getPunchOutGeo().getLat(), attendance.getPunchOutGeo().getLng(), attendance.getPunchOutGeo().getAddress(), attendance.getName() + " : " + Utils.getLocaleValue(baseActivity,baseActivity.getResources().getString(R.string.punch_out)), null));
                    } else if (baseActivity instanceof AssetDetailActivity) {

                        ((AssetDetailActivity) baseActivity).showOnMap(new MapModel(attendance.getPunchOutGeo().getLat(), attendance.getPunchOutGeo().getLng(), attendance.getPunchOutGeo().getAddress(), attendance.getName() + " : " + Utils.getLocaleValue(baseActivity,baseActivity.getResources().getString(R.string.punch_out)), null));

                    }

                }
            }
        });

        // Opens the punch-out photo only when one exists, matching the visibility rule used when
        // the icon was shown.
        myViewHolder.iv_out_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (attendance.getPunchOutPhoto() != null) {

                    showImageDialog(attendance.getPunchOutPhoto());
                }
            }
        });

        myViewHolder.iv_in_locations.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same map request as the punch-out handler, built from the punch-in geo and
                // titled with the localized punch-in label.
                if (attendance.getPunchInGeo() != null) {

                    if (baseActivity instanceof BaseActivity) {
                        ((BaseActivity) baseActivity).showOnMap(new MapModel(attendance.getPunchInGeo().getLat(), attendance.getPunchInGeo().getLng(), attendance.getPunchInGeo().getAddress(), attendance.getName() + " : " + Utils.getLocaleValue(baseActivity,baseActivity.getResources().getString(R.string.punch_in)), null));
                    } else if (baseActivity instanceof AssetDetailActivity) {

                        ((AssetDetailActivity) baseActivity).showOnMap(new MapModel(attendance.getPunchInGeo().getLat(), attendance.getPunchInGeo().getLng(), attendance.getPunchInGeo().getAddress(), attendance.getName() + " : " + Utils.getLocaleValue(baseActivity,baseActivity.getResources().getString(R.string.punch_in)), null));

                    }

                } else {

                    showImageDialog(attendance.getPunchInPhoto());

                }
            }
        });

        // Opens the punch-in photo only when one exists.
        myViewHolder.iv_in_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (attendance.getPunchInPhoto() != null) {

                    showImageDialog(attendance.getPunchInPhoto());

                }
            }
        });

        return convertView;
    }

    /**
     * Rows whose date strings are equal get equal ids and therefore share one header; a null list
     * or a missing date returns 0, so all undated rows are grouped under one header.
     */
    @Override
    public long getHeaderId(int position) {
        // rows are grouped by their date string
        if (employeeAttendances != null && employeeAttendances.get(position).getDate() != null) {

            return employeeAttendances.get(position).getDate().hashCode();
        }
        return 0;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {

        HeaderViewHolder holder;

        // The header text colour is set once at inflation from TrackApplication.secondary, so
        // recycled headers keep it without resetting it on each bind.
        if (convertView == null) {
            holder = new HeaderViewHolder();
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.sticky_header, parent, false);
            holder.header_text = (TextView) convertView.findViewById(R.id.header_title);

            holder.header_text.setTextColor(TrackApplication.secondary);

            convertView.setTag(holder);
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
        }
        //set header text as the date
        if (employeeAttendances != null && employeeAttendances.get(position).getDate() != null) {

            holder.header_text.setText(employeeAttendances.get(position).getDate());

        } else {
            // Clearing the text keeps a recycled header from still showing another group's date.
            holder.header_text.setText("");
        }
        return convertView;
    }

    /**
     * Starts ImageViewer as its own activity with the photo value passed as the "data" extra; the
     * host activity is the starting context.
     */
    private void showImageDialog(String url) {
        Intent i = new Intent(baseActivity, ImageViewer.class);
        i.putExtra("data", url);
        baseActivity.startActivity(i);
    }

    /**
     * Caches a row's child views once per inflated row; the enclosing adapter reads its private
     * fields directly.
     */
    public class MyViewHolder {

        private FontTextView tv_punch_in_time, tv_punch_out_time, tv_duration, tv_punch_out_note, tv_employee_name, tv_punch_in_note;
        private ImageView iv_punch_out, iv_employee_icon, iv_punch_in;
        private RelativeLayout rl_name;
        private RelativeLayout rl_duration_circle;
        private View view_divider;
        private RelativeLayout rl_more;
        private ImageView iv_in_locations, iv_out_locations, iv_out_photo, iv_in_photo;

        /**
         * Each lookup depends on the matching id existing in my_reports_items; the location fields
         * map to the ids iv_in_location and iv_out_location.
         */
        public MyViewHolder(View item) {

            tv_punch_in_time = (FontTextView) item.findViewById(R.id.tv_punch_in_time);
            tv_punch_out_time = (FontTextView) item.findViewById(R.id.tv_punch_out_time);
            iv_punch_in = (ImageView) item.findViewById(R.id.iv_punch_in);
            tv_duration = (FontTextView) item.findViewById(R.id.tv_duration);
            iv_punch_out = (ImageView) item.findViewById(R.id.iv_punch_out);
            tv_punch_in_note = (FontTextView) item.findViewById(R.id.tv_punch_in_note);
            tv_punch_out_note = (FontTextView) item.findViewById(R.id.tv_punch_out_note);
            iv_employee_icon = (ImageView) item.findViewById(R.id.iv_employee_icon);
            tv_employee_name = (FontTextView) item.findViewById(R.id.tv_employee_name);
            rl_duration_circle = (RelativeLayout) item.findViewById(R.id.rl_duration_circle);
            rl_name = (RelativeLayout) item.findViewById(R.id.rl_name);
            view_divider = item.findViewById(R.id.view_divider);
            rl_more = (RelativeLayout) item.findViewById(R.id.rl_more);
            iv_in_locations = (ImageView) item.findViewById(R.id.iv_in_location);
            iv_out_locations = (ImageView) item.findViewById(R.id.iv_out_location);
            iv_out_photo = (ImageView) item.findViewById(R.id.iv_out_photo);
            iv_in_photo = (ImageView) item.findViewById(R.id.iv_in_photo);
        }
    }

    /**
     * Caches the header's title view so recycled headers skip the lookup.
     */
    public class HeaderViewHolder {
        public TextView header_text;
    }


    /**
     * Returns early while the dialog is already showing, so a second tap cannot replace the
     * content of the open dialog; otherwise the single Dialog is reused.
     */
    private void showDetailsDialog(EmployeeAttendance attendance) {

        if (dialog != null && dialog.isShowing()) {

            return;

        }

        // The dialog is created and its title bar removed only once; requestWindowFeature has to
        // run before any content is set on the window.
        if (dialog == null) {

            dialog = new Dialog(baseActivity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);


        }

        // The content view is reset on every call, so each showing starts from a freshly inflated
        // layout with no rows left from the previous record.
        dialog.setContentView(R.layout.dialog_attendance_details);

        // Shown before the views are looked up; findViewById on the dialog searches the content
        // view set just above.
        dialog.show();

        //  get layout

        LinearLayout ll_punch_in = (LinearLayout) dialog.findViewById(R.id.ll_punch_in);
        LinearLayout ll_punch_out = (LinearLayout) dialog.findViewById(R.id.ll_punch_out);
        LinearLayout ll_punch_in_details = (LinearLayout) dialog.findViewById(R.id.ll_punch_in_details);
        LinearLayout ll_punch_out_details = (LinearLayout) dialog.findViewById(R.id.ll_punch_out_details);
        FontBoldTextView tv_punch_in_heading = (FontBoldTextView) dialog.findViewById(R.id.tv_punch_in_heading);
        FontBoldTextView tv_punch_out_heading = (FontBoldTextView) dialog.findViewById(R.id.tv_punch_out_heading);

        // Both section headings use a fixed black colour, while the title, divider and close icon
        // follow the configured header colour below.
        tv_punch_in_heading.setTextColor(baseActivity.getResources().getColor(R.color.black));
        tv_punch_out_heading.setTextColor(baseActivity.getResources().getColor(R.color.black));
        View view_divider = dialog.findViewById(R.id.view_divider);
        ImageView iv_close = (ImageView) dialog.findViewById(R.id.iv_close);
        FontBoldTextView tv_title = (FontBoldTextView) dialog.findViewById(R.id.tv_title);

        // Same colour choice as the rows: the header bg colour when the bg flag is set, otherwise
        // the slider colour.
        if (application.getConfig().getUi().isBg()) {
            iv_close.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
            view_divider.setBackgroundColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));

            tv_title.setTextColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
        } else {
            iv_close.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));

            view_divider.setBackgroundColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));

            tv_title.setTextColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
        }


        // The punch-in section is shown only for a non-null, non-empty map; an empty or null map
        // hides it.
        if (attendance.getPunchedInDetails() != null && attendance.getPunchedInDetails().size() > 0) {

            ll_punch_in.setVisibility(View.VISIBLE);

            // Clears the details container so only this record's entries are listed.
            ll_punch_in_details.removeAllViews();

            // One key/value row is added per map entry, in the map's own iteration order; with two
            // entries, two rows are inflated and appended.
            for (Map.Entry<String, String> entry : attendance.getPunchedInDetails().entrySet()) {

                // Inflated with no parent, so any layout parameters on the item's root are not
                // applied when the view is added to the container.
                final View view = LayoutInflater.from(baseActivity).inflate(R.layout.attendance_more_items, null);

                FontTextView tv_key = (FontTextView) view.findViewById(R.id.tv_key);
                FontTextView tv_value = (FontTextView) view.findViewById(R.id.tv_value);


                // A null value shows "---"; a null key skips both setText calls, so that row keeps
                // the layout's default texts.
                if (entry.getKey() != null) {
                    tv_key.setText(entry.getKey());

                    if (entry.getValue() != null) {
                        tv_value.setText(entry.getValue());
                    } else {
                        tv_value.setText("---");
                    }
                }

                ll_punch_in_details.addView(view);

            }

        } else {
            ll_punch_in.setVisibility(View.GONE);
        }

        // Mirrors the punch-in section for the punch-out details map, with the same empty-map and
        // null-value handling.
        if (attendance.getPunchedOutDetails() != null && attendance.getPunchedOutDetails().size() > 0) {

            ll_punch_out.setVisibility(View.VISIBLE);

            ll_punch_out_details.removeAllViews();

            for (Map.Entry<String, String> entry : attendance.getPunchedOutDetails().entrySet()) {

                final View view = LayoutInflater.from(baseActivity).inflate(R.layout.attendance_more_items, null);

                FontTextView tv_key = (FontTextView) view.findViewById(R.id.tv_key);
                FontTextView tv_value = (FontTextView) view.findViewById(R.id.tv_value);


                if (entry.getKey() != null) {
                    tv_key.setText(entry.getKey());

                    if (entry.getValue() != null) {
                        tv_value.setText(entry.getValue());
                    } else {
                        tv_value.setText("---");
                    }
                }

                ll_punch_out_details.addView(view);

            }

        } else {
            ll_punch_out.setVisibility(View.GONE);
        }


        // Closing only dismisses; the Dialog object stays in the field for the next call, which
        // resets its content.
        dialog.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                dialog.dismiss();
            }
        });


    }
}
