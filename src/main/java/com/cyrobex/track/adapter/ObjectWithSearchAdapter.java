/*
 * Searchable single-choice list of KeyValue rows. keyValues holds the rows on screen, and
 * keyValuesBackUp holds the full list that the filter searches. Both start as the same list, and a
 * filter run replaces keyValues with a new list of matches. Tapping a row clears selected on every
 * item in the full list, marks the tapped one, reports it to onKeyValue and redraws. The selected
 * row is coloured from the app's header config. After each filter run, onSearchList gets the
 * number of matches.
 */
package com.cyrobex.track.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;

import com.cyrobex.track.R;
import com.cyrobex.track.api.listeners.OnKeyValue;
import com.cyrobex.track.api.listeners.OnSearchList;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.model.KeyValue;
import com.cyrobex.track.views.FontTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Object with search adapter
 */
public class ObjectWithSearchAdapter extends BaseAdapter implements Filterable {
    private List<KeyValue> keyValues;
    private List<KeyValue> keyValuesBackUp;
    private Activity context;
    private OnKeyValue onKeyValue;
    private ItemFilter mFilter = new ItemFilter();
    /**
     * Rows are filled in only when this is 0. For any other value, getView inflates or reuses a
     * row but sets no text and no click listener.
     */
    private int type;
    private OnSearchList onSearchList;
    private TrackApplication application;
    /**
     * Shared field that is overwritten on every getView, so it only ever points at the holder of
     * the row bound last.
     */
    InfoHolder infoHolder = new InfoHolder();

    public ObjectWithSearchAdapter(Activity context, List<KeyValue> keyValues, OnKeyValue onKeyValue, int type, OnSearchList onSearchList) {
        this.context = context;
        this.keyValues = keyValues;
        // This copies the reference, not the contents. Until a filter runs, both fields name the
        // same list.
        this.keyValuesBackUp = keyValues;
        this.onKeyValue = onKeyValue;
        this.type = type;
        this.onSearchList = onSearchList;
        this.application = (TrackApplication) context.getApplication();
    }

    /**
     * Resetting both fields drops any active filter, so every item is shown again. It does not
     * call notifyDataSetChanged.
     */
    public void updateList(List<KeyValue> keyValues) {
        this.keyValues = keyValues;
        keyValuesBackUp = keyValues;
    }

    @Override
    public int getCount() {
        return keyValues.size();
    }

    @Override
    public Object getItem(int i) {
        return keyValues.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        KeyValue keyValue = null;
        if (type == 0) {
            keyValue = (KeyValue) getItem(position);
        }
        if (convertView == null) {
            convertView = context.getLayoutInflater().inflate(R.layout.place_item, null);
            infoHolder = new InfoHolder();
            infoHolder.titleText = convertView.findViewById(R.id.tv_title);
            infoHolder.titleLayout = convertView.findViewById(R.id.ll_title);
            convertView.setTag(infoHolder);
        } else {
            infoHolder = (InfoHolder) convertView.getTag();
        }
        if (keyValue != null) {
            infoHolder.titleText.setText(keyValue.getValue());
            if (keyValue.isSelected()) {
                // isBg chooses whether the selected text uses the header bg or slider colour
                // string. Color.parseColor throws IllegalArgumentException on a string it cannot
                // parse.
                if (application.getConfig().getUi().isBg()) {
                    infoHolder.titleText.setTextColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
                } else {
                    infoHolder.titleText.setTextColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
                }
                infoHolder.titleLayout.setBackgroundColor(context.getResources().getColor(R.color.textHint));
            } else {
                infoHolder.titleText.setTextColor(Color.BLACK);
                infoHolder.titleLayout.setBackgroundColor(context.getResources().getColor(R.color.white));
            }
            // The anonymous listener can capture only effectively final locals, and keyValue is
            // assigned twice above, so a final copy is taken.
            final KeyValue finalKeyValue = keyValue;
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The full list is cleared, so items hidden by the filter lose their
                    // selected flag too.
                    for (KeyValue keyValue : keyValuesBackUp) {
                        keyValue.setSelected(false);
                    }
                    // Selection is done by changing the shared KeyValue objects, so the flag is
                    // also seen by the caller's lists and after the filter is cleared.
                    finalKeyValue.setSelected(true);
                    if (onKeyValue != null) {
                        onKeyValue.getKeyValue(finalKeyValue);
                    }
                    // Redraws the rows so the previously selected row loses its highlight.
                    notifyDataSetChanged();
                }
            });
        }
        return convertView;
    }

    @Override
    public Filter getFilter() {
        return mFilter;
    }

    private class ItemFilter extends Filter {

        @SuppressWarnings("unchecked")
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            // Matching is a case-insensitive substring test using the default locale's
            // lower-casing. For example, "Ab" becomes "ab" and matches "Tab Key". An empty
            // constraint matches every item, because every string contains "".
            String filterString = constraint.toString().toLowerCase();

            FilterResults results = new FilterResults();

            // The search always runs over the full list, so narrowing and then widening the query
            // brings back items hidden earlier.
            final List<KeyValue> list = keyValuesBackUp;

            int count = list.size();
            // A new list is built on each run, so keyValuesBackUp itself is never changed by
            // filtering.
            final ArrayList<KeyValue> nlist = new ArrayList<>(count);

            KeyValue keyValue;

            for (int i = 0; i < count; i++) {
                keyValue = list.get(i);
                if (keyValue.getValue().toLowerCase().contains(filterString)) {
                    nlist.add(keyValue);
                }
            }
            results.values = nlist;
            results.count = nlist.size();
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Filter calls publishResults on the UI thread. The cast matches the ArrayList that
            // performFiltering put in results.values.
            keyValues = (ArrayList<KeyValue>) results.values;
            notifyDataSetChanged();
            if (onSearchList != null) {
                // Reports the number of rows now shown, for example 0 when nothing matches.
                onSearchList.searchCount(keyValues.size());
            }
        }

    }

    /**
     * Per-row views, stored in the row's tag so a recycled row skips its lookups.
     */
    class InfoHolder {
        FontTextView titleText;
        LinearLayout titleLayout;
    }
}
