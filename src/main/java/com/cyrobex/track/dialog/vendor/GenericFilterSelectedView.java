/*
 * Builds a collapsible summary view of the active filters, held in a map keyed by sort key, with
 * one row per filter and buttons to remove it. filterView inflates the header and rows, and as it
 * goes it fills tableFilterMap with one TableFilter per shown filter, which callers read through
 * getTableFilterMap. The remove buttons change the stored filterMap, which is the caller's own map
 * object, and pass the updated map to the OnFilterRemove listener. The view itself is not redrawn
 * here.
 */
package com.cyrobex.track.dialog.vendor;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.transition.TransitionManager;

import com.cyrobex.track.R;
import com.cyrobex.track.api.listeners.OnFilterRemove;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.helper.Constants;
import com.cyrobex.track.model.FilterOperation;
import com.cyrobex.track.model.FilterType;
import com.cyrobex.track.model.KeyValue;
import com.cyrobex.track.model.TableFilter;
import com.cyrobex.track.model.vendor.GenericSubFilter;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.FontBoldTextView;
import com.cyrobex.track.views.FontTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apmem.tools.layouts.FlowLayout;

public class GenericFilterSelectedView {
    private Context context;
    private boolean visible;
    private TrackApplication application;
    /**
     * Rebuilt on every filterView call: cleared first, then given one entry per displayed filter,
     * keyed by its sort key.
     */
    private Map<String, TableFilter> tableFilterMap = new HashMap<>();
    /**
     * Holds the same map object passed to filterView, so removals made by the close buttons also
     * change the caller's map.
     */
    private Map<String, GenericSubFilter> filterMap = new HashMap<>();
    private OnFilterRemove onFilterRemove;

    public GenericFilterSelectedView(Context context) {
        this.context = context;
        application = (TrackApplication) context.getApplicationContext();
    }

