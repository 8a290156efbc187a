/*
 * Shows a searchable list of key/value choices in a dialog and hands the chosen entry back to the
 * caller. When actionType is 1 or 2 it lists the entries passed in. Any other actionType fetches
 * them from TrackAPIManager: form fields when formType is set, payment types otherwise, with
 * swipe-to-refresh to reload. The one keyValues list is shared with ObjectWithSearchAdapter, which
 * gets this dialog as its listener. The done button passes the current selection to the caller's
 * OnKeyValue together with actionType, then closes the dialog.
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
import com.cyrobex.track.api.listeners.OnKeyValue;
import com.cyrobex.track.api.listeners.OnSearchList;
import com.cyrobex.track.commons.APIError;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.model.KeyValue;
import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.response.vendor.KeyValueResponse;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.FontEditTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the API callback for its own requests and as the selection and search-count listener for
 * the list adapter.
 */
public class KeyValueDialog extends GenericDialog implements APICallBack, OnKeyValue, OnSearchList  {

    private BaseActivity baseActivity;
    private TrackApplication application;
    private FontEditTextView et_search;
    private OnKeyValue onKeyValue;
    private ListView listView;
    private ImageView iv_done;
    private KeyValue selectedKeyValue;
    private int actionType;
    private TextView error_message;
    private View error_layout;
    private ProgressBar pb_loader;
    private SwipeRefreshLayout swipe_refresh_layout;
    private View view_divider;
    private ObjectWithSearchAdapter objectWithSearchAdapter;
    private List<KeyValue> keyValues;
    private String formType;
    private String form_src;
    /**
     * Anonymous listeners use this field to reach the dialog, because inside them "this" means the
     * listener object.
     */
    private KeyValueDialog instance = this;
    /**
     * Set true by process and false by onResponse, so getEmployeeList ignores refreshes while a
     * request is still running.
     */
    private boolean loading;

