/*
 * Binds Asset items into recycled item_asset rows, using the asset_type string to pick one of
 * three image styles. VEHICLE, in any case, gets a color-tinted vehicle image; exactly ASSET gets
 * a device image; any other value is treated as a person with a rounded photo or an initials
 * badge. Each bind also sets the last location, share icon, attach status, sync and status text,
 * additional details, route area and the warning and error banners. It wires clicks to popups, to
 * the edit dialog on the BaseActivity and to AssetDetailActivity. Because rows are reused, each
 * optional view has its visibility set on both outcomes of its check.
 */
package com.cyrobex.track.adapter;

import android.content.Intent;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;

import com.cyrobex.track.AssetDetailActivity;
import com.cyrobex.track.BaseActivity;
import com.cyrobex.track.R;
import com.cyrobex.track.commons.AndroidUtils;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.helper.AdditionalInfoHelper;
import com.cyrobex.track.model.Asset;
import com.cyrobex.track.model.Stops;
import com.cyrobex.track.util.RoundedTransformation;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.FontBoldTextView;
import com.cyrobex.track.views.FontTextView;
import com.squareup.picasso.Picasso;

import java.util.List;

public class AssetAdaptor extends BaseAdapter implements ListAdapter{
    private List<Asset> assets;
    /**
     * Typed as BaseActivity rather than Context because the edit icon calls its
     * showAddVehicleDialog and the row click calls startActivityForResult on it.
     */
    private BaseActivity context;
    private TrackApplication application;
    /**
     * Must be non-null, since getView calls equalsIgnoreCase on it for every row.
     */
    private String asset_type;

    public AssetAdaptor(List<Asset> assets, BaseActivity context, TrackApplication application,String asset_type) {
        this.assets = assets;
        this.context = context;
        this.application = application;
        this.asset_type=asset_type;
    }

    @Override
    public int getCount() {
        return assets.size();
    }

