/*
 * RecyclerView adapter that lists assets, each with a checkbox and either a rounded thumbnail or a
 * coloured circle with initials. Checkbox changes go into the public asset_temp_list, keyed by
 * asset id, and that entry overrides Asset.isSelected() whenever a row is bound again. The filter
 * searches the unfiltered list assetsLoc by title and swaps the shown list assets. It then reports
 * the result to the fragment if one was given. The context used while binding is captured in
 * onCreateViewHolder, so binding depends on a holder having been created first.
 */
package com.cyrobex.track.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.cyrobex.track.R;
import com.cyrobex.track.fragment.employee.TicketListFragment;
import com.cyrobex.track.model.Asset;
import com.cyrobex.track.util.RoundedTransformation;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.FontBoldTextView;
import com.cyrobex.track.views.FontTextView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EmployeeChooseAdapter extends RecyclerView.Adapter<EmployeeChooseAdapter.MyViewHolder> implements Filterable {
    /**
     * Asset id to the checkbox state last chosen by the user. It holds only assets that were
     * toggled, and filtering never clears it, so choices survive changes to the search text.
     */
    public Map<String, Boolean> asset_temp_list = new HashMap<>();
    /**
     * Rows currently shown; publishResults replaces it with each filter result.
     */
    private List<Asset> assets;
    /**
     * Full list from the constructor, which the filter always searches, so widening the query
     * brings hidden rows back.
     */
    private List<Asset> assetsLoc;
    private Context context;
    /**
     * Null when the one-argument constructor is used; publishResults checks for this before
     * reporting.
     */
    private TicketListFragment ticketListFragment;
    // for emp selection filter
    private ItemFilter mFilter = new ItemFilter();

    public EmployeeChooseAdapter(List<Asset> assets, TicketListFragment ticketListFragment) {
        asset_temp_list.clear();
        this.assets = assets;
        this.assetsLoc = assets;
        this.ticketListFragment = ticketListFragment;
    }

    /**
     * Without a fragment, filter results update the list but are not reported anywhere.
     */
    public EmployeeChooseAdapter(List<Asset> assets) {
        asset_temp_list.clear();
        this.assets = assets;
        this.assetsLoc = assets;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.employee_menu_list, parent, false);
        // Stored for Picasso and colour lookups in onBindViewHolder.
        context = parent.getContext();
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        final Asset current = assets.get(position);
        holder.tv_vehicle_name.setText(current.getTitle() == null ? "" : current.getTitle());
        holder.tv_vehicle_number.setText(current.getNumber() == null ? "" : current.getNumber());
        if (current.getAssetType() != null) {
            holder.tv_type.setText(current.getAssetType());
        } else {
            holder.tv_type.setText("");
        }
        // A thumbnail hides the initials circle; otherwise the initials and tint are shown.
        if (current.getThumb() != null) {
            holder.iv_circle_img.setVisibility(View.VISIBLE);
            holder.tv_employee_title.setVisibility(View.GONE);
            holder.iv_circle.setVisibility(View.GONE);
            Picasso.with(context).load(current.getThumb()).fit().centerCrop()
                    .transform(new RoundedTransformation(300, 1)).into(holder.iv_circle_img);
        } else {
            holder.iv_circle_img.setVisibility(View.GONE);
            holder.tv_employee_title.setVisibility(View.VISIBLE);
            holder.iv_circle.setVisibility(View.VISIBLE);
            if (current.getTitle() != null) {
                // If this returns null, the text view keeps whatever a recycled holder showed
                // before.
                String title = Utils.firstTWoCharString(current.getTitle());
                if (title != null) {
                    holder.tv_employee_title.setText(title.toUpperCase());
                }
            }
            if (current.getColor() != null) {
                // Color.parseColor throws IllegalArgumentException on a string it cannot parse.
                // Dark colours get white initials and light ones get black.
                if (Utils.isColorDark(Color.parseColor(current.getColor()))) {
                    holder.tv_employee_title.setTextColor(context.getResources().getColor(R.color.white));
                } else {
                    holder.tv_employee_title.setTextColor(context.getResources().getColor(R.color.black));
                }
                holder.iv_circle.setColorFilter(Color.parseColor(current.getColor()));
            }
        }
        // Detaches the previous row's listener so that the setChecked calls below, which restore
        // state from data, do not write into asset_temp_list under the wrong asset.
        holder.cb_selector.setOnCheckedChangeListener(null);

        // A tap anywhere on the row flips the checkbox, which fires the listener set below, so row
        // taps are recorded as well.
        holder.ll_item_parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (holder.cb_selector.isChecked()) {
                    holder.cb_selector.setChecked(false);
                } else {
                    holder.cb_selector.setChecked(true);
                }
            }
        });

        // The shown state comes from asset_temp_list once the user has toggled the asset, else
        // from Asset.isSelected(). updateTempList writes only to asset_temp_list and never
        // changes the Asset.
        Boolean toggled = asset_temp_list.get(current.getId());
        // For example, if isSelected() is true and the user unchecks the row, the map holds false,
        // so the row stays unchecked after scrolling away and back.
        if (toggled != null ? toggled : current.isSelected()) {
            holder.cb_selector.setChecked(true);
        } else {
            holder.cb_selector.setChecked(false);
        }

        // Attached only after the state is restored, so it sees only user changes.
        holder.cb_selector.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                updateTempList(current, b);
            }
        });
    }

    @Override
    public Filter getFilter() {
        return mFilter;
    }

    /**
     * Unchecking stores false rather than removing the key, so it can still override an Asset
     * whose isSelected() is true.
     */
    private void updateTempList(Asset current, boolean b) {
        asset_temp_list.put(current.getId(), b);
    }

    @Override
    public int getItemCount() {
        // Follows the filtered list, not assetsLoc.
        return assets.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        private FontBoldTextView tv_vehicle_name, tv_vehicle_number;
        private CheckBox cb_selector;
        private FontTextView tv_employee_title;
        private LinearLayout ll_item_parent;
        private ImageView iv_circle, iv_circle_img;
        private FontTextView tv_type;

        MyViewHolder(View itemView) {
            super(itemView);
            tv_vehicle_name = itemView.findViewById(R.id.tv_vehicle_name);
            tv_vehicle_number = itemView.findViewById(R.id.tv_vehicle_number);
            cb_selector = itemView.findViewById(R.id.cb_selector);
            tv_employee_title = itemView.findViewById(R.id.tv_employee_title);
            ll_item_parent = itemView.findViewById(R.id.ll_item_parent);
            iv_circle = itemView.findViewById(R.id.iv_circle);
            iv_circle_img = itemView.findViewById(R.id.iv_circle_img);
            tv_type = itemView.findViewById(R.id.tv_type);
        }
    }

    // filter class
    private class ItemFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            // An empty query matches every asset with a non-null title. Assets without a title
            // never match any query.
            String filterString = constraint.toString().toLowerCase();

            FilterResults results = new FilterResults();

            // Always the full list, never the previous result, so each query starts from every
            // asset.
            final List<Asset> list = assetsLoc;

            int count = list.size();
            // Capacity is the full size, the most the result can hold.
            final ArrayList<Asset> nlist = new ArrayList<>(count);

            String filterableString;

            for (int i = 0; i < count; i++) {
                filterableString = list.get(i).getTitle();
                if (filterableString != null && filterableString.toLowerCase().contains(filterString)) {
                    nlist.add(list.get(i));
                }
            }

            results.values = nlist;
            results.count = nlist.size();

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Filter calls this on the UI thread after performFiltering runs on a worker thread,
            // so swapping the list and notifying is done here.
            assets = (ArrayList<Asset>) results.values;
            notifyDataSetChanged();
            // The fragment gets the filtered list, which may be empty.
            if (ticketListFragment != null)
                ticketListFragment.showEmpFilterError(assets);
        }

    }
}
