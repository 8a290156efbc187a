/*
 * Shows the leave summary for the asset held by AssetDetailActivity as a table of header, body and
 * footer rows built in code. process shows the loader and requests the detail for the activity's
 * asset id. onResponse hides the loader, hands the headers and footers to headerView and
 * footerView, and turns each LeaveDetail into one body row for bodyView. Every row is a horizontal
 * LinearLayout of equal-weight text cells, so columns line up only when each row has as many cells
 * as the header.
 */
package com.cyrobex.track.fragment.asset;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.cyrobex.track.AssetDetailActivity;
import com.cyrobex.track.R;
import com.cyrobex.track.api.TrackAPIManager;
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.commons.APIError;
import com.cyrobex.track.fragment.GenericFragment;
import com.cyrobex.track.model.LeaveDetail;
import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.response.LeaveDetailResponse;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.FontTextView;

import java.util.ArrayList;
import java.util.List;

public class AssetLeaveDetailFragment extends GenericFragment implements APICallBack {

    LinearLayout headerLayout;
    LinearLayout bodyLayout;
    LinearLayout footerLayout;
    private RelativeLayout error_layout;
    private FontTextView error_message;
    private AssetDetailActivity baseActivity;
    private AssetLeaveDetailFragment instance;
    private ProgressBar pb_loader;

    @Override
    protected void refreshFragment() {
        process(0);
    }

    @Override
    public void init(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Requires the fragment to be hosted by AssetDetailActivity; otherwise the cast throws.
        baseActivity = (AssetDetailActivity) getActivity();
        rootView = inflater.inflate(R.layout.fragment_asset_leave_detail, container, false);
        instance = this;
    }

    @Override
    public void buildViews() {
        headerLayout = (LinearLayout) findViewById(R.id.ll_header);
        bodyLayout = (LinearLayout) findViewById(R.id.ll_body);
        footerLayout = (LinearLayout) findViewById(R.id.ll_footer);
        pb_loader = (ProgressBar) findViewById(R.id.pb_loader);
        error_layout = (RelativeLayout) findViewById(R.id.error_layout);
        error_message = (FontTextView) findViewById(R.id.error_message);
    }

    private void showError(String message) {
        error_layout.setVisibility(View.VISIBLE);
        error_message.setText(message);
    }

    /**
     * Builds one cell per header string, with text in the config's header title colour on the
     * header or slider background. A null or empty list leaves the header empty with its layout
     * background.
     */
    private void headerView(List<String> list) {
        headerLayout.removeAllViews();
        if (list != null && list.size() > 0) {
            if (app.getConfig().getUi().isBg()) {
                headerLayout.setBackgroundColor(Color.parseColor(app.getConfig().getUi().getColors().getHeader().getBg()));
            } else {
                headerLayout.setBackgroundColor(Color.parseColor(this.app.getConfig().getUi().getColors().getHeader().getSlider()));
            }
            int count = 0;
            for (String data : list) {
                FontTextView message = new FontTextView(baseActivity);
                message.setTextColor(Color.parseColor(this.app.getConfig().getUi().getColors().getHeader().getTitle()));
                message.setText(data);
                message.setTextSize(13);
                message.setTag(new Integer(count));
                message.setPadding(12, 20, 12, 20);
                message.setGravity(Gravity.CENTER);
                // Width 0 with weight 1 splits the row evenly; for example, four headers each take
                // a quarter of the width.
                LinearLayout.LayoutParams mParam = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
                mParam.weight = 1;
                headerLayout.addView(message, mParam);
                count++;
            }
        }
    }

