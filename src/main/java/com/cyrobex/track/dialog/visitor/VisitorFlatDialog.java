/*
 * Full-screen multi-select picker that loads the flat list from the server and returns the ticked
 * entries to an OnVisitorFilter. onCreate wires the views and calls getFlats, which clears the
 * data and starts the request through process. onResponse fills two lists holding the same
 * KeyValue objects: flatDataLocal as the full loaded set and flatData as what the adapter shows.
 * It then pre-ticks entries whose keys match flatSelected. Typing in the search box runs the
 * adapter's filter over flatDataLocal and replaces flatData with the matches. The done icon
 * collects ticked entries from flatDataLocal and sends them as the flat list with a null status
 * list.
 */
package com.cyrobex.track.dialog.visitor;

import android.app.Dialog;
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
import com.cyrobex.track.api.TrackAPIManager;
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.api.listeners.OnVisitorFilter;
import com.cyrobex.track.commons.APIError;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.model.KeyValue;
import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.response.vendor.KeyValueResponse;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.FontEditTextView;
import com.cyrobex.track.views.FontTextView;

import java.util.ArrayList;
import java.util.List;

public class VisitorFlatDialog extends Dialog implements APICallBack {

    private BaseActivity baseActivity;
    private TrackApplication application;
    /**
     * flatData is what the list shows and is replaced on each search; flatDataLocal keeps the full
     * loaded set that searches and the done action read from.
     */
    private List<KeyValue> flatData, flatDataLocal;
    private FlatListAdaptor flatListAdaptor;
    private TextView error_message;
    private ImageView iv_done;
    private ProgressBar pb_loader;
    private View error_layout, view_divider;
    private FontEditTextView et_search;
    private RelativeLayout rl_search;
    /**
     * Passed as the API callback and used for dismiss inside listeners, where `this` is the
     * listener.
     */
    private VisitorFlatDialog instance = this;
    private OnVisitorFilter onVisitorFilter;
    /**
     * Entries chosen before; only their keys are used, to pre-tick matching loaded flats.
     */
    private List<KeyValue> flatSelected;