    @Override
    public Asset getItem(int pos) {
        return assets.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        final Asset asset = getItem(position);
        MyViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_asset, parent, false);
            holder = new MyViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (MyViewHolder) view.getTag();
        }
        // A final copy of the holder is needed because holder is assigned in two branches, and
        // anonymous listeners can only capture effectively final locals.
        final MyViewHolder viewHolder = holder;

        holder.carTitle.setText(asset.getTitle());
        holder.carNumber.setText(asset.getNumber());

        holder.deviceStatus.setText(asset.getStatus());

        // The marker takes the header background color when the UI config uses a background, and
        // the header slider color otherwise. Color.parseColor throws IllegalArgumentException for
        // a string it cannot parse, so the chosen config value must be a valid color string.
        if (application.getConfig().getUi().isBg()) {
            holder.tripMarker.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
        }else {
            holder.tripMarker.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
        }
        if (asset.getGeoData() != null) {

            holder.lastLocContainer.setVisibility(View.VISIBLE);
            // A place title wins over a street address, and each one sets its own marker icon. If
            // geo data exists but neither string is present, the location line is hidden, just as
            // when geo data is null.
            if(Utils.isNotEmpty(asset.getGeoData().getPlaceTitle())){
                holder.lastAddress.setText(asset.getGeoData().getPlaceTitle());
                holder.tripMarker.setImageResource(R.drawable.places);
            }else if(Utils.isNotEmpty(asset.getGeoData().getAddress())){
                holder.lastAddress.setText(asset.getGeoData().getAddress());
                holder.tripMarker.setImageResource(R.drawable.address_marker);
            }else {
                holder.lastLocContainer.setVisibility(View.GONE);
            }

        } else {
            holder.lastLocContainer.setVisibility(View.GONE);
        }

        // The share icon appears only for assets with ride-share data, and its popup shows that
        // data anchored to the icon itself.
        if (asset.getRideShare()!=null) {
            holder.shareIcon.setVisibility(View.VISIBLE);
            holder.shareIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AndroidUtils.popUpWindow(viewHolder.shareIcon, asset.getRideShare(), context, application,0);
                }
            });
        } else {
            holder.shareIcon.setVisibility(View.GONE);
        }
        // Reset on every bind, because the person branch may have hidden the image and shown the
        // initials badge on this recycled row, and an earlier row may have tinted the image.
        holder.employeeIconContainer.setVisibility(View.GONE);
        holder.carImage.setVisibility(View.VISIBLE);
        holder.carImage.clearColorFilter();
        // Only VEHICLE is matched ignoring case. ASSET must match exactly, so a value such as
        // asset falls through to the person branch in the final else.
        if (asset_type.equalsIgnoreCase("VEHICLE")) {

            // Images are tried in this order: the asset's own thumbnail URL, then the customer's
            // per-type image from config, then a local image chosen by type.
            if (asset.getThumb() != null) {
                Picasso.with(context).load(asset.getThumb()).placeholder(context.getResources().getDrawable(R.drawable.default_car)).into(holder.carImage);
            } else if(application.getConfig().getCustomer().getAssetTypesImg().containsKey(asset.getType())){
                Picasso.with(context).load(application.getConfig().getCustomer().getAssetTypesImg().get(asset.getType())).into(holder.carImage);
            }else {
                // Cancels any Picasso load still pending for this reused ImageView, so it cannot
                // overwrite the local image set next.
                Picasso.with(context).cancelRequest(holder.carImage);
                Utils.getVehicleImgTypeDevice(asset.getType(),holder.carImage);
            }
            // A white asset color would tint the image white, so the container gets the hint color
            // as a background with 5 pixels of padding to frame it. Any other color clears the
            // background.
            if (asset.getColor()!=null && asset.getColor().equalsIgnoreCase("#ffffff")){
                holder.colorContainer.setBackgroundColor(context.getResources().getColor(R.color.textHint));
                holder.colorContainer.setPadding(5,5,5,5);
            }else {
                holder.colorContainer.setBackground(null);
            }

            // The tint is applied over whichever image was loaded, thumbnail included. For
            // example, a color of #ff0000 draws the image in red.
            if (asset.getColor()!=null)
                holder.carImage.setColorFilter(Color.parseColor(asset.getColor()));


        } else if(asset_type.equals("ASSET")){
            if (asset.getThumb()!=null){
                Picasso.with(context).load(asset.getThumb()).placeholder(context.getResources().getDrawable(R.drawable.default_asset)).into(holder.carImage);
            } else if(application.getConfig().getCustomer().getAssetTypesImg().containsKey(asset.getType())){
                Picasso.with(context).load(application.getConfig().getCustomer().getAssetTypesImg().get(asset.getType())).into(holder.carImage);
            }else {
                Picasso.with(context).cancelRequest(holder.carImage);
                holder.carImage.setImageResource(R.drawable.prsnl_dvc);
                // In the ASSET branch, the frame and tint apply only to the local device image.
                // Thumbnails and config images keep the filter that was cleared before the branch.
                if (asset.getColor()!=null && asset.getColor().equalsIgnoreCase("#ffffff")){
                    holder.colorContainer.setBackgroundColor(context.getResources().getColor(R.color.textHint));
                    holder.colorContainer.setPadding(5,5,5,5);
                }else {
                    holder.colorContainer.setBackground(null);
                }

                if (asset.getColor()!=null)
                    holder.carImage.setColorFilter(Color.parseColor(asset.getColor()));

            }
            // LayoutParams sizes are raw pixels, so these 70 by 55 values do not scale with screen
            // density.
            holder.carImage.getLayoutParams().height =70;
            holder.carImage.getLayoutParams().width = 55;

        }else {
            // In the person branch, a thumbnail is center-cropped to fit the view and rounded,
            // with a user placeholder shown while it loads.
            if (asset.getThumb()!=null){
                Picasso.with(context).load(asset.getThumb()).fit()
                        .centerCrop().placeholder(context.getResources().getDrawable(R.drawable.user))
                        .transform(new RoundedTransformation(300,1)) .into(holder.carImage);
                holder.carImage.setVisibility(View.VISIBLE);
                holder.employeeIconContainer.setVisibility(View.GONE);
            }

            else if( application.getConfig().getCustomer().getAssetTypesImg().containsKey(asset.getType())){
                Picasso.with(context).load(application.getConfig().getCustomer().getAssetTypesImg().get(asset.getType())).transform(new RoundedTransformation(150,1)).into(holder.carImage);
                holder.carImage.setVisibility(View.VISIBLE);
                holder.employeeIconContainer.setVisibility(View.GONE);
            }else {
                // With neither a thumbnail nor a type image, the image is hidden and a circle
                // badge shows the upper-cased string that Utils.firstTWoCharString derives from
                // the title.
                holder.carImage.setVisibility(View.GONE);
                holder.employeeIconContainer.setVisibility(View.VISIBLE);
                if (asset.getTitle()!=null){
                    String name= com.cyrobex.track.util.Utils.firstTWoCharString(asset.getTitle());
                    if (name!=null)
                        holder.employeeTitle.setText(name.toUpperCase());
                }

                if (asset.getColor()!=null){
                    // Text contrast follows the asset color: white text on a color that
                    // Utils.isColorDark reports as dark, black otherwise. The circle behind the
                    // text is then tinted with the same color.
                    if (Utils.isColorDark(Color.parseColor(asset.getColor()))){
                        holder.employeeTitle.setTextColor(context.getResources().getColor(R.color.white));
                    }else {
                        holder.employeeTitle.setTextColor(context.getResources().getColor(R.color.black));
                    }
                holder.circleIcon.setColorFilter(Color.parseColor(asset.getColor()));
                }
            }

        }
        // Visibility comes directly from the permission check on the asset-edit permission name. A
        // click passes this asset and the adapter's asset type to the activity's add-vehicle
        // dialog.
        holder.assetEditIcon.setVisibility(com.cyrobex.track.util.Utils.getPermissionVisibility(context, context.getResources().getString(R.string.asset_edit)));
        holder.assetEditIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.showAddVehicleDialog(asset,asset_type);
            }
        });


        // Attached assets hide the not-attached icon with INVISIBLE, which keeps its space. They
        // show a status dot tinted with the status color only when one is given. Unattached assets
        // swap the two icons.
        if (asset.isAttach()) {
            holder.notAttachIcon.setVisibility(View.INVISIBLE);
            if (asset.getStatusColor() != null) {
                holder.statusIcon.setVisibility(View.VISIBLE);
                holder.statusIcon.setColorFilter(Color.parseColor(asset.getStatusColor()));
                holder.statusIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AndroidUtils.popUpWindow(viewHolder.notAttachIcon, asset.getStatusMsg(), context, application,0);
                    }
                });

            } else {
                holder.statusIcon.setVisibility(View.GONE);
            }


        } else {
            holder.statusIcon.setVisibility(View.INVISIBLE);
            holder.notAttachIcon.setVisibility(View.VISIBLE);

        }
        // The sync and status line is hidden only when both texts are null; either one alone is
        // enough to show it.
        if (asset.getLastN()==null&&asset.getRightStatus()==null){

            holder.lastAddressContainer.setVisibility(View.GONE);
        }else {
            holder.lastAddressContainer.setVisibility(View.VISIBLE);
            if (asset.getLastN()!=null){
                holder.lastSync.setText(asset.getLastN());
            }
            if (asset.getRightStatus()!=null){

                holder.engineStatus.setText(asset.getRightStatus()==null?"":asset.getRightStatus());
            }

        }
        if (asset.getAddDetails()!=null&&!asset.getAddDetails().isEmpty()){
            holder.addDetailsLayout.setVisibility(View.VISIBLE);
            // A new helper is created on each bind and fills the details layout from the asset's
            // additional details list.
            new AdditionalInfoHelper(context).buildInfo(holder.addDetailsLayout,asset.getAddDetails());
        }else {

            holder.addDetailsLayout.setVisibility(View.GONE);
        }

        // A tap opens AssetDetailActivity with the asset id under the key data and request code 1,
        // unless the asset blocks its detail screen. The listener is replaced on every bind, so it
        // always refers to the current asset.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!asset.isBlockDetail()) {
                    Intent intent = new Intent(context, AssetDetailActivity.class);
                    intent.putExtra("data", asset.getId());
                    context.startActivityForResult(intent, 1);
                }
            }
        });
        // The not-attached icon's popup shows the asset's status message.
        holder.notAttachIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AndroidUtils.popUpWindow(viewHolder.notAttachIcon, asset.getStatusMsg(), context, application,0);
            }
        });


        // Whether a route exists decides alone if the stops area and its divider are shown.
        if(asset.getRoute()!=null){
            holder.stopsLayout.setVisibility(View.VISIBLE);
            holder.divider.setVisibility(View.VISIBLE);

            if(asset.getRoute().getStops()!=null){
                asset.getRoute().getStops().size();
            }
        }else{
            holder.stopsLayout.setVisibility(View.GONE);
            holder.divider.setVisibility(View.GONE);
        }



        // The warning banner shows only for non-empty text. Each config color is optional, but one
        // that is present goes through Color.parseColor, so it must be a valid color string.
        if (asset.getWarning()!=null&&asset.getWarning().length()>0){
            holder.warningContainer.setVisibility(View.VISIBLE);
            holder.warningText.setText(asset.getWarning());
            if (application.getConfig().getUi()!=null && application.getConfig().getUi().getColors()!=null && application.getConfig().getUi().getColors().getCommon()!=null){

                if (application.getConfig().getUi().getColors().getCommon().getWarBg()!=null)
                    holder.warningContainer.setBackgroundColor(Color.parseColor(application.getConfig().getUi().getColors().getCommon().getWarBg()));
                if (application.getConfig().getUi().getColors().getCommon().getWarText()!=null)
                    holder.warningText.setTextColor(Color.parseColor(application.getConfig().getUi().getColors().getCommon().getWarText()));
            }

        }else {
            holder.warningContainer.setVisibility(View.GONE);
        }
        // The error banner follows the same rules as the warning banner, using the error colors
        // from the same common config.
        if (asset.getError()!=null&&asset.getError().length()>0){
            holder.errorContainer.setVisibility(View.VISIBLE);
            holder.errorText.setText(asset.getError());
            if (application.getConfig().getUi()!=null &&  application.getConfig().getUi().getColors()!=null && application.getConfig().getUi().getColors().getCommon()!=null){

                if (application.getConfig().getUi().getColors().getCommon().getErrorBg()!=null)
                    holder.errorContainer.setBackgroundColor(Color.parseColor(application.getConfig().getUi().getColors().getCommon().getErrorBg()));
                if (application.getConfig().getUi().getColors().getCommon().getErrorText()!=null)
                    holder.errorText.setTextColor(Color.parseColor(application.getConfig().getUi().getColors().getCommon().getErrorText()));
            }

        }else {
            holder.errorContainer.setVisibility(View.GONE);
        }


        return view;
    }
 private void stopView(List<Stops> stopsList, LinearLayout stopsLayout) {
     stopsLayout.removeAllViews();
     int index = 1;

     for (Stops stops : stopsList) {
         View v1 = LayoutInflater.from(context).inflate(R.layout.route_stops_view, null);
         ImageView iv_dot = (ImageView) v1.findViewById(R.id.iv_dot);
         ImageView iv_line = (ImageView) v1.findViewById(R.id.iv_line);
         FontTextView tv_stop_title = (FontTextView) v1.findViewById(R.id.tv_stop_title);
         FontTextView tv_stop_time = (FontTextView) v1.findViewById(R.id.tv_stop_time);
         RelativeLayout rl_animate=(RelativeLayout) v1.findViewById(R.id.rl_animate);
         ImageView iv_animate= (ImageView) v1.findViewById(R.id.iv_animate);

         tv_stop_title.setText(stops.getName());
         if (stops.getActual() != null) {
             tv_stop_time.setText(Html.fromHtml("(Actual " + stops.getActual() + ")"));
         } else if (stops.getExpect() != null) {
             tv_stop_time.setText("(Est " + stops.getExpect() + ")");
         }
         if (stops.isCurrent()){
             iv_dot.setVisibility(View.GONE);
             rl_animate.setVisibility(View.VISIBLE);
             iv_animate.startAnimation(AnimationUtils.loadAnimation(context.getApplicationContext(), R.anim.blinking_animation));
             iv_line.setImageDrawable(context.getResources().getDrawable(R.drawable.upcoming_st0p_line));
         }
         else if (stops.getActual() != null) {
             iv_dot.setVisibility(View.VISIBLE);
             rl_animate.setVisibility(View.GONE);
             iv_dot.setImageDrawable(context.getResources().getDrawable(R.drawable.past_stop_circle));
            iv_line.setImageDrawable(context.getResources().getDrawable(R.drawable.past_stop_line));
         } else {
             iv_dot.setVisibility(View.VISIBLE);
             rl_animate.setVisibility(View.GONE);
             iv_dot.setImageDrawable(context.getResources().getDrawable(R.drawable.upcoming_stop_circle));
             iv_line.setImageDrawable(context.getResources().getDrawable(R.drawable.upcoming_st0p_line));
         }

         if (stopsList.size() == index)
             iv_line.setVisibility(View.GONE);
         else
             iv_line.setVisibility(View.VISIBLE);
         index++;
         stopsLayout.addView(v1);
     }

 }


    /**
     * Holds each child view, looked up once when a row is inflated, so rebinding a recycled row
     * skips findViewById. The casts require the layout's views to be of these types.
     */
    private class MyViewHolder {
        FontBoldTextView carTitle;
        FontTextView carNumber, deviceStatus, lastSync, engineStatus, lastAddress;
        ImageView carImage, shareIcon, statusIcon, notAttachIcon, assetEditIcon, tripMarker,circleIcon;
        View lastAddressContainer;
        LinearLayout stopsLayout,addDetailsLayout;
        RelativeLayout lastLocContainer,warningContainer,errorContainer,colorContainer;
        View divider;
        FontTextView warningText,errorText,employeeTitle;
        RelativeLayout employeeIconContainer;

        MyViewHolder(View v) {
            lastAddressContainer=v.findViewById(R.id.device_last_address_container);
            tripMarker=(ImageView)v.findViewById(R.id.iv_trip_marker);
            carTitle = (FontBoldTextView) v.findViewById(R.id.car_title);
            carNumber = (FontTextView) v.findViewById(R.id.car_number);
            carImage = (ImageView) v.findViewById(R.id.car_image);
            lastSync = (FontTextView) v.findViewById(R.id.device_last_sync);
            deviceStatus = (FontTextView) v.findViewById(R.id.device_status);
            lastAddress = (FontTextView) v.findViewById(R.id.device_last_address);
            engineStatus = (FontTextView) v.findViewById(R.id.device_engine_status);
            assetEditIcon =  (ImageView) v.findViewById(R.id.iv_asset_edit);
            notAttachIcon = (ImageView) v.findViewById(R.id.iv_not_attach);
            shareIcon = (ImageView) v.findViewById(R.id.iv_share);
            stopsLayout = (LinearLayout) v.findViewById(R.id.ll_stops);
            divider = v.findViewById(R.id.view_divider);
            employeeTitle = (FontTextView) v.findViewById(R.id.tv_employee_title);
            employeeIconContainer = (RelativeLayout) v.findViewById(R.id.rl_employee_icon);
            circleIcon = (ImageView) v.findViewById(R.id.iv_circle);
            statusIcon = (ImageView) v.findViewById(R.id.iv_status);
            lastLocContainer = (RelativeLayout) v.findViewById(R.id.rl_last_loc_container);
            warningContainer = (RelativeLayout) v.findViewById(R.id.rl_waring);
            errorContainer = (RelativeLayout) v.findViewById(R.id.rl_error);
            warningText=(FontTextView)v.findViewById(R.id.tv_waring);
            errorText=(FontTextView)v.findViewById(R.id.tv_error);
            colorContainer=(RelativeLayout)v.findViewById(R.id.rl_erff);
            addDetailsLayout = (LinearLayout) v.findViewById(R.id.ll_add_details);

        }

    }
}
