/*
 * Hosts the report screen. It fetches the report configuration into the application, builds a tab
 * pager of report lists, and holds the type and subtype filters that those lists read whenever
 * they request a page. Filters arrive from ReportFilterDialog through getFilterData and are shown
 * as chips in a flow layout; refreshView then asks the pager adapter to refresh all lists. The
 * reset icon clears the filters the same way, and the header add icon opens a new report.
 */
package com.cyrobex.track.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.cyrobex.track.R;
import com.cyrobex.track.adapter.ReportPageAdapter;
import com.cyrobex.track.api.TrackAPIManager;
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.api.listeners.OnReportFilter;
import com.cyrobex.track.commons.APIError;
import com.cyrobex.track.dialog.ReportFilterDialog;
import com.cyrobex.track.model.ReportConfig;
import com.cyrobex.track.model.ReportSubType;
import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.response.ReportsConfigResponse;
import com.cyrobex.track.util.Utils;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import org.apmem.tools.layouts.FlowLayout;

public class ReportsFragment extends GenericFragment implements APICallBack, OnReportFilter {

    private ReportsFragment instance;
    private ReportPageAdapter reportPageAdapter;
    private FlowLayout ll_filters;
    private ReportFilterDialog reportFilterDialog;
    private RelativeLayout rl_filter;

    /**
     * Current filters, null when unset. Lists read them through the getters on each page request,
     * so a change reaches a list when it next fetches.
     */
    private ReportConfig type = null;
    private ReportSubType subType = null;

    @Override
    protected void refreshFragment() {

        // Each refresh sends the config request and builds a new ReportPageAdapter for the pager.
        activity.createIconVisibility(getResources().getString(R.string.report_add));
        process(0);
        setUpViewPager();
    }