    /**
     * The context must be a BaseActivity because of the cast. requestFeature sits here because
     * Android needs window features requested before any content is added, and onCreate's
     * setContentView comes later.
     */
    public VisitorFlatDialog(@NonNull Context context, List<KeyValue> flatSelected, OnVisitorFilter onVisitorFilter) {
        super(context, R.style.full_screen_dialog);
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        baseActivity = (BaseActivity) context;
        application = (TrackApplication) baseActivity.getApplication();
        flatData = new ArrayList<>();
        flatDataLocal = new ArrayList<>();
        this.onVisitorFilter = onVisitorFilter;
        this.flatSelected = flatSelected;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.dialog_task_type);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        view_divider = findViewById(R.id.view_divider);
        rl_search = (RelativeLayout) findViewById(R.id.rl_search);
        et_search = (FontEditTextView) findViewById(R.id.et_search);
        ImageView search = (ImageView) findViewById(R.id.search);
        final ImageView reset = (ImageView) findViewById(R.id.reset);
        View header = findViewById(R.id.header_layout);
        ImageView ivBack = (ImageView) findViewById(R.id.btnHome);
        iv_done = (ImageView) findViewById(R.id.iv_done);
        View vw_boarder = findViewById(R.id.view_boarder);
        Utils.setBackground(application.getConfig().getUi().getColors().getHeader().getBg(), header);
        TextView title = (TextView) findViewById(R.id.title);
        title.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.visitor_flat_no)));
        Utils.setTextColor(application.getConfig().getUi().getColors().getHeader().getTitle(), title);

        findViewById(R.id.header_home_logo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                instance.dismiss();
            }
        });
        error_layout = findViewById(R.id.error_layout);
        // Hidden until a load or search returns nothing.
        error_layout.setVisibility(View.GONE);
        error_message = (TextView) findViewById(R.id.error_message);
        error_message.setTextColor(TrackApplication.primary);
        pb_loader = (ProgressBar) findViewById(R.id.pb_loader);
        ListView listView = (ListView) findViewById(R.id.lv_task_type);
        flatListAdaptor = new FlatListAdaptor();
        listView.setAdapter(flatListAdaptor);
        iv_done.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
        ivBack.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));

        // isBg picks which header colour tints the border and the search box, matching the choice
        // made in the filter dialog.
        if (application.getConfig().getUi().isBg()) {
            vw_boarder.setBackgroundColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
            et_search.setBackground((Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg())));
        } else {
            vw_boarder.setBackgroundColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
            et_search.setBackground((Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider())));
        }
        iv_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onVisitorFilter != null) {
                    List<KeyValue> filter = new ArrayList<>();
                    // Scans flatDataLocal, not flatData, so ticks hidden by the current search are
                    // still returned. Example: with A101 ticked and "B" typed, the list shows only
                    // B entries, yet A101 is still sent.
                    for (KeyValue keyValue : flatDataLocal) {
                        if (keyValue.isSelected())
                            filter.add(keyValue);
                    }
                    // A null status list makes the receiving getFilters leave its status selection
                    // unchanged.
                    onVisitorFilter.getFilters(null, filter);
                    dismiss();
                }
            }
        });
        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int i2, int i3) {
                // Each keystroke starts a new filter pass; results arrive later through
                // publishResults.
                flatListAdaptor.getFilter().filter(s.toString());
                // An empty box shows the search icon; any text shows the clear icon instead.
                if (s.length() == 0) {
                    reset.setVisibility(View.GONE);
                    search.setVisibility(View.VISIBLE);
                } else {
                    reset.setVisibility(View.VISIBLE);
                    search.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires onTextChanged with an empty string, which restores the
                // full list and swaps the icons back.
                et_search.setText("");
                ((InputMethodManager) baseActivity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(et_search.getWindowToken(), 0);
            }
        });
        et_search.setImeOptions(EditorInfo.IME_ACTION_DONE);
        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Consumes the Done action so it only closes the keyboard.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    InputMethodManager imm = (InputMethodManager) baseActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(et_search.getWindowToken(), 0);
                    return true;
                }
                return false;
            }
        });

        // Loading starts only after every view above is bound, since getFlats and onResponse use
        // them.
        getFlats();
    }

    private void getFlats() {
        // isAvailable always returns true here, so the fetch always runs.
        if (isAvailable()) {
            flatData.clear();
            flatDataLocal.clear();
            // Redraws the now-empty list so old rows are not shown while the request runs.
            flatListAdaptor.notifyDataSetChanged();
            error_layout.setVisibility(View.GONE);
            // Request code 0 is passed through to the API call and back to onResponse.
            process(0);
        }
    }

    private void showError(String errData) {
        error_layout.setVisibility(View.VISIBLE);
        error_message.setText(errData);
    }

    @Override
    public void onResponse(GenericResponse response, APIError ex, int requestCode) {
        // The loader is hidden before the response is checked, so it disappears on failure as
        // well.
        pb_loader.setVisibility(View.GONE);
        // The rest runs only when Utils.handleResponse returns true; the response is then treated
        // as a KeyValueResponse.
        if (Utils.handleResponse(this, ex, response, baseActivity, requestCode)) {
            KeyValueResponse data = (KeyValueResponse) response;
            // Both lists get the same objects, so ticking a row in flatData also ticks it in
            // flatDataLocal.
            flatData.addAll(data.getData());
            flatDataLocal.addAll(data.getData());
            iv_done.setVisibility(View.VISIBLE);
            // Matches by key because the selected objects come from the caller, not from this
            // load. For each selected entry the inner loop stops at the first loaded flat with an
            // equal key. Example: selected [F2] and loaded F1, F2, F3 tick only F2.
            if (flatSelected != null && flatSelected.size() > 0 && !flatData.isEmpty()) {
                for (KeyValue item : flatSelected)
                    for (KeyValue kay : flatData) {
                        if (item.getKey().equals(kay.getKey())) {
                            kay.setSelected(true);
                            break;
                        }
                    }
            }
            // With no flats, the search bar and divider are hidden and the server's message is
            // shown when non-empty, else a localized default.
            if (flatData.isEmpty()) {
                rl_search.setVisibility(View.GONE);
                view_divider.setVisibility(View.GONE);
                String dyn = response.getEd();
                showError(Utils.isNotEmpty(dyn) ? dyn : Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.visitor_no_flat_found)));
            } else {
                rl_search.setVisibility(View.VISIBLE);
                view_divider.setVisibility(View.VISIBLE);
            }
            flatListAdaptor.notifyDataSetChanged();
        }
    }

    @Override
    public void onNetworkErrorClose() {

    }

    @Override
    public void process(int requestCode) {
        pb_loader.setVisibility(View.VISIBLE);
        TrackAPIManager.getInstance().getFlatList(instance, application.getCurrentUser(), requestCode);
    }

    @Override
    public void onRequestTimeOut() {

    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public void onLogOut(int responseCode) {

    }

    @Override
    public Object getEntity(int requestCode) {
        return null;
    }

    /**
     * Shows flatData rows with a tick icon; tapping a row flips the selected flag on the KeyValue
     * itself, so no separate selection list exists.
     */
    public class FlatListAdaptor extends BaseAdapter implements Filterable {

        /**
         * Reassigned on every getView to the holder of the row being bound.
         */
        InfoHolder holder = new InfoHolder();
        private ItemFilter mFilter = new ItemFilter();

        @Override
        public int getCount() {
            // Reads the field each time, so after publishResults swaps the list, the next notify
            // shows the new rows.
            return flatData.size();
        }

        @Override
        public KeyValue getItem(int position) {
            return flatData.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position is used as the id, so a row's id changes as the filter changes.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final KeyValue item = getItem(position);

            // A new row is inflated and its views looked up once, then stored in the tag; recycled
            // rows reuse that holder.
            if (convertView == null) {
                convertView = baseActivity.getLayoutInflater().inflate(R.layout.task_filter_items, null);
                holder = new InfoHolder();
                holder.container = (RelativeLayout) convertView.findViewById(R.id.rl_container);
                holder.title = (FontTextView) convertView.findViewById(R.id.tv_title);
                holder.selectedIcon = (ImageView) convertView.findViewById(R.id.iv_selected);
                convertView.setTag(holder);
            } else {
                holder = (InfoHolder) convertView.getTag();
            }

            holder.title.setText(item.getValue());
            if (item.isSelected()) {
                holder.selectedIcon.setImageDrawable(baseActivity.getResources().getDrawable(R.drawable.selected));
            } else {
                holder.selectedIcon.setImageDrawable(baseActivity.getResources().getDrawable(R.drawable.checkbox_unselector));
            }

            // The listener is set on every bind, so a recycled row toggles the item it now shows
            // and not an earlier one.
            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!item.isSelected()) {
                        item.setSelected(true);
                    } else {
                        item.setSelected(false);
                    }
                    // Redraws so the tapped row's icon matches its new state.
                    FlatListAdaptor.this.notifyDataSetChanged();
                }
            });

            return convertView;
        }

        @Override
        public Filter getFilter() {
            return mFilter;
        }

        class InfoHolder {
            RelativeLayout container;
            FontTextView title;
            ImageView selectedIcon;
        }

        private class ItemFilter extends Filter {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Android's Filter runs this off the main thread. Matching is a case-insensitive
                // substring test over the full set, using the default locale. Example: "a1" keeps
                // "A101" and "BA12". An empty string keeps every entry.
                String filterString = constraint.toString().toLowerCase();
                FilterResults results = new FilterResults();
                final List<KeyValue> list = flatDataLocal;
                int count = list.size();
                final ArrayList<KeyValue> nlist = new ArrayList<>(count);
                KeyValue filterableString;
                for (int i = 0; i < count; i++) {
                    filterableString = list.get(i);
                    if (filterableString.getValue().toLowerCase().contains(filterString)) {
                        nlist.add(filterableString);
                    }
                }
                results.values = nlist;
                results.count = nlist.size();
                return results;
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Runs on the main thread and replaces flatData with the match list; flatDataLocal
                // is untouched, so each search starts again from the full set.
                flatData = (ArrayList<KeyValue>) results.values;
                FlatListAdaptor.this.notifyDataSetChanged();
                // No matches shows a fixed message; any match hides the error view.
                if (flatData.size() == 0) {
                    showError("No Flat Found");
                } else {
                    error_layout.setVisibility(View.GONE);
                }
            }
        }
    }
}