    /**
     * Adds one horizontal row per inner list, with a 15-unit top margin and the leave background.
     * Body cell tags carry the row index, while header and footer cells carry the column index.
     * The list must not be null.
     */
    private void bodyView(List<List<String>> list) {
        bodyLayout.removeAllViews();
        int count = 0;
        for (List<String> data1 : list) {
            LinearLayout linearLayout = new LinearLayout(getContext());
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
            linearLayout.setBackground(getResources().getDrawable(R.drawable.leave_bg));
            LinearLayout.LayoutParams mParam1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            mParam1.setMargins(0, 15, 0, 0);
            linearLayout.setPadding(0, 5, 0, 15);
            for (String data : data1) {
                FontTextView message = new FontTextView(baseActivity);
                message.setTextColor(Color.BLACK);
                message.setText(data);
                message.setTextSize(13);
                message.setTag(new Integer(count));
                message.setPadding(12, 20, 12, 20);
                message.setGravity(Gravity.CENTER);
                LinearLayout.LayoutParams mParam = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
                mParam.weight = 1;
                linearLayout.addView(message, mParam);
            }
            bodyLayout.addView(linearLayout, mParam1);
            count++;
        }
    }

    /**
     * Footer cells use the header bg or slider colour for their text over the leave background,
     * matching the header's scheme.
     */
    private void footerView(List<String> list) {
        footerLayout.removeAllViews();
        if (list != null && list.size() > 0) {
            footerLayout.setBackground(getResources().getDrawable(R.drawable.leave_bg));
            int count = 0;
            for (String data : list) {
                FontTextView message = new FontTextView(baseActivity);
                message.setText(data);
                message.setTextSize(13);
                message.setTag(new Integer(count));
                message.setPadding(12, 20, 12, 20);
                message.setGravity(Gravity.CENTER);
                if (app.getConfig().getUi().isBg()){
                    message.setTextColor(Color.parseColor(app.getConfig().getUi().getColors().getHeader().getBg()));
                }else{
                    message.setTextColor(Color.parseColor(this.app.getConfig().getUi().getColors().getHeader().getSlider()));
                }

                LinearLayout.LayoutParams mParam = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
                mParam.weight = 1;
                footerLayout.addView(message, mParam);
                count++;
            }
        }
    }

    @Override
    public void onNetworkErrorClose() {

    }

    @Override
    public void onRequestTimeOut() {
    }

    /**
     * Runs for both success and failure, so the loader is hidden first in either case.
     */
    @Override
    public void onResponse(GenericResponse response, APIError error, int requestCode) {
        pb_loader.setVisibility(View.GONE);
        if (Utils.handleResponse(this, error, response, baseActivity, false,
                requestCode)) {
            LeaveDetailResponse leaveDetailResponse = (LeaveDetailResponse) response;
            if (leaveDetailResponse != null) {
                headerView(leaveDetailResponse.getHeaders());
                footerView(leaveDetailResponse.getFooters());
                error_layout.setVisibility(View.GONE);
                // Cleared here so that the empty case shows no rows from an earlier response.
                bodyLayout.removeAllViews();
                // The body is rebuilt from the rows. Each LeaveDetail supplies one row of cell
                // strings; no rows shows the "no leave summary" message.
                if (leaveDetailResponse.getObjectList() != null && leaveDetailResponse.getObjectList().size() > 0) {
                    List<List<String>> dataList = new ArrayList<List<String>>();
                    for (LeaveDetail leaveDetail : leaveDetailResponse.getObjectList()) {
                        dataList.add(leaveDetail.getD());
                    }
                    bodyView(dataList);
                } else {
                    showError(Utils.getLocaleValue(baseActivity, getResources().getString(R.string.no_leave_summary_found)));
                }
            } else {
                showError(Utils.getLocaleValue(baseActivity, getResources().getString(R.string.no_leave_summary_found)));
            }
        }
    }

    @Override
    public void process(int requestCode) {
        pb_loader.setVisibility(View.VISIBLE);
        // The request carries the current user and the id of the activity's asset, and the
        // requestCode is passed back to onResponse.
        TrackAPIManager.getInstance().empLeaveDetail(instance, app.getCurrentUser(), baseActivity.getAsset().getId(), requestCode);
    }

    @Override
    public Object getEntity(int remarkId) {
        return null;
    }
}
