/*
 * Shows string items in a list that can be filtered as text is typed. Items is the live adapter
 * list, while tempItems is a copy taken at construction and serves as the full source for every
 * filter pass. Because of that, earlier filtering never shrinks later matches. The type string
 * decides both the row text and whether filtering matches anything. An empty result keeps the
 * current rows and reports noData with the type.
 */
package com.cyrobex.track.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import androidx.annotation.NonNull;

import com.cyrobex.track.R;
import com.cyrobex.track.api.listeners.OnDataFound;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.FontTextView;

import java.util.ArrayList;
import java.util.List;

public class SpinnerAdapter extends ArrayAdapter<Object> {
    private Context context;
    private List<Object> items, tempItems, suggestions;
    private String type;
    private OnDataFound onDataFound;

    public SpinnerAdapter(Context context, int textViewResourceId, List<Object> objects, String type, OnDataFound onDataFound) {
        super(context, textViewResourceId, objects);
        this.context = context;
        this.items = objects;
        // Snapshot of the starting list; filtering always searches this, not items, which clear
        // and add change.
        this.tempItems = new ArrayList<>(objects);
        this.suggestions = new ArrayList<>();
        this.type = type;
        this.onDataFound =onDataFound;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            LayoutInflater vi = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
            assert vi != null;
            v = vi.inflate(R.layout.text_view, parent, false);
        }

        FontTextView textView = v.findViewById(R.id.tv_title);
        // Size and padding are set on every call, also for recycled views.
        textView.setTextSize(15);
        textView.setPadding((int) context.getResources().getDimension(R.dimen.activity_vertical_margin), (int) context.getResources().getDimension(R.dimen.activity_vertical_margin), (int) context.getResources().getDimension(R.dimen.activity_vertical_margin), (int) context.getResources().getDimension(R.dimen.activity_vertical_margin));
        textView.setText(textAt(position));
        return v;
    }

    private String textAt(int position) {
        String value = null;
        // For TAG_CLASS, DROP_DOWN_FORM_LIST and DROP_DOWN_TAGS the item is cast to String. When
        // Utils.isNotEmpty(type) fails, or for any other type, the text is null.
        if (Utils.isNotEmpty(type)) {
            switch (type) {
                case "TAG_CLASS":
                    value = (String) items.get(position);
                    break;
                case "DROP_DOWN_FORM_LIST":
                case "DROP_DOWN_TAGS":
                    value = (String) items.get(position);
                    break;
                default:
                    value = null;
                    break;
            }
        }
        return value;
    }

    @NonNull
    @Override
    public Filter getFilter() {
        return nameFilter;
    }

    private Filter nameFilter = new Filter() {
        @Override
        public CharSequence convertResultToString(Object resultValue) {
            // Only the two drop-down types turn a picked item back into text; other types return
            // null.
            if (type.equals("DROP_DOWN_FORM_LIST") || type.equals("DROP_DOWN_TAGS")) {
                return (String)resultValue;
            }
            return null;
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            suggestions = new ArrayList<>();
            if (constraint != null) {
                // Case-insensitive substring match: typing "RO" keeps "Route A" and "Zero". Items
                // are only checked for the two drop-down types, so any other type yields no
                // suggestions.
                for (Object item : tempItems) {
                    if (type.equals("DROP_DOWN_FORM_LIST") || type.equals("DROP_DOWN_TAGS")) {
                        if (((String)item).toLowerCase().contains(constraint.toString().toLowerCase())) {
                            suggestions.add(item);
                        }
                    }
                }
                FilterResults filterResults = new FilterResults();
                filterResults.values = suggestions;
                filterResults.count = suggestions.size();
                return filterResults;
            } else {
                // A null constraint returns the full snapshot list itself, not a copy.
                suggestions = tempItems;
                FilterResults filterResults = new FilterResults();
                filterResults.values = suggestions;
                filterResults.count = suggestions.size();
                return filterResults;
            }
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            List<Object> filterList = (ArrayList<Object>) results.values;
            // A zero count leaves the current items unchanged, and only then is the listener told
            // there is no data.
            if (results.count > 0) {
                // clear and add edit the adapter's list, which is the items list from the
                // constructor, and notifyDataSetChanged runs after each added item.
                clear();
                for (Object object : filterList) {
                    add(object);
                    notifyDataSetChanged();
                }
            } else {
                // noData is sent only when a listener was given, and it receives the adapter type.
                if (onDataFound != null) {
                    onDataFound.noData(type);
                }
            }
        }
    };
}
