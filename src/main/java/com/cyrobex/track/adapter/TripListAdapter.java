/*
 * Adapts a list of Trip objects for a sticky-header list. getView binds each trip row, while
 * getHeaderId and getHeaderView group rows under headers showing the trip's date string. Rows are
 * recycled through a MyViewHolder tag. Start and end markers are tinted with the config accent
 * colour and switch icon depending on whether a place title exists. A vehicle details block
 * appears only when the showDetails flag given at construction is true, and row taps go to the
 * listener registered through setOnItemClickListener.
 */
package com.cyrobex.track.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyrobex.track.R;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.model.Trip;
import com.cyrobex.track.util.Utils;

import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class TripListAdapter extends BaseAdapter implements StickyListHeadersAdapter {

    private final List<Trip> trips;
    private final TrackApplication application;

    /**
     * Fixed at construction. It decides for every row whether the vehicle block is shown.
     */
    private boolean showDetails;

    /**
     * Null until setOnItemClickListener is called. Row clicks call it without a null check.
     */
    private OnItemClickListener mItemClickListener; // listener field

    //Providing a interface for calling onItem click events
    public interface OnItemClickListener {
        void onItemClick(Trip trip);
    }

    @Override
    public int getCount() {
        return trips.size();
    }

    @Override
    public Trip getItem(int position) {
        return trips.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Trip trip = getItem(position);
        MyViewHolder vh;
        // A null convertView means a fresh item_trip row with a new holder. Otherwise the holder
        // tagged on the recycled row is reused.
        if (convertView == null) {
            LayoutInflater in = LayoutInflater.from(parent.getContext());
            convertView = in.inflate(R.layout.item_trip, parent, false);
            vh = new MyViewHolder(convertView);
            convertView.setTag(vh);
        } else {
            vh = (MyViewHolder) convertView.getTag();
        }

        // Both markers use the same accent: the header background colour when isBg is true, else
        // the slider colour.
        if (application.getConfig().getUi().isBg()) {
            vh.trip_start_marker.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
            vh.trip_end_marker.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
        } else {
            vh.trip_start_marker.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
            vh.trip_end_marker.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
        }

        vh.trip_start_label.setText(trip.getStartTime());
        vh.trip_end_label.setText(trip.getEndTime());

        // Prefers the first point's place title with the places icon. When that is empty, the raw
        // address is shown with the address marker. The end location applies the same rule to the
        // last point.
        if (Utils.isNotEmpty(trip.getFirst().getPlaceTitle())) {
            vh.trip_start_place.setText(trip.getFirst().getPlaceTitle());
            vh.trip_start_marker.setImageResource(R.drawable.places);
        } else {
            vh.trip_start_place.setText(trip.getFirst().getAddress());
            vh.trip_start_marker.setImageResource(R.drawable.address_marker);
        }

        if (Utils.isNotEmpty(trip.getLast().getPlaceTitle())) {
            vh.trip_end_place.setText(trip.getLast().getPlaceTitle());
            vh.trip_end_marker.setImageResource(R.drawable.places);
        } else {
            vh.trip_end_place.setText(trip.getLast().getAddress());
            vh.trip_end_marker.setImageResource(R.drawable.address_marker);
        }

        vh.trip_distance.setText(trip.getDistance());
        vh.trip_speed.setText(trip.getAvgSpeed());
        vh.trip_idle.setText(trip.getIdle());
        vh.trip_time.setText(trip.getTime());
        vh.max_speed.setText(trip.getMxSpeed());

        // Replaced on every bind so the tap passes the trip this row currently shows. The listener
        // must be set before any row is tapped.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mItemClickListener.onItemClick(trip);
            }
        });

        // The vehicle type picks the image through Utils, the image is tinted with the vehicle's
        // own colour, and the name is shown as "title (number)" in the app's primary colour.
        if (showDetails) {
            vh.ll_reff_vechile_details.setVisibility(View.VISIBLE);
            Utils.getVehicleImgTypeDevice(trip.getVehicle().getType(), vh.iv_vechile_image);
            vh.iv_vechile_image.setColorFilter(Color.parseColor(trip.getVehicle().getColor()));
            vh.tv_vehicle_name.setText(trip.getVehicle().getTitle() + " (" + trip.getVehicle().getNumber() + ")");
            vh.tv_vehicle_name.setTextColor(TrackApplication.primary);
        } else {
            vh.ll_reff_vechile_details.setVisibility(View.GONE);
        }

        return convertView;
    }

    public class MyViewHolder {
        public TextView title;
        public ImageView trip_start_marker;
        public ImageView trip_end_marker;
        public TextView trip_start_label;
        public TextView trip_end_label;
        public TextView trip_end_place;
        public TextView trip_start_place;
        public TextView trip_distance;
        public TextView trip_speed;
        public TextView trip_idle;
        public TextView trip_time;
        public TextView max_speed;
        public LinearLayout ll_reff_vechile_details;
        public ImageView iv_vechile_image;
        public TextView tv_vehicle_name;

        public MyViewHolder(View view) {
            trip_start_marker = (ImageView) view.findViewById(R.id.iv_trip_start_marker);
            trip_end_marker = (ImageView) view.findViewById(R.id.iv_trip_end_marker);
            trip_start_label = (TextView) view.findViewById(R.id.trip_start_label);
            trip_end_label = (TextView) view.findViewById(R.id.trip_end_label);
            trip_end_place = (TextView) view.findViewById(R.id.trip_end_place);
            trip_start_place = (TextView) view.findViewById(R.id.trip_start_place);
            trip_distance = (TextView) view.findViewById(R.id.trip_distance);
            trip_speed = (TextView) view.findViewById(R.id.trip_speed);
            trip_idle = (TextView) view.findViewById(R.id.trip_idle);
            trip_time = (TextView) view.findViewById(R.id.trip_time);
            max_speed = (TextView) view.findViewById(R.id.max_speed);

            ll_reff_vechile_details = (LinearLayout) view.findViewById(R.id.ll_reff_vechile_details);
            iv_vechile_image = (ImageView) view.findViewById(R.id.iv_vechile_image);
            tv_vehicle_name = (TextView) view.findViewById(R.id.tv_vehicle_name);
        }
    }

    public TripListAdapter(List<Trip> trips, boolean showDetails, TrackApplication application) {
        this.trips = trips;
        this.application = application;
        this.showDetails = showDetails;
    }

    public void setOnItemClickListener(final OnItemClickListener mItemClickListener) {
        this.mItemClickListener = mItemClickListener;
    }

    @Override
    public long getHeaderId(int position) {
        // Derived from the hash of the trip's date string, so trips with equal date strings get
        // equal header ids and share one header.
        return trips.get(position).getDate().hashCode();
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderViewHolder holder;
        if (convertView == null) {
            holder = new HeaderViewHolder();
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            // The header colour is set only at inflate time because it does not vary by row. The
            // text is refreshed on every call.
            convertView = inflater.inflate(R.layout.sticky_header, parent, false);
            holder.header_text = (TextView) convertView.findViewById(R.id.header_title);
            holder.header_text.setTextColor(TrackApplication.secondary);
            convertView.setTag(holder);
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
        }
        //set header text as the trip's date
        String headerText = trips.get(position).getDate();
        holder.header_text.setText(headerText);
        return convertView;
    }

    /**
     * Caches the title view of a sticky_header view; it is stored as that view's tag.
     */
    public class HeaderViewHolder {
        public TextView header_text;
    }
}
