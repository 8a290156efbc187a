/*
 * Edits fuel settings, made up of a currency and one rate per fuel type. buildViews creates one
 * labelled field for each entry of the customer configuration's fuel map and stores it in
 * fuelDetails under that entry's key. process(0) loads the saved settings, and onResponse writes
 * the currency and any rates whose keys match those fields. The update button gathers the currency
 * and every rate that parses as a number into a FuelRequest and sends it with process(1); replies
 * to both requests go through the same handling, which refills the fields.
 */
package com.cyrobex.track.fragment.asset;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.cyrobex.track.R;
import com.cyrobex.track.api.TrackAPIManager;
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.commons.APIError;
import com.cyrobex.track.fragment.GenericFragment;
import com.cyrobex.track.request.FuelRequest;
import com.cyrobex.track.response.FuelResponse;
import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.FontButton;
import com.cyrobex.track.views.FontEditTextView;
import com.cyrobex.track.views.FontTextView;

import java.util.HashMap;
import java.util.Map;

public class FuelSettingFragment extends GenericFragment implements APICallBack{

    private ProgressBar pb_loader;
    private LinearLayout ll_fuel_details, ll_container;
    private FontEditTextView et_currency;
    /**
     * One rate field per configured fuel key, filled by fuelSettingsView and read both when a load
     * reply arrives and when sending.
     */
    private Map<String, FontEditTextView> fuelDetails = new HashMap<>();
    /**
     * Built by sendFuelDetails, which must run before process(1) sends it.
     */
    private FuelRequest fuelRequest;
    private FuelSettingFragment instance;

    @Override
    protected void refreshFragment() {
        // Reloads the saved values only; the fields themselves are not rebuilt.
        process(0);
    }

    @Override
    public void init(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Keeps the keyboard hidden on entry and resizes the window when it does appear.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        rootView  = inflater.inflate(R.layout.fragment_fuel_setting, null);
        instance=this;
    }

