/*
 * Edits a sign-up list filter made of a free-text search and a status chosen from a spinner, then
 * hands it to an OnFilter callback. The dialog works on one Filters object: the caller's, or a new
 * one when null is passed. The spinner listener writes the chosen status into its priority as soon
 * as it changes, and Apply copies the search text in, passes the filter on and closes. Clear
 * resets the spinner and text and swaps in an empty Filters. On open, any existing search text and
 * status are shown again.
 */
package com.cyrobex.track.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Spinner;

import androidx.annotation.NonNull;

import com.cyrobex.track.BaseActivity;
import com.cyrobex.track.R;
import com.cyrobex.track.adapter.ObjectSpinnerAdapter;
import com.cyrobex.track.api.listeners.OnFilter;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.model.Filters;
import com.cyrobex.track.model.KeyValue;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.FontEditTextView;

import java.util.ArrayList;
import java.util.List;

public class SignUpFilterDialog extends Dialog {

    private SignUpFilterDialog instance = this;
    private BaseActivity baseActivity;
    private OnFilter onFilter;
    /**
     * Never null after construction. Because the caller's object is used directly, spinner changes
     * reach it even if the user closes without pressing Apply.
     */
    private Filters filter;
    private FontEditTextView et_search;
    private TrackApplication application;

    public SignUpFilterDialog(@NonNull Context context, OnFilter onFilter, Filters filter) {
        super(context, R.style.full_screen_dialog);
        this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // The context must be a BaseActivity or the cast throws ClassCastException.
        baseActivity = ((BaseActivity) context);
        application = (TrackApplication) baseActivity.getApplication();
        if (filter == null) {
            this.filter = new Filters();
        } else {
            this.filter = filter;
        }
        this.onFilter = onFilter;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.dialog_sign_up_filter);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        View ll_root = findViewById(R.id.ll_root);
        ll_root.setBackgroundColor(TrackApplication.background);
        Spinner spn_status = findViewById(R.id.spn_status);
        et_search = findViewById(R.id.et_search);
        findViewById(R.id.tv_apply).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a callback, Apply does nothing and the dialog stays open.
                if (onFilter != null) {
                    if (filter != null) {
                        filter.setSearch(et_search.getText().toString());
                    }
                    onFilter.getFilter(filter);
                    instance.dismiss();
                }
            }
        });
        findViewById(R.id.tv_clear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                spn_status.setSelection(0);
                // Clearing replaces the filter object with an empty one, which later spinner
                // changes and Apply fill in.
                filter = new Filters();
                et_search.setText(null);
                et_search.setHint(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.text_here)));
            }
        });
        // Position 0 is a placeholder whose key and value are both the localized select-status
        // text. The selection listener treats it as no status, and configured statuses follow from
        // position 1.
        List<KeyValue> listSignUpStatus = new ArrayList<>();
        listSignUpStatus.add(new KeyValue(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.select_status)), Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.select_status))));
        if (application.getConfig().getCustomer() != null && application.getConfig().getCustomer().getSignUpStatus() != null && !application.getConfig().getCustomer().getSignUpStatus().isEmpty()) {
            listSignUpStatus.addAll(application.getConfig().getCustomer().getSignUpStatus());
        }
        ObjectSpinnerAdapter objectSpinnerAdapter = new ObjectSpinnerAdapter(new ArrayList<>(listSignUpStatus), baseActivity, 5);
        spn_status.setAdapter(objectSpinnerAdapter);
        objectSpinnerAdapter.notifyDataSetChanged();
        spn_status.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The priority is reset first so that picking the placeholder clears it. For
                // example, picking position 2 stores the second configured status, and going back
                // to 0 leaves it null.
                if (filter != null) {
                    filter.setPriority(null);
                    if (i != 0) {
                        filter.setPriority((KeyValue) adapterView.getItemAtPosition(i));
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        if (filter != null) {
            if (Utils.isNotEmpty(filter.getSearch())) {
                et_search.setText(filter.getSearch());
                // Puts the cursor after the restored text.
                et_search.setSelection(et_search.getText().toString().length());
            }
            if (filter.getPriority() != null && !listSignUpStatus.isEmpty()) {
                int index = 0;
                // The index counts the placeholder too, so it matches spinner positions. Statuses
                // match by key only, and with no match the spinner stays where it is.
                for (KeyValue kv : listSignUpStatus) {
                    if (filter.getPriority().getKey().equals(kv.getKey())) {
                        spn_status.setSelection(index);
                        break;
                    }
                    index++;
                }
            }
        }
    }

}
