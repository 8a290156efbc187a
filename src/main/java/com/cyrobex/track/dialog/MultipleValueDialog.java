/*
 * Shows a dialog of key/value choices where the user can tick several entries, narrow the list by
 * typed text and confirm with a done icon. The constructor copies the given lists and clears each
 * item's selected flag. onCreate then re-ticks the items whose key is in selectedKeys, builds the
 * adapter and wires the search, reset and done controls. backUpKeyValues keeps the full set, which
 * the filter searches and the done icon reports from, while keyValues is the visible subset that
 * ListAdaptor reads and ItemFilter replaces. Both lists hold the same KeyValue objects, so a tick
 * made in a filtered view is kept when the filter changes.
 */
package com.cyrobex.track.dialog;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.cyrobex.track.BaseActivity;
import com.cyrobex.track.R;
import com.cyrobex.track.api.listeners.OnMultipleKeys;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.model.KeyValue;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.FontEditTextView;
import com.cyrobex.track.views.FontTextView;

import java.util.ArrayList;
import java.util.List;

public class MultipleValueDialog extends GenericDialog {
    private BaseActivity baseActivity;
    private TrackApplication application;
    private ListAdaptor listAdaptor;
    private FontEditTextView et_search;
    /**
     * Holds this so the anonymous listeners can call dismiss; it is the same object as
     * MultipleValueDialog.this.
     */
    private MultipleValueDialog instance = this;
    private OnMultipleKeys onMultipleKeys;
    /**
     * Its value becomes the header title, and its key is passed back with the chosen items on
     * done.
     */
    private KeyValue keyValue;
    /**
     * Full, unfiltered list; only the constructor fills it, and the filter and the done handler
     * read it.
     */
    private List<KeyValue> backUpKeyValues;
    private List<String> selectedKeys;
    /**
     * Currently visible items; publishResults replaces this reference with each filter result.
     */
    private List<KeyValue> keyValues;
    private TextView error_message;
    private View error_layout;


    /**
     * The context must be a BaseActivity or the cast below throws. requestFeature runs here
     * because Android only accepts it before setContentView, which is called in onCreate.
     */
    public MultipleValueDialog(@NonNull Context context, List<KeyValue> keyValues, List<String> selectedKeys, OnMultipleKeys onMultipleKeys, KeyValue keyValue) {
        super(context);
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        baseActivity = (BaseActivity) context;
        application = (TrackApplication) baseActivity.getApplication();
        this.keyValues = new ArrayList<>();
        backUpKeyValues = new ArrayList<>();
        this.selectedKeys = new ArrayList<>();
        // A null or empty argument leaves an empty list, so later code never meets a null list.
        // Clearing the flags changes the caller's own KeyValue objects, so earlier ticks are
        // dropped and rebuilt from selectedKeys.
        if (keyValues != null && !keyValues.isEmpty()) {
            for (KeyValue kv : keyValues) {
                kv.setSelected(false);

            }
            this.keyValues.addAll(keyValues);
            backUpKeyValues.addAll(keyValues);
        }
        if (selectedKeys != null && !selectedKeys.isEmpty()) {
            this.selectedKeys.addAll(selectedKeys);
        }
        this.onMultipleKeys = onMultipleKeys;
        this.keyValue = keyValue;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.dialog_multiple_values);
        final RelativeLayout rl_search = (RelativeLayout) findViewById(R.id.rl_search);
        et_search = (FontEditTextView) findViewById(R.id.et_search);
        final ImageView search = (ImageView) findViewById(R.id.search);
        final ImageView reset = (ImageView) findViewById(R.id.reset);
        View titleLayout = findViewById(R.id.header_layout);
        ImageView slider = (ImageView) findViewById(R.id.btnHome);
        ImageView ivDone = (ImageView) findViewById(R.id.iv_done);
        ivDone.setVisibility(View.VISIBLE);

