/*
 * Shows a searchable list of vehicles in a dialog and reports the one the user taps. The
 * constructor stores the caller's list in two fields: localeVehicleListingResponses stays the full
 * source for filtering, while vehicleListingResponses is what the adapter shows and is replaced by
 * each filter result. The vehicle whose id equals selectedId is marked with a disabled check box,
 * and tapping any row passes its id and name to OnVehicleSelectedListener and closes the dialog.
 */
package com.cyrobex.track.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cyrobex.track.R;
import com.cyrobex.track.api.listeners.OnVehicleSelectedListener;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.model.VehicleResponse;
import com.cyrobex.track.util.Utils;

import java.util.ArrayList;
import java.util.List;

class DocumentVehicleAttachDialog extends Dialog {
    private Activity baseActivity;
    private TrackApplication application;
    private ListView lv_list_geo;
    private VehicleListAdapter vehicleListAdapter;
    private List<VehicleResponse> vehicleListingResponses = new ArrayList<>();
    private List<VehicleResponse> localeVehicleListingResponses = new ArrayList<>();
    private View error_layout;
    private TextView error_message;
    private String selectedId;

    private OnVehicleSelectedListener onVehicleSelectedListener;

    public DocumentVehicleAttachDialog(Context context, List<VehicleResponse> vehicleListingResponses, String selectedId, OnVehicleSelectedListener onVehicleSelectedListener) {
        // Uses the default dialog theme; requestFeature must run before onCreate sets the content
        // view.
        super(context);
        getWindow().getAttributes().windowAnimations = R.style.CalenderAnimation;
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // The context must be an Activity or this cast throws ClassCastException.
        this.baseActivity = (Activity) context;
        application = (TrackApplication) baseActivity.getApplication();
        this.vehicleListingResponses = vehicleListingResponses;
        this.localeVehicleListingResponses = vehicleListingResponses;
        this.selectedId = selectedId;
        this.onVehicleSelectedListener = onVehicleSelectedListener;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.dialog_geo_list_device_settings);
        setupView();
    }

    private void setupView() {
        error_layout = findViewById(R.id.error_layout);
        // Hidden at start and shown only by the filter, so an empty list passed in shows a blank
        // list, not the message, until the user types.
        error_layout.setVisibility(View.GONE);
        error_message = findViewById(R.id.error_message);
        error_message.setTextColor(TrackApplication.primary);
        error_message.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.no_result_founds)));
        View progressBar = findViewById(R.id.geo_fence_progressbar);
        progressBar.setVisibility(View.GONE);

        View ll_root = findViewById(R.id.ll_root);
        ll_root.setBackgroundColor(TrackApplication.background);

        final EditText searchEdit = findViewById(R.id.et_geo_search);
        final ImageView searchIcon = findViewById(R.id.search);
        final ImageView resetIcon = findViewById(R.id.reset);
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The adapter is built at the end of setupView, before any text can be typed; an
                // empty query is contained in every name and restores the full list.
                vehicleListAdapter.getFilter().filter(s.toString());
                if (s.length() == 0) {
                    resetIcon.setVisibility(View.GONE);
                    searchIcon.setVisibility(View.VISIBLE);
                } else {
                    resetIcon.setVisibility(View.VISIBLE);
                    searchIcon.setVisibility(View.GONE);
                }

                // Set again on every change; clearing the text here fires onTextChanged with an
                // empty string, which restores the full list and the search icon.
                resetIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        searchEdit.setText("");
                        resetIcon.setVisibility(View.GONE);
                        searchIcon.setVisibility(View.VISIBLE);
                    }
                });
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        lv_list_geo = findViewById(R.id.lv_geo_name);

        // The adapter reads vehicleListingResponses, which at this point still refers to the
        // caller's full list.
        vehicleListAdapter = new VehicleListAdapter();
        lv_list_geo.setAdapter(vehicleListAdapter);
    }

    private class VehicleListAdapter extends BaseAdapter implements Filterable, ListAdapter {
        InfoHolder holder = new InfoHolder();
        ItemFilter itemFilter = new ItemFilter();

        @Override
        public int getCount() {
            // Counts the filtered list, so positions index into vehicleListingResponses rather
            // than the full list.
            return vehicleListingResponses.size();
        }

        @Override
        public VehicleResponse getItem(int position) {
            return vehicleListingResponses.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final VehicleResponse vehicle = getItem(position);

            if (convertView == null) {
                // A row is inflated only when no recycled view is offered; its child views are
                // kept in the tag for reuse.
                convertView = baseActivity.getLayoutInflater().inflate(R.layout.item_menu_dashboard, null);
                holder = new InfoHolder();
                holder.nameText = convertView.findViewById(R.id.tv_vehicle_name);
                holder.numberText = convertView.findViewById(R.id.tv_vehicle_number);
                holder.selectorBox = convertView.findViewById(R.id.cb_selector);
                holder.carImage = convertView.findViewById(R.id.car_image);
                convertView.setTag(holder);
            } else {
                holder = (InfoHolder) convertView.getTag();
            }
            holder.nameText.setText(vehicle.getName());
            // Only the name is shown; the number view is hidden in every row.
            holder.numberText.setVisibility(View.GONE);
            Utils.getVehicleImgTypeDevice(vehicle.getType(), holder.carImage);
            // A null colour skips tinting; Color.parseColor throws IllegalArgumentException for a
            // string it cannot read as a colour.
            if (vehicle.getColor() != null) {
                holder.carImage.setColorFilter(Color.parseColor(vehicle.getColor()));
            }
            holder.selectorBox.setOnCheckedChangeListener(null);
            // The box is only a marker: it shows just on the row whose id equals selectedId and is
            // disabled so it cannot be toggled; a null selectedId marks no row.
            if (selectedId != null && vehicle.getId().equals(selectedId)) {
                holder.selectorBox.setVisibility(View.VISIBLE);
            } else {
                holder.selectorBox.setVisibility(View.GONE);
            }
            holder.selectorBox.setEnabled(false);

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Any row, marked or not, closes the dialog after passing on its id and name.
                    onVehicleSelectedListener.onVehicleSelect(vehicle.getId(), vehicle.getName());
                    dismiss();
                }
            });

            return convertView;
        }

        @Override
        public Filter getFilter() {
            return itemFilter;
        }

        class InfoHolder {
            TextView nameText, numberText;
            ImageView carImage;
            CheckBox selectorBox;
        }


        private class ItemFilter extends Filter {
            @SuppressLint("DefaultLocale")
            @SuppressWarnings("unchecked")
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Runs on the Filter's worker thread and matches the lower-cased query as a
                // substring of each lower-cased name, so "tr" keeps "Truck 1" and "Petrol van" but
                // drops "Bus".
                String filterString = constraint.toString().toLowerCase();
                FilterResults results = new FilterResults();
                // Always reads the full list, so each query starts again from every vehicle.
                List<VehicleResponse> list = localeVehicleListingResponses;
                int count = list.size();
                final ArrayList<VehicleResponse> nlist = new ArrayList<>(count);
                VehicleResponse filterableString;
                for (int i = 0; i < count; i++) {
                    filterableString = list.get(i);
                    if (filterableString.getName().toLowerCase().contains(filterString)) {
                        nlist.add(filterableString);
                    }
                }
                results.values = nlist;
                results.count = nlist.size();
                return results;
            }

            @SuppressLint("DefaultLocale")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Runs on the UI thread; the result replaces the shown list before the redraw, and
                // an empty result swaps the list for the no-result message.
                vehicleListingResponses = (ArrayList<VehicleResponse>) results.values;
                notifyDataSetChanged();
                if (vehicleListingResponses.size() > 0) {
                    lv_list_geo.setVisibility(View.VISIBLE);
                    error_layout.setVisibility(View.GONE);
                } else {
                    lv_list_geo.setVisibility(View.GONE);
                    error_layout.setVisibility(View.VISIBLE);
                }
            }
        }
    }
}
