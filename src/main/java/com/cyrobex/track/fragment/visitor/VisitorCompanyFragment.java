/*
 * Shows a pull-to-refresh list of visitor companies for the current user, fetched in a single
 * request. init sets rootView and instance, which buildViews and the later calls rely on.
 * buildViews binds the views and a CompanyAdapter over the companies list. refreshFragment and the
 * swipe gesture both go through process. onResponse hides the spinners, fills the list, and shows
 * a message panel when the reply is empty.
 */
package com.cyrobex.track.fragment.visitor;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cyrobex.track.R;
import com.cyrobex.track.adapter.CompanyAdapter;
import com.cyrobex.track.api.TrackAPIManager;
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.commons.APIError;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.fragment.GenericFragment;
import com.cyrobex.track.model.visitor.VisitorCompany;
import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.response.visitor.VisitorCompanyResponse;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.FontBoldTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the visitor companies of every visitor type (visitor/company/list), as
 * VisitorTypeFragment lists the types.
 */
public class VisitorCompanyFragment extends GenericFragment implements APICallBack {

    /**
     * Set in init and passed both as the API callback and to Utils.handleResponse, so init must
     * run before process.
     */
    private VisitorCompanyFragment instance;
    private SwipeRefreshLayout swipe_refresh_layout;
    private ProgressBar pb_loader;
    private View error_layout;
    private FontBoldTextView error_message;
    /**
     * Final, so each reply fills it in place with clear and addAll, and notifyDataSetChanged then
     * tells the adapter built over it to redraw.
     */
    private final List<VisitorCompany> companies = new ArrayList<>();
    private CompanyAdapter companyAdapter;

    @Override
    public void init(LayoutInflater inflater, ViewGroup container, Bundle bundle){
        rootView = inflater.inflate(R.layout.fragment_visitor_company,container,false);
        instance = this;
    }

    @Override
    public void buildViews() {
        swipe_refresh_layout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        swipe_refresh_layout.setColorSchemeColors(TrackApplication.primary, TrackApplication.background);
        error_layout = findViewById(R.id.error_layout);
        error_layout.setVisibility(View.GONE);
        error_message = (FontBoldTextView) findViewById(R.id.error_message);
        error_message.setTextColor(Color.WHITE);
        pb_loader = (ProgressBar) findViewById(R.id.pb_loader);
        companyAdapter = new CompanyAdapter(activity, R.layout.company_item, R.id.tv_company, companies, null, null);
        ((ListView) findViewById(R.id.list_view)).setAdapter(companyAdapter);
        swipe_refresh_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshFragment();
            }
        });
    }

    @Override
    protected void refreshFragment() {
        // onResponse only ever shows the error panel and never hides it, so a message left from an
        // earlier empty reply is cleared here before reloading.
        error_layout.setVisibility(View.GONE);
        process(0);
    }

    @Override
    public void process(int requestCode) {
        // The loader stays up until onResponse hides it, and that happens whether the call
        // succeeded or failed.
        pb_loader.setVisibility(View.VISIBLE);
        // an empty visitor type asks for the companies of every type
        TrackAPIManager.getInstance().visitorsCompany(instance, app.getCurrentUser(), "", requestCode, null);
    }

    @Override
    public void onResponse(GenericResponse response, APIError error, int requestCode) {
        pb_loader.setVisibility(View.GONE);
        swipe_refresh_layout.setRefreshing(false);
        // The reply is cast and used only when handleResponse returns true; on a failure the list
        // keeps what it showed before.
        if (Utils.handleResponse(instance, error, response, activity, requestCode)) {
            // Clearing before addAll makes each reply replace the list rather than extend it. A
            // refresh that returns 3 companies after an earlier 5 shows 3, not 8.
            companies.clear();
            companies.addAll(((VisitorCompanyResponse) response).getData());
            companyAdapter.notifyDataSetChanged();
            // An empty reply leaves the list blank and shows the localized no-company message
            // instead.
            if (companies.isEmpty()) {
                error_layout.setVisibility(View.VISIBLE);
                error_message.setText(Utils.getLocaleValue(activity, getResources().getString(R.string.visitor_no_company_found)));
            }
        }
    }

    @Override
    public void onRequestTimeOut() {

    }

    @Override
    public Object getEntity(int position) {
        // No row is exposed by position; callers always get null.
        return null;
    }

    @Override
    public void onNetworkErrorClose() {

    }
}
