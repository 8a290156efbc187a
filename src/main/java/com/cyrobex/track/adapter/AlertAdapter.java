/*
 * Binds a list of Alert items into recycled list rows that show the alert detail, a friendly date,
 * an exact date and a type icon. The icon URL comes from the application config's alert image map,
 * keyed by alert type, and Picasso loads it over a default drawable. Rows whose alert has geo data
 * show a marker and become tappable. A tap opens a map dialog for that alert through showMap, but
 * only if the alert-view permission check yields VISIBLE.
 */
package com.cyrobex.track.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentActivity;

import com.cyrobex.track.R;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.dialog.AlertMapDialog;
import com.cyrobex.track.model.Alert;
import com.cyrobex.track.util.Utils;
import com.squareup.picasso.Picasso;

import java.util.List;

public class AlertAdapter extends BaseAdapter implements ListAdapter {
    private List<Alert> alerts;
    TrackApplication application;

    private Context context;

    public AlertAdapter(List<Alert> alerts, Context context) {
        this.alerts = alerts;
        // The cast requires the app's Application object to be a TrackApplication; otherwise
        // construction throws ClassCastException.
        this.application = (TrackApplication) context.getApplicationContext();
        this.context = context;
    }

    @Override
    public int getCount() {
        return alerts.size();
    }

    @Override
    public Alert getItem(int pos) {
        return alerts.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }


    @Override
    public View getView(int position, View view, ViewGroup parent) {
        Alert alert = getItem(position);

        MyViewHolder holder;
        // Inflates only when the list has no row to recycle. The holder is stored as the view's
        // tag so later binds skip the view lookups.
        if (view == null) {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_alert_new, parent, false);
            holder = new MyViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (MyViewHolder) view.getTag();
        }
        // Both the alert image map and its entry for this alert type must be non-null before
        // loading. The config, UI and images objects themselves are assumed present.
        if (application.getConfig().getUi().getImages().getAlerts() != null && application.getConfig().getUi().getImages().getAlerts().get(alert.getType()) != null) {
            Picasso.with(context).load(application.getConfig().getUi().getImages().getAlerts().get(alert.getType())).placeholder(R.drawable.alert_default).into(holder.engineIcon);
        } else {
            // Cancelling first stops a still-pending load, started for an earlier alert on this
            // recycled row, from replacing the default icon.
            Picasso.with(context).cancelRequest(holder.engineIcon);
            holder.engineIcon.setImageResource(R.drawable.alert_default);
        }
        holder.detail.setText(alert.getDetail());

        holder.friendlyDate.setText(alert.getFriendlyDate());
        holder.actualDate.setText(alert.getDate());

        if (alert.getGeoData() != null) {

            holder.geoAlertIcon.setVisibility(View.VISIBLE);
            holder.parentCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The permission is read at the moment of the tap, not when the row is bound.
                    if (Utils.getPermissionVisibility(context, context.getResources().getString(R.string.asset_alert_view)) == View.VISIBLE) {
                        Log.e("Location","found");
                        showMap(alert);
                    }
                }
            });
        } else {
            holder.geoAlertIcon.setVisibility(View.GONE);
            // Clearing the listener keeps a recycled row from still opening the previous alert's
            // map.
            holder.parentCard.setOnClickListener(null);
        }



        return view;
    }

    /**
     * Requires the adapter's context to be a FragmentActivity: it is cast to Activity to post the
     * work, then to FragmentActivity for its fragment manager. The dialog is shown under the tag
     * "gmap".
     */
    private void showMap(Alert alert) {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertMapDialog m = AlertMapDialog.newInstance(alert);
                if (!m.isAdded())
                    m.show(((FragmentActivity) context).getSupportFragmentManager(), "gmap");
            }
        });
    }


    private class MyViewHolder {
        TextView detail;
        TextView friendlyDate;
        TextView actualDate;
        ImageView engineIcon;
        CardView parentCard;
        View geoAlertIcon;

        MyViewHolder(View v) {
            geoAlertIcon = v.findViewById(R.id.iv_geo_alert);
            detail = (TextView) v.findViewById(R.id.tv_type);
            friendlyDate = (TextView) v.findViewById(R.id.fr_date);
            engineIcon = (ImageView) v.findViewById(R.id.iv_engine);
            actualDate = (TextView) v.findViewById(R.id.tv_actual_date);
            parentCard = (CardView) v.findViewById(R.id.cv_parent);
        }

    }

}