        Utils.setBackground(application.getConfig().getUi().getColors().getHeader().getBg(), titleLayout);
        TextView title = (TextView) findViewById(R.id.title);


        title.setText(keyValue.getValue());
        Utils.setTextColor(application.getConfig().getUi().getColors().getHeader().getTitle(), title);
        findViewById(R.id.header_home_logo).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                instance.dismiss();
            }
        });
        error_layout = findViewById(R.id.error_layout);
        error_layout.setVisibility(View.GONE);
        error_message = (TextView) findViewById(R.id.error_message);
        error_message.setTextColor(TrackApplication.primary);
        ProgressBar pb_loader = (ProgressBar) findViewById(R.id.pb_loader);
        pb_loader.setVisibility(View.GONE);

        ListView lv_list = (ListView) findViewById(R.id.lv_list);
        // For each selected key, only the first item with an equal key is ticked, and keys that
        // match no item are ignored. For example, keys ["b"] over items a, b, c tick only b.
        if (selectedKeys != null && !selectedKeys.isEmpty() && !keyValues.isEmpty()) {
            for (String key : selectedKeys) {
                for (KeyValue keyValue : keyValues) {
                    if (key.equals(keyValue.getKey())) {
                        keyValue.setSelected(true);
                        break;
                    }
                }
            }
        }
        // With no items, the list and the search box are hidden, the "no data" message is shown
        // and listAdaptor stays null.
        if (keyValues != null && !keyValues.isEmpty()) {
            lv_list.setVisibility(View.VISIBLE);
            error_layout.setVisibility(View.GONE);
            listAdaptor = new ListAdaptor();
            lv_list.setAdapter(listAdaptor);
            listAdaptor.notifyDataSetChanged();
            rl_search.setVisibility(View.VISIBLE);
        } else {
            lv_list.setVisibility(View.GONE);
            rl_search.setVisibility(View.GONE);
            error_layout.setVisibility(View.VISIBLE);
            showError(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.no_data_found)));

        }

        // Color.parseColor throws IllegalArgumentException if the configured slider colour string
        // cannot be parsed.
        ivDone.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
        slider.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));


        // The config flag chooses whether the search field's selector uses the header background
        // colour or the slider colour.
        if (application.getConfig().getUi().isBg()) {

            et_search.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
        } else {
            et_search.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
        }

        ivDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener, tapping done does nothing, not even dismiss.
                if (onMultipleKeys != null) {
                    List<KeyValue> values = new ArrayList<>();
                    // Scans the full list rather than the visible one, so items hidden by the
                    // current search are still reported, in their original order.
                    for (KeyValue keyValue : backUpKeyValues) {
                        if (keyValue.isSelected()) {
                            values.add(keyValue);
                        }
                    }
                    onMultipleKeys.multipleKeys(values, MultipleValueDialog.this.keyValue.getKey());
                    instance.dismiss();
                }
            }
        });

        et_search.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String text = s.toString();
                // Filter runs performFiltering off the UI thread and publishResults on it, so the
                // list updates shortly after each keystroke. An empty query shows the search icon
                // and anything else shows the reset icon.
                listAdaptor.getFilter().filter(text);
                if (s.length() == 0) {
                    reset.setVisibility(View.GONE);
                    search.setVisibility(View.VISIBLE);

                } else {
                    reset.setVisibility(View.VISIBLE);
                    search.setVisibility(View.GONE);
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {


            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires onTextChanged, which refilters to the full list and
                // swaps the icons back.
                et_search.setText("");
                InputMethodManager imm = (InputMethodManager) baseActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(et_search.getWindowToken(), 0);
            }
        });
        et_search.setImeOptions(EditorInfo.IME_ACTION_DONE);
        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning true consumes the done key after hiding the keyboard; other actions
                // fall through to default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    InputMethodManager imm = (InputMethodManager) baseActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(et_search.getWindowToken(), 0);
                    return true;
                }
                return false;
            }
        });

    }

    /**
     * Only shows the message; callers reach it when the list is empty, so nothing needs to be
     * hidden here.
     */
    private void showError(String msg) {
        error_layout.setVisibility(View.VISIBLE);
        error_message.setText(msg);
    }

    /**
     * Reads the outer keyValues field on every call, so when publishResults swaps that reference,
     * notifyDataSetChanged makes the list show the new subset.
     */
    public class ListAdaptor extends BaseAdapter implements Filterable {
        private ItemFilter mFilter = new ItemFilter();
        /**
         * A single holder field is reassigned on every getView call, from a new inflate or from
         * the recycled view's tag.
         */
        InfoHolder holder = new InfoHolder();

        @Override
        public int getCount() {
            return keyValues.size();
        }

        @Override
        public KeyValue getItem(int position) {
            return keyValues.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final KeyValue item = getItem(position);
            // A row view is only inflated when none is recycled, and its holder is stored as the
            // tag so recycled rows skip the findViewById lookups.
            if (convertView == null) {
                convertView = baseActivity.getLayoutInflater().inflate(R.layout.task_filter_items, null);
                holder = new InfoHolder();
                holder.containerLayout = (RelativeLayout) convertView.findViewById(R.id.rl_container);
                holder.titleView = (FontTextView) convertView.findViewById(R.id.tv_title);
                holder.selectedIcon = (ImageView) convertView.findViewById(R.id.iv_selected);
                convertView.setTag(holder);

            } else {
                holder = (InfoHolder) convertView.getTag();
            }
            holder.titleView.setText(item.getValue());
            if (item.isSelected()) {
                holder.selectedIcon.setImageDrawable(baseActivity.getResources().getDrawable(R.drawable.selected));
            } else {
                holder.selectedIcon.setImageDrawable(baseActivity.getResources().getDrawable(R.drawable.checkbox_unselector));
            }

            // A new listener is set on every bind because a recycled row may now show a different
            // item. Toggling flips the shared KeyValue's flag, so the full list used by done sees
            // it too, and notifyDataSetChanged redraws the tick icon.
            holder.containerLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!item.isSelected()) {
                        item.setSelected(true);
                    } else {
                        item.setSelected(false);
                    }
                    notifyDataSetChanged();

                }
            });

            return convertView;
        }

        @Override
        public Filter getFilter() {
            return mFilter;
        }


        class InfoHolder {
            FontTextView titleView;
            RelativeLayout containerLayout;
            ImageView selectedIcon;
        }

        private class ItemFilter extends Filter {


            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Lower-cases both the query and each value for a case-insensitive substring
                // match. For example, "ap" matches both "Apple" and "Grape", and an empty query
                // matches every item because contains("") is true.
                String filterString = constraint.toString().toLowerCase();
                FilterResults results = new FilterResults();
                // Always filters from the full list, not the visible one, so deleting characters
                // widens the result again.
                final List<KeyValue> list = backUpKeyValues;
                List<KeyValue> filterList;
                int count = list.size();
                filterList = new ArrayList<>(count);
                for (int i = 0; i < count; i++) {
                    final KeyValue filterableString = list.get(i);
                    final String filterableStringValue = filterableString.getValue().toLowerCase();
                    if (filterableStringValue.contains(filterString)) {
                        filterList.add(filterableString);
                    }
                }
                results.values = filterList;
                results.count = filterList.size();
                return results;
            }


            @Override
            protected void publishResults(CharSequence contraint, FilterResults results) {
                // results.values is the ArrayList built in performFiltering, so the cast holds.
                keyValues = (ArrayList<KeyValue>) results.values;
                notifyDataSetChanged();
                // When nothing matches, the localized "no data found" text is shown; otherwise the
                // error area is hidden again.
                if (keyValues.size() == 0) {
                    showError(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.no_data_found)));
                } else {
                    error_layout.setVisibility(View.GONE);

                }
            }
        }
    }
}