    /**
     * Returns a new view on each call. The count label and the root visibility are set after each
     * non-null entry, so an empty map, or one holding only nulls, leaves them at their layout
     * defaults.
     */
    public View filterView(Map<String, GenericSubFilter> filterMap, OnFilterRemove onFilterRemove) {
        this.filterMap = filterMap;
        // Reset to false on each build and flipped on each header click to decide whether the
        // filter list is shown.
        visible = false;
        this.onFilterRemove = onFilterRemove;
        View view = LayoutInflater.from(context).inflate(R.layout.filter_selected_view, null);
        RelativeLayout relativeLayout = view.findViewById(R.id.ll_filter_heading);
        FontBoldTextView tv_filter_count = view.findViewById(R.id.tv_filter_count);
        ImageView iv_arrow = view.findViewById(R.id.iv_arrow);
        iv_arrow.setColorFilter(Color.BLACK);
        tv_filter_count.setTextColor(Color.BLACK);
        LinearLayout linearLayout = view.findViewById(R.id.ll_filter);
        FontTextView tv_filter_heading = view.findViewById(R.id.tv_filter_heading);
        linearLayout.removeAllViews();

        relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The arrow is rotated according to the visibility before the toggle, and then the
                // layout change is animated.
                if (linearLayout.getVisibility() == View.VISIBLE) {
                    Utils.rotateArrow(iv_arrow, true);
                } else {
                    Utils.rotateArrow(iv_arrow, false);
                }
                TransitionManager.beginDelayedTransition((ViewGroup) view);
                visible = !visible;
                linearLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        });

        // isBg swaps the two header colours: one fills the header, and the other tints its title,
        // count and arrow.
        if (application.getConfig().getUi().isBg()) {
            relativeLayout.setBackgroundColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
            tv_filter_heading.setTextColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
            tv_filter_count.setTextColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
            iv_arrow.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
        } else {
            relativeLayout.setBackgroundColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
            tv_filter_heading.setTextColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
            tv_filter_count.setTextColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
            iv_arrow.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));

        }
        tableFilterMap.clear();
        if (this.filterMap != null && !this.filterMap.isEmpty()) {
            Map<String, GenericSubFilter> temp = new HashMap<>();
            temp.putAll(this.filterMap);
            int count = 0;
            for (Map.Entry<String, GenericSubFilter> subFilterEntry : temp.entrySet()) {
                GenericSubFilter value = subFilterEntry.getValue();
                if (value != null) {
                    // A filter is shown only if it has a single value, a date range or a non-empty
                    // list of values; otherwise it is skipped and not counted.
                    if ((value.getValueS() != null) || value.getDateRangeLong() != null || (value.getMultipleData() != null && !value.getMultipleData().isEmpty())) {

                        // MULTIPLE filters get a row of chips built by refreshTypeView; all other
                        // filters get a single row with a title and a value.
                        if (value.getValueType() != null && value.getValueType().equals("MULTIPLE")) {
                            View filterMultipleView = LayoutInflater.from(context).inflate(R.layout.filter_selected_multiple_view, null);
                            FontTextView tv_filter_header = filterMultipleView.findViewById(R.id.tv_filter_title);
                            FlowLayout filter_layout = filterMultipleView.findViewById(R.id.flow_layout);
                            ImageView imageView = filterMultipleView.findViewById(R.id.iv_filter_close);
                            imageView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Removes the whole filter by its sort key and passes the
                                    // updated map to the listener.
                                    GenericFilterSelectedView.this.filterMap.remove(value.getStSort());
                                    onFilterRemove.removeFilter(GenericFilterSelectedView.this.filterMap);
                                }
                            });
                            tv_filter_header.setText(value.getName());
                            refreshTypeView(value.getMultipleData(), filter_layout, value);
                            linearLayout.addView(filterMultipleView);
                        } else {
                            View filterSingleView = LayoutInflater.from(context).inflate(R.layout.filter_selected_single_view, null);
                            FontTextView filter_name = filterSingleView.findViewById(R.id.tv_filter_title);
                            FontTextView filter_value = filterSingleView.findViewById(R.id.tv_filter_value);
                            ImageView filter_remove = filterSingleView.findViewById(R.id.iv_filter_close);
                            filter_name.setText(value.getName());

                            // Date filters show formatted dates but send raw millis from
                            // getDateRangeLong: for DATE_RANGE with start 1000 and end 2000 the
                            // value string is "1000-2000"; otherwise it is just the start, "1000".
                            if (value.getSearchType().equals("DATE")) {
                                if (value.getOperationS().equals("DATE_RANGE")) {
                                    filter_value.setText(Constants.dateFormat.format(value.getDateRangeLong().getStart()) + " - " + Constants.dateFormat.format(value.getDateRangeLong().getEnd()));
                                    // valueOf requires the type and operation strings to match
                                    // enum constant names exactly; otherwise it throws
                                    // IllegalArgumentException.
                                    tableFilterMap.put(value.getStSort(), new TableFilter(FilterType.valueOf(value.getType()), FilterOperation.valueOf(value.getOperationS()), String.valueOf(value.getDateRangeLong().getStart() + "-" + value.getDateRangeLong().getEnd())));
                                } else {
                                    filter_value.setText(Constants.dateFormat.format(value.getDateRangeLong().getStart()));
                                    tableFilterMap.put(value.getStSort(), new TableFilter(FilterType.valueOf(value.getType()), FilterOperation.valueOf(value.getOperationS()), String.valueOf(value.getDateRangeLong().getStart())));
                                }
                            } else {
                                // Other filters display the value text but send the key when there
                                // is one, falling back to the text.
                                filter_value.setText(value.getValueS().getValue());
                                if (value.getValueS().getKey() != null) {
                                    tableFilterMap.put(value.getStSort(), new TableFilter(FilterType.valueOf(value.getType()), FilterOperation.valueOf(value.getOperationS()), value.getValueS().getKey()));
                                } else {
                                    tableFilterMap.put(value.getStSort(), new TableFilter(FilterType.valueOf(value.getType()), FilterOperation.valueOf(value.getOperationS()), value.getValueS().getValue()));
                                }
                            }

                            filter_remove.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    GenericFilterSelectedView.this.filterMap.remove(value.getStSort());
                                    onFilterRemove.removeFilter(GenericFilterSelectedView.this.filterMap);
                                }
                            });
                            linearLayout.addView(filterSingleView);
                        }
                        count++;
                    }
                    // Because this runs inside the loop, the final text holds the total, for
                    // example "( 2 )" when two filters are shown.
                    tv_filter_count.setText("( " + count + " )");
                    // A summary that shows no filters hides the whole view.
                    if (count == 0) {
                        view.setVisibility(View.GONE);
                    } else {
                        view.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
        return view;
    }

    /**
     * Fills the flow layout with one removable chip per key/value pair and records the keys,
     * joined by commas, as a MULTIPLE TableFilter; for keys "4" and "7" the value is "4,7". With
     * no data nothing is recorded and the layout is left empty.
     */
    private void refreshTypeView(List<KeyValue> multipleData, FlowLayout mFlexboxLayout, GenericSubFilter genericSubFilter) {
        mFlexboxLayout.removeAllViews();
        List<String> ids = new ArrayList<>();
        if (multipleData != null && !multipleData.isEmpty()) {
            List<KeyValue> temp = new ArrayList<>();
            temp.addAll(multipleData);
            for (KeyValue keyValue : temp) {
                View view = LayoutInflater.from(context).inflate(R.layout.item_geo_tag_listing, null);
                TextView geo_tag_value = view.findViewById(R.id.tv_geo_title);
                ImageView imageView = view.findViewById(R.id.iv_remove_geo);
                ids.add(keyValue.getKey());
                geo_tag_value.setText(keyValue.getValue());
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Looks up the live filter in filterMap by its sort key and removes only
                        // this value from its list. The filter stays in the map even when its list
                        // becomes empty, and the next build then skips it.
                        GenericSubFilter genericSubFilter1 = filterMap.get(genericSubFilter.getStSort());
                        genericSubFilter1.getMultipleData().remove(keyValue);
                        onFilterRemove.removeFilter(filterMap);
                    }
                });
                mFlexboxLayout.addView(view);
            }
        }
        if (!ids.isEmpty()) {
            tableFilterMap.put(genericSubFilter.getStSort(), new TableFilter(FilterType.valueOf(genericSubFilter.getType()), FilterOperation.valueOf(genericSubFilter.getOperationS()), TextUtils.join(",", ids), FilterType.MULTIPLE));
        }
    }

    /**
     * Returns the live map, which the next filterView call clears and refills.
     */
    public Map<String, TableFilter> getTableFilterMap() {
        return tableFilterMap;
    }

    /**
     * The next filterView call clears this map object in place and refills it.
     */
    public void setTableFilterMap(Map<String, TableFilter> tableFilterMap) {
        this.tableFilterMap = tableFilterMap;
    }

    public Map<String, GenericSubFilter> getFilterMap() {
        return filterMap;
    }

    /**
     * filterView replaces this field with its own argument, so a map set here is used only by
     * close buttons built earlier, which read the field when clicked.
     */
    public void setFilterMap(Map<String, GenericSubFilter> filterMap) {
        this.filterMap = filterMap;
    }
}
