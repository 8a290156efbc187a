/*
 * ListView adapter for feed entries. Each row shows a rounded thumbnail or a coloured initials
 * circle, the detail text, a friendly date, a formatted date and an optional check-in icon. The
 * icon depends on the entry's form data. A single geo field opens a map dialog, and any other data
 * opens the host activity's check-in dialog with the icon tinted from the app's UI config. The map
 * path casts the context to Activity and FragmentActivity, so the adapter must be built with such
 * a context.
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
import android.widget.ListAdapter;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentActivity;

import com.cyrobex.track.AssetDetailActivity;
import com.cyrobex.track.BaseActivity;
import com.cyrobex.track.R;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.dialog.AlertMapDialog;
import com.cyrobex.track.model.AddFormField;
import com.cyrobex.track.model.Alert;
import com.cyrobex.track.model.Feed;
import com.cyrobex.track.util.RoundedTransformation;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.FontTextView;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class FeedAdapter extends BaseAdapter implements ListAdapter {

    /**
     * Source of the configured header colours used to tint the check-in icon.
     */
    TrackApplication trackApplication;
    private List<Feed> feeds;
    private Context context;

    public FeedAdapter(List<Feed> list, Context context) {
        this.feeds = list;
        trackApplication = (TrackApplication) context.getApplicationContext();
        this.context = context;
    }

    @Override
    public int getCount() {
        return feeds.size();
    }

    @Override
    public Feed getItem(int pos) {
        return feeds.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        // The id is just the position, so it changes when the list changes.
        return pos;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Feed current = getItem(position);
        MyViewHolder myViewHolder;
        // New views get a holder stored as the tag, and recycled views reuse it, so findViewById
        // runs once per view.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.feeds_items, parent, false);
            myViewHolder = new MyViewHolder(convertView);
            convertView.setTag(myViewHolder);
        } else {
            myViewHolder = (MyViewHolder) convertView.getTag();
        }
        // The thumbnail hides the initials layout; otherwise the initials and tint are shown.
        if (current.getThumb() != null) {
            myViewHolder.feedIcon.setVisibility(View.VISIBLE);
            myViewHolder.employeeIconLayout.setVisibility(View.GONE);
            Picasso.with(context).load(current.getThumb()).fit().centerCrop()
                    .placeholder(R.drawable.user).transform(new RoundedTransformation(300, 1)).into(myViewHolder.feedIcon);
        } else {
            myViewHolder.feedIcon.setVisibility(View.GONE);
            myViewHolder.employeeIconLayout.setVisibility(View.VISIBLE);
            if (current.getTitle() != null) {
                String title = Utils.firstTWoCharString(current.getTitle());
                if (title != null) {
                    myViewHolder.employeeTitleText.setText(title.toUpperCase());
                }
            }
            if (current.getColor() != null) {
                // Dark backgrounds get white initials and light ones get black.
                if (Utils.isColorDark(Color.parseColor(current.getColor()))) {
                    myViewHolder.employeeTitleText.setTextColor(context.getResources().getColor(R.color.white));
                } else {
                    myViewHolder.employeeTitleText.setTextColor(context.getResources().getColor(R.color.black));
                }
                myViewHolder.circleIcon.setColorFilter(Color.parseColor(current.getColor()));
            }
        }
        myViewHolder.titleText.setText(current.getDetail());

        // Both dates are cleared first because the view may be recycled; otherwise an entry
        // without dates would show the previous entry's.
        myViewHolder.friendlyDateText.setText("");
        myViewHolder.actualDateText.setText("");
        // check if friendlyDate is present or not
        if (current.getFriendlyDate() != null) {
            myViewHolder.friendlyDateText.setText(current.getFriendlyDate());
        }

        // if dateTime is present
        if (current.getDateTime() != null) {
            // If conversion returns null, the date text stays blank.
            Calendar calendar = Utils.getConvertDateFormat(current.getDateTime());
            // Locale.ENGLISH keeps digits and formatting the same whatever the device locale.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH);
            if (calendar != null) {
                myViewHolder.actualDateText.setText(sdf.format(calendar.getTime()));
            }
        }

        // show the check-in icon for the form data, if any
        checkInView(current.getFormData(), myViewHolder.checkInIcon);

        return convertView;
    }

    private class MyViewHolder {
        FontTextView actualDateText;
        FontTextView friendlyDateText;
        ImageView feedIcon;
        FontTextView titleText;
        RelativeLayout employeeIconLayout;
        ImageView circleIcon;
        FontTextView employeeTitleText;
        ImageView checkInIcon;

        MyViewHolder(View v) {
            actualDateText = v.findViewById(R.id.tv_actual_date);
            friendlyDateText = v.findViewById(R.id.fr_date);
            feedIcon = v.findViewById(R.id.iv_feed_icon);
            titleText = v.findViewById(R.id.tv_title);
            employeeIconLayout = v.findViewById(R.id.rl_employee_icon);
            circleIcon = v.findViewById(R.id.iv_circle);
            employeeTitleText = v.findViewById(R.id.tv_employee_title);
            checkInIcon = v.findViewById(R.id.iv_check_in_details);
        }
    }

    /**
     * Posts the dialog to the UI thread under the tag "gmap".
     */
    private void showMap(final Alert alert) {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertMapDialog mapDialog = AlertMapDialog.newInstance(alert);
                if (!mapDialog.isAdded()) {
                    mapDialog.show(((FragmentActivity) context).getSupportFragmentManager(), "gmap");
                }
            }
        });
    }

    /**
     * Null or empty form data hides the icon. A single geo entry gets the pin icon and map click.
     * Any other single entry, or more than one entry, gets the tinted history icon and check-in
     * dialog.
     */
    private void checkInView(final List<AddFormField> formData, ImageView icon) {
        if (formData == null || formData.isEmpty()) {
            icon.setVisibility(View.GONE);
            return;
        }
        icon.setVisibility(View.VISIBLE);
        if (formData.size() == 1) {
            if (formData.get(0).getType().equals("geo")) {
                icon.setImageDrawable(context.getResources().getDrawable(R.drawable.place_pointer));
                icon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Geo data is checked at click time; without it the tap does nothing.
                        if (formData.get(0).getGeoData() != null) {
                            Alert alert = new Alert();
                            alert.setGeoData(formData.get(0).getGeoData());
                            showMap(alert);
                        }
                    }
                });
            } else {
                // The config's isBg flag picks the header background colour; otherwise the slider
                // colour is used.
                if (trackApplication.getConfig().getUi().isBg()) {
                    icon.setColorFilter(Color.parseColor(trackApplication.getConfig().getUi().getColors().getHeader().getBg()));
                } else {
                    icon.setColorFilter(Color.parseColor(trackApplication.getConfig().getUi().getColors().getHeader().getSlider()));
                }
                icon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_history));
                icon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only these two activity types are handled; in any other context the tap
                        // does nothing.
                        if (context instanceof BaseActivity) {
                            ((BaseActivity) context).showCheckInDialog(formData);
                        } else if (context instanceof AssetDetailActivity) {
                            ((AssetDetailActivity) context).showCheckInDialog(formData);
                        }
                    }
                });
            }
        } else {
            // With several entries the history dialog is used even if some are geo fields.
            if (trackApplication.getConfig().getUi().isBg()) {
                icon.setColorFilter(Color.parseColor(trackApplication.getConfig().getUi().getColors().getHeader().getBg()));
            } else {
                icon.setColorFilter(Color.parseColor(trackApplication.getConfig().getUi().getColors().getHeader().getSlider()));
            }
            icon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_history));
            icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (context instanceof BaseActivity) {
                        ((BaseActivity) context).showCheckInDialog(formData);
                    } else if (context instanceof AssetDetailActivity) {
                        ((AssetDetailActivity) context).showCheckInDialog(formData);
                    }
                }
            });
        }
    }
}
