/*
 * Turns a destination name into an Intent for one of two screens and either starts it or hands it
 * back. Section names open the base activity with a "menuItem" extra naming the section, while
 * device-level names open the asset detail activity with a "tabSelected" index. send and
 * fetchIntent apply the same mapping: send starts the intent from the stored context, and
 * fetchIntent returns it so the caller decides how to launch it. The optional data string is
 * attached under "data" in both paths.
 */
package com.cyrobex.track.helper;

import android.content.Context;
import android.content.Intent;

import com.cyrobex.track.AssetDetailActivity;
import com.cyrobex.track.BaseActivity;

public class SendIntentHelper {
    private Context context;
    private String destination;
    /**
     * Optional payload; when it is null, no "data" extra is added.
     */
    private String data = null;
    /**
     * Destination keys are matched by exact, case-sensitive string equality in the switch
     * statements; the values of the first five also serve as the "menuItem" extra they send, for
     * example ALERT_FRAGMENT sends "alerts".
     */
    public static final String DASHBOARD_FRAGMENT = "dashboard";
    public static final String VEHICLES_FRAGMENT = "vehicles";
    public static final String MESSAGE_FRAGMENT = "messages";
    public static final String ALERT_FRAGMENT = "alerts";
    public static final String FEEDBACK_FRAGMENT = "feedback";

    public static final String DEVICE_DETAIL_ACTIVITY = "device_detail_activity";
    public static final String DEVICE_ALERT_FRAGMENT = "device_alert_fragment";
    public static final String DEVICE_TRIP_FRAGMENT = "device_trip_fragment";
    /**
     * WEB_FRAGMENT, LOGIN_ACTIVITY and APP_BLOCK_ACTIVITY have no case in either switch, so
     * passing them yields no intent.
     */
    public static final String WEB_FRAGMENT = "web_fragment";
    public static final String CURRENT_DEVICE_FRAGMENT = "current_device_fragment";
    public static final String DEVICES_FRAGMENT = "devices";
    public static final String LOGIN_ACTIVITY = "login_activity";
    public static final String APP_BLOCK_ACTIVITY = "app_block_activity";
    public static final String SHOW_HOME = "show_home";


    public SendIntentHelper(Context context, String destination, String data){
        this.destination = destination;
        this.context = context;
        this.data = data;
    }

    public void send(){
        String menuItem = "vehicles";
        Intent _intent = null;
        // Switching on a String calls destination.hashCode, so a null destination throws
        // NullPointerException; any name without a case leaves _intent null, and send then does
        // nothing.
        switch (destination){

            case ALERT_FRAGMENT:
                _intent = new Intent(context,BaseActivity.class);
                menuItem = "alerts";
                _intent.putExtra("menuItem",menuItem);
                break;

            case DASHBOARD_FRAGMENT:
                _intent = new Intent(context,BaseActivity.class);
                _intent.putExtra("menuItem",DASHBOARD_FRAGMENT);
                break;
            case DEVICES_FRAGMENT:
            // DEVICES_FRAGMENT falls through to the vehicles case, so both names open the vehicles
            // section.
            case VEHICLES_FRAGMENT:
                _intent = new Intent(context,BaseActivity.class);
                menuItem = "vehicles";
                _intent.putExtra("menuItem",menuItem);
                break;

            case FEEDBACK_FRAGMENT:
                _intent = new Intent(context,BaseActivity.class);
                menuItem = "feedback";
                _intent.putExtra("menuItem",menuItem);
                break;
            case MESSAGE_FRAGMENT:
                _intent = new Intent(context,BaseActivity.class);
                menuItem = "messages";
                _intent.putExtra("menuItem",menuItem);
                break;
            // Asset detail tabs are chosen by index: 0 for the current device, 1 for trips and 2
            // for alerts; DEVICE_DETAIL_ACTIVITY also opens tab 0.
            case CURRENT_DEVICE_FRAGMENT:
                _intent = new Intent(context,AssetDetailActivity.class);
                _intent.putExtra("tabSelected",0);
                break;
            case DEVICE_ALERT_FRAGMENT:
                _intent = new Intent(context,AssetDetailActivity.class);
                _intent.putExtra("tabSelected",2);
                break;
            case DEVICE_TRIP_FRAGMENT:
                _intent = new Intent(context,AssetDetailActivity.class);
                _intent.putExtra("tabSelected",1);
                break;
            case DEVICE_DETAIL_ACTIVITY:
                _intent = new Intent(context,AssetDetailActivity.class);
                _intent.putExtra("tabSelected",0);
                break;
            // Opens the base activity without a menuItem extra; only a non-null data string is
            // added below.
            case SHOW_HOME:
                _intent = new Intent(context,BaseActivity.class);
                break;
        }

        // Data is attached only once a destination has matched, so an unknown destination neither
        // starts nor returns anything.
        if (_intent!=null){
            if(this.data!=null) {
                _intent.putExtra("data", this.data);
            }
            context.startActivity(_intent);
        }
    }

    /**
     * Builds the same intent as send, with identical extras, but returns it instead of starting
     * it; it returns null for a destination without a case.
     */
    public Intent fetchIntent(){
        String menuItem = "vehicles";
        Intent _intent = null;
        switch (destination){

            case ALERT_FRAGMENT:
                _intent = new Intent(context,BaseActivity.class);
                menuItem = "alerts";
                _intent.putExtra("menuItem",menuItem);
                break;

            case DASHBOARD_FRAGMENT:
                _intent = new Intent(context,BaseActivity.class);
                _intent.putExtra("menuItem",DASHBOARD_FRAGMENT);
                break;
            case DEVICES_FRAGMENT:
            case VEHICLES_FRAGMENT:
                _intent = new Intent(context,BaseActivity.class);
                menuItem = "vehicles";
                _intent.putExtra("menuItem",menuItem);
                break;

            case FEEDBACK_FRAGMENT:
                _intent = new Intent(context,BaseActivity.class);
                menuItem = "feedback";
                _intent.putExtra("menuItem",menuItem);
                break;
            case MESSAGE_FRAGMENT:
                _intent = new Intent(context,BaseActivity.class);
                menuItem = "messages";
                _intent.putExtra("menuItem",menuItem);
                break;
            case CURRENT_DEVICE_FRAGMENT:
                _intent = new Intent(context,AssetDetailActivity.class);
                _intent.putExtra("tabSelected",0);
                break;
            case DEVICE_ALERT_FRAGMENT:
                _intent = new Intent(context,AssetDetailActivity.class);
                _intent.putExtra("tabSelected",2);
                break;
            case DEVICE_TRIP_FRAGMENT:
                _intent = new Intent(context,AssetDetailActivity.class);
                _intent.putExtra("tabSelected",1);
                break;
            case DEVICE_DETAIL_ACTIVITY:
                _intent = new Intent(context,AssetDetailActivity.class);
                _intent.putExtra("tabSelected",0);
                break;
            case SHOW_HOME:
                _intent = new Intent(context,BaseActivity.class);
                break;
        }
        if (_intent!=null){
            if(this.data!=null) {
                _intent.putExtra("data", this.data);
            }
            return _intent;
        }
        return null;
    }
}