    @Override
    public void buildViews() {
        // Emptied so that a rebuilt view does not keep fields from the previous one.
        fuelDetails.clear();
        et_currency = (FontEditTextView) findViewById(R.id.et_currency);
        FontButton btn_update = (FontButton) findViewById(R.id.btn_update);
        pb_loader = (ProgressBar) findViewById(R.id.pb_loader);
        ll_container = (LinearLayout) findViewById(R.id.ll_container);

        // The background comes from the header bg colour when the configuration's bg flag is set,
        // otherwise from the slider colour; each rate field uses the same choice.
        if(app.getConfig().getUi().isBg()){
            et_currency.setBackground(Utils.getSelectorDrawable(app.getConfig().getUi().getColors().getHeader().getBg()));
        }else{
            et_currency.setBackground(Utils.getSelectorDrawable(app.getConfig().getUi().getColors().getHeader().getSlider()));
        }

        ll_fuel_details = (LinearLayout) findViewById(R.id.ll_fuel_details);

        // The fields must exist before a load reply arrives, because rates are only written into
        // fields already present in fuelDetails.
        fuelSettingsView();

        // When the update permission hides the button, fuelSettingsView also disables every field,
        // including the currency field.
        btn_update.setVisibility(Utils.getPermissionVisibility(activity,activity.getResources().getString(R.string.fuel_setting_update)));

        btn_update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendFuelDetails();
            }
        });
    }

    @Override
    public void onResponse(GenericResponse response, APIError apiError, int requestCode) {
        // Both indicators are hidden: the progress dialog shown by sendFuelDetails and the inline
        // loader shown by process(0).
        Utils.hideProgress(activity);
        pb_loader.setVisibility(View.GONE);

        // Replies to the load and the update are both cast to FuelResponse and written back into
        // the fields.
        if(Utils.handleResponse(this, apiError, response, activity, false, requestCode)){
              FuelResponse fuelResponse = (FuelResponse) response;
              fuelDetails(fuelResponse);
        }
    }

    @Override
    public void process(int index) {
        switch (index)
        {
            case 0:
                pb_loader.setVisibility(View.VISIBLE);
                TrackAPIManager.getInstance().getFuelSetting(instance, app.getCurrentUser(), index);
                break;
            case 1:
                TrackAPIManager.getInstance().sendFuelSetting(instance, fuelRequest, app.getCurrentUser(), index);
                break;
        }

    }

    private void fuelDetails(FuelResponse fuelResponse) {

        ll_container.setVisibility(View.VISIBLE);

        // An empty or missing currency leaves the field unchanged; when text is written, the
        // cursor is moved to its end.
        if(fuelResponse.getCurrency() != null && fuelResponse.getCurrency().length()>0){
            et_currency.setText(fuelResponse.getCurrency());
            et_currency.setSelection(et_currency.getText().length());
        }

        // Rates are matched by key: a response key with no field is ignored, and a field with no
        // rate keeps its text, "0.0" if never loaded. For example, a rate of 1.5 under key A sets
        // field A to "1.5".
        if(fuelResponse.getRate() != null && fuelResponse.getRate().size()>0 && fuelDetails.size()>0){
            for (Map.Entry<String, FontEditTextView> view: fuelDetails.entrySet()) {
                Double amount = fuelResponse.getRate().get(view.getKey().toString());
                FontEditTextView edittextView = view.getValue();
                if(edittextView != null && amount != null){
                    edittextView.setText(String.valueOf(amount));
                }
            }
        }
    }

    private void fuelSettingsView(){
        fuelDetails.clear();
        ll_fuel_details.removeAllViews();

        // Each config entry's value becomes the heading, and its key becomes the key for both the
        // field and the rate.
        if(app.getConfig().getCustomer().getFuel() != null && app.getConfig().getCustomer().getFuel().size()>0) {
            for (Map.Entry<?, ?> view : app.getConfig().getCustomer().getFuel().entrySet()) {
                View fuelView = LayoutInflater.from(activity).inflate(R.layout.fuel_items, null);
                FontTextView tv_heading = fuelView.findViewById(R.id.tv_heading);
                FontEditTextView et_view = fuelView.findViewById(R.id.edit_text);

                tv_heading.setText(view.getValue().toString());
                // Every field starts at "0.0" until a load reply supplies a rate.
                et_view.setText("0.0");

                if(Utils.getPermissionVisibility(activity,activity.getResources().getString(R.string.fuel_setting_update)) == View.GONE){
                    et_view.setEnabled(false);
                    et_currency.setEnabled(false);
                }

                fuelDetails.put(view.getKey().toString(), et_view);

                if(app.getConfig().getUi().isBg()){
                    et_view.setBackground(Utils.getSelectorDrawable(app.getConfig().getUi().getColors().getHeader().getBg()));
                }else{
                    et_view.setBackground(Utils.getSelectorDrawable(app.getConfig().getUi().getColors().getHeader().getSlider()));
                }

                ll_fuel_details.addView(fuelView);
            }
        }
    }

    private void sendFuelDetails() {
        fuelRequest = new FuelRequest();
        // The length is checked before trimming, so a currency of only spaces is sent as an empty
        // string, while an empty field leaves the currency unset.
        if(et_currency.getText().length() > 0){
            fuelRequest.setCurrency(et_currency.getText().toString().trim());
        }

        Map<String , Double> rates = new HashMap<>();

        if(fuelDetails != null){
            for (Map.Entry<String, FontEditTextView> view: fuelDetails.entrySet()) {
                FontEditTextView edittextView = view.getValue();
                // Empty fields and text that does not parse as a double are left out of the rates.
                if(edittextView != null && edittextView.getText().length() >0){
                    try {
                        // For example, "2.5" is sent as 2.5, and "abc" or an empty field is not
                        // sent at all.
                        rates.put(view.getKey().toString() , Double.parseDouble(edittextView.getText().toString()));
                    } catch (NumberFormatException e) {
                        // Not a number, so this rate is not sent.
                    }
               }
            }
        }

        // If no field parsed, the rate is left unset rather than sent as an empty map.
        if(rates.size()>0){
            fuelRequest.setRate(rates);
        }

        // The dialog stays up until onResponse hides it.
        Utils.showProgress(Utils.getLocaleValue(activity, activity.getResources().getString(R.string.loading)), false, activity );

        process(1);
    }


    /**
     * Timeouts and network error dialogs need no extra handling here.
     */
    @Override
    public void onRequestTimeOut() {

    }

    @Override
    public void onNetworkErrorClose() {

    }

    /**
     * No entity is supplied for any index.
     */
    @Override
    public Object getEntity(int index) {
        return null;
    }
}
