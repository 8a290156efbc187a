/*
 * Shows a selectable list of vehicles, assets and employees, each row with its title, number,
 * type, an icon chosen by type, and a checkbox. Each checkbox change is recorded in
 * asset_temp_list under the asset's id, and on every rebind that entry wins over the asset's own
 * isSelected flag. A recycled row therefore keeps the user's choice after scrolling. Callers read
 * asset_temp_list to learn which assets were toggled and to what state.
 */
package com.cyrobex.track.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.cyrobex.track.R;
import com.cyrobex.track.model.Asset;
import com.cyrobex.track.util.RoundedTransformation;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.FontBoldTextView;
import com.cyrobex.track.views.FontTextView;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AssetChooserAdapter extends RecyclerView.Adapter<AssetChooserAdapter.MyViewHolder> {
    private List<Asset> assets;
    private Context context;
    /**
     * Holds only assets whose checkbox changed while bound; an id with no entry falls back to
     * isSelected, and a repeated toggle overwrites the earlier value.
     */
    public Map<String, Boolean> asset_temp_list = new HashMap<>();

    public AssetChooserAdapter(List<Asset> assets, Context context) {
        asset_temp_list.clear();
        this.assets = assets;
        this.context = context;
    }



    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_menu_dashboard, parent, false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        final Asset asset = assets.get(position);
        // String concatenation turns a null title or number into the text "null" rather than
        // throwing.
        holder.tv_vehicle_name.setText("" + asset.getTitle());
        holder.tv_vehicle_number.setText("" + asset.getNumber());
        if (asset.getAssetType() != null) {
            holder.tv_type.setText(asset.getAssetType());
        } else {
            holder.tv_type.setText("");
        }
        // The icon depends on the type string: vehicles get a type-specific image, assets a
        // default image, and both are tinted with the asset's color.
        if ("VEHICLE".equals(asset.getAssetType())) {
            Utils.getVehicleImgTypeDevice(asset.getType(), holder.iv_vehicle);
            holder.iv_vehicle.setColorFilter(Color.parseColor(asset.getColor()));
        } else if("ASSET".equals(asset.getAssetType())) {
            holder.iv_vehicle.setColorFilter(Color.parseColor(asset.getColor()));
            holder.iv_vehicle.setImageDrawable(context.getResources().getDrawable(R.drawable.default_asset));
        } else if("EMPLOYEE".equals(asset.getAssetType())) {
            // Clears any tint left by a vehicle or asset row that used this recycled view, so the
            // photo or user image shows untinted.
            holder.iv_vehicle.clearColorFilter();
            if (asset.getThumb() != null) {
                // The user drawable is shown while the thumbnail loads, then the image is rounded
                // before display.
                Picasso.with(context).load(asset.getThumb()).placeholder(context.getResources().getDrawable(R.drawable.user)).transform(new RoundedTransformation(300, 1)).into(holder.iv_vehicle);
            } else {
                holder.iv_vehicle.setImageDrawable(context.getResources().getDrawable(R.drawable.user));
            }
        }

        // Detach the listener so restoring the checked state does not record a change
        holder.cb_selector.setOnCheckedChangeListener(null);
        // Clicking anywhere on the row flips the checkbox; by the time of a click the listener set
        // below is attached, so the flip reaches updateTempList.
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
        holder.cb_selector.setOnCheckedChangeListener(null);
        // The checked state shown comes from asset_temp_list if the user toggled the asset,
        // otherwise from asset.isSelected().
        Boolean toggled = asset_temp_list.get(asset.getId());
        // Example: an asset with isSelected true that the user unchecked has an entry false, so
        // the box is unchecked on rebind.
        if (toggled != null ? toggled : asset.isSelected()) {
            holder.cb_selector.setChecked(true);
        } else {
            holder.cb_selector.setChecked(false);

        }

        // Attached only after the state is restored, so only user-driven changes are recorded.
        holder.cb_selector.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                updateTempList(asset, isChecked);
            }
        });
    }

    /**
     * Stores the latest state even when it matches isSelected, so the entry stays in the map.
     */
    private void updateTempList(Asset asset, boolean status) {
        asset_temp_list.put(asset.getId(), status);
    }

    @Override
    public int getItemCount() {
        // Counts the list passed to the constructor, which is held by reference.
        return assets.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private FontBoldTextView tv_vehicle_name, tv_vehicle_number;
        private CheckBox cb_selector;
        private ImageView iv_vehicle;
        private LinearLayout ll_item_parent;
        private FontTextView tv_type;

        /**
         * Looks up the row's views once per inflated layout, so binding reuses them without
         * searching again.
         */
        public MyViewHolder(View view) {
            super(view);
            tv_vehicle_name = (FontBoldTextView) view.findViewById(R.id.tv_vehicle_name);
            tv_vehicle_number = (FontBoldTextView) view.findViewById(R.id.tv_vehicle_number);
            cb_selector = (CheckBox) view.findViewById(R.id.cb_selector);
            iv_vehicle = (ImageView) view.findViewById(R.id.iv_vehicle);
            ll_item_parent = (LinearLayout) view.findViewById(R.id.ll_item_parent);
            tv_type = (FontTextView) view.findViewById(R.id.tv_type);
        }
    }
}
