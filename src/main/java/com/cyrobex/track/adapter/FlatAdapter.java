/*
 * ArrayAdapter over KeyValue items whose filter matches item values by case-insensitive substring
 * against a copy of the original list. Matches replace the adapter's contents. The optional
 * OnNoSearchFound listener gets true when nothing matched and false otherwise, always tagged
 * "FLAT". On no match the rows shown stay unchanged.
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
import com.cyrobex.track.api.listeners.OnNoSearchFound;
import com.cyrobex.track.model.KeyValue;
import com.cyrobex.track.views.FontTextView;

import java.util.ArrayList;
import java.util.List;

public class FlatAdapter extends ArrayAdapter<KeyValue> {

    private Context context;
    /**
     * items is the list given to the super constructor, which clear and add change, so getView
     * reads the current rows from it. tempItems is a copy made at construction and never changed.
     * suggestions holds the latest matches.
     */
    private List<KeyValue> items, tempItems, suggestions;
    private OnNoSearchFound onNoSearchFound;

    public FlatAdapter(@NonNull Context context, int resource, int textViewResourceId, List<KeyValue> places, OnNoSearchFound onNoSearchFound) {
        super(context, resource, textViewResourceId, places);
        this.context = context;
        this.items = places;
        // Copied so clearing the adapter does not empty the set searched by later queries.
        tempItems = new ArrayList<>(places);
        suggestions = new ArrayList<>();
        this.onNoSearchFound = onNoSearchFound;
    }

    @Override
    @NonNull
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            assert inflater != null;
            convertView = inflater.inflate(R.layout.place_item, parent, false);
        }
        // Reads the shared list, which holds the latest filter result after publishResults.
        KeyValue people = items.get(position);
        if (people != null) {
            FontTextView lblName = convertView.findViewById(R.id.tv_title);
            if (lblName != null)
                lblName.setText(people.getValue());
        }
        return convertView;
    }

    @Override
    @NonNull
    public Filter getFilter() {
        return nameFilter;
    }

    private Filter nameFilter = new Filter() {
        @Override
        public CharSequence convertResultToString(Object resultValue) {
            // A chosen result turns into its value text.
            return ((KeyValue) resultValue).getValue();
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // A null query returns empty results, whose count of 0 reports no match and leaves the
            // rows unchanged.
            if (constraint != null) {
                suggestions = new ArrayList<>();
                for (KeyValue people : tempItems) {
                    // For example, the query "ab" matches a value "Flat AB1" because both sides
                    // are lowercased.
                    if (people.getValue().toLowerCase().contains(constraint.toString().toLowerCase())) {
                        suggestions.add(people);
                    }
                }
                FilterResults filterResults = new FilterResults();
                filterResults.values = suggestions;
                filterResults.count = suggestions.size();
                return filterResults;
            } else {
                return new FilterResults();
            }
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            List<KeyValue> filterList = (ArrayList<KeyValue>) results.values;
            // With no matches the current rows are kept and only the listener is told.
            if (results.count > 0) {
                clear();
                for (KeyValue people : filterList) {
                    add(people);
                    notifyDataSetChanged();
                }
                if (onNoSearchFound != null) {
                    // false means at least one match was found and is now shown.
                    onNoSearchFound.noSearchFound(false, "FLAT");
                }
            } else {
                if (onNoSearchFound != null) {
                    onNoSearchFound.noSearchFound(true, "FLAT");
                }
            }
        }
    };
}
