/*
 * Shows a full-screen pick list of key/value options for one report sub-filter and hands the
 * chosen entries back through an OnFilterListValue callback. Options come either from the
 * sub-filter's additional list given to the constructor, or, when the sub-filter has a URL, from a
 * request sent through TrackAPIManager with the dialog itself as the APICallBack and answered in
 * onResponse. The dialog and its inner adapter share two lists: keyValueLocal holds every option,
 * and keyValues holds what the list view shows, which the adapter's filter replaces on each
 * search. A value type of "MULTIPLE" turns rows into toggling checkboxes; any other type lets a
 * tap pick one entry. Pressing done builds the multiple-value result from the full list, so
 * entries hidden by a search keep their selection.
 */
package com.cyrobex.track.dialog.vendor;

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

import androidx.fragment.app.FragmentActivity;

import com.cyrobex.track.R;
import com.cyrobex.track.api.TrackAPIManager;
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.api.listeners.OnFilterListValue;
import com.cyrobex.track.commons.APIError;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.model.KeyValue;
import com.cyrobex.track.model.vendor.GenericSubFilter;
import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.response.vendor.KeyValueResponse;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.FontBoldTextView;
import com.cyrobex.track.views.FontEditTextView;
import com.cyrobex.track.views.FontTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements APICallBack so TrackAPIManager can report the URL request back to this instance, and
 * View.OnClickListener to handle the back and done icons.
 */
public class GenericMultipleValuesDialog extends Dialog implements View.OnClickListener, APICallBack {

    /**
     * Passed to TrackAPIManager in process as the callback; it is the same object as this.
     */
    private GenericMultipleValuesDialog instance = this;
    private String url;
    /**
     * Rows the list view currently shows; publishResults replaces this field with the filtered
     * list on each search.
     */
    private List<KeyValue> keyValues;
    /**
     * Every option, unfiltered; the filter searches it and the done action collects multiple
     * selections from it.
     */
    private List<KeyValue> keyValueLocal;
    // Keys of values that were already selected before the dialog opened
    private List<String> excludeId;
    private FontTextView error_msg;
    private MultipleValuesAdapter multipleValuesAdapter;
    private FragmentActivity baseActivity;
    private TrackApplication application;
    private ProgressBar pb_loader;
    private OnFilterListValue onFilterListValue;
    private GenericSubFilter data;
    /**
     * Entry for single selection: seeded from selectedData's single value when it has no multiple
     * data, replaced on each single-mode tap and passed to the callback on done.
     */
    private KeyValue keyValue;
    /**
     * Latest search box text, recorded by the TextWatcher and applied only when the keyboard's
     * search action fires.
     */
    private String searchQuery;