    @Override
    public void init(LayoutInflater inflater, ViewGroup container,
                     Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_reports, container,
                false);
        instance = this;
    }

    @Override
    public void buildViews() {
        ll_filters = (FlowLayout) findViewById(R.id.ll_filters);
        rl_filter = (RelativeLayout) findViewById(R.id.rl_filter);
        // The filter bar uses the header background color when the UI config's bg flag is set, and
        // the header slider color otherwise.
        if (app.getConfig().getUi().isBg()){
            rl_filter.setBackground(Utils.getSelectorDrawable(app.getConfig().getUi().getColors().getHeader().getBg()));
        } else {
            rl_filter.setBackground(Utils.getSelectorDrawable(app.getConfig().getUi().getColors().getHeader().getSlider()));
        }
        findViewById(R.id.iv_filter_reset).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing both filters before refreshView means lists that fetch afterwards send
                // null type and subtype keys.
                setType(null);
                setSubType(null);
                ll_filters.removeAllViews();
                rl_filter.setVisibility(View.GONE);
                refreshView();
            }
        });

        ll_filters.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                showReportFilterDialog();
            }
        });
    }

    private void setUpViewPager() {
        final TabLayout tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        final ViewPager viewPager = (ViewPager) findViewById(R.id.pager);

        List<String> tabs = new ArrayList<>();
        // "Own" is added only when the report_add permission lookup returns View.VISIBLE.
        // "Shared" is always present. These names decide each list's shared flag, since only
        // "Own" maps to own reports.
        if (Utils.getPermissionVisibility(activity, getResources().getString(R.string.report_add)) == View.VISIBLE){
            // The tab list here is either Own and Shared, or Shared alone.
            tabs.add("Own");
        }
        tabs.add("Shared");

        reportPageAdapter = new ReportPageAdapter(
                activity.getSupportFragmentManager(), tabs, instance);

        // ViewPager raises any offscreen limit below one to one, so neighbouring pages stay loaded
        // despite this zero.
        viewPager.setOffscreenPageLimit(0);
        viewPager.setAdapter(reportPageAdapter);
        tabLayout.setupWithViewPager(viewPager);

        viewPager.setCurrentItem(0);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);

        // Colors are applied only when every config level down to the header exists.
        // Color.parseColor throws IllegalArgumentException on a malformed string. Unselected tab
        // text is the title color at alpha 200, and selected text is the plain title color.
        if (app != null && app.getConfig() != null
                && app.getConfig().getUi() != null
                && app.getConfig().getUi().getColors() != null
                && app.getConfig().getUi().getColors().getHeader() != null) {
            tabLayout.setBackgroundColor(Color.parseColor(app.getConfig()
                    .getUi().getColors().getHeader().getBg()));
            tabLayout.setTabTextColors(Utils.setAlpha(app.getConfig().getUi()
                            .getColors().getHeader().getTitle(), 200, activity),
                    Color.parseColor(app.getConfig().getUi().getColors()
                            .getHeader().getTitle()));
            tabLayout.setSelectedTabIndicatorColor(Color.parseColor(app
                    .getConfig().getUi().getColors().getHeader().getTitle()));
        }

        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                hideKeyboard();
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * A config reply accepted by handleResponse is stored on the application; a rejected one
     * leaves the stored value as it was.
     */
    @Override
    public void onResponse(GenericResponse response, APIError error, int requestId) {
        boolean status = Utils.handleResponse(this, error, response, activity, requestId);
        if (status){
            ReportsConfigResponse configResponse = (ReportsConfigResponse) response;
            app.setResponse(configResponse);
        }
    }

    @Override
    public void process(int requestId) {

        // Every request id sends the same config call; refreshFragment uses 0.
        TrackAPIManager.getInstance().reportConfig(instance, app.getCurrentUser(), requestId);

    }

    public void refreshView() {
        if (reportPageAdapter != null) {
            reportPageAdapter.refreshAll();
        }
    }

    /**
     * The header's add icon (shown by createIconVisibility) opens a new report.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_header_add) {
            activity.showReportDialog(null, true);
        }
    }

    /**
     * Dismissing the previous dialog first keeps at most one filter dialog open. The new dialog
     * receives the current type and subtype.
     */
    public void showReportFilterDialog() {
        if (reportFilterDialog != null) {
            reportFilterDialog.dismiss();
            reportFilterDialog = null;
        }

        reportFilterDialog = new ReportFilterDialog(activity, instance, type, subType);
        reportFilterDialog.show();
    }

    public ReportConfig getType() {
        return type;
    }

    public void setType(ReportConfig type) {
        this.type = type;
    }

    public ReportSubType getSubType() {
        return subType;
    }

    public void setSubType(ReportSubType subType) {
        this.subType = subType;
    }

    /**
     * Rebuilds the chips from scratch. The bar shows when either filter is set, and each set
     * filter adds one item_geo_tag_listing chip with its remove icon hidden. For example, a set
     * type with a null subtype gives a visible bar with one chip. refreshView then refreshes the
     * lists.
     */
    private void filterView(){
        ll_filters.removeAllViews();

        if (type != null || subType != null){
            rl_filter.setVisibility(View.VISIBLE);
        }else {
            rl_filter.setVisibility(View.GONE);
        }

        if (type != null){
            View view = LayoutInflater.from(activity).inflate(R.layout.item_geo_tag_listing, null);

            TextView textView = (TextView) view.findViewById(R.id.tv_geo_title);
            ImageView ivRemoveGeo = (ImageView) view.findViewById(R.id.iv_remove_geo);

            ivRemoveGeo.setVisibility(View.GONE);

            textView.setText(type.getName());

            ll_filters.addView(view);
        }

        if (subType != null){
            View view = LayoutInflater.from(activity).inflate(R.layout.item_geo_tag_listing, null);

            TextView textView = (TextView) view.findViewById(R.id.tv_geo_title);
            ImageView ivRemoveGeo = (ImageView) view.findViewById(R.id.iv_remove_geo);

            ivRemoveGeo.setVisibility(View.GONE);

            textView.setText(subType.getName());


            ll_filters.addView(view);
        }

        refreshView();
    }

    @Override
    public void getFilterData(ReportConfig type, ReportSubType subType) {

        this.type = type;
        this.subType = subType;

        filterView();

    }

    @Override
    public Object getEntity(int id) {
        return null;
    }

    @Override
    public void onNetworkErrorClose() {

    }

    @Override
    public void onRequestTimeOut() {

    }
}
