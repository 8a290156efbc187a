/*
 * A dialog that takes a BaseActivity context, a group close listener and a list of ids, removes
 * the title bar and shows the dialog_list_of_group layout. isAvailable returns false and getEntity
 * returns null. setupView, onResponse and process have no statements, so nothing is fetched and
 * the listener is never called.
 */
package com.cyrobex.track.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyrobex.track.BaseActivity;
import com.cyrobex.track.R;
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.api.listeners.OnVehicleGroupCloseListener;
import com.cyrobex.track.commons.APIError;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.fragment.asset.AssetGroupFragment;
import com.cyrobex.track.model.AssetGroupResponse;
import com.cyrobex.track.response.GenericResponse;

import java.util.ArrayList;
import java.util.List;

public class VehicleListOfGroupsDialog extends Dialog implements APICallBack {
    private List<AssetGroupResponse> responseList = new ArrayList<AssetGroupResponse>();
    private List<AssetGroupResponse> temp_responseList = new ArrayList<AssetGroupResponse>();
    private List<String> ids = new ArrayList<String>();
    private BaseActivity baseActivity;
    private TrackApplication application;
    private VehicleListOfGroupsDialog instance;
    private TextView error_message;
    private View error_layout;
    private ProgressBar progressBar;
    private AssetGroupFragment.AssetGroupListAdaptor assetGroupListAdaptor;
    private OnVehicleGroupCloseListener onVehicleGroupCloseListener;

    /**
     * The context must be a BaseActivity for the cast to succeed. ids is kept as the caller's own
     * list reference, not a copy.
     */
    public VehicleListOfGroupsDialog(Context context, OnVehicleGroupCloseListener onVehicleGroupCloseListener, List<String> ids) {
        super(context);
        baseActivity = ((BaseActivity) context);
        getWindow().getAttributes().windowAnimations = R.style.CalenderAnimation;
        // Requested in the constructor, before onCreate sets the content view, as Android
        // requires.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        application = (TrackApplication) baseActivity.getApplication();
        instance = this;
        this.onVehicleGroupCloseListener = onVehicleGroupCloseListener;
        this.ids = ids;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.dialog_list_of_group);
        setupView();
    }

    private void setupView() {

    }

    @Override
    public void onResponse(GenericResponse response, APIError error, int requestCode) {

    }

    @Override
    public void process(int requestCode) {

    }

    @Override
    public void onNetworkErrorClose() {

    }

    @Override
    public void onRequestTimeOut() {

    }

    @Override
    public void onLogOut(int requestCode) {

    }

    @Override
    public boolean isAvailable() {
        return false;
    }

    @Override
    public Object getEntity(int requestCode) {
        return null;
    }
}