    /**
     * Preselected keys come from selectedData: its multiple data when that is non-empty, otherwise
     * its single value. Example: multiple data with keys A and B gives excludeId [A, B] and leaves
     * keyValue null. The context must be a FragmentActivity whose application is a
     * TrackApplication, or the casts throw ClassCastException.
     */
    public GenericMultipleValuesDialog(Context context, GenericSubFilter data, GenericSubFilter selectedData, OnFilterListValue onFilterListValue) {
        super(context, R.style.full_screen_dialog);
        getWindow().getAttributes().windowAnimations = R.style.CalenderAnimation;
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        baseActivity = (FragmentActivity) context;
        application = (TrackApplication) baseActivity.getApplication();
        excludeId = new ArrayList<>();
        this.onFilterListValue = onFilterListValue;
        if (data != null) {
            this.url = data.getUrl();
            if (data.getAdditionalList() != null) {
                keyValues = new ArrayList<>();
                keyValueLocal = new ArrayList<>();
                // Clears the selected flag on the given entries, so earlier picks reach the dialog
                // through excludeId rather than through these flags.
                for(KeyValue keyValue:data.getAdditionalList()){
                    keyValue.setSelected(false);
                }
                this.keyValues.addAll(data.getAdditionalList());
                keyValueLocal.addAll(data.getAdditionalList());
            }
            this.data=data;
        }
        if(selectedData != null){
            if(selectedData.getMultipleData() != null && !selectedData.getMultipleData().isEmpty()){
                for(KeyValue keyValue:selectedData.getMultipleData()){
                    this.excludeId.add(keyValue.getKey());
                }
            } else {
                this.keyValue = selectedData.getValueS();
                if(this.keyValue != null) {
                    this.excludeId.add(this.keyValue.getKey());
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.dialog_report_filter_list);
        // Called after setContentView so the full-screen style actually fills the window in both
        // directions.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);
        ImageView iv_done = (ImageView) findViewById(R.id.iv_done);
        iv_done.setOnClickListener(this);
        final ImageView iv_search = (ImageView) findViewById(R.id.iv_search);
        iv_search.setVisibility(View.VISIBLE);

        error_msg = (FontTextView) findViewById(R.id.error_msg);
        RelativeLayout rl_search = (RelativeLayout) findViewById(R.id.rl_search);
        final FontEditTextView et_search = (FontEditTextView) findViewById(R.id.et_search);
        final ImageView search = (ImageView) findViewById(R.id.search);
        final ImageView reset = (ImageView) findViewById(R.id.reset);
        pb_loader = (ProgressBar) findViewById(R.id.pb_loader);
        // The header reads "Select <name>" only when the sub-filter has a non-empty name;
        // otherwise the layout's own title stays.
        if(Utils.isNotEmpty(getData("NAME"))){
            FontBoldTextView tv_header_title= (FontBoldTextView) findViewById(R.id.tv_header_title);
            tv_header_title.setText("Select "+this.data.getName());
        }
        ListView lv_session = (ListView) findViewById(R.id.lv_session);
        // isBg chooses which configured header color tints the icons, search box and divider: the
        // header background color when true, the slider color otherwise.
        if (this.application.getConfig().getUi().isBg()) {
            iv_back.setColorFilter(Color.parseColor(this.application.getConfig().getUi().getColors().getHeader().getBg()));
            iv_search.setColorFilter(Color.parseColor(this.application.getConfig().getUi().getColors().getHeader().getBg()));
            iv_done.setColorFilter(Color.parseColor(this.application.getConfig().getUi().getColors().getHeader().getBg()));
            et_search.setBackground(Utils.getSelectorDrawable(this.application.getConfig().getUi().getColors().getHeader().getBg()));
            findViewById(R.id.view_divider_first).setBackgroundColor(Color.parseColor(this.application.getConfig().getUi().getColors().getHeader().getBg()));
        } else {
            iv_back.setColorFilter(Color.parseColor(this.application.getConfig().getUi().getColors().getHeader().getSlider()));
            iv_done.setColorFilter(Color.parseColor(this.application.getConfig().getUi().getColors().getHeader().getSlider()));
            et_search.setBackground(Utils.getSelectorDrawable(this.application.getConfig().getUi().getColors().getHeader().getSlider()));
            findViewById(R.id.view_divider_first).setBackgroundColor(Color.parseColor(this.application.getConfig().getUi().getColors().getHeader().getSlider()));
            iv_search.setColorFilter(Color.parseColor(this.application.getConfig().getUi().getColors().getHeader().getSlider()));
        }
        searchFeature(et_search, reset, search, rl_search, iv_search);
        multipleValuesAdapter = new MultipleValuesAdapter();
        // With a URL, any lists built in the constructor are replaced by empty ones and filled
        // when the request answers; the adapter is attached before the fetch so onResponse only
        // has to notify it.
        if (Utils.isNotEmpty(this.url)) {
            keyValues = new ArrayList<>();
            keyValueLocal = new ArrayList<>();
            lv_session.setAdapter(multipleValuesAdapter);
            multipleValuesAdapter.notifyDataSetChanged();
            getVendorCustomer();
        } else {
            // Without a URL, keyValues comes from the additional list given to the constructor,
            // or is empty when there is none.
            if (keyValues == null) {
                keyValues = new ArrayList<>();
                keyValueLocal = new ArrayList<>();
            }
            lv_session.setAdapter(multipleValuesAdapter);
            multipleValuesAdapter.notifyDataSetChanged();
            // An empty option list shows the name-based "No ... Found" message right away.
            if (keyValues.isEmpty())
                showError(null);
        }
    }

    /**
     * Typing only records searchQuery; filtering runs on the keyboard's search action and is
     * cleared by the reset icon, while iv_search shows or hides the search row.
     */
    private void searchFeature(final FontEditTextView et_search, final ImageView reset, final ImageView search, final RelativeLayout rl_search, ImageView iv_search) {
        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                searchQuery = s.toString();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et_search.setText("");
                searchQuery = null;
                // Filtering with an empty string restores every option, since each value contains
                // the empty string.
                multipleValuesAdapter.getFilter().filter("");
                reset.setVisibility(View.GONE);
                search.setVisibility(View.VISIBLE);
            }
        });
        et_search.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning true consumes the search action; other actions return false and keep
                // their default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    multipleValuesAdapter.getFilter().filter(searchQuery);
                    // The reset icon replaces the search icon only while a non-empty query is
                    // applied.
                    if (searchQuery != null && searchQuery.length() > 0) {
                        reset.setVisibility(View.VISIBLE);
                        search.setVisibility(View.GONE);
                    } else {
                        reset.setVisibility(View.GONE);
                        search.setVisibility(View.VISIBLE);
                    }
                    // Hides the soft keyboard once the search has been applied.
                    InputMethodManager mgr = (InputMethodManager) baseActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    mgr.hideSoftInputFromWindow(et_search.getWindowToken(), 0);
                    return true;
                }
                return false;
            }
        });
        iv_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rl_search.getVisibility() == View.VISIBLE)
                    rl_search.setVisibility(View.GONE);
                else
                    rl_search.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Maps a field label to the matching getter on data, with IDENTIFIER reading getStSort; an
     * unknown label or missing data gives null, which callers treat as absent.
     */
    private String getData(String name){
        if(data != null) {
            switch (name) {
                case "NAME":
                    return data.getName();
                case "IDENTIFIER":
                    return data.getStSort();
                case "VALUE_TYPE":
                    return data.getValueType();
            }
        }
        return null;
    }

    /**
     * Reads the outer keyValues on every call, so reassigning that field in publishResults and
     * then calling notifyDataSetChanged is enough to refresh the list.
     */
    private class MultipleValuesAdapter extends BaseAdapter implements Filterable {

        /**
         * Holds the last bound row only; getView reassigns it from each row's tag, so it is not
         * tied to one row.
         */
        MultipleValuesAdapter.InfoHolder infoHolder = new MultipleValuesAdapter.InfoHolder();
        private MultipleValuesAdapter.ItemFilter mFilter = new MultipleValuesAdapter.ItemFilter();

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
        public View getView(final int position, View v, ViewGroup parent) {
            final KeyValue keyValue = getItem(position);
            // Recycled rows keep their holder in the view tag, so findViewById runs only when a
            // row is first inflated.
            if (v == null) {
                v = baseActivity.getLayoutInflater().inflate(R.layout.task_filter_items, null);
                infoHolder = new MultipleValuesAdapter.InfoHolder();
                infoHolder.container = (RelativeLayout) v.findViewById(R.id.rl_container);
                infoHolder.title = (FontTextView) v.findViewById(R.id.tv_title);
                infoHolder.selectedIcon = (ImageView) v.findViewById(R.id.iv_selected);
                v.setTag(infoHolder);
            } else {
                infoHolder = (MultipleValuesAdapter.InfoHolder) v.getTag();
            }
            infoHolder.title.setText(keyValue.getValue());
            if (application.getConfig().getUi().isBg()) {
                infoHolder.selectedIcon.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
            } else {
                infoHolder.selectedIcon.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
            }
            // In MULTIPLE mode the icon swaps between checked and unchecked drawables; in any
            // other mode it stays the checked drawable and is only shown or hidden. A key in
            // excludeId counts as selected even when its flag is false.
            if (getData("VALUE_TYPE") != null && getData("VALUE_TYPE").equals("MULTIPLE")) {
                if (keyValue.isSelected() || excludeId.contains(keyValue.getKey())) {
                    infoHolder.selectedIcon.setImageDrawable(baseActivity.getResources().getDrawable(R.drawable.selected));
                } else {
                    infoHolder.selectedIcon.setImageDrawable(baseActivity.getResources().getDrawable(R.drawable.checkbox_unselector));
                }
            } else {
                infoHolder.selectedIcon.setImageDrawable(baseActivity.getResources().getDrawable(R.drawable.selected));
                if (keyValue.isSelected() || excludeId.contains(keyValue.getKey())) {
                    infoHolder.selectedIcon.setVisibility(View.VISIBLE);
                } else {
                    infoHolder.selectedIcon.setVisibility(View.INVISIBLE);
                }
            }
            // A new listener is set on each bind, capturing the entry at this position, so a
            // recycled row always acts on the entry it currently shows.
            infoHolder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getData("VALUE_TYPE") != null && getData("VALUE_TYPE").equals("MULTIPLE")) {
                        // A preselected key is removed from excludeId on deselect, otherwise the
                        // row would still render checked. Example: key A preselected, first tap
                        // unchecks it, second tap sets its flag.
                        if (keyValue.isSelected() || excludeId.contains(keyValue.getKey())) {
                            keyValue.setSelected(false);
                            excludeId.remove(keyValue.getKey());
                        } else {
                            keyValue.setSelected(true);
                        }
                    } else {
                        // Single mode clears the flags of the entries currently shown, empties
                        // excludeId and records the tapped entry as the dialog's keyValue, which
                        // done passes back.
                        for (KeyValue keyValue : keyValues) {
                            keyValue.setSelected(false);
                        }
                        excludeId.clear();
                        keyValue.setSelected(true);
                        GenericMultipleValuesDialog.this.keyValue = keyValue;
                        notifyDataSetChanged();
                    }
                    notifyDataSetChanged();
                }
            });
            return v;
        }

        class InfoHolder {
            FontTextView title;
            ImageView selectedIcon;
            RelativeLayout container;
        }

        @Override
        public Filter getFilter() {
            return mFilter;
        }

        private class ItemFilter extends Filter {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                String filterString = constraint == null ? "" : constraint.toString().toLowerCase();
                FilterResults results = new FilterResults();
                final List<KeyValue> list = keyValueLocal;
                int count = list.size();
                final ArrayList<KeyValue> nlist = new ArrayList<KeyValue>(count);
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
                // The filtered list becomes the displayed list while keyValueLocal stays whole; an
                // empty result shows the no-results message, otherwise any earlier message is
                // hidden.
                keyValues = (ArrayList<KeyValue>) results.values;
                multipleValuesAdapter.notifyDataSetChanged();
                if (keyValues.isEmpty())
                    showError(null);
                else
                    error_msg.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                // Back closes the dialog without calling the listener, discarding changes.
                dismiss();
                break;
            case R.id.iv_done:
                // For MULTIPLE, each selected or preselected entry of the full list is copied into
                // a new KeyValue; other modes pass null here and rely on keyValue. Example: A
                // flagged, B preselected and untouched, C neither gives [A true, B false].
                List<KeyValue> multipleValue=null;
                if (Utils.isNotEmpty(getData("VALUE_TYPE")) && data.getValueType().equals("MULTIPLE")) {
                    multipleValue=new ArrayList<>();
                    for(KeyValue keyValue:keyValueLocal){
                        if(keyValue.isSelected() || excludeId.contains(keyValue.getKey()))
                            multipleValue.add(new KeyValue(keyValue.getKey(),keyValue.getValue(),keyValue.isSelected()));
                    }
                }
                // Without a listener the dialog stays open after done.
                if(this.onFilterListValue != null){
                    this.onFilterListValue.multipleValues(multipleValue,this.keyValue,this.data);
                    dismiss();
                }
                break;
        }
    }


    /**
     * A non-empty msg is shown as given; otherwise the text becomes "No <name> Found" when data
     * has a name and stays unchanged when it has none. The message view is made visible in every
     * case.
     */
    private void showError(String msg) {
        if (Utils.isNotEmpty(msg)) {
            error_msg.setText(msg);
        } else {
            if(Utils.isNotEmpty(getData("NAME"))){
                error_msg.setText("No "+this.data.getName()+" Found");
            }
        }
        error_msg.setVisibility(View.VISIBLE);

    }


    /**
     * Empties both lists and refreshes the view before requesting, so no earlier rows stay visible
     * while the loader runs; request code 0 comes back in onResponse.
     */
    private void getVendorCustomer() {
        this.keyValueLocal.clear();
        this.keyValues.clear();
        multipleValuesAdapter.notifyDataSetChanged();
        process(0);
    }

    @Override
    public void onResponse(GenericResponse genericResponse, APIError error, int requestCode) {
        pb_loader.setVisibility(View.GONE);
        if (Utils.handleResponse(this, error, genericResponse, null, requestCode)) {
            KeyValueResponse keyValueResponse = (KeyValueResponse) genericResponse;
            keyValues.addAll(keyValueResponse.getData());
            keyValueLocal.addAll(keyValues);
            if (keyValues.isEmpty()) {
                String msg = genericResponse.getEd();
                showError(msg);
            }
            multipleValuesAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The remaining APICallBack hooks supply no request entity, ignore network-error, time-out and
     * logout events, and report isAvailable as true.
     */
    @Override
    public Object getEntity(int requestCode) {
        return null;
    }

    /**
     * Shows the loader, which onResponse hides, then asks TrackAPIManager to call url as the
     * current user with this dialog as callback, passing requestCode through.
     */
    @Override
    public void process(int requestCode) {
        pb_loader.setVisibility(View.VISIBLE);
        TrackAPIManager.getInstance().directURL(instance, this.application.getCurrentUser(), this.url, requestCode);
    }

    @Override
    public void onNetworkErrorClose() {

    }

    @Override
    public void onRequestTimeOut() {

    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public void onLogOut(int reasonCode) {

    }
}
