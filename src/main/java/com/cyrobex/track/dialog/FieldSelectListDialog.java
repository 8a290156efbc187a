/*
 * Shows a searchable list of key/value options loaded from one form field's API URL and parameter,
 * and lets the user pick one. The constructor reads the field's current value from formFieldData,
 * and listData marks the matching option. The adapter reports a new pick through getKeyValue and
 * filter results through searchCount. onCreate calls getList, which clears the list and calls
 * process; the reply reaches onResponse, which appends the data and passes it to listData. The
 * done button returns the pick, the field id and the data map to FindEmployeeAndCustomer and
 * closes the dialog.
 */
package com.cyrobex.track.dialog;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cyrobex.track.BaseActivity;
import com.cyrobex.track.R;
import com.cyrobex.track.adapter.ObjectWithSearchAdapter;
import com.cyrobex.track.api.TrackAPIManager;
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.api.listeners.FindEmployeeAndCustomer;
import com.cyrobex.track.api.listeners.OnKeyValue;
import com.cyrobex.track.api.listeners.OnSearchList;
import com.cyrobex.track.commons.APIError;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.model.AddFormField;
import com.cyrobex.track.model.KeyValue;
import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.response.vendor.KeyValueResponse;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.FontEditTextView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class FieldSelectListDialog extends GenericDialog implements APICallBack, OnKeyValue, OnSearchList {
    private ListView listView;
    private View error_layout;
    private TextView error_message;
    private FontEditTextView et_search;
    private BaseActivity baseActivity;
    private List<KeyValue> keyValues = new ArrayList<>();
    private ProgressBar pb_loader;
    private ObjectWithSearchAdapter objectWithSearchAdapter;
    private SwipeRefreshLayout swipe_refresh_layout;
    private FieldSelectListDialog instance = this;
    private TrackApplication application;
    private View view_divider;
    private FindEmployeeAndCustomer findEmployeeAndCustomer;
    /**
     * The currently chosen option: the value already stored for the field, or the last one picked;
     * null when neither exists.
     */
    private KeyValue keyValueA;
    private AddFormField addFormField;
    private ImageView iv_done;
    /**
     * Field values keyed by field id; read once for the current value and handed back on done.
     */
    private LinkedHashMap<String, Object> formFieldData;

    /**
     * The value stored under the field id is cast to KeyValue, so it must be a KeyValue or absent.
     * When it is absent the result is null, and done does nothing until a pick is made.
     * requestFeature is called here because it must come before setContentView.
     */
    public FieldSelectListDialog(Context context, FindEmployeeAndCustomer findEmployeeAndCustomer, AddFormField addFormField, LinkedHashMap<String, Object> formFieldData) {
        super(context);
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        baseActivity = ((BaseActivity) context);
        application = ((TrackApplication) baseActivity.getApplication());
        this.findEmployeeAndCustomer = findEmployeeAndCustomer;
        this.addFormField = addFormField;
        this.formFieldData = formFieldData;
        keyValueA = (KeyValue) formFieldData.get(addFormField.getId());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.dialog_place_list);

        view_divider = findViewById(R.id.view_divider);

        swipe_refresh_layout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        swipe_refresh_layout.setColorSchemeColors(TrackApplication.primary, TrackApplication.background);
        View header_layout = findViewById(R.id.header_layout);
        ImageView btnHome = (ImageView) findViewById(R.id.btnHome);
        iv_done = (ImageView) findViewById(R.id.iv_done);
        View view_boarder = findViewById(R.id.view_boarder);

        Utils.setBackground(application.getConfig().getUi().getColors().getHeader().getBg(), header_layout);
        TextView title = (TextView) findViewById(R.id.title);
        title.setText(addFormField.getTitle());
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

        pb_loader = (ProgressBar) findViewById(R.id.pb_loader);
        et_search = (FontEditTextView) findViewById(R.id.et_search);
        ImageView search = (ImageView) findViewById(R.id.search);
        ImageView reset = (ImageView) findViewById(R.id.reset);

        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The adapter only exists once the first list response has arrived
                if (objectWithSearchAdapter != null) {
                    objectWithSearchAdapter.getFilter().filter(s.toString());
                }
                // Shows the reset icon while there is text and the search icon while the field is
                // empty.
                if (s.length() == 0) {
                    reset.setVisibility(View.GONE);
                    search.setVisibility(View.VISIBLE);
                } else {
                    reset.setVisibility(View.VISIBLE);
                    search.setVisibility(View.GONE);
                }
                // The reset handler is set again on every text change. Clearing the text fires
                // this watcher once more with an empty string, which removes the filter.
                reset.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        et_search.setText("");
                        reset.setVisibility(View.GONE);
                        search.setVisibility(View.VISIBLE);
                    }
                });
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        listView = (ListView) findViewById(R.id.lv_place);
        // Color.parseColor throws IllegalArgumentException on a string it cannot parse, so the
        // configured header colors must be valid color strings.
        btnHome.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
        iv_done.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));

        // The config's isBg flag picks which header color tints the search field, its border and
        // the icons: the header background when true, the slider color otherwise.
        if (application.getConfig().getUi().isBg()) {
            et_search.setBackground(com.cyrobex.track.util.Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
            view_boarder.setBackgroundColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
            search.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
            reset.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
        } else {
            et_search.setBackground(com.cyrobex.track.util.Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
            view_boarder.setBackgroundColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
            search.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
            reset.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
        }

        // Done acts only when a listener exists and an option is chosen. A preselected value
        // counts, so the user can confirm without tapping a new option.
        iv_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (findEmployeeAndCustomer != null && keyValueA != null) {
                    hideKeyboard();
                    findEmployeeAndCustomer.getEmployeeAndCustomer(keyValueA, addFormField.getId(), formFieldData);
                    dismiss();
                }
            }
        });

        swipe_refresh_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getList();
            }
        });
        getList();
    }


    private void showError(String message) {
        error_layout.setVisibility(View.VISIBLE);
        error_message.setText(message);
    }

    /**
     * Closes the soft keyboard through the search field's window token before the result is
     * returned.
     */
    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) baseActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(et_search.getWindowToken(), 0);
    }

    /**
     * Clears old rows and refreshes the adapter, if it exists, before the request, so a swipe
     * refresh does not append to stale data.
     */
    private void getList() {
        if (isAvailable()) {
            keyValues.clear();
            if (objectWithSearchAdapter != null) objectWithSearchAdapter.notifyDataSetChanged();
            error_layout.setVisibility(View.GONE);
            process(0);
        }
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    /**
     * Hides both loaders on every reply; on success the data is appended to keyValues, which
     * getList emptied, and listData redraws the list.
     */
    @Override
    public void onResponse(GenericResponse response, APIError error, int source) {
        pb_loader.setVisibility(View.GONE);
        swipe_refresh_layout.setRefreshing(false);
        if (Utils.handleResponse(this, error, response, baseActivity, source)) {
            KeyValueResponse keyValueResponse = (KeyValueResponse) response;
            keyValues.addAll(keyValueResponse.getData());
            listData(response.getEd());
        }
    }


    /**
     * Empty data hides the divider and shows the server message or a localized fallback. Options
     * are matched to the chosen value by key, because the response holds new objects. The adapter
     * is built once, with this dialog as both its OnKeyValue and OnSearchList listener, and later
     * only updated. Any query already typed is applied again so the refreshed rows follow it.
     */
    private void listData(String msg) {
        view_divider.setVisibility(View.VISIBLE);
        if (keyValues.isEmpty()) {
            view_divider.setVisibility(View.GONE);
            showError(Utils.isNotEmpty(msg) ? msg : Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.no_data_found)));
        }

        if (keyValues != null && keyValues.size() > 0) {
            for (KeyValue keyValue : keyValues) {
                if (keyValueA != null && keyValueA.getKey().equals(keyValue.getKey())) {
                    keyValue.setSelected(true);
                }
            }
        }

        if (objectWithSearchAdapter == null) {
            objectWithSearchAdapter = new ObjectWithSearchAdapter(baseActivity, keyValues, instance, 0, instance);
            listView.setAdapter(objectWithSearchAdapter);
        } else {
            objectWithSearchAdapter.updateList(keyValues);
        }
        objectWithSearchAdapter.notifyDataSetChanged();
        if (et_search.getText().length() > 0) {
            objectWithSearchAdapter.getFilter().filter(et_search.getText().toString());
        }
    }

    /**
     * Only source 0 sends the request; any other source just shows the loader.
     */
    @Override
    public void process(int source) {
        pb_loader.setVisibility(View.VISIBLE);
        if (source == 0) {
            TrackAPIManager.getInstance().fieldSelectList(instance, application.getCurrentUser(), addFormField.getApiUrl(), addFormField.getParam(), source);
        }
    }

    @Override
    public Object getEntity(int source) {
        return null;
    }

    @Override
    public void onNetworkErrorClose() {

    }

    @Override
    public void onRequestTimeOut() {

    }

    @Override
    public void onLogOut(int source) {

    }

    /**
     * Receives the number of rows left after filtering: zero hides the list and shows the no-data
     * message, otherwise the list returns and the error hides.
     */
    @Override
    public void searchCount(int count) {
        if (count == 0) {
            listView.setVisibility(View.GONE);
            showError(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.no_data_found)));
        } else {
            listView.setVisibility(View.VISIBLE);
            error_layout.setVisibility(View.GONE);
        }
    }

    /**
     * Records the adapter's pick and reveals the done button.
     */
    @Override
    public void getKeyValue(KeyValue keyValue) {
        this.keyValueA = keyValue;
        iv_done.setVisibility(View.VISIBLE);
    }

    /**
     * Ignored; only the single-argument callback records a pick.
     */
    @Override
    public void getKeyValue(KeyValue keyValue, int source) {
    }

}