    /**
     * The context must be a BaseActivity or the cast throws ClassCastException. The window feature
     * is requested here, before onCreate calls setContentView, as Android requires.
     */
    public KeyValueDialog(Context context, OnKeyValue onKeyValue, KeyValue selectedKeyValue, List<KeyValue> keyValues, int actionType, String formType, String form_src) {
        super(context);
        this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        this.baseActivity = (BaseActivity) context;
        this.application = ((TrackApplication) baseActivity.getApplication());
        this.onKeyValue = onKeyValue;
        // With no preselected entry, old selected flags on the passed entries are cleared so no
        // row shows as chosen.
        if (selectedKeyValue == null && keyValues != null && !keyValues.isEmpty()) {
            for (KeyValue keyValue : keyValues) {
                keyValue.setSelected(false);
            }
        }
        this.selectedKeyValue = selectedKeyValue;
        this.actionType = actionType;
        this.keyValues = new ArrayList<>();
        // A non-null list is kept by reference, so later clear, addAll and setSelected calls
        // change the caller's list too.
        if (keyValues != null) {
            this.keyValues = keyValues;
        }
        this.formType = formType;
        this.form_src = form_src;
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
        // The title is chosen by actionType first, then by whether formType is set. listData and
        // searchCount pick their empty-list messages in the same order.
        if (actionType == 1) {
            title.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.time_zone)));
        } else if (actionType == 2) {
            title.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.sel_field)));
        } else if (formType != null) {
            title.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.select_form)));
        } else {
            title.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.payment_type)));
        }
        Utils.setTextColor(application.getConfig().getUi().getColors().getHeader().getTitle(), title);
        // The home logo closes the dialog without reporting a selection.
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
        final ImageView search = (ImageView) findViewById(R.id.search);
        final ImageView reset = (ImageView) findViewById(R.id.reset);
        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // filter the list on text change
                if (objectWithSearchAdapter != null) {
                    // The filter result comes back through searchCount, which shows either the
                    // list or a no-match message.
                    objectWithSearchAdapter.getFilter().filter(charSequence.toString());
                }
                if (charSequence.length() == 0) {
                    reset.setVisibility(View.GONE);
                    search.setVisibility(View.VISIBLE);
                } else {
                    reset.setVisibility(View.VISIBLE);
                    search.setVisibility(View.GONE);
                }
                // The reset listener is set again on every text change. Setting the text to ""
                // fires onTextChanged with length 0, which filters back to the full list.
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
            public void afterTextChanged(Editable editable) {
            }
        });
        listView = (ListView) findViewById(R.id.lv_place);

        btnHome.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
        iv_done.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));

        // The UI config flag chooses whether the header background colour or the slider colour
        // tints the search box, border and icons.
        if (application.getConfig().getUi().isBg()) {
            et_search.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
            view_boarder.setBackgroundColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
            search.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
            reset.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
        } else {
            et_search.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
            view_boarder.setBackgroundColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
            search.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
            reset.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
        }

        iv_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing happens until a selection exists, either from the constructor or from a
                // row tap through getKeyValue(KeyValue).
                if (onKeyValue == null || selectedKeyValue == null) {
                    return;
                }
                hideKeyboard();
                onKeyValue.getKeyValue(selectedKeyValue, actionType);
                dismiss();
            }
        });

        swipe_refresh_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getEmployeeList();
            }
        });

        // Lists passed in by the caller are shown at once, with refresh turned off. Remote lists
        // are loaded now and can be reloaded by swiping.
        if (actionType == 1 || actionType == 2) {
            listData(null);
            swipe_refresh_layout.setEnabled(false);
            pb_loader.setVisibility(View.GONE);
        } else {
            getEmployeeList();
            swipe_refresh_layout.setEnabled(true);
        }
    }

    private void showError(String message) {
        error_layout.setVisibility(View.VISIBLE);
        error_message.setText(message);
    }

    public void hideKeyboard() {
        // RESULT_UNCHANGED_SHOWN is passed as the flags argument of hideSoftInputFromWindow.
        InputMethodManager inputManager = (InputMethodManager) baseActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(et_search.getWindowToken(),
                InputMethodManager.RESULT_UNCHANGED_SHOWN);
    }

    public void getEmployeeList() {
        // The list is emptied and the adapter told before the request is sent, so old rows
        // disappear while loading. The request type, 1 for forms and 0 for payment types, is
        // passed on to process.
        if (isAvailable() && !loading) {
            keyValues.clear();
            if (objectWithSearchAdapter != null) {
                objectWithSearchAdapter.notifyDataSetChanged();
            }
            error_layout.setVisibility(View.GONE);
            if (formType != null) {
                process(1);
            } else {
                process(0);
            }
        }
    }

    @Override
    public void onResponse(GenericResponse genericResponse, APIError apiError, int requestType) {
        // Loading state, spinner and refresh indicator are reset whatever the outcome, so another
        // reload can start even after an error.
        loading = false;
        pb_loader.setVisibility(View.GONE);
        swipe_refresh_layout.setRefreshing(false);
        // Only when Utils.handleResponse accepts the response is it cast to KeyValueResponse and
        // its data appended to the emptied list. The response's getEd text is passed on as the
        // message to show if that list is empty.
        if (Utils.handleResponse(this, apiError, genericResponse, baseActivity, requestType)) {
            KeyValueResponse keyValueResponse = (KeyValueResponse) genericResponse;
            keyValues.addAll(keyValueResponse.getData());
            listData(genericResponse.getEd());
        }
    }

    /**
     * Builds or updates the adapter from keyValues. A non-empty errorMsg, such as server text from
     * onResponse, wins over the local "nothing found" message for an empty list.
     */
    private void listData(String errorMsg) {
        view_divider.setVisibility(View.VISIBLE);
        if (this.keyValues.isEmpty()) {
            view_divider.setVisibility(View.GONE);
            if (!Utils.isNotEmpty(errorMsg)) {
                if (actionType == 1) {
                    errorMsg = Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.no_time_zone_found));
                } else if (actionType == 2) {
                    errorMsg = Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.no_field_found));
                } else if (formType != null) {
                    errorMsg = Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.no_form_found));
                } else {
                    errorMsg = Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.no_payment_type_found));
                }
            }
            showError(errorMsg);
        }
        // Rows whose key equals the selected key are marked selected. Rows that are already marked
        // are not unmarked here.
        if (keyValues != null && !keyValues.isEmpty()) {
            for (KeyValue keyValue : keyValues) {
                if (selectedKeyValue != null && selectedKeyValue.getKey().equals(keyValue.getKey())) {
                    keyValue.setSelected(true);
                }
            }
        }
        // The adapter is created once; later loads hand it the same list through updateList.
        if (objectWithSearchAdapter == null) {
            objectWithSearchAdapter = new ObjectWithSearchAdapter(baseActivity, keyValues, this, 0, this);
            listView.setAdapter(objectWithSearchAdapter);
        } else {
            objectWithSearchAdapter.updateList(keyValues);
        }
        objectWithSearchAdapter.notifyDataSetChanged();
        // Reapplies any typed query, so a refreshed list still matches what is in the search box.
        if (et_search.getText().length() > 0) {
            objectWithSearchAdapter.getFilter().filter(et_search.getText().toString());
        }
    }

    @Override
    public void process(int type) {
        // loading is set before the request starts so that getEmployeeList refuses a second
        // request until onResponse.
        loading = true;
        pb_loader.setVisibility(View.VISIBLE);
        switch (type) {
            case 0:
                TrackAPIManager.getInstance().paymentType(this, application.getCurrentUser(), type);
                break;
            case 1:
                TrackAPIManager.getInstance().formForField(this, application.getCurrentUser(), formType, form_src, type);
                break;
        }
    }

    /**
     * The dialog takes no action on a timeout or on a network-error close.
     */
    @Override
    public void onRequestTimeOut() {

    }

    @Override
    public void onNetworkErrorClose() {

    }

    @Override
    public boolean isAvailable() {
        // Always true; getEmployeeList skips its reload only while a request is loading.
        return true;
    }

    @Override
    public void onLogOut(int type) {

    }

    /**
     * Only the one-argument getKeyValue reacts; this two-argument form does nothing here.
     */
    @Override
    public void getKeyValue(KeyValue keyValue, int actionType) {

    }


    /**
     * The dialog supplies no entity for a position and returns null.
     */
    @Override
    public Object getEntity(int position) {
        return null;
    }

    /**
     * Records the tapped entry and shows the done button, which stays hidden until something has
     * been chosen.
     */
    @Override
    public void getKeyValue(KeyValue keyValue) {
        this.selectedKeyValue = keyValue;
        iv_done.setVisibility(View.VISIBLE);
    }

    @Override
    public void searchCount(int count) {
        // A count of 0, for example after typing text that no entry matches, hides the list and
        // shows the same empty message listData would use. Any other count shows the list again
        // and hides the message.
        if (count == 0) {
            listView.setVisibility(View.GONE);
            final String errorMsg = actionType == 1 ? Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.no_time_zone_found)) : actionType == 2 ? Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.no_field_found)) : formType != null ? Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.no_form_found)) : Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.no_payment_type_found));
            showError(errorMsg);
        } else {
            listView.setVisibility(View.VISIBLE);
            error_layout.setVisibility(View.GONE);
        }
    }
}
