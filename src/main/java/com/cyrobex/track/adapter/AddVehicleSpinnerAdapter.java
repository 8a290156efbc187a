/*
 * Adapts a list of strings for an Android Spinner. getView builds a new FontTextView label for the
 * closed spinner, and getDropDownView builds one for each open row. Both views draw entry 0 in the
 * hint color when showHint is set, so the first string can act as a prompt. The closed view may
 * also carry a down-arrow drawable on its right, chosen from the showDrop flag and the optional
 * asset request passed to the constructor.
 */
package com.cyrobex.track.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SpinnerAdapter;

import com.cyrobex.track.R;
import com.cyrobex.track.model.AssetCreateRequest;
import com.cyrobex.track.views.FontTextView;

import java.util.List;

public class AddVehicleSpinnerAdapter extends BaseAdapter implements SpinnerAdapter {

    private List<String> spinnerVehicle;
    private Context baseActivity;

    private boolean showHint;
    /**
     * Boxed so it can stay null. Only the (boolean, List, Context) constructor sets it, and
     * getView treats null the same as true, which shows the arrow.
     */
    private Boolean showDrop;
    /**
     * When this is set and its employee specification is non-null, getView shows the arrow only
     * while that specification has no role.
     */
    private AssetCreateRequest assetCreateRequest_temp=null;

    public AddVehicleSpinnerAdapter(List<String> spinnerVehicle, Context baseActivity) {
        this.spinnerVehicle = spinnerVehicle;
        this.baseActivity = baseActivity;
        this.showHint = true;
    }
    public AddVehicleSpinnerAdapter(List<String> spinnerVehicle, Context baseActivity,AssetCreateRequest assetCreateRequest_temp) {
        this.spinnerVehicle = spinnerVehicle;
        this.baseActivity = baseActivity;
        this.showHint = true;
        this.assetCreateRequest_temp=assetCreateRequest_temp;
    }

    public AddVehicleSpinnerAdapter(List<String> spinnerVehicle, Context baseActivity, boolean showHint) {
        this.spinnerVehicle = spinnerVehicle;
        this.baseActivity = baseActivity;
        this.showHint = showHint;
    }

    /**
     * This constructor leaves showHint at its default of false, so entry 0 is drawn in black like
     * every other entry.
     */
    public AddVehicleSpinnerAdapter(boolean showDrop, List<String> spinnerVehicle, Context baseActivity) {
        this.spinnerVehicle = spinnerVehicle;
        this.baseActivity = baseActivity;
        this.showDrop = showDrop;
    }

    @Override
    public int getCount() {
        return spinnerVehicle.size();
    }

    @Override
    public Object getItem(int position) {
        return spinnerVehicle.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // A fresh label is built on each call instead of reusing convertView, so no color or
        // drawable from an earlier row carries over.
        FontTextView label = new FontTextView(baseActivity);
        // getDimension returns pixels as a float; the cast drops the fraction, and the same value
        // pads all four sides.
        int padding = (int) baseActivity.getResources().getDimension(R.dimen.activity_vertical_margin);
        label.setPadding(padding, padding, padding, padding);

        label.setTextSize(15);
        label.setGravity(Gravity.LEFT);
        label.setText(spinnerVehicle.get(position));

        if (position == 0&&showHint) {//SHOW COLOR HIT FOR ONLY POSITION 0
            label.setTextColor(baseActivity.getResources().getColor(R.color.textHint));
        } else {
            label.setTextColor(Color.BLACK);
        }
        label.setBackgroundColor(baseActivity.getResources().getColor(R.color.white));
        return label;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // set selected text info
        FontTextView label = new FontTextView(baseActivity);
        label.setGravity(Gravity.LEFT);
        int padding = (int) baseActivity.getResources().getDimension(R.dimen.activity_vertical_margin);
        label.setPadding(padding, padding, padding, padding);
        label.setTextSize(15);
        // When showDrop is false the arrow is never shown. Otherwise it is shown unless a request
        // exists whose employee specification already has a role. For example, with showDrop null
        // and no request, the arrow is shown.
        if(showDrop==null||showDrop){
            if(assetCreateRequest_temp!=null&&assetCreateRequest_temp.getEmployeeSpecification()!=null){
                if(assetCreateRequest_temp.getEmployeeSpecification().getRole()==null){
                    label.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.down_circuler_arrow, 0);
                }
            }
            else {
                label.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.down_circuler_arrow, 0);
            }
        }

        label.setText(spinnerVehicle.get(position));

        if (position == 0&&showHint) {//SHOW COLOR HIT FOR ONLY POSITION 0
            label.setTextColor(baseActivity.getResources().getColor(R.color.textHint));
        } else {
            label.setTextColor(Color.BLACK);
        }
        return label;
    }
}
