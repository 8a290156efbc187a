package com.cyrobex.track.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import com.cyrobex.track.R;
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.model.ApiURL;
import com.cyrobex.track.model.CommandRequest;
import com.cyrobex.track.model.DeviceAlert;
import com.cyrobex.track.model.GeoTargetResponse;
import com.cyrobex.track.model.PlaceCreateRequest;
import com.cyrobex.track.model.UpdatePassword;
import com.cyrobex.track.model.UploadImageRequest;
import com.cyrobex.track.model.User;
import com.cyrobex.track.model.UserAddRequest;
import com.cyrobex.track.request.FeedbackRequest;
import com.cyrobex.track.request.LoginRequest;
import com.cyrobex.track.request.ProfileRequest;
import com.cyrobex.track.util.Utils;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class TrackAPIManager {

    public static final String EVENT_API_RESPONSE_TIME_CATEGORY = "Api Response time";
    public static final String EVENT_API_TIMEOUT_CATEGORY = "Timeout";
    public static final String EVENT_API_PARSE_CATEGORY = "Parse Error";

    public static final String PREFS_LOCAL = "TlpLocalPref";
    public static final String PREFS_LOCAL_CONFIG = "config_pref_v1";
    public static final String PREFS_LOCAL_USER = "userpref_v1";
    private static final String PUSH = "push";
    private static final String LAT = "lt";
    private static final String LNG = "lng";
    private static final String slash = "/";

    /**
     * Created eagerly when the class loads, so getInstance never returns null and needs no
     * locking.
     */
    private static TrackAPIManager instance = new TrackAPIManager();
    private Gson gson = new Gson();

    private TrackAPIManager() {
    }

    public static TrackAPIManager getInstance() {
        return instance;
    }

    public void init(APICallBack callBack) {
        SharedPreferences sp = callBack.getContext().getSharedPreferences(PREFS_LOCAL, Context.MODE_PRIVATE);
        // A config URL saved in preferences under config_pref_v1 takes precedence over the bundled
        // R.string.config_url default.
        String config_url = sp.getString(PREFS_LOCAL_CONFIG, callBack.getContext().getResources().getString(R.string.config_url));

        ApiURL api = new ApiURL();
        api.setName("config");
        api.setUrl(config_url);
        // Config fetch uses a 5000 ms timeout and is never cached, so each init makes a fresh
        // request.
        api.setTimeOut(5000);
        api.setCacheable(false);

        Utils.execute(new AsyncURL(callBack, APIType.init, api), new Void[]{});
    }

    private String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // startsWith is case-sensitive. Manufacturer "foo" with model "foo Z1" gives "Foo Z1", but
        // with model "FOO Z1" it gives "Foo FOO Z1".
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    /**
     * Null or empty input yields "". Only the first character is changed, e.g. "foo bar" becomes
     * "Foo bar".
     */
    private String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

    public void login(APICallBack callBack, LoginRequest loginRequest, User user) {
        SharedPreferences sp = callBack.getContext().getSharedPreferences(PREFS_LOCAL, Context.MODE_PRIVATE);
        String lat = sp.getString(LAT, null);
        if (lat != null) {
            // Coordinates are cached as strings in preferences. A stored value that is not numeric
            // makes parseDouble throw NumberFormatException before any request is sent. Missing
            // keys leave lat/lng unset.
            loginRequest.setLat(Double.parseDouble(lat));
        }
        String lng = sp.getString(LNG, null);
        if (lng != null) {
            loginRequest.setLng(Double.parseDouble(lng));
        }

        loginRequest.setDevice(getDeviceName());
        // A missing push token is sent as null rather than blocking login.
        loginRequest.setToken(sp.getString(PUSH, null));
        // The login endpoint comes from the loaded config under the key "login", so init must have
        // completed before login is called.
        ApiURL api = (ApiURL) ((TrackApplication) callBack.getContext().getApplicationContext()).getConfig().getUrls().get("login");
        Utils.execute(new AsyncURL(callBack, APIType.login, loginRequest, api, user), new Void[]{});
    }

    public void updateSettings(APICallBack callBack, Object settings, ApiURL api, User user, int type) {
        Utils.execute(new AsyncURL(callBack, APIType.updateSettings, settings, api, user, type), new Void[]{});
    }

    public void updateDeviceSettings(APICallBack callBack, DeviceAlert settings, User user, String imei, int type) {
        ApiURL api = (ApiURL) ((TrackApplication) callBack.getContext().getApplicationContext()).getConfig().getUrls().get("update_asset_settings");

        String url = api.getUrl();
        // Configured URLs may already carry a query string. When they do, the first parameter
        // joins with '&'; otherwise it opens the query with '?'. Every URL builder below follows
        // this rule.
        if (url.contains("?")) {
            url += "&asset_id=" + imei;
        } else {
            url += "?asset_id=" + imei;
        }

        // This overload takes the body before the APIType and receives the finished URL
        // separately, because asset_id has to be added to the configured URL.
        Utils.execute(new AsyncURL(callBack, settings, APIType.updateDeviceSettings, api, user, url, type), new Void[]{});
    }

    public void updatePassword(APICallBack callBack, UpdatePassword password, ApiURL api, User user, int type) {
        Utils.execute(new AsyncURL(callBack,APIType.updatePassword, password, api, user, type), new Void[]{});
    }

    public void updateProfile(APICallBack callBack, ProfileRequest profileRequest, ApiURL api, User user, int type) {
        Utils.execute(new AsyncURL(callBack, APIType.updateProfile, profileRequest, api, user, type), new Void[]{});
    }

    public void command(APICallBack callBack, CommandRequest commandRequest, ApiURL api, User user, int type) {
        Utils.execute(new AsyncURL(callBack, APIType.command, commandRequest, api, user, type), new Void[]{});
    }

    public void placeReverse(APICallBack callBack, ApiURL api, User user, double lat, double lng, int reqId) {
        String url = api.getUrl();
        if (url.contains("?")) {
            // Coordinates go through Double.toString, so 12.5 becomes "12.5", and values below
            // 0.001 in magnitude use E notation, e.g. 0.0001 becomes "1.0E-4".
            url += "&lat=" + lat + "&lng=" + lng;
        } else {
            url += "?lat=" + lat + "&lng=" + lng;
        }
        Utils.execute(new AsyncURL(callBack, APIType.placeReverse, api, user, url, reqId), new Void[]{});
    }

    public void assetTimeline(APICallBack callBack, User user, String sdate, String imei, int reqId) {
        ApiURL api = (ApiURL) ((TrackApplication) callBack.getContext().getApplicationContext()).getConfig().getUrls().get("asset/timeline");

        String url = api.getUrl();
        if (url.contains("?")) {
            url += "&date=" + sdate;
        } else {
            url += "?date=" + sdate;
        }

        // The date step above always leaves a '?' in the URL, so asset_id can safely start with
        // '&' here without checking.
        url += "&asset_id=" + imei;

        Utils.execute(new AsyncURL(callBack, APIType.assetTimeline, api, user, url, reqId), new Void[]{});
    }

    public void placeDelete(APICallBack callBack, ApiURL api, User user, String placeId, int reqId) {
        String url = api.getUrl();
        if (url.contains("?")) {
            url += "&place_id=" + placeId;
        } else {
            url += "?place_id=" + placeId;
        }
        Utils.execute(new AsyncURL(callBack, APIType.placeDelete, api, user, url, reqId), new Void[]{});
    }

    public void placeEdit(APICallBack callBack, PlaceCreateRequest model, ApiURL api, User user, String placeId, int reqId) {
        String url = api.getUrl();
        if (url.contains("?")) {
            url += "&place_id=" + placeId;
        } else {
            url += "?place_id=" + placeId;
        }
        Utils.execute(new AsyncURL(callBack, model, APIType.placeEdit, api, user, url, reqId), new Void[]{});
    }

    public void placeCreate(APICallBack callBack, PlaceCreateRequest model, ApiURL api, User user, int reqId) {
        Utils.execute(new AsyncURL(callBack, APIType.placeCreate, model, api, user, reqId), new Void[]{});
    }

    public void placeList(APICallBack apiCallBack, ApiURL api, User user, int page, int pageSize, boolean loadAll, String query, int reqId) {
        String url = api.getUrl();
        if (url.contains("?")) {
            // pn carries the page number and pt the page size, in that order.
            url += "&pn=" + page + "&pt=" + pageSize;
        } else {
            url += "?pn=" + page + "&pt=" + pageSize;
        }
        // load_all and q always come after pn/pt, so a '?' is already present and '&' is correct.
        if (loadAll) {
            url += "&load_all=" + true;
        }
        if (Utils.isNotEmpty(query)) {
            url += "&q=" + encode(query);
        }
        Utils.execute(new AsyncURL(apiCallBack, APIType.placeList, api, user, url, reqId), new Void[]{});
    }

    public void assetGroupList(APICallBack apiCallBack, ApiURL api, User user, int page, int pageSize, boolean loadAll, int reqId) {
        String url = api.getUrl();
        if (url.contains("?")) {
            url += "&pn=" + page + "&pt=" + pageSize;
        } else {
            url += "?pn=" + page + "&pt=" + pageSize;
        }
        if (loadAll) {
            url += "&load_all=" + true;
        }
        Utils.execute(new AsyncURL(apiCallBack, APIType.assetGroupList, api, user, url, reqId), new Void[]{});
    }

    public void assetGroupCreate(APICallBack apiCallBack, ApiURL api, User user, String name, int reqId) {
        String title = name;
        if (name != null) {
            try {
                // URLEncoder with UTF-8 turns spaces into '+', so "My Group" becomes "My+Group".
                // UTF-8 is a charset every JVM must support, so the catch is not expected to run.
                // If it did, the raw name would be sent.
                title = URLEncoder.encode(name, "UTF-8");
            } catch (UnsupportedEncodingException e) {

            }
        }
        String url = api.getUrl();
        if (url.contains("?")) {
            // A null name keeps title null, and string concatenation then writes the text "null".
            url += "&group_title=" + title;
        } else {
            url += "?group_title=" + title;
        }
        Utils.execute(new AsyncURL(apiCallBack, APIType.assetGroupCreate, api, user, url, reqId), new Void[]{});
    }

    public void assetGroupUpdate(APICallBack apiCallBack, ApiURL api, User user, String groupId, String name, int reqId) {
        String title = name;
        if (name != null) {
            try {
                title = URLEncoder.encode(name, "UTF-8");
            } catch (UnsupportedEncodingException e) {

            }
        }
        String url = api.getUrl();
        if (url.contains("?")) {
            url += "&asset_group_id=" + groupId + "&group_title=" + title;
        } else {
            url += "?asset_group_id=" + groupId + "&group_title=" + title;
        }
        Utils.execute(new AsyncURL(apiCallBack, APIType.assetGroupUpdate, api, user, url, reqId), new Void[]{});
    }

    public void userList(APICallBack apiCallBack, ApiURL api, User user, int page, int pageSize, String query, int reqId) {
        String url = api.getUrl();
        if (url.contains("?")) {
            url += "&pn=" + page + "&pt=" + pageSize;
        } else {
            url += "?pn=" + page + "&pt=" + pageSize;
        }
        if (Utils.isNotEmpty(query)) {
            url += "&q=" + encode(query);
        }
        Utils.execute(new AsyncURL(apiCallBack, APIType.userList, api, user, url, reqId), new Void[]{});
    }

    public void userDelete(APICallBack apiCallBack, ApiURL api, User user, String uid, int reqId) {
        String url = api.getUrl();
        if (url.contains("?")) {
            url += "&cust-uid=" + uid;
        } else {
            url += "?cust-uid=" + uid;
        }
        Utils.execute(new AsyncURL(apiCallBack, APIType.userDelete, api, user, url, reqId), new Void[]{});
    }

    public void userAdd(APICallBack callBack, UserAddRequest addRequest, ApiURL api, User user, int reqId) {
        Utils.execute(new AsyncURL(callBack, APIType.userAdd, addRequest, api, user, reqId), new Void[]{});
    }

    public void uploadImage(APICallBack callBack, UploadImageRequest request, ApiURL api, User user, int reqId) {
        Utils.execute(new AsyncURL(callBack, APIType.imageUpload, request, api, user, reqId), new Void[]{});
    }

    public void userUpdate(APICallBack apiCallBack, ApiURL api, User user, String uid, String roleId, List<String> assetIds, List<String> geotargetIds, Long startDate, Long expiryDate,
                           Boolean reset, String className, boolean dar,
                           int reqId) {

        String url = api.getUrl();
        if (url.contains("?")) {
            url += "&cust-uid=" + uid + "&role_id=" + roleId + "&dar=" + dar;
        } else {
            url += "?cust-uid=" + uid + "&role_id=" + roleId + "&dar=" + dar;
        }

        if (assetIds != null &&!assetIds.isEmpty()) {
           // IDs are comma-joined, e.g. ["a","b"] gives "asset_ids=a,b". Null or empty lists leave
           // the parameter out.
           url += "&asset_ids=" + TextUtils.join(",",assetIds);
        }

        if (geotargetIds != null && !geotargetIds.isEmpty()) {
            url += "&geotarget_ids=" + TextUtils.join(",",geotargetIds);
        }

        // Start and end times are sent only as a pair. If either is null, neither is added.
        if (startDate != null && expiryDate != null) {
            url += "&usr_start_time=" + startDate + "&usr_end_time=" + expiryDate;
        }

        // Only a TRUE reset is sent, so this parameter, when present, always reads
        // "usr_reset_time=true". Null and false both leave it out.
        if(reset!=null &&reset){
            url += "&usr_reset_time="+reset;
        }

        // Exactly one of class_name_r=true or class_name is always added. A null or empty
        // className sends the class_name_r flag instead of an empty class_name.
        if(!Utils.isNotEmpty(className)){
            url += "&class_name_r=true";
        }else{
            url +="&class_name=" + className;
        }

        Utils.execute(new AsyncURL(apiCallBack, APIType.userUpdate, api, user, url, reqId), new Void[]{});
    }

    public void userFind(APICallBack apiCallBack, ApiURL api, User user, String query, int reqId) {
        String url = api.getUrl();
        if (url.contains("?")) {
            // The query is appended as given, without the encode step used for q elsewhere. It
            // must already be valid inside a query string.
            url += "&email=" + query;
        } else {
            url += "?email=" + query;
        }
        Utils.execute(new AsyncURL(apiCallBack, APIType.userFind, api, user, url, reqId), new Void[]{});
    }

    public void geoList(APICallBack apiCallBack, ApiURL api, User user, int page, int pageSize, int reqId, String query, boolean loadAll) {
        // Delegates with null targetId and actType, so the asset_id/attach_type pair is never
        // added on this path.
        geoList(apiCallBack, api, user, page, pageSize, reqId, query, null, null, loadAll);
    }

    public void geoList(APICallBack apiCallBack, ApiURL api, User user, int page, int pageSize, int reqId, String query, String targetId, String actType, boolean loadAll) {
        String url = api.getUrl();

        if (url.contains("?")) {
            url += "&pn=" + page + "&pt=" + pageSize;
        } else {
            url += "?pn=" + page + "&pt=" + pageSize;
        }

        if (Utils.isNotEmpty(query)) {
            url += "&q=" + encode(query);
        }

        // asset_id and attach_type are sent together or not at all. Both must be non-null.
        if (targetId != null && actType != null) {
            url += "&asset_id=" + targetId + "&attach_type=" + actType;
        }

        if (loadAll) {
            url += "&load_all=true";
        }
        Utils.execute(new AsyncURL(apiCallBack, APIType.geoList, api, user, url, reqId), new Void[]{});
    }

    public void geoCreate(APICallBack apiCallBack, GeoTargetResponse geotarget, ApiURL api, User user, int reqId) {
        Utils.execute(new AsyncURL(apiCallBack, APIType.geoCreate, geotarget, api, user, reqId), new Void[]{});
    }

    public void geoDelete(APICallBack apiCallBack, ApiURL api, User user, String uid, int reqId) {
        String url = api.getUrl();
        if (url.contains("?")) {
            url += "&geotarget_id=" + uid;
        } else {
            url += "?geotarget_id=" + uid;
        }
        Utils.execute(new AsyncURL(apiCallBack, APIType.geoDelete, api, user, url, reqId), new Void[]{});
    }

    public void deleteAsset(APICallBack apiCallBack, ApiURL api, User user, String asset_id, int reqId) {
        String url = api.getUrl();
        if (url.contains("?")) {
            url += "&asset_id=" + asset_id;
        } else {
            url += "?asset_id=" + asset_id;
        }
        Utils.execute(new AsyncURL(apiCallBack, APIType.deleteAsset, api, user, url, reqId), new Void[]{});
    }

    public void geoAttach(APICallBack apiCallBack, ApiURL api, User user, String gid, String tid, String activity, int reqId) {
        String url = api.getUrl();

        if (url.contains("?")) {
            url += "&geotarget_id=" + gid + "&asset_id=" + tid + "&attach_type=" + activity;
        } else {
            url += "?geotarget_id=" + gid + "&asset_id=" + tid + "&attach_type=" + activity;
        }

        Utils.execute(new AsyncURL(apiCallBack, APIType.geoAttach, api, user, url, reqId), new Void[]{});
    }

    public void geoDeattach(APICallBack apiCallBack, ApiURL api, User user, String gid, String tid, String activity, int reqId) {
        String url = api.getUrl();
        if (url.contains("?")) {
            url += "&geotarget_id=" + gid + "&asset_id=" + tid + "&attach_type=" + activity;
        } else {
            url += "?geotarget_id=" + gid + "&asset_id=" + tid + "&attach_type=" + activity;
        }
        Utils.execute(new AsyncURL(apiCallBack, APIType.geoDeattach, api, user, url, reqId), new Void[]{});
    }

    public void heartbeat(APICallBack apiCallBack, ApiURL api, User user, int reqId) {
        Utils.execute(new AsyncURL(apiCallBack, APIType.heartbeat, api, user, reqId), new Void[]{});
    }


    public void feedback(APICallBack callBack, FeedbackRequest request, ApiURL api, User user) {
        Utils.execute(new AsyncURL(callBack, APIType.feedback, request, api, user), new Void[]{});
    }

    public void assets(APICallBack apiCallBack, User user,
                       String actType,
                       int reqId,
                       int page,
                       int pageSize,
                       String query,
                       List<String> assetGroupIds, boolean loadAll,
                       String sort) {
        // Returns silently when there is no callback or context, so no request is made and no
        // callback fires. The cast below needs the application context to be a TrackApplication.
        if (apiCallBack == null) {
            return;
        }
        if (apiCallBack.getContext() == null) {
            return;
        }
        if (apiCallBack.getContext().getApplicationContext() == null) {
            return;
        }
        ApiURL api = (ApiURL) ((TrackApplication) apiCallBack.getContext().getApplicationContext()).getConfig().getUrls().get("assets");

        String url = api.getUrl();
        if (url.contains("?")) {
            url += "&pn=" + page + "&pt=" + pageSize;
        } else {
            url += "?pn=" + page + "&pt=" + pageSize;
        }

        if (actType != null) {
            url += "&asset_type=" + actType;
        }
        if (loadAll) {
            url += "&load_all=" + true;
        }

        if (Utils.isNotEmpty(query)) {
            url += "&q=" + encode(query);
        }

        if(sort != null && !sort.isEmpty()){
            // sort is appended verbatim after '&', so callers must pass a whole "key=value"
            // fragment that is already encoded.
            url += "&" + sort;
        }

        if (assetGroupIds != null && !assetGroupIds.isEmpty()) {
            url += "&asset_group_ids=" + TextUtils.join(",", assetGroupIds);
        }

        Utils.execute(new AsyncURL(apiCallBack, APIType.assets, api, user, url, reqId), new Void[]{});
    }

    /**
     * Reads the "asset/titles" endpoint but reports under APIType.assets, so callers receive the
     * result through the same path as the assets list.
     */
    public void assetTitles(APICallBack apiCallBack, User user, List<String> assetTypes, int reqId) {
        ApiURL api = (ApiURL) ((TrackApplication) apiCallBack.getContext().getApplicationContext()).getConfig().getUrls().get("asset/titles");

        String url = api.getUrl();
        if (url.contains("?")) {
            url += "&load_all=true";
        } else {
            url += "?load_all=true";
        }

        if (assetTypes != null && !assetTypes.isEmpty()) {
            url += "&asset_types=" + TextUtils.join(",", assetTypes);
        }

        Utils.execute(new AsyncURL(apiCallBack, APIType.assets, api, user, url, reqId), new Void[]{});
    }

    /**
     * Builds the same request as assetTitles: "asset/titles" with load_all=true, reported as
     * APIType.assets.
     */
    public void assetsLoadAll(APICallBack apiCallBack, User user, List<String> assetTypes, int reqId) {
        ApiURL api = (ApiURL) ((TrackApplication) apiCallBack.getContext().getApplicationContext()).getConfig().getUrls().get("asset/titles");

        String url = api.getUrl();
        if (url.contains("?")) {
            url += "&load_all=true";
        } else {
            url += "?load_all=true";
        }

        if (assetTypes != null && !assetTypes.isEmpty()) {
            url += "&asset_types=" + TextUtils.join(",", assetTypes);
        }

        Utils.execute(new AsyncURL(apiCallBack, APIType.assets, api, user, url, reqId), new Void[]{});
    }

    public void device(APICallBack apiCallBack, ApiURL api, User user, String imei, Boolean isDaily) {
        String url = api.getUrl();
        if (url.contains("?")) {
            url += "&asset_id=" + imei;
        } else {
            url += "?asset_id=" + imei;
        }
        // A null isDaily omits daily_playback, so the server default applies. This call and
        // messages, trips and dashboard carry no request id.
        if(isDaily != null){
            url += "&daily_playback=" + isDaily;
        }
        Utils.execute(new AsyncURL(apiCallBack, APIType.device, api, user, url), new Void[]{});
    }

    public void unlock(APICallBack callBack, ApiURL api, User user, String imei, int reqId) {
        String url = api.getUrl();
        if (url.contains("?")) {
            url += "&asset_id=" + imei;
        } else {
            url += "?asset_id=" + imei;
        }
        Utils.execute(new AsyncURL(callBack, APIType.unlockImei, api, user, url, reqId), new Void[]{});
    }

    public void deviceShare(APICallBack apiCallBack, User user, String shareCode, int reqId) {
        ApiURL api = (ApiURL) ((TrackApplication) apiCallBack.getContext().getApplicationContext()).getConfig().getUrls().get("asset/live/get");

        String url = api.getUrl();
        if (url.contains("?")) {
            url += "&asset_share_code=" + shareCode;
        } else {
            url += "?asset_share_code=" + shareCode;
        }

        Utils.execute(new AsyncURL(apiCallBack, APIType.deviceShare, api, user, url, reqId), new Void[]{});
    }

    public void messages(APICallBack apiCallBack, ApiURL api, User user, int page, int pageSize) {
        String url = api.getUrl();
        if (url.contains("?")) {
            url += "&pn=" + page + "&pt=" + pageSize;
        } else {
            url += "?pn=" + page + "&pt=" + pageSize;
        }

        Utils.execute(new AsyncURL(apiCallBack, APIType.messages, api, user, url), new Void[]{});
    }

    public void trips(APICallBack apiCallBack, ApiURL api, User user, int page, int pageSize, List<String> assets1, Long sdate, Long edate) {
        String url = api.getUrl();
        if (url.contains("?")) {
            url += "&pn=" + page + "&pt=" + pageSize;
        } else {
            url += "?pn=" + page + "&pt=" + pageSize;
        }
        if (assets1 != null && !assets1.isEmpty()) {
            url += "&asset_ids=" + TextUtils.join(",", assets1);
        }
        if (sdate != null && edate != null) {
            url += "&start_time=" + sdate + "&end_time=" + edate;
        }
        Utils.execute(new AsyncURL(apiCallBack, APIType.trips, api, user, url), new Void[]{});
    }

    public void trips(APICallBack apiCallBack, ApiURL api, User user, int page, int pageSize, String assetId, Long sdate, Long edate) {
        // Wraps the single id in a list so it goes through the same URL building as the
        // multi-asset overload.
        List<String> assets = new ArrayList<String>();
        assets.add(assetId);
        trips(apiCallBack, api, user, page, pageSize, assets, sdate, edate);
    }

    public void dashboard(APICallBack apiCallBack, ApiURL api, User user, List<String> assets1) {
        String url = api.getUrl();
        // With no assets the configured URL is used unchanged, and no '?' is added.
        if (assets1 != null && !assets1.isEmpty()) {
            if (url.contains("?")) {
                url += "&asset_ids=" + TextUtils.join(",", assets1);
            } else {
                url += "?asset_ids=" + TextUtils.join(",", assets1);
            }
        }
        Utils.execute(new AsyncURL(apiCallBack, APIType.dashboard, api, user, url), new Void[]{});
    }

}
