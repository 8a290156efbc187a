/*
 * Keeps the app-wide state that screens read through the Application object: the signed-in user,
 * the server config, the report config, push and cluster-view settings, and the translated UI
 * strings. onCreate starts Firebase, crash reporting, the shared typeface, and Stetho in dev
 * builds. setConfig copies the polling intervals into static fields and turns the config's colour
 * strings into static colour ints, falling back to resource colours. setSettings must run after
 * setConfig, because its ringtone lookups read the stored config. setLocale lays the current
 * user's strings over the server's, so setUser should come first.
 */
package com.cyrobex.track.commons;

import android.app.Application;
import android.graphics.Color;
import android.graphics.Typeface;

import com.cyrobex.track.R;
import com.cyrobex.track.manager.LocalePreferences;
import com.cyrobex.track.model.Ringtone;
import com.cyrobex.track.model.User;
import com.cyrobex.track.response.AppSettings;
import com.cyrobex.track.response.ConfigResponse;
import com.cyrobex.track.response.PushSettings;
import com.cyrobex.track.response.ReportsConfigResponse;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.facebook.stetho.Stetho;
import com.google.firebase.FirebaseApp;
import com.taldator.sdk.TaldatorSDK;

import io.fabric.sdk.android.Fabric;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public class TrackApplication extends Application {

    public static String baseColor = "#086da8";
    /**
     * Resolved by setConfig and read statically elsewhere; each stays 0 until setConfig has run.
     */
    public static int primary,secondary,buttonBack,buttonText,background,statusBar,headerBg;
    /**
     * Set to "en" in onCreate and replaced by the AppSettings value in setSettings; it is static
     * so getLocale works without the Application instance.
     */
    private static String locale;
    /**
     * Locale.ENGLISH keeps the numeric output the same whatever the device language is.
     */
    public static SimpleDateFormat COMMON_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH);
    /**
     * Defaults are 10 * 1000 = 10000 and 5 * 1000 = 5000; setConfig overwrites both with
     * config.getHeartbeat() and config.getLive().
     */
    public static int heartbeat = 10 * 1000;
    public static int live = 5 * 1000;
    private User user;
    public LocalePreferences localePreferences;
    public boolean selectMultiUser;
    private String recordFilePath;
    private ReportsConfigResponse response;
    private boolean showCallButton;
    private ConfigResponse config;
    private boolean vehicleClusterView;
    private boolean assetClusterView;
    private boolean employeeClusterView;
    private boolean clusterView;
    /**
     * Boxed Booleans that stay null until setSettings copies them from AppSettings.
     */
    private Boolean fleetPush,employeePush;
    /**
     * Insertion-ordered; setPermissionKeys replaces the whole map rather than merging into it.
     */
    public LinkedHashMap<String,Integer> permissionKeys = new LinkedHashMap<>();
    private int ringToneCount = 9;
    /**
     * Both start empty and are replaced by the maps AppSettings returns in setSettings.
     */
    private Map<String,PushSettings> fleetPushSettings = new HashMap<>();
    private Map<String,PushSettings> empPushSettings = new HashMap<>();
    private boolean skipTones;
    /**
     * Static, so every reader shares one map; setLocale replaces it and getAppLocale hands out
     * that same map.
     */
    private static Map<String,String> localeData = new HashMap<>();

    public static String getLocale() {
        return locale;
    }

    /**
     * If no user is set yet, or either map is null or empty, data is stored as given without user
     * overrides.
     */
    public void setLocale(Map<String,String> data) {
        this.localeData = overrideLocalData(user,data);
    }

    public boolean isSkipTones() {
        return skipTones;
    }


    public boolean isSelectMultiUser() {
        return selectMultiUser;
    }

    public void setSelectMultiUser(boolean selectMultiUser) {
        this.selectMultiUser = selectMultiUser;
    }

    public ReportsConfigResponse getResponse() {
        return response;
    }

    public void setResponse(ReportsConfigResponse response) {
        this.response = response;
    }

    public User getCurrentUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    @Override
    public void onCreate() {
        // Every caller of the static getLocale sees "en" until setSettings supplies the account's
        // locale.
        locale = "en";
        super.onCreate();
        FirebaseApp.initializeApp(this);
        // The Stetho debug bridge starts only when the dev boolean resource is true.
        if(getResources().getBoolean(R.bool.dev)) {
            Stetho.initializeWithDefaults(this);
        }
        // setSettings writes ringtone choices through this object, so it needs onCreate to have
        // run first.
        localePreferences = new LocalePreferences(this);
        Fabric.with(this, new Crashlytics(), new Answers());
        // The font asset is loaded once and published through the SDK's static field for shared
        // use.
        TaldatorSDK.typeface = Typeface.createFromAsset(getAssets(),"fonts/Campton-Book.ttf");
        setShowCallButton(AndroidUtils.showCallButton(getApplicationContext()));
    }

    private void setShowCallButton(boolean b) {
        showCallButton = b;
    }

    public ConfigResponse getConfig() {
        return config;
    }

    public void setConfig(ConfigResponse config) {
        // From this point loaded() returns true, even though the colour fields below are still
        // being filled in.
        this.config = config;
        heartbeat = config.getHeartbeat();
        live = config.getLive();

        // Each colour follows the same rule: parse the config string if present, otherwise use a
        // resource colour. For example "#ff0000" becomes 0xFFFF0000. Color.parseColor throws on a
        // string it cannot parse, which leaves the later colours unset.
        if(config.getUi().getColors().getCommon().getPrimary()!=null){
            primary = Color.parseColor(config.getUi().getColors().getCommon().getPrimary());
        }else {
            primary = getResources().getColor(R.color.trackolap_colorPrimary);
        }
        if(config.getUi().getColors().getCommon().getSecondary()!=null){
            secondary = Color.parseColor(config.getUi().getColors().getCommon().getSecondary());
        }else {
            secondary = getResources().getColor(R.color.trackolap_colorSecondary);
        }
        // The button background falls back to the primary resource colour and the button text to
        // the secondary one, matching primary and secondary above.
        if(config.getUi().getColors().getCommon().getButtonbck()!=null){
            buttonBack = Color.parseColor(config.getUi().getColors().getCommon().getButtonbck());
        }else {
            buttonBack = getResources().getColor(R.color.trackolap_colorPrimary);
        }
        if(config.getUi().getColors().getCommon().getButtonText()!=null){
            buttonText = Color.parseColor(config.getUi().getColors().getCommon().getButtonText());
        }else {
            buttonText = getResources().getColor(R.color.trackolap_colorSecondary);
        }
        if(config.getUi().getColors().getCommon().getBackground()!=null){
            background = Color.parseColor(config.getUi().getColors().getCommon().getBackground());
        }else {
            background = getResources().getColor(R.color.dialog_background);
        }
        if(config.getUi().getColors().getCommon().getStatusBar()!=null){
            statusBar = Color.parseColor(config.getUi().getColors().getCommon().getStatusBar());
        }else {
            statusBar = getResources().getColor(R.color.background_tab_pressed);
        }

        // When isBg() is false, the slider colour is parsed instead; a missing slider colour
        // falls back to the resource colour.
        if(config.getUi().getColors().getHeader().getBg()!=null){
            if(config.getUi().isBg()) {
                headerBg = Color.parseColor(config.getUi().getColors().getHeader().getBg());
            }else if(config.getUi().getColors().getHeader().getSlider()!=null){
                headerBg = Color.parseColor(config.getUi().getColors().getHeader().getSlider());
            }else {
                headerBg = getResources().getColor(R.color.background_tab_pressed);
            }
        }else {
            // With no header bg value, the resource colour wins even when isBg() is false and a
            // slider colour exists.
            headerBg = getResources().getColor(R.color.background_tab_pressed);
        }
    }

    /**
     * Reports whether setConfig has stored a non-null config; it says nothing about setSettings.
     */
    public boolean loaded () {
        return config != null;
    }

    /**
     * Stores the AppSettings values directly. The two tone lookups read the config stored by
     * setConfig, so calling this earlier stores 0 for both tones.
     */
    public void setSettings(AppSettings appSettings) {
        locale = appSettings.getLocale();
        fleetPush = appSettings.getFleetPush();
        employeePush = appSettings.getEmployeePush();
        skipTones = appSettings.isSkipTones();
        empPushSettings = appSettings.getEmpPushSettings();
        fleetPushSettings = appSettings.getFleetPushSettings();
        localePreferences.setPushTones(findToneValue("pushRingtone"));
        localePreferences.setAlertTones(findToneValue("parkingRingtone"));
        clusterView  = appSettings.isCluster();
    }

    /**
     * Returns the value of the first ringtone entry whose key matches, and 0 when the key, config,
     * customer, settings or list is null or empty, or nothing matches. For example, with
     * [{pushRingtone, 3}], "pushRingtone" gives 3 and "parkingRingtone" gives 0.
     */
    private int findToneValue(String key) {
        if(key!=null && config!=null &&
                config.getCustomer() !=null && config.getCustomer().getAppSettings()!=null &&
                config.getCustomer().getAppSettings().getRingtone()!=null &&
                config.getCustomer().getAppSettings().getRingtone().size()>0){
            for(Ringtone tone:config.getCustomer().getAppSettings().getRingtone()){
                // Null entries in the list are skipped rather than stopping the search.
                if(tone!=null && tone.getKey().equals(key)){
                    return tone.getValue();
                }
            }
        }
        return 0;
    }

    public boolean isVehicleClusterView() {
        return vehicleClusterView;
    }

    public void setVehicleClusterView(boolean vehicleClusterView) {
        this.vehicleClusterView = vehicleClusterView;
    }

    public boolean isAssetClusterView() {
        return assetClusterView;
    }

    public void setAssetClusterView(boolean assetClusterView) {
        this.assetClusterView = assetClusterView;
    }

    public boolean isEmployeeClusterView() {
        return employeeClusterView;
    }

    public void setEmployeeClusterView(boolean employeeClusterView) {
        this.employeeClusterView = employeeClusterView;
    }

    public boolean isClusterView() {
        return clusterView;
    }

    public Boolean getFleetPush() {
        return fleetPush;
    }

    public Boolean getEmployeePush() {
        return employeePush;
    }

    public Map<String, PushSettings> getFleetPushSettings() {
        return fleetPushSettings;
    }

    public Map<String, PushSettings> getEmpPushSettings() {
        return empPushSettings;
    }

    /**
     * Returns the shared static map itself, so changes the caller makes show up for every reader.
     */
    public Map<String,String> getAppLocale(){
        return localeData;
    }

    /**
     * Applies b to all three cluster flags only when the current user's account has the cluster
     * feature; otherwise all three become false whatever b is. It needs a user set through setUser
     * first.
     */
    public void saveClusterViewB(boolean b) {
        if(getCurrentUser().getAccount().getFeatures().isCluster()) {
            this.vehicleClusterView = b;
            this.assetClusterView = b;
            this.employeeClusterView = b;
        }else {
            this.vehicleClusterView = false;
            this.assetClusterView = false;
            this.employeeClusterView = false;
        }
    }

    public LinkedHashMap<String, Integer> getPermissionKeys() {
        return permissionKeys;
    }

    public void setPermissionKeys(LinkedHashMap<String, Integer> permissionKeys) {
        this.permissionKeys = permissionKeys;
    }

    /**
     * Merges the user's strings into the given map in place, with user keys winning, and returns
     * that same map. For example, {a:"A", b:"B"} with user {b:"X"} becomes {a:"A", b:"X"}. A null
     * or empty map, or a null user, skips the merge, so a null input returns null.
     */
    public Map<String, String> overrideLocalData(User user, Map<String, String> localeData) {
        if (localeData != null && !localeData.isEmpty() && user != null && user.getLocaleData() != null && !user.getLocaleData().isEmpty())
            localeData.putAll(user.getLocaleData());
        return localeData;
    }
}
