/*
 * Builds the app's HTTP requests to its backend and turns each JSON reply into a typed response
 * for the caller. Most public methods look up an endpoint by key in the application's loaded
 * config (an ApiURL) and append query parameters to its URL. They then hand an AsyncURL task to
 * Utils.execute with an optional body object, the signed-in User and a request code. AsyncURL
 * checks connectivity, then switches on its APIType to choose either a GET or a JSON POST through
 * HttpManager, and the Gson class to parse the reply into. It finishes by calling
 * APICallBack.onResponse with the response, an APIError and the request code. The login and init
 * replies also update shared state: the user stored in SharedPreferences and, for init, the user,
 * settings and locale held by TrackApplication.
 */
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

import android.os.AsyncTask;
import com.crashlytics.android.Crashlytics;
import com.cyrobex.track.commons.APIError;
import com.cyrobex.track.manager.LocalePreferences;
import com.cyrobex.track.model.Asset;
import com.cyrobex.track.model.AssetCreateRequest;
import com.cyrobex.track.model.DocumentResponse;
import com.cyrobex.track.model.EmpCustCreateUser;
import com.cyrobex.track.model.FormListRequest;
import com.cyrobex.track.model.GeoTargetActionResponse;
import com.cyrobex.track.model.InsightResponse;
import com.cyrobex.track.model.Notes;
import com.cyrobex.track.model.Reverse;
import com.cyrobex.track.model.TableState;
import com.cyrobex.track.model.TrackerResponse;
import com.cyrobex.track.model.UploadImageResponse;
import com.cyrobex.track.model.VehicleListingResponse;
import com.cyrobex.track.model.VehicleSpecMetaResponse;
import com.cyrobex.track.model.vendor.VendorAttachDetach;
import com.cyrobex.track.request.AccountSettingRequest;
import com.cyrobex.track.request.AddWorkflowStageReq;
import com.cyrobex.track.request.BroadcastMessageRequest;
import com.cyrobex.track.request.BroadcastRequest;
import com.cyrobex.track.request.ChatRequest;
import com.cyrobex.track.request.CreateEmpTaskRequest;
import com.cyrobex.track.request.CustUserListRequest;
import com.cyrobex.track.request.CustomerUserCreateRequest;
import com.cyrobex.track.request.DocRequest;
import com.cyrobex.track.request.DocTypeRequest;
import com.cyrobex.track.request.DriverRequest;
import com.cyrobex.track.request.EmpCustomerRequest;
import com.cyrobex.track.request.EmpEntityRequest;
import com.cyrobex.track.request.EmpFormRequest;
import com.cyrobex.track.request.EmpGeneralSettingRequest;
import com.cyrobex.track.request.EmpShiftRequest;
import com.cyrobex.track.request.EmployeeAttendanceRequest;
import com.cyrobex.track.request.EmployeeLeaveRequest;
import com.cyrobex.track.request.ExpenseRequest;
import com.cyrobex.track.request.FuelRequest;
import com.cyrobex.track.request.IssueGatePassRequest;
import com.cyrobex.track.request.NotesCreateRequest;
import com.cyrobex.track.request.NotificationGroupRequest;
import com.cyrobex.track.request.OrderRequest;
import com.cyrobex.track.request.PaymentRequest;
import com.cyrobex.track.request.ProductRequest;
import com.cyrobex.track.request.ReportCreate;
import com.cyrobex.track.request.ResetPasswordRequest;
import com.cyrobex.track.request.RouteCreateRequest;
import com.cyrobex.track.request.RouteUserAttach;
import com.cyrobex.track.request.SignUpStatusRequest;
import com.cyrobex.track.request.SupportRequest;
import com.cyrobex.track.request.TagRequest;
import com.cyrobex.track.request.TaskFormFieldRequest;
import com.cyrobex.track.request.TicketRequestSend;
import com.cyrobex.track.request.UserResetPassRequest;
import com.cyrobex.track.request.VendorDocUploadRequest;
import com.cyrobex.track.request.VendorRequest;
import com.cyrobex.track.request.VisitorOutRequest;
import com.cyrobex.track.request.WorkflowUpReq;
import com.cyrobex.track.request.visitor.VisitorCreateRequest;
import com.cyrobex.track.request.visitor.VisitorTypeRequest;
import com.cyrobex.track.response.Account;
import com.cyrobex.track.response.AccountResponse;
import com.cyrobex.track.response.AccountSettingResponse;
import com.cyrobex.track.response.AlertListResponse;
import com.cyrobex.track.response.AppChannel;
import com.cyrobex.track.response.AppLocale;
import com.cyrobex.track.response.AssetDirectionResponse;
import com.cyrobex.track.response.AssetGroupListResponse;
import com.cyrobex.track.response.AssetListForRouteResponse;
import com.cyrobex.track.response.AssetRouteResponse;
import com.cyrobex.track.response.BroadCastDetailResponse;
import com.cyrobex.track.response.BroadcastFilterResponse;
import com.cyrobex.track.response.BroadcastGetResponse;
import com.cyrobex.track.response.BroadcastListResponse;
import com.cyrobex.track.response.ChannelType;
import com.cyrobex.track.response.ChatDetailResponse;
import com.cyrobex.track.response.ChatHistoryResponse;
import com.cyrobex.track.response.ChatListResponse;
import com.cyrobex.track.response.ConfigResponse;
import com.cyrobex.track.response.CustUserLeaveGetResponse;
import com.cyrobex.track.response.CustomerNotesResponse;
import com.cyrobex.track.response.CustomerResponse;
import com.cyrobex.track.response.DashboardResponse;
import com.cyrobex.track.response.DeviceListResponse;
import com.cyrobex.track.response.DocGetResponse;
import com.cyrobex.track.response.DocTypeGetResponse;
import com.cyrobex.track.response.DocTypeResponse;
import com.cyrobex.track.response.DocTypeSearchResponse;
import com.cyrobex.track.response.DriverGetResponse;
import com.cyrobex.track.response.EmpCustomerResponse;
import com.cyrobex.track.response.EmpExpenseGetResponse;
import com.cyrobex.track.response.EmpExpenseResponse;
import com.cyrobex.track.response.EmpGeneralSettingResponse;
import com.cyrobex.track.response.EmpGetFormResponse;
import com.cyrobex.track.response.EmpInsightsResponse;
import com.cyrobex.track.response.EmpManagerResponse;
import com.cyrobex.track.response.EmpTaskDetailResponse;
import com.cyrobex.track.response.EmployeeAttendanceResponse;
import com.cyrobex.track.response.EmployeeLeaveResponse;
import com.cyrobex.track.response.EntityFieldResponse;
import com.cyrobex.track.response.ExpPaymentTypeResponse;
import com.cyrobex.track.response.FeedResponse;
import com.cyrobex.track.response.FuelResponse;
import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.response.GeoResponse;
import com.cyrobex.track.response.GetEmpCustomerResponse;
import com.cyrobex.track.response.GetPassDetailResponse;
import com.cyrobex.track.response.HeartbeatResponse;
import com.cyrobex.track.response.LayoutResponse;
import com.cyrobex.track.response.LeaveDetailResponse;
import com.cyrobex.track.response.LeaveHolidayListResponse;
import com.cyrobex.track.response.LocaleResponse;
import com.cyrobex.track.response.LocationResponse;
import com.cyrobex.track.response.MessageListResponse;
import com.cyrobex.track.response.NotificationGroupResponse;
import com.cyrobex.track.response.OrderFormOpResponse;
import com.cyrobex.track.response.OrderGetResponse;
import com.cyrobex.track.response.OrdersResponse;
import com.cyrobex.track.response.PaymentGetResponse;
import com.cyrobex.track.response.PaymentResponse;
import com.cyrobex.track.response.PaymentTypeGetResponse;
import com.cyrobex.track.response.PlaceSearchResponse;
import com.cyrobex.track.response.PlacesResponse;
import com.cyrobex.track.response.ProductGetResponse;
import com.cyrobex.track.response.ProductResponse;
import com.cyrobex.track.response.ReportDetailsResponse;
import com.cyrobex.track.response.ReportGetResponse;
import com.cyrobex.track.response.ReportSelectFilterResponse;
import com.cyrobex.track.response.ReportV2Response;
import com.cyrobex.track.response.ReportsConfigResponse;
import com.cyrobex.track.response.ReportsResponse;
import com.cyrobex.track.response.RoleResponse;
import com.cyrobex.track.response.RouteGetResponse;
import com.cyrobex.track.response.ShiftGetResponse;
import com.cyrobex.track.response.SignUpGetResponse;
import com.cyrobex.track.response.SignUpResponse;
import com.cyrobex.track.response.StageGetResponse;
import com.cyrobex.track.response.StoppageResponse;
import com.cyrobex.track.response.SupportGetResponse;
import com.cyrobex.track.response.TagResponse;
import com.cyrobex.track.response.TaskListResponse;
import com.cyrobex.track.response.TaskTypeResponse;
import com.cyrobex.track.response.TicketCustEmpResponse;
import com.cyrobex.track.response.TicketGetResponse;
import com.cyrobex.track.response.TicketResponse;
import com.cyrobex.track.response.TrackSummaryResponse;
import com.cyrobex.track.response.TrackerDetailsResponse;
import com.cyrobex.track.response.TrackersResponse;
import com.cyrobex.track.response.TripResponse;
import com.cyrobex.track.response.UserResponse;
import com.cyrobex.track.response.UserRoleResponse;
import com.cyrobex.track.response.VerifyEmailResponse;
import com.cyrobex.track.response.WorkFlowResponse;
import com.cyrobex.track.response.WorkflowGetResponse;
import com.cyrobex.track.response.WorkflowSearchResponse;
import com.cyrobex.track.response.vendor.KeyValueResponse;
import com.cyrobex.track.response.vendor.VendorAttendanceResponse;
import com.cyrobex.track.response.vendor.VendorDocumentResponse;
import com.cyrobex.track.response.vendor.VendorGetPassResponse;
import com.cyrobex.track.response.vendor.VendorGetResponse;
import com.cyrobex.track.response.vendor.VendorHistoryResponse;
import com.cyrobex.track.response.vendor.VendorResponse;
import com.cyrobex.track.response.vendor.VendorReviewResponse;
import com.cyrobex.track.response.visitor.VisitorCompanyResponse;
import com.cyrobex.track.response.visitor.VisitorOutResponse;
import com.cyrobex.track.response.visitor.VisitorRequestResponse;
import com.cyrobex.track.response.visitor.VisitorTypeGetResponse;
import com.cyrobex.track.response.visitor.VisitorTypeResponse;
import com.cyrobex.track.response.visitor.VisitorsResponse;
import com.taldator.sdk.TaldatorSDK;
import java.net.SocketTimeoutException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class TrackAPIManager {

    /**
     * Category names for analytics events. The timeout handler in AsyncURL passes the literal
     * "Timeout", which equals EVENT_API_TIMEOUT_CATEGORY, so the two must change together.
     */
    public static final String EVENT_API_RESPONSE_TIME_CATEGORY = "Api Response time";
    public static final String EVENT_API_TIMEOUT_CATEGORY = "Timeout";
    public static final String EVENT_API_PARSE_CATEGORY = "Parse Error";

    /**
     * Name of the private SharedPreferences file that holds the config URL override, the push
     * token, the last location and the serialized user. persistUser and removeUserFromPref spell
     * this name as a literal, so a change here must be made there as well.
     */
    public static final String PREFS_LOCAL = "TlpLocalPref";
    /**
     * Key of an optional config URL stored in PREFS_LOCAL. When nothing is stored under it, init
     * falls back to the config_url string resource.
     */
    public static final String PREFS_LOCAL_CONFIG = "config_pref_v1";
    /**
     * Key under which the user is stored as Gson JSON. persistUser and removeUserFromPref use the
     * literal userpref_v1, which equals this value, so the three must stay in step.
     */
    public static final String PREFS_LOCAL_USER = "userpref_v1";
    /**
     * Keys that login reads from PREFS_LOCAL: the push token, and latitude and longitude stored as
     * strings that login parses with Double.parseDouble.
     */
    private static final String PUSH = "push";
    private static final String LAT = "lt";
    private static final String LNG = "lng";
    private static final String slash = "/";

    /**
     * Created eagerly when the class loads, so getInstance needs no locking and never returns
     * null. The private constructor keeps this the only instance.
     */
    private static TrackAPIManager instance = new TrackAPIManager();
    /**
     * Shared by the AsyncURL tasks, which are inner instances and use it on background threads,
     * and by persistUser. Gson instances are thread-safe, so one serializer serves all concurrent
     * requests.
     */
    private Gson gson = new Gson();

    private TrackAPIManager() {
    }

    public static TrackAPIManager getInstance() {
        return instance;
    }

    /**
     * Starts the config request and does not read the application's config. Its URL comes from
     * PREFS_LOCAL when an override was saved, else from the config_url resource. The task carries
     * no user and no request code: the init branch reads the stored user itself, and the callback
     * receives request code 0.
     */
    public void init(APICallBack callBack) {
        SharedPreferences sp = callBack.getContext().getSharedPreferences(PREFS_LOCAL, Context.MODE_PRIVATE);
        String config_url = sp.getString(PREFS_LOCAL_CONFIG, callBack.getContext().getResources().getString(R.string.config_url));

        // The ApiURL is built by hand because no config entry is consulted. Its 5000 timeout value
        // is the same one directURL uses, and cacheable is turned off for this request.
        ApiURL api = new ApiURL();
        api.setName("config");
        api.setUrl(config_url);
        api.setTimeOut(5000);
        api.setCacheable(false);

        Utils.execute(new AsyncURL(callBack, APIType.init, api), new Void[]{});
    }

    /**
     * Builds the device label sent with login from android.os.Build. The prefix test is
     * case-sensitive. Example: manufacturer acme with model X1 gives "Acme X1", while manufacturer
     * Acme with model Acme X1 gives "Acme X1" because the model already starts with the
     * manufacturer.
     */
    private String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    /**
     * Upper-cases only the first character and leaves the rest untouched. Null or empty input
     * gives "", and a string that already starts in upper case is returned as is. Example: "acme"
     * becomes "Acme" and "aCME" becomes "ACME".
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

    /**
     * Fills the login body from state saved on the device before sending: the stored latitude and
     * longitude (each set only when present), the device name and the push token, which stays null
     * if none was saved. A malformed stored coordinate makes Double.parseDouble throw here, on the
     * caller's thread, before any task starts. The callback receives request code 0.
     */
    public void login(APICallBack callBack, LoginRequest loginRequest, User user) {
        SharedPreferences sp = callBack.getContext().getSharedPreferences(PREFS_LOCAL, Context.MODE_PRIVATE);
        String lat = sp.getString(LAT, null);
        if (lat != null) {
            loginRequest.setLat(Double.parseDouble(lat));
        }
        String lng = sp.getString(LNG, null);
        if (lng != null) {
            loginRequest.setLng(Double.parseDouble(lng));
        }

        loginRequest.setDevice(getDeviceName());
        loginRequest.setToken(sp.getString(PUSH, null));
        // The endpoint comes from the application's config map. The cast requires the application
        // context to be a TrackApplication, and a missing login key gives a null ApiURL, which the
        // AsyncURL constructor reads at once. Every config lookup below follows the same rule for
        // its own key.
        ApiURL api = ((TrackApplication) callBack.getContext().getApplicationContext()).getConfig().getUrls().get("login");
        Utils.execute(new AsyncURL(callBack, APIType.login, loginRequest, api, user), new Void[]{});
    }

    /**
     * The caller supplies the ApiURL, so the request goes to its unmodified URL. The settings
     * object is serialized with Gson as the POST body and the reply is parsed as CustomerResponse,
     * in the same branch updateProfile uses. type comes back to the callback as the request code.
     */
    public void updateSettings(APICallBack callBack, Object settings, ApiURL api, User user, int type) {
        Utils.execute(new AsyncURL(callBack, APIType.updateSettings, settings, api, user, type), new Void[]{});
    }

    /**
     * The DeviceAlert is POSTed as JSON to update_asset_settings with asset_id added, and the
     * reply is parsed as a single Asset. The separator depends on whether the configured URL
     * already has a query. Example: a base of /settings gives /settings?asset_id=123, while
     * /settings?v=2 gives /settings?v=2&asset_id=123.
     */
    public void updateDeviceSettings(APICallBack callBack, DeviceAlert settings, User user, String imei, int type) {
        ApiURL api = ((TrackApplication) callBack.getContext().getApplicationContext()).getConfig().getUrls().get("update_asset_settings");

        String url = api.getUrl();
        if (url.contains("?")) {
            url += "&asset_id=" + imei;
        } else {
            url += "?asset_id=" + imei;
        }

        Utils.execute(new AsyncURL(callBack, settings, APIType.updateDeviceSettings, api, user, url, type), new Void[]{});
    }

    /**
     * POSTs the UpdatePassword as JSON to the caller's ApiURL, unchanged, and parses a
     * GenericResponse. type is delivered back as the request code.
     */
    public void updatePassword(APICallBack callBack, UpdatePassword password, ApiURL api, User user, int type) {
        Utils.execute(new AsyncURL(callBack,APIType.updatePassword, password, api, user, type), new Void[]{});
    }

    /**
     * Shares the updateSettings branch in AsyncURL, so the reply is parsed as CustomerResponse
     * rather than GenericResponse.
     */
    public void updateProfile(APICallBack callBack, ProfileRequest profileRequest, ApiURL api, User user, int type) {
        Utils.execute(new AsyncURL(callBack, APIType.updateProfile, profileRequest, api, user, type), new Void[]{});
    }

    /**
     * POSTs the CommandRequest as JSON to the caller's URL, unchanged, and parses a
     * GenericResponse. type is returned as the request code.
     */
    public void command(APICallBack callBack, CommandRequest commandRequest, ApiURL api, User user, int type) {
        Utils.execute(new AsyncURL(callBack, APIType.command, commandRequest, api, user, type), new Void[]{});
    }

    /**
     * The coordinates are appended through Java's double-to-text conversion. Example: 12.5 and
     * 77.25 become lat=12.5&lng=77.25, while a value below 0.001 in magnitude, such as 0.00001, is
     * written in exponent form as 1.0E-5. The reply parses as Reverse.
     */
    public void placeReverse(APICallBack callBack, ApiURL api, User user, double lat, double lng, int reqId) {
        String url = api.getUrl();
        if (url.contains("?")) {
            url += "&lat=" + lat + "&lng=" + lng;
        } else {
            url += "?lat=" + lat + "&lng=" + lng;
        }
        Utils.execute(new AsyncURL(callBack, APIType.placeReverse, api, user, url, reqId), new Void[]{});
    }

    /**
     * Uses the asset/timeline config entry and inserts sdate as given. asset_id is joined with "&"
     * unconditionally because the date parameter before it has already opened the query string.
     * The GET reply parses as TrackSummaryResponse.
     */
    public void assetTimeline(APICallBack callBack, User user, String sdate, String imei, int reqId) {
        ApiURL api = ((TrackApplication) callBack.getContext().getApplicationContext()).getConfig().getUrls().get("asset/timeline");

        String url = api.getUrl();
        if (url.contains("?")) {
            url += "&date=" + sdate;
        } else {
            url += "?date=" + sdate;
        }

        url += "&asset_id=" + imei;

        Utils.execute(new AsyncURL(callBack, APIType.assetTimeline, api, user, url, reqId), new Void[]{});
    }

    /**
     * GET with place_id. The reply parses as PlacesResponse, the same type placeList and getPlace
     * produce.
     */
    public void placeDelete(APICallBack callBack, ApiURL api, User user, String placeId, int reqId) {
        String url = api.getUrl();
        if (url.contains("?")) {
            url += "&place_id=" + placeId;
        } else {
            url += "?place_id=" + placeId;
        }
        Utils.execute(new AsyncURL(callBack, APIType.placeDelete, api, user, url, reqId), new Void[]{});
    }

    /**
     * Uses the constructor that takes postData before APIType, which is the one that also accepts
     * the built URL. The PlaceCreateRequest is POSTed to the URL carrying place_id, and a
     * GenericResponse is parsed.
     */
    public void placeEdit(APICallBack callBack, PlaceCreateRequest model, ApiURL api, User user, String placeId, int reqId) {
        String url = api.getUrl();
        if (url.contains("?")) {
            url += "&place_id=" + placeId;
        } else {
            url += "?place_id=" + placeId;
        }
        Utils.execute(new AsyncURL(callBack, model, APIType.placeEdit, api, user, url, reqId), new Void[]{});
    }

    /**
     * Uses the constructor that sends to the ApiURL's own URL, so no id is added. The model is
     * POSTed and a GenericResponse is parsed.
     */
    public void placeCreate(APICallBack callBack, PlaceCreateRequest model, ApiURL api, User user, int reqId) {
        Utils.execute(new AsyncURL(callBack, APIType.placeCreate, model, api, user, reqId), new Void[]{});
    }

    /**
     * page is sent as pn and pageSize as pt. Example: page 2, size 20, loadAll true and query "a
     * b" on a base without a query give ?pn=2&pt=20&load_all=true&q=a+b, because URLEncoder turns
     * the space into a plus sign. The reply parses as PlacesResponse.
     */
    public void placeList(APICallBack apiCallBack, ApiURL api, User user, int page, int pageSize, boolean loadAll, String query, int reqId) {
        String url = api.getUrl();
        if (url.contains("?")) {
            url += "&pn=" + page + "&pt=" + pageSize;
        } else {
            url += "?pn=" + page + "&pt=" + pageSize;
        }
        if (loadAll) {
            url += "&load_all=" + true;
        }
        if (Utils.isNotEmpty(query)) {
            url += "&q=" + encode(query);
        }
        Utils.execute(new AsyncURL(apiCallBack, APIType.placeList, api, user, url, reqId), new Void[]{});
    }

    /**
     * Same paging as placeList, without a search term. load_all is added only when true, so false
     * sends the same URL as leaving the flag out. The reply parses as AssetGroupListResponse, the
     * type the create and update calls also use.
     */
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

    /**
     * The title is URL-encoded as UTF-8 here rather than through encode. If encoding throws, the
     * raw name is kept; a null name skips encoding and string concatenation writes it as the text
     * null. The GET reply parses as AssetGroupListResponse.
     */
    public void assetGroupCreate(APICallBack apiCallBack, ApiURL api, User user, String name, int reqId) {
        String title = name;
        if (name != null) {
            try {
                title = URLEncoder.encode(name, "UTF-8");
            } catch (UnsupportedEncodingException e) {

            }
        }
        String url = api.getUrl();
        if (url.contains("?")) {
            url += "&group_title=" + title;
        } else {
            url += "?group_title=" + title;
        }
        Utils.execute(new AsyncURL(apiCallBack, APIType.assetGroupCreate, api, user, url, reqId), new Void[]{});
    }

    /**
     * groupId is appended as given, while the title is encoded as in assetGroupCreate. Both values
     * go out in one GET, whose reply parses as AssetGroupListResponse.
     */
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

    /**
     * Paged like placeList. q is added only for a non-empty query and is passed through encode.
     * The reply parses as the response-package UserResponse.
     */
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

    /**
     * The user id travels as cust-uid, the same parameter userUpdate sends. The GET reply parses
     * as the response-package UserResponse.
     */
    public void userDelete(APICallBack apiCallBack, ApiURL api, User user, String uid, int reqId) {
        String url = api.getUrl();
        if (url.contains("?")) {
            url += "&cust-uid=" + uid;
        } else {
            url += "?cust-uid=" + uid;
        }
        Utils.execute(new AsyncURL(apiCallBack, APIType.userDelete, api, user, url, reqId), new Void[]{});
    }

    /**
     * POSTs the UserAddRequest as JSON to the caller's URL, unchanged, and parses a
     * GenericResponse.
     */
    public void userAdd(APICallBack callBack, UserAddRequest addRequest, ApiURL api, User user, int reqId) {
        Utils.execute(new AsyncURL(callBack, APIType.userAdd, addRequest, api, user, reqId), new Void[]{});
    }

    /**
     * Tagged imageUpload, so the request is POSTed and its reply parsed as UploadImageResponse,
     * the only branch that yields that type.
     */
    public void uploadImage(APICallBack callBack, UploadImageRequest request, ApiURL api, User user, int reqId) {
        Utils.execute(new AsyncURL(callBack, APIType.imageUpload, request, api, user, reqId), new Void[]{});
    }

    /**
     * Sends every change as query parameters on a GET, with no body. cust-uid, role_id and dar are
     * always present. asset_ids and geotarget_ids are comma-joined and added only when non-empty,
     * and the start and end times only when both are non-null. Example: assetIds [a1, a2] add
     * &asset_ids=a1,a2. The reply parses as UserResponse.
     */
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
           url += "&asset_ids=" + TextUtils.join(",",assetIds);
        }

        if (geotargetIds != null && !geotargetIds.isEmpty()) {
            url += "&geotarget_ids=" + TextUtils.join(",",geotargetIds);
        }

        if (startDate != null && expiryDate != null) {
            url += "&usr_start_time=" + startDate + "&usr_end_time=" + expiryDate;
        }

        // usr_reset_time is sent only for Boolean.TRUE, so a null reset and a false reset produce
        // the same URL, and the value written is always true.
        if(reset!=null &&reset){
            url += "&usr_reset_time="+reset;
        }

        // A null or empty className sends class_name_r=true in place of class_name, so exactly one
        // of the two parameters is present in each request.
        if(!Utils.isNotEmpty(className)){
            url += "&class_name_r=true";
        }else{
            url +="&class_name=" + className;
        }

        Utils.execute(new AsyncURL(apiCallBack, APIType.userUpdate, api, user, url, reqId), new Void[]{});
    }

    /**
     * The email is appended as given. The reply is parsed as the model-package UserResponse, a
     * different class from the one userList returns, so listeners must cast to the matching one.
     */
    public void userFind(APICallBack apiCallBack, ApiURL api, User user, String query, int reqId) {
        String url = api.getUrl();
        if (url.contains("?")) {
            url += "&email=" + query;
        } else {
            url += "?email=" + query;
        }
        Utils.execute(new AsyncURL(apiCallBack, APIType.userFind, api, user, url, reqId), new Void[]{});
    }

    /**
     * Delegates with no asset filter. Passing null for both targetId and actType makes the full
     * overload skip asset_id and attach_type.
     */
    public void geoList(APICallBack apiCallBack, ApiURL api, User user, int page, int pageSize, int reqId, String query, boolean loadAll) {
        geoList(apiCallBack, api, user, page, pageSize, reqId, query, null, null, loadAll);
    }

    /**
     * asset_id and attach_type are added together only when both are non-null; supplying one
     * without the other sends neither. load_all is added only when true. The reply parses as
     * GeoResponse.
     */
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

        if (targetId != null && actType != null) {
            url += "&asset_id=" + targetId + "&attach_type=" + actType;
        }

        if (loadAll) {
            url += "&load_all=true";
        }
        Utils.execute(new AsyncURL(apiCallBack, APIType.geoList, api, user, url, reqId), new Void[]{});
    }

    /**
     * The GeoTargetResponse model doubles as the create body: it is POSTed as JSON to the caller's
     * URL, and the reply parses as GenericResponse.
     */
    public void geoCreate(APICallBack apiCallBack, GeoTargetResponse geotarget, ApiURL api, User user, int reqId) {
        Utils.execute(new AsyncURL(apiCallBack, APIType.geoCreate, geotarget, api, user, reqId), new Void[]{});
    }

    /**
     * Although named uid, the argument is sent as geotarget_id. The reply parses as GeoResponse,
     * like geoList.
     */
    public void geoDelete(APICallBack apiCallBack, ApiURL api, User user, String uid, int reqId) {
        String url = api.getUrl();
        if (url.contains("?")) {
            url += "&geotarget_id=" + uid;
        } else {
            url += "?geotarget_id=" + uid;
        }
        Utils.execute(new AsyncURL(apiCallBack, APIType.geoDelete, api, user, url, reqId), new Void[]{});
    }

    /**
     * GET with asset_id; the reply parses as GenericResponse.
     */
    public void deleteAsset(APICallBack apiCallBack, ApiURL api, User user, String asset_id, int reqId) {
        String url = api.getUrl();
        if (url.contains("?")) {
            url += "&asset_id=" + asset_id;
        } else {
            url += "?asset_id=" + asset_id;
        }
        Utils.execute(new AsyncURL(apiCallBack, APIType.deleteAsset, api, user, url, reqId), new Void[]{});
    }

    /**
     * Sends geotarget_id, asset_id and attach_type in one GET. geoDeattach builds the identical
     * query against its own ApiURL, so only the caller's endpoint tells attach from detach. Both
     * replies parse as GeoTargetActionResponse.
     */
    public void geoAttach(APICallBack apiCallBack, ApiURL api, User user, String gid, String tid, String activity, int reqId) {
        String url = api.getUrl();

        if (url.contains("?")) {
            url += "&geotarget_id=" + gid + "&asset_id=" + tid + "&attach_type=" + activity;
        } else {
            url += "?geotarget_id=" + gid + "&asset_id=" + tid + "&attach_type=" + activity;
        }

        Utils.execute(new AsyncURL(apiCallBack, APIType.geoAttach, api, user, url, reqId), new Void[]{});
    }

    /**
     * Mirror of geoAttach; the caller's ApiURL decides which endpoint receives the same three
     * parameters.
     */
    public void geoDeattach(APICallBack apiCallBack, ApiURL api, User user, String gid, String tid, String activity, int reqId) {
        String url = api.getUrl();
        if (url.contains("?")) {
            url += "&geotarget_id=" + gid + "&asset_id=" + tid + "&attach_type=" + activity;
        } else {
            url += "?geotarget_id=" + gid + "&asset_id=" + tid + "&attach_type=" + activity;
        }
        Utils.execute(new AsyncURL(apiCallBack, APIType.geoDeattach, api, user, url, reqId), new Void[]{});
    }

    /**
     * Uses the constructor that keeps the ApiURL's own URL, adding no parameters. The reply parses
     * as HeartbeatResponse.
     */
    public void heartbeat(APICallBack apiCallBack, ApiURL api, User user, int reqId) {
        Utils.execute(new AsyncURL(apiCallBack, APIType.heartbeat, api, user, reqId), new Void[]{});
    }


    /**
     * No request code is passed, so the callback always sees 0. The FeedbackRequest is POSTed as
     * JSON and a GenericResponse is parsed.
     */
    public void feedback(APICallBack callBack, FeedbackRequest request, ApiURL api, User user) {
        Utils.execute(new AsyncURL(callBack, APIType.feedback, request, api, user), new Void[]{});
    }

    /**
     * Unlike most methods here, it first checks the callback, its context and the application
     * context, and returns silently, with no request and no callback, if any of them is null.
     */
    public void assets(APICallBack apiCallBack, User user,
                       String actType,
                       int reqId,
                       int page,
                       int pageSize,
                       String query,
                       List<String> assetGroupIds, boolean loadAll,
                       String sort) {
        if (apiCallBack == null) {
            return;
        }
        if (apiCallBack.getContext() == null) {
            return;
        }
        if (apiCallBack.getContext().getApplicationContext() == null) {
            return;
        }
        // The base URL comes from the assets entry. The filters are appended in a fixed order:
        // paging, asset_type, load_all, encoded q, the sort fragment, then comma-joined
        // asset_group_ids. The reply parses as DeviceListResponse.
        ApiURL api = ((TrackApplication) apiCallBack.getContext().getApplicationContext()).getConfig().getUrls().get("assets");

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

        // sort is appended verbatim after "&", so it must already be a complete key=value
        // fragment; a null or empty string adds nothing.
        if(sort != null && !sort.isEmpty()){
            url += "&" + sort;
        }

        if (assetGroupIds != null && !assetGroupIds.isEmpty()) {
            url += "&asset_group_ids=" + TextUtils.join(",", assetGroupIds);
        }

        Utils.execute(new AsyncURL(apiCallBack, APIType.assets, api, user, url, reqId), new Void[]{});
    }

    /**
     * Asks for the full set with load_all=true and optionally narrows it by comma-joined
     * asset_types. It is tagged with the assets type, so the reply parses as DeviceListResponse.
     */
    public void assetTitles(APICallBack apiCallBack, User user, List<String> assetTypes, int reqId) {
        ApiURL api = ((TrackApplication) apiCallBack.getContext().getApplicationContext()).getConfig().getUrls().get("asset/titles");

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
     * Builds the same request as assetTitles against the same asset/titles entry, and parses
     * through the same assets branch.
     */
    public void assetsLoadAll(APICallBack apiCallBack, User user, List<String> assetTypes, int reqId) {
        ApiURL api = ((TrackApplication) apiCallBack.getContext().getApplicationContext()).getConfig().getUrls().get("asset/titles");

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
     * daily_playback is added only for a non-null isDaily, so null leaves it out entirely. No
     * request code is passed, so the callback sees 0. The reply parses as a single Asset.
     */
    public void device(APICallBack apiCallBack, ApiURL api, User user, String imei, Boolean isDaily) {
        String url = api.getUrl();
        if (url.contains("?")) {
            url += "&asset_id=" + imei;
        } else {
            url += "?asset_id=" + imei;
        }
        if(isDaily != null){
            url += "&daily_playback=" + isDaily;
        }
        Utils.execute(new AsyncURL(apiCallBack, APIType.device, api, user, url), new Void[]{});
    }

    /**
     * Tagged unlockImei: a GET with asset_id whose reply parses as GenericResponse.
     */
    public void unlock(APICallBack callBack, ApiURL api, User user, String imei, int reqId) {
        String url = api.getUrl();
        if (url.contains("?")) {
            url += "&asset_id=" + imei;
        } else {
            url += "?asset_id=" + imei;
        }
        Utils.execute(new AsyncURL(callBack, APIType.unlockImei, api, user, url, reqId), new Void[]{});
    }

    /**
     * Reads asset/live/get with asset_share_code instead of an asset id. The reply parses as a
     * single Asset, like device.
     */
    public void deviceShare(APICallBack apiCallBack, User user, String shareCode, int reqId) {
        ApiURL api = ((TrackApplication) apiCallBack.getContext().getApplicationContext()).getConfig().getUrls().get("asset/live/get");

        String url = api.getUrl();
        if (url.contains("?")) {
            url += "&asset_share_code=" + shareCode;
        } else {
            url += "?asset_share_code=" + shareCode;
        }

        Utils.execute(new AsyncURL(apiCallBack, APIType.deviceShare, api, user, url, reqId), new Void[]{});
    }

    /**
     * Only paging is sent. No request code is passed, so 0 is delivered, and the reply parses as
     * MessageListResponse.
     */
    public void messages(APICallBack apiCallBack, ApiURL api, User user, int page, int pageSize) {
        String url = api.getUrl();
        if (url.contains("?")) {
            url += "&pn=" + page + "&pt=" + pageSize;
        } else {
            url += "?pn=" + page + "&pt=" + pageSize;
        }

        Utils.execute(new AsyncURL(apiCallBack, APIType.messages, api, user, url), new Void[]{});
    }

    /**
     * asset_ids is comma-joined and added only when non-empty, and the time window only when both
     * ends are given. Example: assets [7, 9], sdate 1000 and edate 2000 add
     * &asset_ids=7,9&start_time=1000&end_time=2000. The reply parses as TripResponse, with request
     * code 0.
     */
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

    /**
     * Wraps the single id in a list so that the list overload builds the query; a single id
     * therefore always produces an asset_ids parameter.
     */
    public void trips(APICallBack apiCallBack, ApiURL api, User user, int page, int pageSize, String assetId, Long sdate, Long edate) {
        List<String> assets = new ArrayList<String>();
        assets.add(assetId);
        trips(apiCallBack, api, user, page, pageSize, assets, sdate, edate);
    }

    /**
     * When no assets are given, the configured URL is sent unchanged, which is why the "?" test
     * sits inside the non-empty check. The reply parses as DashboardResponse, with request code 0.
     */
    public void dashboard(APICallBack apiCallBack, ApiURL api, User user, List<String> assets1) {
        String url = api.getUrl();
        if (assets1 != null && !assets1.isEmpty()) {
            if (url.contains("?")) {
                url += "&asset_ids=" + TextUtils.join(",", assets1);
            } else {
                url += "?asset_ids=" + TextUtils.join(",", assets1);
            }
        }
        Utils.execute(new AsyncURL(apiCallBack, APIType.dashboard, api, user, url), new Void[]{});
    }


	
	/**
	 * Filters: comma-joined asset_ids when non-empty, the time window only when both times are
	 * set, and comma-joined alert_types when the list has entries. No request code is passed, so 0
	 * is delivered. The reply parses as AlertListResponse.
	 */
	public void alerts(APICallBack callBack,ApiURL url, User user, int pageNumber, int pageSize,List<String> selectedVehicleIdList,Long startTimeLong,Long toTimeLong, List<String> alertTypeList) {
		String newURL = url.getUrl();
		if(newURL.contains("?"))
			newURL += "&pn=" + pageNumber + "&pt=" + pageSize;
		else
			newURL += "?pn=" + pageNumber + "&pt=" + pageSize;
		if(selectedVehicleIdList != null && !selectedVehicleIdList.isEmpty()){
			newURL += "&asset_ids=" + TextUtils.join(",", selectedVehicleIdList);
		}

		if(startTimeLong != null && toTimeLong != null) {
			newURL += "&start_time=" + startTimeLong + "&end_time=" + toTimeLong;
		}
		if(alertTypeList != null && alertTypeList.size() > 0) {
			newURL += "&alert_types=" + TextUtils.join(",", alertTypeList);
		}

		Utils.execute(new AsyncURL(callBack, APIType.alerts, url, user, newURL), new Void[0]);
	}

	/**
	 * Puts asset_id, tid and load_all=true on the positions URL. Example: asset 5 with trip 8
	 * gives ?asset_id=5&tid=8&load_all=true on a base without a query.
	 */
	public void positions(APICallBack callBack, ApiURL url, User user, String assetId, String tripid, int requestCode, Long fromTimeLong, Long toTimeLong, boolean isSpeedFilterEnabled, boolean isStopageFilterEnabled, String speedLimit, String stopageLimit, Boolean estimateRoute){
		String newURL = url.getUrl();
		if(newURL.contains("?"))
			newURL += "&asset_id="+assetId+"&tid="+tripid+"&load_all=true";
		else
			newURL += "?asset_id="+assetId+"&tid="+tripid+"&load_all=true";

		// Without a trip, the URL is rebuilt from the configured one so that tid is left out.
		// Example: asset 5 alone gives ?asset_id=5&load_all=true.
		if(tripid == null){
			if(url.getUrl().contains("?"))
				newURL = url.getUrl() + "&asset_id="+assetId+"&load_all=true";
			else
				newURL = url.getUrl() + "?asset_id="+assetId+"&load_all=true";
		}

		if(fromTimeLong != null && toTimeLong != null){
			newURL += "&start_time=" + fromTimeLong + "&end_time=" + toTimeLong;
		}

		// Each limit is sent only when its own flag is set, independently of the other, and the
		// limit strings go in as given. The request code passed in comes back with the
		// LocationResponse.
		if(isStopageFilterEnabled){
			newURL += "&stopage_filter=" + stopageLimit;
		}

		if(isSpeedFilterEnabled){
			newURL += "&speed_filter=" + speedLimit;
		}

		// A null estimateRoute leaves out estimate_route; a false value is sent explicitly as "false".
		if(estimateRoute != null){
			newURL += "&estimate_route=" + estimateRoute;
		}

		Utils.execute(new AsyncURL(callBack, APIType.positions, url, user, newURL, requestCode), new Void[0]);
	}


	/**
	 * Uses the constructor without a User, so the request is sent with a null user. The email is
	 * added to the query and the reply parses as GenericResponse.
	 */
	public void forgetPassword(APICallBack callBack, String emailId, ApiURL url, int requestCode) {
		String newURL = url.getUrl();
		if(newURL.contains("?"))
			newURL += "&email=" + emailId;
		else
			newURL += "?email=" + emailId;
		Utils.execute(new AsyncURL(callBack, APIType.forgetPassword, url, newURL, requestCode), new Void[0]);
	}

	/**
	 * Sends the caller's URL with the current user and no extra parameters; the reply parses as
	 * GenericResponse.
	 */
	public void logout(APICallBack callBack, ApiURL url, User user, int requestCode) {
		Utils.execute(new AsyncURL(callBack, APIType.logout, url, user, requestCode), new Void[0]);
	}

	/**
	 * Serializes the whole User with Gson into the same file and key named by PREFS_LOCAL and
	 * PREFS_LOCAL_USER. commit writes synchronously and returns only when the write is done; the
	 * login and init branches call this on the task's background thread.
	 */
	public void persistUser(Context mContext, User user){
		SharedPreferences.Editor editor = mContext.getSharedPreferences("TlpLocalPref", Context.MODE_PRIVATE).edit();
		editor.putString("userpref_v1", gson.toJson(user));
		editor.commit();
	}
	
	/**
	 * GET of the vehicle/specs entry with no parameters; the reply parses as
	 * VehicleSpecMetaResponse.
	 */
	public void getVehicleSpec(APICallBack callBack, User user, int requestCode){
		ApiURL mApiURL = ((TrackApplication) callBack.getContext().getApplicationContext()).getConfig().getUrls().get("vehicle/specs");
		Utils.execute(new AsyncURL(callBack, APIType.vehicleSpecs, mApiURL, user, requestCode), new Void[0]);
	}
	
	/**
	 * POSTs the AssetCreateRequest as JSON to the unchanged asset/create URL; the reply parses as
	 * GenericResponse.
	 */
	public void createAsset(APICallBack callBack, AssetCreateRequest assetCreateRequest, User user, int requestCode){
		ApiURL mApiURL = ((TrackApplication) callBack.getContext().getApplicationContext()).getConfig().getUrls().get("asset/create");
		Utils.execute(new AsyncURL(callBack, APIType.assetCreate, assetCreateRequest, mApiURL, user, requestCode), new Void[0]);
	}

	public void getAssetDirection(APICallBack callBack, User user, Double startLat,Double startLong, String assetId, int requestCode){
		// Returns without sending a request and without calling back when the callback or its
		// context is missing.
		if(callBack == null || callBack.getContext() == null || callBack.getContext().getApplicationContext() == null){
			return;
		}
		ApiURL mApiURL = ((TrackApplication) callBack.getContext().getApplicationContext()).getConfig().getUrls().get("asset/direction");
		String newURL = mApiURL.getUrl();

		if(newURL.contains("?")){
			newURL += "&asset_id="+assetId;
		}else{
			newURL += "?asset_id="+assetId;
		}

		// route_start_point is added only when both coordinates are non-null, joined by a comma.
		// Example: 12.5 and 77.6 give &route_start_point=12.5,77.6. The reply parses as
		// AssetDirectionResponse.
		if(startLat != null && startLong != null){
			newURL += "&route_start_point="+startLat+","+startLong;
		}
		Utils.execute(new AsyncURL(callBack, APIType.assetDirection, mApiURL, user, newURL, requestCode), new Void[0]);
	}
	
	/**
	 * GET with asset_id; the reply parses as TrackerResponse.
	 */
	public void trackers(APICallBack callBack, User user, int requestCode, String assetId){
		ApiURL mApiURL = ((TrackApplication) callBack.getContext().getApplicationContext()).getConfig().getUrls().get("asset/trackers");
		String newURL = mApiURL.getUrl();
		if(newURL.contains("?"))
			newURL += "&asset_id="+assetId;
		else
			newURL += "?asset_id="+assetId;
		Utils.execute(new AsyncURL(callBack, APIType.trackers, mApiURL, user, newURL, requestCode), new Void[0]);
	}
	
	/**
	 * endTime is declared Object but cast to long, so callers must pass a Long, or null to omit
	 * end_time; any other boxed type throws ClassCastException. share_switch is always sent, as
	 * true or false. The reply parses as GenericResponse.
	 */
	public void share(APICallBack callBack, User user, int requestCode, String assetId, final Object endTime, final boolean share) {
		ApiURL mApiURL = ((TrackApplication) callBack.getContext().getApplicationContext()).getConfig().getUrls().get("asset/share/update");
		String newURL = mApiURL.getUrl();
		if(newURL.contains("?"))
			newURL += "&asset_id="+assetId;
		else
			newURL += "?asset_id="+assetId;
		if(endTime != null)
			newURL += "&end_time="+(long)endTime;
		newURL += "&share_switch="+String.valueOf(share);
		
		Utils.execute(new AsyncURL(callBack, APIType.share, mApiURL, user, newURL, requestCode), new Void[0]);
	}
	
	/**
	 * msg is added only when notificationSetting is non-null and goes in as given, while
	 * notification always carries enabled. The task is tagged with the share type, so the share
	 * branch parses the reply as GenericResponse.
	 */
	public void notificationSetting(APICallBack callBack, User user, int requestCode, String assetId, final boolean enabled, final String notificationSetting){
		ApiURL mApiURL = ((TrackApplication) callBack.getContext().getApplicationContext()).getConfig().getUrls().get("asset/notification/update");
		String newURL = mApiURL.getUrl();
		if(newURL.contains("?"))
			newURL += "&asset_id="+assetId;
		else
			newURL += "?asset_id="+assetId;
		if(notificationSetting != null)
			newURL += "&msg="+notificationSetting;
		newURL += "&notification="+enabled;
		
		Utils.execute(new AsyncURL(callBack, APIType.share, mApiURL, user, newURL, requestCode), new Void[0]);
	}
	
	/**
	 * Both ids go in one GET to asset/deattach, tagged trackerDeattach; the reply parses as
	 * GenericResponse. trackerAttach builds the same query for asset/attach.
	 */
	public void deattach(APICallBack callBack, User user, int requestCode, String trackerId, String assetId){
		ApiURL mApiURL = ((TrackApplication) callBack.getContext().getApplicationContext()).getConfig().getUrls().get("asset/deattach");
		String newURL = mApiURL.getUrl();
		if(newURL.contains("?"))
			newURL += "&asset_id="+assetId+"&tracker_id="+trackerId;
		else
			newURL += "?asset_id="+assetId+"&tracker_id="+trackerId;
		
		Utils.execute(new AsyncURL(callBack, APIType.trackerDeattach, mApiURL, user, newURL, requestCode), new Void[0]);
	}
	
	/**
	 * Same two parameters as deattach, sent to asset/attach. The trackerAttach branch parses a
	 * GenericResponse.
	 */
	public void trackerAttach(APICallBack callBack, User user, int requestCode, String trackerId, String assetId){
		ApiURL mApiURL = ((TrackApplication) callBack.getContext().getApplicationContext()).getConfig().getUrls().get("asset/attach");
		String newURL = mApiURL.getUrl();
		if(newURL.contains("?"))
			newURL += "&asset_id="+assetId+"&tracker_id="+trackerId;
		else
			newURL += "?asset_id="+assetId+"&tracker_id="+trackerId;
		
		Utils.execute(new AsyncURL(callBack, APIType.trackerAttach, mApiURL, user, newURL, requestCode), new Void[0]);
	}
	
	/**
	 * assetCreateRequest must be non-null because its id is read to build asset_id. The reply
	 * parses as GenericResponse.
	 */
	public void updateAsset(APICallBack callBack, Object updateFields, AssetCreateRequest assetCreateRequest, User user, int requestCode){
		ApiURL mApiURL = ((TrackApplication) callBack.getContext().getApplicationContext()).getConfig().getUrls().get("asset/update");
		String newURL = mApiURL.getUrl();
		if(newURL.contains("?"))
			newURL += "&asset_id="+assetCreateRequest.getId();
		else
			newURL += "?asset_id="+assetCreateRequest.getId();
		// updateFields goes to AsyncURL as the posted body; only the id is read from assetCreateRequest.
		Utils.execute(new AsyncURL(callBack, updateFields, APIType.assetUpdate, mApiURL, user, newURL, requestCode), new Void[0]);
	}
	
	/**
	 * Sends the info entry unchanged. The reply parses as CustomerResponse, the type login
	 * returns, but unlike in login it is not persisted.
	 */
	public void info(APICallBack callBack,  User user, int requestCode) {
		ApiURL mApiURL = ((TrackApplication) callBack.getContext().getApplicationContext()).getConfig().getUrls().get("info");
		Utils.execute(new AsyncURL(callBack, APIType.info, mApiURL, user, requestCode), new Void[0]);
	}

	/**
	 * start_time and end_time are appended unconditionally, and asset_ids only for a non-empty
	 * list. The reply parses as InsightResponse.
	 */
	public void insight(APICallBack callBack, User user, List<String> selectedVehicleIdList, int requestCode, Long startDateValue, final Long endDateValue){
		ApiURL mApiURL = ((TrackApplication) callBack.getContext().getApplicationContext()).getConfig().getUrls().get("insights");
		String newURL = mApiURL.getUrl();
		if(newURL.contains("?"))
			newURL += "&start_time="+startDateValue+"&end_time="+endDateValue;
		else
			newURL += "?start_time="+startDateValue+"&end_time="+endDateValue;
		if(selectedVehicleIdList != null && !selectedVehicleIdList.isEmpty()){
			newURL += "&asset_ids=" + TextUtils.join(",", selectedVehicleIdList);
		}
		Utils.execute(new AsyncURL(callBack, APIType.insight, mApiURL, user, newURL, requestCode), new Void[0]);
	}

	/**
	 * The times and report_type are appended unconditionally, and asset_ids only for a non-empty
	 * list. The reply parses as ReportV2Response.
	 */
	public void reportv2(APICallBack callBack, User user, List<String> selectedVehicleIdList, int requestCode, Long startDateValue, final Long endDateValue, String reportType){
		ApiURL mApiURL = ((TrackApplication) callBack.getContext().getApplicationContext()).getConfig().getUrls().get("reportv2");
		String newURL = mApiURL.getUrl();
		if(newURL.contains("?"))
			newURL += "&start_time="+startDateValue+"&end_time="+endDateValue + "&report_type=" + reportType;
		else
			newURL += "?start_time="+startDateValue+"&end_time="+endDateValue + "&report_type=" + reportType;
		if(selectedVehicleIdList != null && !selectedVehicleIdList.isEmpty()){
			newURL += "&asset_ids=" + TextUtils.join(",", selectedVehicleIdList);
		}

		Utils.execute(new AsyncURL(callBack, APIType.reportv2, mApiURL, user, newURL, requestCode), new Void[0]);
	}

	/**
	 * Paging is always sent. The time window needs both ends, and each list filter (asset_ids,
	 * form_ids, place_ids, emp_customer_ids) is comma-joined and added only when it has entries.
	 * The reply parses as TaskListResponse.
	 */
	public void taskList(APICallBack callBack, User user, int pageNumber, int pageSize,final Long startDateValue,final Long endDateValue,List<String> selectedVehicleIdList,
						 final String selectedTaskStatus, final List<String> selectedFormsIds,final List<String> selectedPlaceIds,
						 final List<String> selectedEmpCustId, int requestCode){
		ApiURL mApiURL = ((TrackApplication) callBack.getContext().getApplicationContext()).getConfig().getUrls().get("task/list");
		String newURL = mApiURL.getUrl();
		if(newURL.contains("?"))
			newURL += "&pn=" + pageNumber + "&pt=" + pageSize;
		else
			newURL += "?pn=" + pageNumber + "&pt=" + pageSize;

		if(startDateValue!= null && endDateValue != null)
			newURL += "&start_time=" + startDateValue + "&end_time=" + endDateValue;
		if(selectedVehicleIdList != null && !selectedVehicleIdList.isEmpty()){
			newURL += "&asset_ids=" + TextUtils.join(",", selectedVehicleIdList);
		}
		// task_status takes a single string as given; a null status omits it.
		if(selectedTaskStatus != null) {
			newURL += "&task_status=" + selectedTaskStatus;
		}

		if(selectedFormsIds != null && selectedFormsIds.size() > 0) {
			newURL += "&form_ids=" + TextUtils.join(",", selectedFormsIds);
		}

		if(selectedPlaceIds != null && selectedPlaceIds.size() > 0) {
			newURL += "&place_ids=" + TextUtils.join(",", selectedPlaceIds);
		}
		if(selectedEmpCustId != null && selectedEmpCustId.size() > 0) {
			newURL += "&emp_customer_ids=" + TextUtils.join(",", selectedEmpCustId);
		}
		Utils.execute(new AsyncURL(callBack, APIType.taskList, mApiURL, user, newURL, requestCode), new Void[0]);

	}

	/**
	 * apply writes asynchronously, unlike the commit in persistUser. The init branch calls this
	 * when the stored session is refused, so that later starts do not send the same user again.
	 */
	public void removeUserFromPref(Context mContext) {
		SharedPreferences sharedpreferences = mContext.getSharedPreferences("TlpLocalPref", Context.MODE_PRIVATE);
		sharedpreferences.edit().remove("userpref_v1").apply();
	}

	// Keeps only channels with a type; parent channels keep only their typed sub-channels.
	public void handleChannels(CustomerResponse mCustomerResponse) {
		// A null response is ignored. The kept channels are sorted with Collections.sort, so
		// AppChannel's natural ordering decides the final order, and the filtered list replaces
		// the response's own.
		if(mCustomerResponse != null) {
			List<AppChannel> superChannelList = new ArrayList<AppChannel>();
			for(AppChannel appChannel : mCustomerResponse.getChannels()) {
				boolean isSuperChannelVisible = false;
				if(appChannel.getChannelType() != null){
					isSuperChannelVisible = true;
				}

				List<AppChannel> subChannelList = new ArrayList<AppChannel>();
				// Sub-channels are scanned only for parent channels. A non-parent channel that is
				// kept receives the empty list built above, and a parent whose sub-channels all
				// lack a type is still kept, with an empty sub-channel list.
				if(appChannel.getChannelType() == ChannelType.parent && isSuperChannelVisible){
					for(AppChannel subChannel : appChannel.getSubChannels()){
						if(subChannel.getChannelType() != null)
							subChannelList.add(subChannel);
					}
					if(!subChannelList.isEmpty())
						isSuperChannelVisible = true;
				}
				if(isSuperChannelVisible){
					appChannel.setSubChannel(subChannelList);
					superChannelList.add(appChannel);
				}

			}
			Collections.sort(superChannelList);
			mCustomerResponse.setChannels(superChannelList);
		}
	}

	/**
	 * Unlike taskList, the start and end times are added independently, so a window open at either
	 * end can be sent. The reply parses as EmployeeAttendanceResponse.
	 */
	public void employeeAttendance(APICallBack callBack, User user, int pageNumber, int pageSize,final Long startDateValue,final Long endDateValue,List<String> selectedVehicleIdList, int requestCode){
		ApiURL mApiURL = ((TrackApplication) callBack.getContext().getApplicationContext()).getConfig().getUrls().get("emp/attendance/list");
		String newURL = mApiURL.getUrl();
		if(newURL.contains("?"))
			newURL += "&pn=" + pageNumber + "&pt=" + pageSize;
		else
			newURL += "?pn=" + pageNumber + "&pt=" + pageSize;

		if(selectedVehicleIdList != null && !selectedVehicleIdList.isEmpty()){
			newURL += "&asset_ids=" + TextUtils.join(",", selectedVehicleIdList);
		}

		if(startDateValue!= null) {
			newURL += "&start_time=" + startDateValue;
		}
		if(endDateValue != null)
			newURL += "&end_time=" + endDateValue;
		Utils.execute(new AsyncURL(callBack, APIType.employeeAttendance, mApiURL, user, newURL, requestCode), new Void[0]);
	}


	/**
	 * Same paging and independent time bounds as employeeAttendance, plus comma-joined
	 * leave_status when the list is non-empty. The reply parses as EmployeeLeaveResponse.
	 */
	public void employeeLeave(APICallBack callBack, User user, int pageNumber, int pageSize,final Long startDateValue,final Long endDateValue,
							  List<String> selectedVehicleIdList,List<String> leaveStatusFilterList, int requestCode){
		ApiURL mApiURL = ((TrackApplication) callBack.getContext().getApplicationContext()).getConfig().getUrls().get("emp/leave/list");
		String newURL = mApiURL.getUrl();
		if(newURL.contains("?"))
			newURL += "&pn=" + pageNumber + "&pt=" + pageSize;
		else
			newURL += "?pn=" + pageNumber + "&pt=" + pageSize;

		if(selectedVehicleIdList != null && !selectedVehicleIdList.isEmpty()){
			newURL += "&asset_ids=" + TextUtils.join(",", selectedVehicleIdList);
		}


		if(startDateValue!= null) {
			newURL += "&start_time=" + startDateValue;
		}
		if(endDateValue != null)
			newURL += "&end_time=" + endDateValue;
		if(leaveStatusFilterList != null && !leaveStatusFilterList.isEmpty()){
			newURL += "&leave_status=" + TextUtils.join(",", leaveStatusFilterList);
		}

		Utils.execute(new AsyncURL(callBack, APIType.employeeLeave, mApiURL, user, newURL, requestCode), new Void[0]);
	}

	/**
	 * The EmployeeAttendanceRequest is POSTed as JSON to the URL carrying attendance_id; the reply
	 * parses as GenericResponse.
	 */
	public void updateAttendance(APICallBack callBack,
								 EmployeeAttendanceRequest employeeAttendanceRequest, User mUser, String attendanceId, int requestCode) {
		ApiURL mApiURL = ((TrackApplication) callBack.getContext()
				.getApplicationContext()).getConfig().getUrls()
				.get("emp/attendance/update");
		String newURL = mApiURL.getUrl();
		if (newURL.contains("?"))
			newURL += "&attendance_id=" + attendanceId;
		else
			newURL += "?attendance_id=" + attendanceId;
		Utils.execute(new AsyncURL(callBack, employeeAttendanceRequest,
				APIType.updateAttendance, mApiURL, mUser, newURL, requestCode),
				new Void[0]);
	}

	/**
	 * The EmployeeLeaveRequest is POSTed as JSON to the URL carrying leave_id; the reply parses as
	 * GenericResponse.
	 */
	public void updateLeave(APICallBack callBack,
													EmployeeLeaveRequest employeeLeaveRequest, User mUser, String leaveId, int requestCode) {
		ApiURL mApiURL = ((TrackApplication) callBack.getContext()
				.getApplicationContext()).getConfig().getUrls()
				.get("emp/leave/update");
		String newURL = mApiURL.getUrl();
		if (newURL.contains("?"))
			newURL += "&leave_id=" + leaveId;
		else
			newURL += "?leave_id=" + leaveId;
		Utils.execute(new AsyncURL(callBack, employeeLeaveRequest,
						APIType.updateLeave, mApiURL, mUser, newURL, requestCode),
				new Void[0]);
	}

	/**
	 * GET with route_id; the reply parses as RouteGetResponse.
	 */
	public void getRoute(APICallBack callBack, User user, String routeId, int requestCode){
		ApiURL mApiURL = ((TrackApplication) callBack.getContext().getApplicationContext()).getConfig().getUrls().get("route/get");
		String newURL = mApiURL.getUrl();
		if(newURL.contains("?"))
			newURL += "&route_id=" + routeId;
		else
			newURL += "?route_id=" + routeId;
		Utils.execute(new AsyncURL(callBack, APIType.getRoute, mApiURL, user, newURL, requestCode), new Void[0]);
	}


	/**
	 * Sends asset_id and route_id in one GET to asset/route/detach; the reply parses as
	 * GenericResponse.
	 */
	public void routeVehicleDetach(APICallBack callBack, User user, String assetId, String routeId, int requestCode){
		ApiURL mApiURL = ((TrackApplication) callBack.getContext().getApplicationContext()).getConfig().getUrls().get("asset/route/detach");
		String newURL = mApiURL.getUrl();
		if(newURL.contains("?"))
			newURL += "&asset_id=" + assetId + "&route_id=" + routeId;
		else
			newURL += "?asset_id=" + assetId + "&route_id=" + routeId;
		Utils.execute(new AsyncURL(callBack, APIType.routeVehicleDetach, mApiURL, user, newURL, requestCode), new Void[0]);
	}

	/**
	 * query and empId are appended as whole fragments rather than named parameters, so each must
	 * already be a key=value string; either may be empty, and then it is skipped. The reply parses
	 * as LeaveHolidayListResponse.
	 */
	public void leaveHolidayList(APICallBack callBack, User user, String query, String empId, int requestCode) {
		ApiURL mApiURL = ((TrackApplication) callBack.getContext()
				.getApplicationContext()).getConfig().getUrls()
				.get("emp/settings/leave/list");
		String newURL = mApiURL.getUrl();
		if(Utils.isNotEmpty(query)){
			if (newURL.contains("?")) {
				newURL += "&" + query;
			} else {
				newURL += "?" + query;
			}
		}
		// Because the "?" test runs again after query was added, empId is joined with "&" whenever
		// query opened the query string.
		if(Utils.isNotEmpty(empId)){
			if(newURL.contains("?")){
				newURL += "&" + empId;
			}else{
				newURL += "?" + empId;
			}
		}
		Utils.execute(new AsyncURL(callBack, APIType.leaveHolidayList, mApiURL, user, newURL, requestCode), new Void[0]);
	}

	/**
	 * Shares the LeaveHolidayListResponse branch with leaveHolidayList. query is a ready-made
	 * fragment and is skipped when empty.
	 */
	public void nonWorkingLeaveList(APICallBack callBack, User user, String query, int requestCode) {
		ApiURL mApiURL = ((TrackApplication) callBack.getContext()
				.getApplicationContext()).getConfig().getUrls()
				.get("emp/settings/nonworking/list");
		String newURL = mApiURL.getUrl();
		if(Utils.isNotEmpty(query)){
			if(newURL.contains("?"))
				newURL += "&"+query;
			else
				newURL += "?"+query;
		}
		Utils.execute(new AsyncURL(callBack, APIType.nonWorkingLeaveList, mApiURL, user, newURL, requestCode), new Void[0]);
	}

	/**
	 * The config key is chosen by the caller, so one method serves several create endpoints. The
	 * map is POSTed as a JSON object of string pairs, and the reply parses as GenericResponse. A
	 * key absent from the config makes mApiURL.getUrl() throw before any task starts.
	 */
	public void createLeaveHoliday(APICallBack callBack, HashMap<String, String> queriesMap, User user, String key, int requestCode) {
		ApiURL mApiURL = ((TrackApplication) callBack.getContext()
				.getApplicationContext()).getConfig().getUrls()
				.get(key);
		Utils.execute(new AsyncURL(callBack, queriesMap, APIType.createLeaveHoliday, mApiURL, user, mApiURL.getUrl(), requestCode), new Void[0]);

	}
	/**
	 * leaveId is appended as a whole fragment, not as a named parameter, so it must include its
	 * own key. The map is POSTed and the reply parsed as GenericResponse.
	 */
	public void updateLeaveHoliday(APICallBack callBack, HashMap<String, String> queriesMap, User user, String key, String leaveId, int requestCode) {
		ApiURL mApiURL = ((TrackApplication) callBack.getContext()
				.getApplicationContext()).getConfig().getUrls()
				.get(key);
		String newURL = mApiURL.getUrl();
		if(newURL.contains("?"))
			newURL += "&" + leaveId;
		else
			newURL += "?" + leaveId;
		Utils.execute(new AsyncURL(callBack, queriesMap, APIType.updateLeaveHoliday, mApiURL, user, newURL, requestCode), new Void[0]);
	}

	/**
	 * Posts the map as JSON to the fixed nonworking create entry, unchanged; the reply parses as
	 * GenericResponse.
	 */
	public void createNonWorkingHoliday(APICallBack callBack, HashMap<String, String> queriesMap, User user, int requestCode) {
		ApiURL mApiURL = ((TrackApplication) callBack.getContext()
				.getApplicationContext()).getConfig().getUrls()
				.get("emp/settings/nonworking/create");
		Utils.execute(new AsyncURL(callBack, queriesMap, APIType.createNonWorkingHoliday, mApiURL, user, mApiURL.getUrl(), requestCode), new Void[0]);
	}

	/**
	 * The map is POSTed to the URL carrying nw_holiday_id; the reply parses as GenericResponse.
	 */
	public void updateNonWorkingHoliday(APICallBack callBack, HashMap<String, String> queries, User user, String nwHolidayId, int requestCode) {
		ApiURL mApiURL = ((TrackApplication) callBack.getContext()
				.getApplicationContext()).getConfig().getUrls()
				.get("emp/settings/nonworking/update");
		String newURL = mApiURL.getUrl();
		if(newURL.contains("?"))
			newURL += "&nw_holiday_id=" + nwHolidayId;
		else
			newURL += "?nw_holiday_id=" + nwHolidayId;
		Utils.execute(new AsyncURL(callBack, queries, APIType.updateNonWorkingHoliday, mApiURL, user, newURL, requestCode), new Void[0]);
	}

	/**
	 * A GET with nw_holiday_id and no body; the reply parses as GenericResponse.
	 */
	public void deleteNonWorkingHoliday(APICallBack callBack, User user, String nwHolidayId, int requestCode) {
		ApiURL mApiURL = ((TrackApplication) callBack.getContext()
				.getApplicationContext()).getConfig().getUrls()
				.get("emp/settings/nonworking/delete");
		String newURL = mApiURL.getUrl();
		if(newURL.contains("?"))
			newURL += "&nw_holiday_id=" + nwHolidayId;
		else
			newURL += "?nw_holiday_id=" + nwHolidayId;
		Utils.execute(new AsyncURL(callBack, APIType.deleteNonWorkingHoliday, mApiURL, user, newURL, requestCode), new Void[0]);
	}

	/**
	 * GET of the settings entry; the reply parses as EmpGeneralSettingResponse, the only type this
	 * settings pair reads.
	 */
	public void getEmpSetting(APICallBack callBack, User user, int requestCode) {
		ApiURL mApiURL = ((TrackApplication) callBack.getContext()
				.getApplicationContext()).getConfig().getUrls()
				.get("emp/settings/get");

		Utils.execute(new AsyncURL(callBack, APIType.getEmpSetting, mApiURL, user, mApiURL.getUrl(), requestCode), new Void[0]);
	}




    /**
     * The EmpGeneralSettingRequest is POSTed as JSON to the unchanged update URL; the reply parses
     * as GenericResponse.
     */
    public void postEmpSetting(APICallBack back, EmpGeneralSettingRequest request, User user, int requestCode) {
        ApiURL url = ((TrackApplication) back.getContext().getApplicationContext()).getConfig().getUrls()
                .get("emp/settings/update");
        Utils.execute(new AsyncURL(back, request, APIType.postEmpSetting, url, user, url.getUrl(), requestCode), new Void[0]);
    }

    /**
     * The IssueGatePassRequest is POSTed as JSON to the configured URL; the reply parses as
     * GenericResponse.
     */
    public void issueGatePass(APICallBack back, IssueGatePassRequest request, User user, int requestCode) {
        ApiURL url = ((TrackApplication) back.getContext().getApplicationContext()).getConfig().getUrls()
                .get("domestic/help/issue/gatepass");
        Utils.execute(new AsyncURL(back, request, APIType.issueGatePass, url, user, url.getUrl(), requestCode), new Void[0]);
    }

    /**
     * GET with leave_type_id; the reply parses as GenericResponse.
     */
    public void deleteLeaveType(APICallBack back, User user, String leaveTypeId, int requestCode) {
        ApiURL url = ((TrackApplication) back.getContext().getApplicationContext()).getConfig().getUrls()
                .get("emp/settings/leavetype/delete");
        String requestUrl = url.getUrl().contains("?") ? url.getUrl() + "&leave_type_id=" + leaveTypeId
                : url.getUrl() + "?leave_type_id=" + leaveTypeId;
        Utils.execute(new AsyncURL(back, APIType.deleteLeaveType, url, user, requestUrl, requestCode), new Void[0]);
    }

    /**
     * GET with holiday_id; the reply parses as GenericResponse.
     */
    public void deleteHoliday(APICallBack back, User user, String holidayId, int requestCode) {
        ApiURL url = ((TrackApplication) back.getContext().getApplicationContext()).getConfig().getUrls()
                .get("emp/settings/holiday/delete");
        String requestUrl = url.getUrl().contains("?") ? url.getUrl() + "&holiday_id=" + holidayId
                : url.getUrl() + "?holiday_id=" + holidayId;
        Utils.execute(new AsyncURL(back, APIType.deleteHoliday, url, user, requestUrl, requestCode), new Void[0]);
    }

    /**
     * No request code is passed, so 0 is delivered. The filters are asset_ids and a time window
     * needing both ends, with feed_types comma-joined last only for a non-empty list. The reply
     * parses as FeedResponse.
     */
    public void empFeeds(APICallBack back, User user, int pageNumber, int pageSize, List<String> assetIds, Long startTime,
            Long endTime, List<String> feedTypes) {
        ApiURL url = ((TrackApplication) back.getContext().getApplicationContext()).getConfig().getUrls()
                .get("emp/feed/list");
        String requestUrl;
        if (url.getUrl().contains("?")) {
            requestUrl = url.getUrl() + "&pn=" + pageNumber + "&pt=" + pageSize;
        } else {
            requestUrl = url.getUrl() + "?pn=" + pageNumber + "&pt=" + pageSize;
        }
        if (assetIds != null && !assetIds.isEmpty()) {
            requestUrl = requestUrl + "&asset_ids=" + TextUtils.join(",", assetIds);
        }
        if (startTime != null && endTime != null) {
            requestUrl = requestUrl + "&start_time=" + startTime + "&end_time=" + endTime;
        }
        String finalUrl = feedTypes != null && feedTypes.size() > 0
                ? requestUrl + "&feed_types=" + TextUtils.join(",", feedTypes) : requestUrl;
        Utils.execute(new AsyncURL(back, APIType.empFeeds, url, user, finalUrl), new Void[0]);
    }

    /**
     * load_all is always written, as true or false, not only when set. Optional filters follow:
     * form_type, comma-joined form_status and exclude_ids, encoded q, create=true, and d when
     * non-null. The reply parses as TaskTypeResponse.
     */
    public void empFormList(APICallBack back, User user, int pageNumber, int pageSize, boolean loadAll, int requestCode,
            String formType, List<String> formStatuses, List<String> excludeIds, String query, boolean create,
            Boolean d) {
        ApiURL url = ((TrackApplication) back.getContext().getApplicationContext()).getConfig().getUrls()
                .get("emp/form/list");
        String requestUrl;
        if (url.getUrl().contains("?")) {
            requestUrl = url.getUrl() + "&pn=" + pageNumber + "&pt=" + pageSize + "&load_all=" + loadAll;
        } else {
            requestUrl = url.getUrl() + "?pn=" + pageNumber + "&pt=" + pageSize + "&load_all=" + loadAll;
        }
        if (formType != null) {
            requestUrl = requestUrl + "&form_type=" + formType;
        }
        if (formStatuses != null && formStatuses.size() > 0) {
            requestUrl = requestUrl + "&form_status=" + TextUtils.join(",", formStatuses);
        }
        if (excludeIds != null && excludeIds.size() > 0) {
            requestUrl = requestUrl + "&exclude_ids=" + TextUtils.join(",", excludeIds);
        }
        // q is added only for a non-empty query, and d writes the Boolean's text, so Boolean.FALSE
        // sends d=false while null omits it.
        String queryUrl = Utils.isNotEmpty(query) ? requestUrl + "&q=" + encode(query) : requestUrl;
        if (create) {
            queryUrl = queryUrl + "&create=true";
        }
        String finalUrl = d != null ? queryUrl + "&d=" + d : queryUrl;
        Utils.execute(new AsyncURL(back, APIType.empFormList, url, user, finalUrl, requestCode), new Void[0]);
    }

    /**
     * The CreateEmpTaskRequest is POSTed as JSON; empUpdateTask sends the same type to task/update
     * with task_id. Both replies parse as GenericResponse.
     */
    public void empCreateTask(APICallBack back, CreateEmpTaskRequest request, User user, int requestCode) {
        ApiURL url = ((TrackApplication) back.getContext().getApplicationContext()).getConfig().getUrls()
                .get("task/create");
        Utils.execute(new AsyncURL(back, request, APIType.empCreateTask, url, user, url.getUrl(), requestCode), new Void[0]);
    }

    /**
     * The EmpFormRequest is POSTed as JSON to the unchanged create URL; the reply parses as
     * GenericResponse.
     */
    public void empCreateForm(APICallBack back, EmpFormRequest request, User user, int requestCode) {
        ApiURL url = ((TrackApplication) back.getContext().getApplicationContext()).getConfig().getUrls()
                .get("emp/form/create");
        Utils.execute(new AsyncURL(back, request, APIType.empCreateForm, url, user, url.getUrl(), requestCode), new Void[0]);
    }

    /**
     * GET with form_id; the reply parses as EmpGetFormResponse.
     */
    public void empGetForm(APICallBack back, User user, String formId, int requestCode) {
        ApiURL url = ((TrackApplication) back.getContext().getApplicationContext()).getConfig().getUrls()
                .get("emp/form/get");
        String requestUrl = url.getUrl().contains("?") ? url.getUrl() + "&form_id=" + formId
                : url.getUrl() + "?form_id=" + formId;
        Utils.execute(new AsyncURL(back, APIType.empGetForm, url, user, requestUrl, requestCode), new Void[0]);
    }

    /**
     * Reuses the task create body type, adding task_id to the task/update URL; the reply parses as
     * GenericResponse.
     */
    public void empUpdateTask(APICallBack back, CreateEmpTaskRequest request, User user, String taskId, int requestCode) {
        ApiURL url = ((TrackApplication) back.getContext().getApplicationContext()).getConfig().getUrls()
                .get("task/update");
        String requestUrl = url.getUrl().contains("?") ? url.getUrl() + "&task_id=" + taskId
                : url.getUrl() + "?task_id=" + taskId;
        Utils.execute(new AsyncURL(back, request, APIType.empUpdateTask, url, user, requestUrl, requestCode), new Void[0]);
    }

    /**
     * form_id is added only when non-null, after task_id. The reply parses as
     * EmpTaskDetailResponse, while empTaskGet returns a TaskListResponse for the same id.
     */
    public void empTaskDetail(APICallBack back, User user, String taskId, String formId, int requestCode) {
        ApiURL url = ((TrackApplication) back.getContext().getApplicationContext()).getConfig().getUrls()
                .get("task/detail");
        String requestUrl;
        if (url.getUrl().contains("?")) {
            requestUrl = url.getUrl() + "&task_id=" + taskId;
        } else {
            requestUrl = url.getUrl() + "?task_id=" + taskId;
        }
        String finalUrl = formId != null ? requestUrl + "&form_id=" + formId : requestUrl;
        Utils.execute(new AsyncURL(back, APIType.empTaskDetail, url, user, finalUrl, requestCode), new Void[0]);
    }

    /**
     * Tagged empTaskGET, so the reply parses as TaskListResponse rather than a detail type.
     */
    public void empTaskGet(APICallBack back, User user, String taskId, int requestCode) {
        ApiURL url = ((TrackApplication) back.getContext().getApplicationContext()).getConfig().getUrls()
                .get("task/get");
        String requestUrl = url.getUrl().contains("?") ? url.getUrl() + "&task_id=" + taskId
                : url.getUrl() + "?task_id=" + taskId;
        Utils.execute(new AsyncURL(back, APIType.empTaskGET, url, user, requestUrl, requestCode), new Void[0]);
    }

    /**
     * The time window needs both ends. expense_types is a single string added as given, and
     * form_ids is comma-joined last only for a non-empty list. The reply parses as
     * EmpExpenseResponse.
     */
    public void empExpanseList(APICallBack back, User user, int pageNumber, int pageSize, Long startTime, Long endTime,
            List<String> assetIds, List<String> formIds, String expenseTypes, int requestCode) {
        ApiURL url = ((TrackApplication) back.getContext().getApplicationContext()).getConfig().getUrls()
                .get("expense/list");
        String requestUrl;
        if (url.getUrl().contains("?")) {
            requestUrl = url.getUrl() + "&pn=" + pageNumber + "&pt=" + pageSize;
        } else {
            requestUrl = url.getUrl() + "?pn=" + pageNumber + "&pt=" + pageSize;
        }
        if (startTime != null && endTime != null) {
            requestUrl = requestUrl + "&start_time=" + startTime + "&end_time=" + endTime;
        }
        if (assetIds != null && !assetIds.isEmpty()) {
            requestUrl = requestUrl + "&asset_ids=" + TextUtils.join(",", assetIds);
        }
        if (expenseTypes != null) {
            requestUrl = requestUrl + "&expense_types=" + expenseTypes;
        }
        String finalUrl = formIds != null && formIds.size() > 0
                ? requestUrl + "&form_ids=" + TextUtils.join(",", formIds) : requestUrl;
        Utils.execute(new AsyncURL(back, APIType.empExpanseList, url, user, finalUrl, requestCode), new Void[0]);
    }

    /**
     * GET with expense_id; the reply parses as EmpExpenseGetResponse.
     */
    public void getExpense(APICallBack back, String expenseId, User user, int requestCode) {
        ApiURL url = ((TrackApplication) back.getContext().getApplicationContext()).getConfig().getUrls()
                .get("expense/get");
        String requestUrl = url.getUrl().contains("?") ? url.getUrl() + "&expense_id=" + expenseId
                : url.getUrl() + "?expense_id=" + expenseId;
        Utils.execute(new AsyncURL(back, APIType.getExpense, url, user, requestUrl, requestCode),
                new Void[0]);
    }

    /**
     * The ExpenseRequest is POSTed as JSON to the URL carrying expense_id; the reply parses as
     * GenericResponse.
     */
    public void updateExpense(APICallBack back, ExpenseRequest request, String expenseId, User user, int requestCode) {
        ApiURL url = ((TrackApplication) back.getContext().getApplicationContext()).getConfig().getUrls()
                .get("expense/update");
        String requestUrl = url.getUrl().contains("?") ? url.getUrl() + "&expense_id=" + expenseId
                : url.getUrl() + "?expense_id=" + expenseId;
        Utils.execute(new AsyncURL(back, request, APIType.updateExpense, url, user, requestUrl, requestCode), new Void[0]);
    }

    /**
     * Sends the status change as a GET with form_id and form_status; the reply parses as
     * GenericResponse.
     */
    public void formUpdateStatus(APICallBack back, User user, String formId, String formStatus, int requestCode) {
        ApiURL url = ((TrackApplication) back.getContext().getApplicationContext()).getConfig().getUrls()
                .get("emp/form/update/status");
        String requestUrl = url.getUrl().contains("?") ? url.getUrl() + "&form_id=" + formId + "&form_status=" + formStatus
                : url.getUrl() + "?form_id=" + formId + "&form_status=" + formStatus;
        Utils.execute(new AsyncURL(back, APIType.formUpdateStatus, url, user, requestUrl, requestCode), new Void[0]);
    }

    /**
     * Paging is always sent and load_all=true only when asked for. The reply parses as
     * TagResponse.
     */
    public void tagList(APICallBack back, User user, int pageNumber, int pageSize, boolean loadAll, int requestCode) {
        ApiURL url = ((TrackApplication) back.getContext().getApplicationContext()).getConfig().getUrls()
                .get("tag/list");
        String requestUrl;
        if (url.getUrl().contains("?")) {
            requestUrl = url.getUrl() + "&pn=" + pageNumber + "&pt=" + pageSize;
        } else {
            requestUrl = url.getUrl() + "?pn=" + pageNumber + "&pt=" + pageSize;
        }
        String finalUrl = loadAll ? requestUrl + "&load_all=true" : requestUrl;
        Utils.execute(new AsyncURL(back, APIType.tagList, url, user, finalUrl, requestCode), new Void[0]);
    }

    /**
     * Sends load_all=true&tag_status=false on every call and adds tag_entity when non-null. It is
     * tagged tagList, so it shares that branch and parses as TagResponse.
     */
    public void tagSearchList(APICallBack back, User user, String tagEntity, int requestCode) {
        ApiURL url = ((TrackApplication) back.getContext().getApplicationContext()).getConfig().getUrls()
                .get("tag/search/list");
        String requestUrl;
        if (url.getUrl().contains("?")) {
            requestUrl = url.getUrl() + "&load_all=true&tag_status=false";
        } else {
            requestUrl = url.getUrl() + "?load_all=true&tag_status=false";
        }
        String finalUrl = tagEntity != null ? requestUrl + "&tag_entity=" + tagEntity : requestUrl;
        Utils.execute(new AsyncURL(back, APIType.tagList, url, user, finalUrl, requestCode), new Void[0]);
    }

    /**
     * The TagRequest is POSTed as JSON; updateTag sends the same body type with tag_id. Both
     * replies parse as GenericResponse.
     */
    public void createTag(APICallBack back, TagRequest request, User user, int requestCode) {
        ApiURL url = ((TrackApplication) back.getContext().getApplicationContext()).getConfig().getUrls()
                .get("tag/create");
        Utils.execute(new AsyncURL(back, request, APIType.createTag, url, user, url.getUrl(), requestCode), new Void[0]);
    }

    /**
     * The TagRequest is POSTed to the URL carrying tag_id; the reply parses as GenericResponse.
     */
    public void updateTag(APICallBack back, TagRequest request, User user, String tagId, int requestCode) {
        ApiURL url = ((TrackApplication) back.getContext().getApplicationContext()).getConfig().getUrls()
                .get("tag/update");
        String requestUrl = url.getUrl().contains("?") ? url.getUrl() + "&tag_id=" + tagId : url.getUrl() + "?tag_id=" + tagId;
        Utils.execute(new AsyncURL(back, request, APIType.updateTag, url, user, requestUrl, requestCode), new Void[0]);
    }

    /**
     * GET with tag_id; the reply parses as TagResponse, like the list calls.
     */
    public void getTag(APICallBack back, User user, String tagId, int requestCode) {
        ApiURL url = ((TrackApplication) back.getContext().getApplicationContext()).getConfig().getUrls()
                .get("tag/get");
        String requestUrl = url.getUrl().contains("?") ? url.getUrl() + "&tag_id=" + tagId : url.getUrl() + "?tag_id=" + tagId;
        Utils.execute(new AsyncURL(back, APIType.getTag, url, user, requestUrl, requestCode), new Void[0]);
    }

    /**
     * GET of the getStoppage entry with no parameters. It shares the StoppageResponse branch with
     * listStoppage.
     */
    public void getStoppage(APICallBack back, User user, int requestCode) {
        ApiURL url = ((TrackApplication) back.getContext().getApplicationContext()).getConfig().getUrls()
                .get("getStoppage");
        Utils.execute(new AsyncURL(back, APIType.getStoppage, url, user, url.getUrl(), requestCode), new Void[0]);
    }

    /**
     * Paging only; the reply parses as StoppageResponse.
     */
    public void listStoppage(APICallBack back, User user, int pageNumber, int pageSize, int requestCode) {
        ApiURL url = ((TrackApplication) back.getContext().getApplicationContext()).getConfig().getUrls()
                .get("listStoppage");
        String requestUrl = url.getUrl().contains("?") ? url.getUrl() + "&pn=" + pageNumber + "&pt=" + pageSize
                : url.getUrl() + "?pn=" + pageNumber + "&pt=" + pageSize;
        Utils.execute(new AsyncURL(back, APIType.listStoppage, url, user, requestUrl, requestCode), new Void[0]);
    }

    /**
     * The ids are comma-joined into a single geotarget_ids parameter on a GET, and an empty list
     * sends an empty value. The reply parses as GenericResponse.
     */
    public void updateStoppage(APICallBack back, User user, List<String> geotargetIds, int requestCode) {
        ApiURL url = ((TrackApplication) back.getContext().getApplicationContext()).getConfig().getUrls()
                .get("updateStoppage");
        String requestUrl = url.getUrl().contains("?") ? url.getUrl() + "&geotarget_ids=" + TextUtils.join(",", geotargetIds)
                : url.getUrl() + "?geotarget_ids=" + TextUtils.join(",", geotargetIds);
        Utils.execute(new AsyncURL(back, APIType.updateStoppage, url, user, requestUrl, requestCode), new Void[0]);
    }

    /**
     * GET with asset_id; the reply parses as LeaveDetailResponse.
     */
    public void empLeaveDetail(APICallBack back, User user, String assetId, int requestCode) {
        ApiURL url = ((TrackApplication) back.getContext().getApplicationContext()).getConfig().getUrls()
                .get("emp/leave/summary");
        String requestUrl = url.getUrl().contains("?") ? url.getUrl() + "&asset_id=" + assetId
                : url.getUrl() + "?asset_id=" + assetId;
        Utils.execute(new AsyncURL(back, APIType.empLeaveDetail, url, user, requestUrl, requestCode), new Void[0]);
    }

    /**
     * chat_user is added, encoded, only for a non-empty chatUser; otherwise the configured URL is
     * sent unchanged. The reply parses as ChatListResponse.
     */
    public void chatList(APICallBack back, User user, String chatUser, int requestCode) {
        ApiURL url = ((TrackApplication) back.getContext().getApplicationContext()).getConfig().getUrls()
                .get("chat/list");
        String baseUrl = url.getUrl();
        String requestUrl = Utils.isNotEmpty(chatUser)
                ? url.getUrl().contains("?") ? baseUrl + "&chat_user=" + encode(chatUser) : baseUrl + "?chat_user=" + encode(chatUser)
                : baseUrl;
        Utils.execute(new AsyncURL(back, APIType.chatList, url, user, requestUrl, requestCode), new Void[0]);
    }

    public void chatHistory(APICallBack back, User user, int requestCode) {
        // A null callback or context silently sends nothing and never calls back.
        if (back != null && back.getContext() != null) {
            // GET of the configured URL with no parameters; the reply parses as
            // ChatHistoryResponse.
            ApiURL url = ((TrackApplication) back.getContext().getApplicationContext()).getConfig().getUrls()
                    .get("chat/history");
            Utils.execute(new AsyncURL(back, APIType.chatHistory, url, user, url.getUrl(), requestCode), new Void[0]);
        }
    }

    /**
     * The ChatRequest is POSTed as JSON, in the same branch that sendBroadCast uses; the reply
     * parses as GenericResponse.
     */
    public void sendChat(APICallBack back, ChatRequest request, User user, int requestCode) {
        ApiURL url = ((TrackApplication) back.getContext().getApplicationContext()).getConfig().getUrls()
                .get("chat/msg/send");
        Utils.execute(new AsyncURL(back, request, APIType.sendChat, url, user, url.getUrl(), requestCode), new Void[0]);
    }

    /**
     * The VisitorCreateRequest is POSTed as JSON; the reply parses as VisitorRequestResponse, the
     * type checkStatus also returns.
     */
    public void visitorFindRequest(APICallBack back, VisitorCreateRequest request, User user, int requestCode) {
        ApiURL url = ((TrackApplication) back.getContext().getApplicationContext()).getConfig().getUrls()
                .get("visitor/find/or/create");
        Utils.execute(new AsyncURL(back, request, APIType.visitorFindRequest, url, user, url.getUrl(), requestCode), new Void[0]);
    }

    /**
     * The BroadcastMessageRequest is POSTed as JSON through the sendBroadcast branch; the reply
     * parses as GenericResponse.
     */
    public void sendBroadCast(APICallBack back, BroadcastMessageRequest request, User user, int requestCode) {
        ApiURL url = ((TrackApplication) back.getContext().getApplicationContext()).getConfig().getUrls()
                .get("broadcast/msg/send");
        Utils.execute(new AsyncURL(back, request, APIType.sendBroadcast, url, user, url.getUrl(), requestCode), new Void[0]);
    }

    /**
     * Both ids go in one GET tagged messageDelete; the reply parses as GenericResponse.
     */
    public void deleteBroadCastMessage(APICallBack back, String broadcastMsgId, String broadcastId, User user, int requestCode) {
        ApiURL url = ((TrackApplication) back.getContext().getApplicationContext()).getConfig().getUrls()
                .get("broadcast/msg/delete");
        String requestUrl = url.getUrl().contains("?") ? url.getUrl() + "&broadcast_msg_id=" + broadcastMsgId + "&broadcast_id=" + broadcastId
                : url.getUrl() + "?broadcast_msg_id=" + broadcastMsgId + "&broadcast_id=" + broadcastId;
        Utils.execute(new AsyncURL(back, APIType.messageDelete, url, user, requestUrl, requestCode), new Void[0]);
    }

    /**
     * The three chat parameters are appended as given, in a fixed order. The reply parses as
     * ChatDetailResponse.
     */
    public void chatDetails(APICallBack back, User user, String chatRId, String chatData, Long chatTimeStamp, int requestCode) {
        ApiURL url = ((TrackApplication) back.getContext().getApplicationContext()).getConfig().getUrls()
                .get("chat/details");
        String requestUrl = url.getUrl().contains("?")
                ? url.getUrl() + "&chat_r_id=" + chatRId + "&chat_time_stamp=" + chatTimeStamp + "&chat_data=" + chatData
                : url.getUrl() + "?chat_r_id=" + chatRId + "&chat_time_stamp=" + chatTimeStamp + "&chat_data=" + chatData;
        Utils.execute(new AsyncURL(back, APIType.chatDetails, url, user, requestUrl, requestCode), new Void[0]);
    }

    /**
     * Sends broadcast_id, broadcast_ts and broadcast_action as given, tagged broadcaseDetail, so
     * the reply parses as BroadCastDetailResponse.
     */
    public void broadcastDetails(APICallBack back, User user, String broadcastId, String broadcastAction,
            Long broadcastTs, int requestCode) {
        ApiURL url = ((TrackApplication) back.getContext().getApplicationContext()).getConfig().getUrls()
                .get("broadcast/msg/list");
        String requestUrl = url.getUrl().contains("?")
                ? url.getUrl() + "&broadcast_id=" + broadcastId + "&broadcast_ts=" + broadcastTs + "&broadcast_action=" + broadcastAction
                : url.getUrl() + "?broadcast_id=" + broadcastId + "&broadcast_ts=" + broadcastTs + "&broadcast_action=" + broadcastAction;
        Utils.execute(new AsyncURL(back, APIType.broadcaseDetail, url, user, requestUrl, requestCode), new Void[0]);
    }

    /**
     * GET of the fuel rate setting; the reply parses as FuelResponse, the type sendFuelSetting
     * also returns.
     */
    public void getFuelSetting(APICallBack back, User user, int requestCode) {
        ApiURL url = ((TrackApplication) back.getContext().getApplicationContext()).getConfig().getUrls()
                .get("fuel/rate/setting/get");
        Utils.execute(new AsyncURL(back, APIType.getFuelSetting, url, user, url.getUrl(), requestCode), new Void[0]);
    }

    /**
     * The FuelRequest is POSTed as JSON, and the reply parses as FuelResponse rather than
     * GenericResponse.
     */
    public void sendFuelSetting(APICallBack back, FuelRequest request, User user, int requestCode) {
        ApiURL url = ((TrackApplication) back.getContext().getApplicationContext()).getConfig().getUrls()
                .get("fuel/rate/setting/update");
        Utils.execute(new AsyncURL(back, request, APIType.sendFuelSetting, url, user, url.getUrl(), requestCode), new Void[0]);
    }

    /**
     * address_title is added, encoded, only for a non-null, non-empty title; otherwise the
     * configured URL is sent as is. The reply parses as PlaceSearchResponse.
     */
    public void getAddress(APICallBack back, User user, String addressTitle, int requestCode) {
        ApiURL url = ((TrackApplication) back.getContext().getApplicationContext()).getConfig().getUrls()
                .get("get/address");
        String baseUrl = url.getUrl();
        String requestUrl = addressTitle != null && addressTitle.length() > 0
                ? baseUrl.contains("?") ? baseUrl + "&address_title=" + encode(addressTitle) : baseUrl + "?address_title=" + encode(addressTitle)
                : baseUrl;
        Utils.execute(new AsyncURL(back, APIType.getAddress, url, user, requestUrl, requestCode), new Void[0]);
    }

    /**
     * asset_share_code is added, encoded, only for a non-empty code. The shareCheck branch parses
     * a GenericResponse.
     */
    public void checkCode(APICallBack back, User user, String shareCode, int requestCode) {
        ApiURL url = ((TrackApplication) back.getContext().getApplicationContext()).getConfig().getUrls()
                .get("asset/share/check");
        String baseUrl = url.getUrl();
        String requestUrl = shareCode != null && shareCode.length() > 0
                ? baseUrl.contains("?") ? baseUrl + "&asset_share_code=" + encode(shareCode) : baseUrl + "?asset_share_code=" + encode(shareCode)
                : baseUrl;
        Utils.execute(new AsyncURL(back, APIType.shareCheck, url, user, requestUrl, requestCode), new Void[0]);
    }



    /**
     * visitor_iden is encoded and added only when non-empty. visitor_type_id and emp_customer_id
     * are joined with "&" when non-null. The reply parses as VisitorsResponse.
     */
    public void verifyPreRequest(APICallBack callBack, User user, String vIden, String visitorType, String empCustId,
                                 int requestCode) {
        ApiURL url = ((TrackApplication) callBack.getContext().getApplicationContext()).getConfig().getUrls().get("visitor/get/by/iden");
        String finalURL = url.getUrl();
        if (vIden != null && vIden.length() > 0) {
            if (finalURL.contains("?")) {
                finalURL = finalURL + "&visitor_iden=" + encode(vIden);
            } else {
                finalURL = finalURL + "?visitor_iden=" + encode(vIden);
            }
        }
        if (visitorType != null) {
            finalURL = finalURL + "&visitor_type_id=" + visitorType;
        }
        if (empCustId != null) {
            finalURL = finalURL + "&emp_customer_id=" + empCustId;
        }
        Utils.execute(new AsyncURL(callBack, APIType.preRequestVerify, url, user, finalURL, requestCode), new Void[0]);
    }

    /**
     * visitor_id and visitor_reason are encoded, and status is added as given when non-null. The
     * updateVisitorStatus branch parses a GenericResponse.
     */
    public void updateStatus(APICallBack callBack, User user, String visitorId, String type, String reason,
                             int requestCode) {
        ApiURL url = ((TrackApplication) callBack.getContext().getApplicationContext()).getConfig().getUrls().get("visitor/status/update");
        String finalURL = url.getUrl();
        if (finalURL.contains("?")) {
            finalURL = finalURL + "&visitor_id=" + encode(visitorId);
        } else {
            finalURL = finalURL + "?visitor_id=" + encode(visitorId);
        }
        if (type != null) {
            finalURL = finalURL + "&status=" + type;
        }
        if (reason != null) {
            finalURL = finalURL + "&visitor_reason=" + encode(reason);
        }
        Utils.execute(new AsyncURL(callBack, APIType.updateVisitorStatus, url, user, finalURL, requestCode), new Void[0]);
    }

    /**
     * GET with an encoded visitor_id, tagged visitorGetDetail; the reply parses as
     * VisitorRequestResponse.
     */
    public void checkStatus(APICallBack callBack, User user, String visitorId, int requestCode) {
        ApiURL url = ((TrackApplication) callBack.getContext().getApplicationContext()).getConfig().getUrls().get("visitor/get");
        String finalURL = url.getUrl();
        if (finalURL.contains("?")) {
            finalURL = finalURL + "&visitor_id=" + encode(visitorId);
        } else {
            finalURL = finalURL + "?visitor_id=" + encode(visitorId);
        }
        Utils.execute(new AsyncURL(callBack, APIType.visitorGetDetail, url, user, finalURL, requestCode), new Void[0]);
    }

    /**
     * GET with place_id; the reply parses as PlacesResponse.
     */
    public void getPlace(APICallBack callBack, User user, String placeId, int requestCode) {
        ApiURL url = ((TrackApplication) callBack.getContext().getApplicationContext()).getConfig().getUrls().get("place/get");
        String finalURL = url.getUrl();
        if (finalURL.contains("?")) {
            finalURL = url.getUrl() + "&place_id=" + placeId;
        } else {
            finalURL = url.getUrl() + "?place_id=" + placeId;
        }
        Utils.execute(new AsyncURL(callBack, APIType.getPlace, url, user, finalURL, requestCode), new Void[0]);
    }

    /**
     * The GeoTargetResponse model is POSTed as JSON to the URL carrying the target id; the reply
     * parses as GenericResponse.
     */
    public void geoUpdate(APICallBack callBack, GeoTargetResponse geoTargetResponse, User user,
                          String geoTargetId, int requestCode) {
        ApiURL url = ((TrackApplication) callBack.getContext().getApplicationContext()).getConfig().getUrls().get("geo/update");
        String finalURL = url.getUrl();
        if (finalURL.contains("?")) {
            finalURL = finalURL + "&geo_target_id=" + geoTargetId;
        } else {
            finalURL = finalURL + "?geo_target_id=" + geoTargetId;
        }
        Utils.execute(new AsyncURL(callBack, geoTargetResponse, APIType.geoUpdate, url, user, finalURL, requestCode), new Void[0]);
    }

    /**
     * Paging only; the reply parses as TrackersResponse.
     */
    public void trackerList(APICallBack callBack, User user, int pageNumber, int pageSize,
                            int requestCode) {
        ApiURL url = ((TrackApplication) callBack.getContext().getApplicationContext()).getConfig().getUrls().get("tracker/list");
        String finalURL = url.getUrl();
        if (finalURL.contains("?")) {
            finalURL = finalURL + "&pn=" + pageNumber + "&pt=" + pageSize;
        } else {
            finalURL = finalURL + "?pn=" + pageNumber + "&pt=" + pageSize;
        }
        Utils.execute(new AsyncURL(callBack, APIType.trackerList, url, user, finalURL, requestCode), new Void[0]);
    }

    /**
     * The device id is sent as did; the reply parses as TrackerDetailsResponse.
     */
    public void trackerDetails(APICallBack callBack, User user, String deviceId, int requestCode) {
        ApiURL url = ((TrackApplication) callBack.getContext().getApplicationContext()).getConfig().getUrls().get("device/details");
        String finalURL = url.getUrl();
        if (finalURL.contains("?")) {
            finalURL = finalURL + "&did=" + deviceId;
        } else {
            finalURL = finalURL + "?did=" + deviceId;
        }
        Utils.execute(new AsyncURL(callBack, APIType.trackerDetails, url, user, finalURL, requestCode), new Void[0]);
    }

    /**
     * did is added as given and device_title encoded, in one GET; the reply parses as
     * GenericResponse.
     */
    public void trackerTitleUpdate(APICallBack callBack, User user, String deviceId,
                                   String deviceTitle, int requestCode) {
        ApiURL url = ((TrackApplication) callBack.getContext().getApplicationContext()).getConfig().getUrls().get("device/title/update");
        String finalURL = url.getUrl();
        if (finalURL.contains("?")) {
            finalURL = finalURL + "&did=" + deviceId + "&device_title=" + encode(deviceTitle);
        } else {
            finalURL = finalURL + "?did=" + deviceId + "&device_title=" + encode(deviceTitle);
        }
        Utils.execute(new AsyncURL(callBack, APIType.trackerTitleUpdate, url, user, finalURL, requestCode), new Void[0]);
    }

    /**
     * GET of report/config with no parameters; the reply parses as ReportsConfigResponse.
     */
    public void reportConfig(APICallBack callBack, User user, int requestCode) {
        ApiURL url = ((TrackApplication) callBack.getContext().getApplicationContext()).getConfig().getUrls().get("report/config");
        Utils.execute(new AsyncURL(callBack, APIType.reportConfig, url, user, url.getUrl(), requestCode), new Void[0]);
    }

    /**
     * report_shared is always sent, true when pdfSupportOnly is set and false otherwise.
     * report_type and report_subtype are added only when non-null. The reply parses as
     * ReportsResponse.
     */
    public void reportList(APICallBack callBack, User user, int pageNumber, int pageSize,
                           boolean pdfSupportOnly, String reportType, String reportSubtype, int requestCode) {
        ApiURL url = ((TrackApplication) callBack.getContext().getApplicationContext()).getConfig().getUrls().get("report/list/app");
        String finalURL = url.getUrl();
        if (finalURL.contains("?")) {
            finalURL = finalURL + "&pn=" + pageNumber + "&pt=" + pageSize;
        } else {
            finalURL = finalURL + "?pn=" + pageNumber + "&pt=" + pageSize;
        }
        if (pdfSupportOnly) {
            finalURL = finalURL + "&report_shared=true";
        } else {
            finalURL = finalURL + "&report_shared=false";
        }
        if (reportType != null) {
            finalURL = finalURL + "&report_type=" + reportType;
        }
        if (reportSubtype != null) {
            finalURL = finalURL + "&report_subtype=" + reportSubtype;
        }
        Utils.execute(new AsyncURL(callBack, APIType.reportList, url, user, finalURL, requestCode), new Void[0]);
    }

    /**
     * GET with report_id; the reply parses as ReportDetailsResponse.
     */
    public void reportDetails(APICallBack callBack, User user, String reportId, int requestCode) {
        ApiURL url = ((TrackApplication) callBack.getContext().getApplicationContext()).getConfig().getUrls().get("report/detail");
        String finalURL = url.getUrl();
        if (finalURL.contains("?")) {
            finalURL = finalURL + "&report_id=" + reportId;
        } else {
            finalURL = finalURL + "?report_id=" + reportId;
        }
        Utils.execute(new AsyncURL(callBack, APIType.reportDetails, url, user, finalURL, requestCode), new Void[0]);
    }

    /**
     * The filter URL is placed as given into report_filter_url. The reply parses as
     * ReportSelectFilterResponse.
     */
    public void reportFilter(APICallBack callBack, User user, String reportFilterURL, int requestCode) {
        ApiURL url = ((TrackApplication) callBack.getContext().getApplicationContext()).getConfig().getUrls().get("report/filter");
        String finalURL = url.getUrl();
        if (finalURL.contains("?")) {
            finalURL = finalURL + "&report_filter_url=" + reportFilterURL;
        } else {
            finalURL = finalURL + "?report_filter_url=" + reportFilterURL;
        }
        Utils.execute(new AsyncURL(callBack, APIType.reportFilter, url, user, finalURL, requestCode), new Void[0]);
    }

    /**
     * The ReportCreate is POSTed as JSON to the unchanged create URL; reportUpdate sends the same
     * body type with report_id. Both replies parse as GenericResponse.
     */
    public void reportCreate(APICallBack callBack, ReportCreate request, User user, int requestCode) {
        ApiURL url = ((TrackApplication) callBack.getContext().getApplicationContext()).getConfig().getUrls().get("report/create");
        Utils.execute(new AsyncURL(callBack, request, APIType.reportCreate, url, user, url.getUrl(), requestCode), new Void[0]);
    }

    /**
     * GET with report_id; the reply parses as ReportGetResponse.
     */
    public void getReport(APICallBack callBack, User user, String reportId, int requestCode) {
        ApiURL url = ((TrackApplication) callBack.getContext().getApplicationContext()).getConfig().getUrls().get("report/get");
        String finalURL = url.getUrl();
        if (finalURL.contains("?")) {
            finalURL = finalURL + "&report_id=" + reportId;
        } else {
            finalURL = finalURL + "?report_id=" + reportId;
        }
        Utils.execute(new AsyncURL(callBack, APIType.getReport, url, user, finalURL, requestCode), new Void[0]);
    }

    /**
     * The ReportCreate body is POSTed to the URL carrying report_id; the reply parses as
     * GenericResponse.
     */
    public void reportUpdate(APICallBack callBack, ReportCreate request, User user, String reportId,
                             int requestCode) {
        ApiURL url = ((TrackApplication) callBack.getContext().getApplicationContext()).getConfig().getUrls().get("report/update");
        String finalURL = url.getUrl();
        if (finalURL.contains("?")) {
            finalURL = finalURL + "&report_id=" + reportId;
        } else {
            finalURL = finalURL + "?report_id=" + reportId;
        }
        Utils.execute(new AsyncURL(callBack, request, APIType.reportUpdate, url, user, finalURL, requestCode), new Void[0]);
    }

    /**
     * GET with report_id, parsed in the branch shared with trackerTitleUpdate as GenericResponse.
     */
    public void reportDelete(APICallBack callBack, User user, String reportId, int requestCode) {
        ApiURL url = ((TrackApplication) callBack.getContext().getApplicationContext()).getConfig().getUrls().get("report/delete");
        String finalURL = url.getUrl();
        if (finalURL.contains("?")) {
            finalURL = finalURL + "&report_id=" + reportId;
        } else {
            finalURL = finalURL + "?report_id=" + reportId;
        }
        Utils.execute(new AsyncURL(callBack, APIType.reportDelete, url, user, finalURL, requestCode), new Void[0]);
    }

    /**
     * start_time and end_time are appended unconditionally and asset_ids only when non-empty. The
     * reply parses as EmpInsightsResponse.
     */
    public void empInsight(APICallBack callBack, User user, List<String> assetIds, Long startTime,
                           Long endTime, int requestCode) {
        ApiURL url = ((TrackApplication) callBack.getContext().getApplicationContext()).getConfig().getUrls().get("emp/insightsV2");
        String finalURL = url.getUrl();
        if (finalURL.contains("?")) {
            finalURL = finalURL + "&start_time=" + startTime + "&end_time=" + endTime;
        } else {
            finalURL = finalURL + "?start_time=" + startTime + "&end_time=" + endTime;
        }
        if (assetIds != null && !assetIds.isEmpty()) {
            finalURL = finalURL + "&asset_ids=" + TextUtils.join(",", assetIds);
        }
        Utils.execute(new AsyncURL(callBack, APIType.empInsight, url, user, finalURL, requestCode), new Void[0]);
    }

    /**
     * Paging is always sent, q only for a non-empty argument, and emp_customer_status comma-joined
     * for a non-empty list. This list is a GET, yet its reply parses as LayoutResponse.
     */
    public void empCustomerList(APICallBack callBack, User user, int pageNumber, int pageSize,
                                String argument, List<String> statuses, int requestCode) {
        ApiURL url = ((TrackApplication) callBack.getContext().getApplicationContext()).getConfig().getUrls().get("emp/customer/list");
        String finalURL = url.getUrl();
        if (finalURL.contains("?")) {
            finalURL = finalURL + "&pn=" + pageNumber + "&pt=" + pageSize;
        } else {
            finalURL = finalURL + "?pn=" + pageNumber + "&pt=" + pageSize;
        }
        if (Utils.isNotEmpty(argument)) {
            finalURL = finalURL + "&q=" + encode(argument);
        }
        if (statuses != null && !statuses.isEmpty()) {
            finalURL = finalURL + "&emp_customer_status=" + TextUtils.join(",", statuses);
        }
        Utils.execute(new AsyncURL(callBack, APIType.empCustomerList, url, user, finalURL, requestCode), new Void[0]);
    }
    /**
     * additionalParams is a ready-made fragment and is skipped when empty. The TableState is
     * POSTed as the body and the reply parsed as LayoutResponse.
     */
    public void customerSupport(APICallBack callBack, User user, TableState tableState, int requestCode,String additionalParams) {
        ApiURL url = ((TrackApplication) callBack.getContext().getApplicationContext()).getConfig().getUrls().get("support/list");
        String finalURL = url.getUrl();
        if(Utils.isNotEmpty(additionalParams)){
            if (finalURL.contains("?")) {
                finalURL = finalURL + "&" + additionalParams;
            } else {
                finalURL = finalURL + "?" + additionalParams;
            }
        }
        Utils.execute(new AsyncURL(callBack, tableState, APIType.customerSupport, url, user, finalURL, requestCode), new Void[0]);
    }

    /**
     * domestic_help_id is added only for a non-empty vendorID. The TableState is POSTed, and the
     * venderCustomerList branch parses EmpCustomerResponse.
     */
    public void vendorCustomerList(APICallBack callBack,TableState tableState, User user,int pageNumber, int pageSize,
                                int requestCode,String vendorID) {
        ApiURL url = ((TrackApplication) callBack.getContext().getApplicationContext()).getConfig().getUrls().get("domestic/help/customer/list");
        String finalURL = url.getUrl();
        if (finalURL.contains("?")) {
            finalURL = finalURL + "&pn=" + pageNumber + "&pt=" + pageSize;
        } else {
            finalURL = finalURL + "?pn=" + pageNumber + "&pt=" + pageSize;
        }
        if (Utils.isNotEmpty(vendorID)) {
            finalURL = finalURL + "&domestic_help_id=" + vendorID;
        }
        Utils.execute(new AsyncURL(callBack,tableState, APIType.venderCustomerList, url, user, finalURL, requestCode), new Void[0]);
    }

    /**
     * The EmpCustomerRequest is POSTed as JSON; empCustomerUpdate shares the branch and adds
     * emp_customer_id. Both replies parse as GenericResponse.
     */
    public void empCustomerCreate(APICallBack callBack, EmpCustomerRequest request, User user,
                                  int requestCode) {
        ApiURL url = ((TrackApplication) callBack.getContext().getApplicationContext()).getConfig().getUrls().get("emp/customer/create");
        Utils.execute(new AsyncURL(callBack, request, APIType.empCustomerCreate, url, user, url.getUrl(), requestCode), new Void[0]);
    }

    /**
     * GET with emp_customer_id; the reply parses as GetEmpCustomerResponse.
     */
    public void getEmpCustomer(APICallBack callBack, User user, String empCustomerId, int requestCode) {
        ApiURL url = ((TrackApplication) callBack.getContext().getApplicationContext()).getConfig().getUrls().get("emp/customer/get");
        String finalURL = url.getUrl();
        if (finalURL.contains("?")) {
            finalURL = finalURL + "&emp_customer_id=" + empCustomerId;
        } else {
            finalURL = finalURL + "?emp_customer_id=" + empCustomerId;
        }
        Utils.execute(new AsyncURL(callBack, APIType.getEmpCustomer, url, user, finalURL, requestCode), new Void[0]);
    }

    /**
     * GET with support_id; the reply parses as SupportGetResponse.
     */
    public void getSupport(APICallBack callBack, User user, String supportId, int requestCode) {
        ApiURL url = ((TrackApplication) callBack.getContext().getApplicationContext()).getConfig().getUrls().get("support/get");
        String finalURL = url.getUrl();
        if (finalURL.contains("?")) {
            finalURL = finalURL + "&support_id=" + supportId;
        } else {
            finalURL = finalURL + "?support_id=" + supportId;
        }
        Utils.execute(new AsyncURL(callBack, APIType.getSupport, url, user, finalURL, requestCode), new Void[0]);
    }

    /**
     * The EmpCustomerRequest is POSTed to the URL carrying emp_customer_id; the reply parses as
     * GenericResponse.
     */
    public void empCustomerUpdate(APICallBack callBack, EmpCustomerRequest request, User user,
                                  String empCustomerId, int requestCode) {
        ApiURL url = ((TrackApplication) callBack.getContext().getApplicationContext()).getConfig().getUrls().get("emp/customer/update");
        String finalURL = url.getUrl();
        if (finalURL.contains("?")) {
            finalURL = finalURL + "&emp_customer_id=" + empCustomerId;
        } else {
            finalURL = finalURL + "?emp_customer_id=" + empCustomerId;
        }
        Utils.execute(new AsyncURL(callBack, request, APIType.empCustomerUpdate, url, user, finalURL, requestCode), new Void[0]);
    }

    /**
     * Same paging and encoded q as empCustomerList, with product_status comma-joined when
     * non-empty. The reply parses as ProductResponse.
     */
    public void productList(APICallBack callBack, User user, int pageNumber, int pageSize, String argument,
                            List<String> statuses, int requestCode) {
        ApiURL url = ((TrackApplication) callBack.getContext().getApplicationContext()).getConfig().getUrls().get("emp/product/list");
        String finalURL = url.getUrl();
        if (finalURL.contains("?")) {
            finalURL = finalURL + "&pn=" + pageNumber + "&pt=" + pageSize;
        } else {
            finalURL = finalURL + "?pn=" + pageNumber + "&pt=" + pageSize;
        }
        if (Utils.isNotEmpty(argument)) {
            finalURL = finalURL + "&q=" + encode(argument);
        }
        if (statuses != null && !statuses.isEmpty()) {
            finalURL = finalURL + "&product_status=" + TextUtils.join(",", statuses);
        }
        Utils.execute(new AsyncURL(callBack, APIType.productList, url, user, finalURL, requestCode), new Void[0]);
    }

    /**
     * The ProductRequest is POSTed as JSON to the unchanged create URL; the reply parses as
     * GenericResponse.
     */
    public void productCreate(APICallBack callBack, ProductRequest request, User user, int requestCode) {
        ApiURL url = ((TrackApplication) callBack.getContext().getApplicationContext()).getConfig().getUrls().get("emp/product/create");
        Utils.execute(new AsyncURL(callBack, request, APIType.productCreate, url, user, url.getUrl(), requestCode), new Void[0]);
    }

    /**
     * Posts the SupportRequest to support/create, but is tagged productCreate, so it runs through
     * that branch: a JSON POST whose reply parses as GenericResponse.
     */
    public void supportCreate(APICallBack callBack, SupportRequest request, User user, int requestCode) {
        ApiURL url = ((TrackApplication) callBack.getContext().getApplicationContext()).getConfig().getUrls().get("support/create");
        Utils.execute(new AsyncURL(callBack, request, APIType.productCreate, url, user, url.getUrl(), requestCode), new Void[0]);
    }

    /**
     * The ProductRequest is POSTed to the URL carrying product_id; the reply parses as
     * GenericResponse.
     */
    public void productUpdate(APICallBack callBack, ProductRequest request, User user, String productId, int requestCode) {
        ApiURL url = ((TrackApplication) callBack.getContext().getApplicationContext()).getConfig().getUrls().get("emp/product/update");
        String finalURL = url.getUrl();
        if (finalURL.contains("?")) {
            finalURL = finalURL + "&product_id=" + productId;
        } else {
            finalURL = finalURL + "?product_id=" + productId;
        }
        Utils.execute(new AsyncURL(callBack, request, APIType.productUpdate, url, user, finalURL, requestCode), new Void[0]);
    }
    /**
     * remarks is encoded and opens the query, so support_id is joined with "&" unconditionally.
     * Tagged supportStatusUpdate, the reply parses as GenericResponse.
     */
    public void updateStatus(APICallBack callBack, User user,  int requestCode,String remarks,String supportID) {
        ApiURL url = ((TrackApplication) callBack.getContext().getApplicationContext()).getConfig().getUrls().get("support/status/update");
        String finalURL = url.getUrl();
        if (finalURL.contains("?")) {
            finalURL = finalURL + "&remarks=" + encode(remarks);
        } else {
            finalURL = finalURL + "?remarks=" + encode(remarks);
        }
        finalURL = finalURL + "&support_id=" + supportID;
        Utils.execute(new AsyncURL(callBack, APIType.supportStatusUpdate, url, user, finalURL, requestCode), new Void[0]);
    }

    /**
     * GET with product_id; the reply parses as ProductGetResponse.
     */
    public void productGet(APICallBack callBack, User user, String productId, int requestCode) {
        ApiURL url = ((TrackApplication) callBack.getContext().getApplicationContext()).getConfig().getUrls().get("emp/product/get");
        String finalURL = url.getUrl();
        if (finalURL.contains("?")) {
            finalURL = finalURL + "&product_id=" + productId;
        } else {
            finalURL = finalURL + "?product_id=" + productId;
        }
        Utils.execute(new AsyncURL(callBack, APIType.productGet, url, user, finalURL, requestCode), new Void[0]);
    }

    /**
     * Sends the new status as product_status beside product_id in a GET; the reply parses as
     * GenericResponse.
     */
    public void productStatusUpdate(APICallBack callBack, User user, String productId, String status,
                                    int requestCode) {
        ApiURL url = ((TrackApplication) callBack.getContext().getApplicationContext()).getConfig().getUrls().get("emp/product/status/update");
        String finalURL = url.getUrl();
        if (finalURL.contains("?")) {
            finalURL = finalURL + "&product_id=" + productId + "&product_status=" + status;
        } else {
            finalURL = finalURL + "?product_id=" + productId + "&product_status=" + status;
        }
        Utils.execute(new AsyncURL(callBack, APIType.productStatusUpdate, url, user, finalURL, requestCode), new Void[0]);
    }

    /**
     * GET of the product search list with no parameters; the reply parses as OrderFormOpResponse,
     * the type custSearchList also returns.
     */
    public void productSearchList(APICallBack callBack, User user, int requestCode) {
        ApiURL url = ((TrackApplication) callBack.getContext().getApplicationContext()).getConfig().getUrls().get("emp/product/search/list");
        Utils.execute(new AsyncURL(callBack, APIType.productSearchList, url, user, url.getUrl(), requestCode), new Void[0]);
    }

    /**
     * Paging and an encoded q for a non-empty argument. The orderList branch parses only a
     * GenericResponse, while ordersList on the same order/list key yields OrdersResponse.
     */
    public void orderList(APICallBack callBack, User user, int pageNumber, int pageSize, String argument,
                          int requestCode) {
        ApiURL url = ((TrackApplication) callBack.getContext().getApplicationContext()).getConfig().getUrls().get("order/list");
        String finalURL = url.getUrl();
        if (finalURL.contains("?")) {
            finalURL = finalURL + "&pn=" + pageNumber + "&pt=" + pageSize;
        } else {
            finalURL = finalURL + "?pn=" + pageNumber + "&pt=" + pageSize;
        }
        if (Utils.isNotEmpty(argument)) {
            finalURL = finalURL + "&q=" + encode(argument);
        }
        Utils.execute(new AsyncURL(callBack, APIType.orderList, url, user, finalURL, requestCode), new Void[0]);
    }

    /**
     * Same paging and q scheme as orderList; the reply parses as WorkFlowResponse.
     */
    public void workFlowList(APICallBack callBack, User user, int pageNumber, int pageSize,
                             String argument, int requestCode) {
        ApiURL url = ((TrackApplication) callBack.getContext().getApplicationContext()).getConfig().getUrls().get("emp/workflow/list");
        String finalURL = url.getUrl();
        if (finalURL.contains("?")) {
            finalURL = finalURL + "&pn=" + pageNumber + "&pt=" + pageSize;
        } else {
            finalURL = finalURL + "?pn=" + pageNumber + "&pt=" + pageSize;
        }
        if (Utils.isNotEmpty(argument)) {
            finalURL = finalURL + "&q=" + encode(argument);
        }
        Utils.execute(new AsyncURL(callBack, APIType.workFlowList, url, user, finalURL, requestCode), new Void[0]);
    }

    /**
     * The title is encoded into workflow_title and sent as a GET; the reply parses as
     * GenericResponse.
     */
    public void workflowCreate(APICallBack callBack, User user, String workflowTitle, int requestCode) {
        ApiURL url = ((TrackApplication) callBack.getContext().getApplicationContext()).getConfig().getUrls().get("emp/workflow/create");
        String finalURL = url.getUrl();
        if (finalURL.contains("?")) {
            finalURL = finalURL + "&workflow_title=" + encode(workflowTitle);
        } else {
            finalURL = finalURL + "?workflow_title=" + encode(workflowTitle);
        }
        Utils.execute(new AsyncURL(callBack, APIType.workflowCreate, url, user, finalURL, requestCode), new Void[0]);
    }

    /**
     * The WorkflowUpReq is POSTed as JSON to the URL carrying workflow_id; the reply parses as
     * GenericResponse.
     */
    public void workflowUpdate(APICallBack callBack, WorkflowUpReq request, User user, String workFlowId, int requestCode) {
        ApiURL url = ((TrackApplication) callBack.getContext().getApplicationContext()).getConfig().getUrls().get("emp/workflow/update");
        String finalURL = url.getUrl();
        if (finalURL.contains("?")) {
            finalURL = finalURL + "&workflow_id=" + workFlowId;
        } else {
            finalURL = finalURL + "?workflow_id=" + workFlowId;
        }
        Utils.execute(new AsyncURL(callBack, request, APIType.workflowUpdate, url, user, finalURL, requestCode), new Void[0]);
    }




    /**
     * tag is the request code delivered with the reply, which parses as WorkflowGetResponse.
     */
    public void workflowGet(APICallBack callBack, final User user, final String workflowId, final int tag) {
        TrackApplication app = (TrackApplication) callBack.getContext().getApplicationContext();
        final ApiURL apiURL = app.getConfig().getUrls().get("emp/workflow/get");
        String url = apiURL.getUrl();
        if (url.contains("?")) {
            url += "&workflow_id=" + workflowId;
        } else {
            url += "?workflow_id=" + workflowId;
        }
        Utils.execute(new AsyncURL(callBack, APIType.workflowGet, apiURL, user, url, tag));
    }

    /**
     * The AddWorkflowStageReq is POSTed to the URL carrying workflow_id; workflowStageUpdate sends
     * the same body type with stage_id. Both replies parse as GenericResponse.
     */
    public void workflowStageAdd(APICallBack callBack, final AddWorkflowStageReq request, final User user, final String workflowId, final int tag) {
        TrackApplication app = (TrackApplication) callBack.getContext().getApplicationContext();
        final ApiURL apiURL = app.getConfig().getUrls().get("emp/workflow/stage/add");
        String url = apiURL.getUrl();
        if (url.contains("?")) {
            url += "&workflow_id=" + workflowId;
        } else {
            url += "?workflow_id=" + workflowId;
        }
        Utils.execute(new AsyncURL(callBack, request, APIType.workflowStageAdd, apiURL, user, url, tag));
    }

    /**
     * Same body type as workflowStageAdd, addressed by stage_id instead of workflow_id.
     */
    public void workflowStageUpdate(APICallBack callBack, final AddWorkflowStageReq request, final User user, final String stageId, final int tag) {
        TrackApplication app = (TrackApplication) callBack.getContext().getApplicationContext();
        final ApiURL apiURL = app.getConfig().getUrls().get("emp/workflow/stage/update");
        String url = apiURL.getUrl();
        if (url.contains("?")) {
            url += "&stage_id=" + stageId;
        } else {
            url += "?stage_id=" + stageId;
        }
        Utils.execute(new AsyncURL(callBack, request, APIType.workflowStageUpdate, apiURL, user, url, tag));
    }

    /**
     * Reads asset/employees with the fixed filter emp_roles=Manager; the reply parses as
     * EmpManagerResponse.
     */
    public void empManagers(APICallBack callBack, final User user, final int tag) {
        TrackApplication app = (TrackApplication) callBack.getContext().getApplicationContext();
        final ApiURL apiURL = app.getConfig().getUrls().get("asset/employees");
        String url = apiURL.getUrl();
        if (url.contains("?")) {
            url += "&emp_roles=Manager";
        } else {
            url += "?emp_roles=Manager";
        }
        Utils.execute(new AsyncURL(callBack, APIType.empManagers, apiURL, user, url, tag));
    }

    /**
     * GET with stage_id; the reply parses as GenericResponse.
     */
    public void workflowStageDelete(APICallBack callBack, final User user, final String stageId, final int tag) {
        TrackApplication app = (TrackApplication) callBack.getContext().getApplicationContext();
        final ApiURL apiURL = app.getConfig().getUrls().get("emp/workflow/stage/delete");
        String url = apiURL.getUrl();
        if (url.contains("?")) {
            url += "&stage_id=" + stageId;
        } else {
            url += "?stage_id=" + stageId;
        }
        Utils.execute(new AsyncURL(callBack, APIType.workflowStageDelete, apiURL, user, url, tag));
    }

    /**
     * workflow_id, stage_id and stage_action are sent as given in one GET; the reply parses as
     * GenericResponse.
     */
    public void workflowStageSwap(APICallBack callBack, final User user, final String workflowId, final String stageId, final String stageAction, final int tag) {
        TrackApplication app = (TrackApplication) callBack.getContext().getApplicationContext();
        final ApiURL apiURL = app.getConfig().getUrls().get("emp/workflow/stage/swap");
        String url = apiURL.getUrl();
        if (url.contains("?")) {
            url += "&workflow_id=" + workflowId + "&stage_id=" + stageId + "&stage_action=" + stageAction;
        } else {
            url += "?workflow_id=" + workflowId + "&stage_id=" + stageId + "&stage_action=" + stageAction;
        }
        Utils.execute(new AsyncURL(callBack, APIType.workflowStageSwap, apiURL, user, url, tag));
    }

    /**
     * GET of the workflow search list; the reply parses as WorkflowSearchResponse.
     */
    public void workflowSearchList(APICallBack callBack, final User user, final int tag) {
        TrackApplication app = (TrackApplication) callBack.getContext().getApplicationContext();
        final ApiURL apiURL = app.getConfig().getUrls().get("emp/workflow/search/list");
        Utils.execute(new AsyncURL(callBack, APIType.workflowSearchList, apiURL, user, apiURL.getUrl(), tag));
    }

    /**
     * Links an order form to a workflow by sending both ids as order_form_id and workflow_id; the
     * reply parses as GenericResponse.
     */
    public void formWorkflowAttach(APICallBack callBack, final User user, final String orderForm, final String workflowId, final int tag) {
        TrackApplication app = (TrackApplication) callBack.getContext().getApplicationContext();
        final ApiURL apiURL = app.getConfig().getUrls().get("emp/order/form/attach/workflow");
        String url = apiURL.getUrl();
        if (url.contains("?")) {
            url += "&order_form_id=" + orderForm + "&workflow_id=" + workflowId;
        } else {
            url += "?order_form_id=" + orderForm + "&workflow_id=" + workflowId;
        }
        Utils.execute(new AsyncURL(callBack, APIType.formWorkflowAttach, apiURL, user, url, tag));
    }

    /**
     * GET of the customer search list with no parameters; the reply parses as OrderFormOpResponse.
     */
    public void custSearchList(APICallBack callBack, final User user, final int tag) {
        TrackApplication app = (TrackApplication) callBack.getContext().getApplicationContext();
        final ApiURL apiURL = app.getConfig().getUrls().get("emp/customer/search/list");
        Utils.execute(new AsyncURL(callBack, APIType.custSearchList, apiURL, user, apiURL.getUrl(), tag));
    }

    /**
     * pn and pt are always sent and q only for a non-empty search. The reply parses as
     * OrderFormOpResponse, like custSearchList.
     */
    public void customerSearchListV2(APICallBack callBack, final User user, int pn, int pt, String search,
                                     final int tag) {
        TrackApplication app = (TrackApplication) callBack.getContext().getApplicationContext();
        final ApiURL apiURL = app.getConfig().getUrls().get("emp/customer/search/listV2");
        String url = apiURL.getUrl();
        if (url.contains("?")) {
            url += "&pn=" + pn + "&pt=" + pt;
        } else {
            url += "?pn=" + pn + "&pt=" + pt;
        }

        if (Utils.isNotEmpty(search)) {
            url += "&q=" + encode(search);
        }
        Utils.execute(new AsyncURL(callBack, APIType.customerSearchListV2, apiURL, user, url, tag));
    }

    /**
     * The TableState is POSTed as the body and the reply parsed as TicketResponse.
     */
    public void ticketList(APICallBack callBack, final User user, final TableState state, final String custEmpId, final int tag) {
        TrackApplication app = (TrackApplication) callBack.getContext().getApplicationContext();
        final ApiURL apiURL = app.getConfig().getUrls().get("service/request/listV2");
        String url = apiURL.getUrl();
        // This appends with "&" if the base URL already has a query, and with "?" otherwise. When custEmpId is null
        // the configured URL is used exactly as given.
        if (custEmpId != null) {
            url = url + (url.contains("?") ? "&" : "?") + "emp_customer_id=" + custEmpId;
        }
        Utils.execute(new AsyncURL(callBack, state, APIType.ticketList, apiURL, user, url, tag));
    }

    /**
     * Hits the same order/list key as orderList but is tagged ordersList, so the reply parses as
     * OrdersResponse. The time window needs both ends, form_ids is comma-joined when non-empty,
     * and emp_customer_id is added when non-null.
     */
    public void ordersList(APICallBack callBack, final User user, int pageNumber,
                           int pageSize, Long startTime, Long endTime, final int tag, final String custEmpId,
                           final List<String> formIds) {
        TrackApplication app = (TrackApplication) callBack.getContext().getApplicationContext();
        final ApiURL apiURL = app.getConfig().getUrls().get("order/list");
        String url = apiURL.getUrl();
        if (url.contains("?")) {
            url += "&pn=" + pageNumber + "&pt=" + pageSize;
        } else {
            url += "?pn=" + pageNumber + "&pt=" + pageSize;
        }

        if (startTime != null && endTime != null) {
            url = url + "&start_time=" + startTime + "&end_time=" + endTime;
        }

        if (formIds != null && !formIds.isEmpty()) {
            url = url + "&form_ids=" + TextUtils.join(",", formIds);
        }
        if (custEmpId != null) {
            url = url + "&emp_customer_id=" + custEmpId;
        }
        Utils.execute(new AsyncURL(callBack, APIType.ordersList, apiURL, user, url, tag));
    }

    /**
     * The form type id is sent as service_type_id; the reply parses as TicketCustEmpResponse.
     */
    public void ticketCustEmp(APICallBack callBack, final User user, final String formTypeId, final int tag) {
        TrackApplication app = (TrackApplication) callBack.getContext().getApplicationContext();
        final ApiURL apiURL = app.getConfig().getUrls().get("service/request/customers");
        String url = apiURL.getUrl();
        if (url.contains("?")) {
            url += "&service_type_id=" + formTypeId;
        } else {
            url += "?service_type_id=" + formTypeId;
        }
        Utils.execute(new AsyncURL(callBack, APIType.ticketCustEmp, apiURL, user, url, tag));
    }

    /**
     * The ticket id is sent as service_request_id; the reply parses as TicketGetResponse.
     */
    public void getTickets(APICallBack callBack, final User user, final String ticketId, final int tag) {
        TrackApplication app = (TrackApplication) callBack.getContext().getApplicationContext();
        final ApiURL apiURL = app.getConfig().getUrls().get("service/request/get");
        String url = apiURL.getUrl();
        if (url.contains("?")) {
            url += "&service_request_id=" + ticketId;
        } else {
            url += "?service_request_id=" + ticketId;
        }
        Utils.execute(new AsyncURL(callBack, APIType.getTickets, apiURL, user, url, tag));
    }

    /**
     * The TicketRequestSend is POSTed as JSON to the unchanged create URL; ticketUpdate sends the
     * same body type with service_request_id. Both replies parse as GenericResponse.
     */
    public void ticketsCreate(APICallBack callBack, final TicketRequestSend ticket, final User user, final int tag) {
        TrackApplication app = (TrackApplication) callBack.getContext().getApplicationContext();
        final ApiURL apiURL = app.getConfig().getUrls().get("service/request/create");
        Utils.execute(new AsyncURL(callBack, ticket, APIType.ticketCreate, apiURL, user, apiURL.getUrl(), tag));
    }

    /**
     * service_request_id and stage_id are always sent, and stage_remarks is encoded and added only
     * for non-empty remarks. The reply parses as GenericResponse.
     */
    public void ticketStageUp(APICallBack callBack, final User user, final String ticketId, String targetStageId, String rem, final int tag) {
        TrackApplication app = (TrackApplication) callBack.getContext().getApplicationContext();
        final ApiURL apiURL = app.getConfig().getUrls().get("service/request/update/stage");
        String url = apiURL.getUrl();
        if (url.contains("?")) {
            url = url + "&service_request_id=" + ticketId + "&stage_id=" + targetStageId;
        } else {
            url = url + "?service_request_id=" + ticketId + "&stage_id=" + targetStageId;
        }

        if (rem != null && rem.length() > 0) {
            url = url + "&stage_remarks=" + encode(rem);
        }
        Utils.execute(new AsyncURL(callBack, APIType.ticketStageUp, apiURL, user, url, tag));
    }

    /**
     * The TicketRequestSend is POSTed to the URL carrying service_request_id; the reply parses as
     * GenericResponse.
     */
    public void ticketUpdate(APICallBack callBack, final TicketRequestSend ticket, final User user, final String ticketId, final int tag) {
        TrackApplication app = (TrackApplication) callBack.getContext().getApplicationContext();
        final ApiURL apiURL = app.getConfig().getUrls().get("service/request/update");
        String url = apiURL.getUrl();
        if (url.contains("?")) {
            url = url + "&service_request_id=" + ticketId;
        } else {
            url = url + "?service_request_id=" + ticketId;
        }
        Utils.execute(new AsyncURL(callBack, ticket, APIType.ticketUpdate, apiURL, user, url, tag));
    }

    /**
     * The Notes body is POSTed to the URL carrying service_request_id; the reply parses as
     * GenericResponse.
     */
    public void ticketNotes(APICallBack callBack, final Notes ticket, final User user, final String ticketId, final int tag) {
        TrackApplication app = (TrackApplication) callBack.getContext().getApplicationContext();
        final ApiURL apiURL = app.getConfig().getUrls().get("service/request/notes");
        String url = apiURL.getUrl();
        if (url.contains("?")) {
            url = url + "&service_request_id=" + ticketId;
        } else {
            url = url + "?service_request_id=" + ticketId;
        }
        Utils.execute(new AsyncURL(callBack, ticket, APIType.ticketNotes, apiURL, user, url, tag));
    }

    /**
     * GET with service_request_id; the reply parses as StageGetResponse.
     */
    public void ticketGetStage(APICallBack callBack, final User user, final String ticketId, final int tag) {
        TrackApplication app = (TrackApplication) callBack.getContext().getApplicationContext();
        final ApiURL apiURL = app.getConfig().getUrls().get("service/request/stages");
        String url = apiURL.getUrl();
        if (url.contains("?")) {
            url += "&service_request_id=" + ticketId;
        } else {
            url += "?service_request_id=" + ticketId;
        }
        Utils.execute(new AsyncURL(callBack, APIType.ticketGetStage, apiURL, user, url, tag));
    }

    /**
     * priority is sent as given, and remarks are encoded and added only when non-empty. The reply
     * parses as GenericResponse.
     */
    public void ticketPriorityUpdate(APICallBack callBack, final User user, String ticketId, String priority, String remarks, final int tag) {
        TrackApplication app = (TrackApplication) callBack.getContext().getApplicationContext();
        final ApiURL apiURL = app.getConfig().getUrls().get("service/request/update/priority");
        String url = apiURL.getUrl();
        if (url.contains("?")) {
            url = url + "&service_request_id=" + ticketId + "&priority=" + priority;
        } else {
            url = url + "?service_request_id=" + ticketId + "&priority=" + priority;
        }

        if (remarks != null && remarks.length() > 0) {
            url = url + "&remarks=" + encode(remarks);
        }
        Utils.execute(new AsyncURL(callBack, APIType.ticketPriorityUpdate, apiURL, user, url, tag));
    }

    /**
     * The target employee goes in as asset_id, and remarks are encoded and added only when
     * non-empty. The reply parses as GenericResponse.
     */
    public void ticketReassign(APICallBack callBack, final User user, String ticketId, String targetEmpId, String remarks, final int tag) {
        TrackApplication app = (TrackApplication) callBack.getContext().getApplicationContext();
        final ApiURL apiURL = app.getConfig().getUrls().get("service/request/reassign");
        String url = apiURL.getUrl();
        if (url.contains("?")) {
            url = url + "&service_request_id=" + ticketId + "&asset_id=" + targetEmpId;
        } else {
            url = url + "?service_request_id=" + ticketId + "&asset_id=" + targetEmpId;
        }

        if (remarks != null && remarks.length() > 0) {
            url = url + "&remarks=" + encode(remarks);
        }
        Utils.execute(new AsyncURL(callBack, APIType.ticketReassign, apiURL, user, url, tag));
    }

    /**
     * The CustUserListRequest is POSTed as the body to the URL carrying emp_customer_id; the reply
     * parses as the response-package UserResponse.
     */
    public void custUserList(APICallBack callBack, final CustUserListRequest custUserListRequest, final User user, final String custId, final int tag) {
        TrackApplication app = (TrackApplication) callBack.getContext().getApplicationContext();
        final ApiURL apiURL = app.getConfig().getUrls().get("emp/customer/user/list");
        String url = apiURL.getUrl();
        if (url.contains("?")) {
            url = url + "&emp_customer_id=" + custId;
        } else {
            url = url + "?emp_customer_id=" + custId;
        }
        Utils.execute(new AsyncURL(callBack, custUserListRequest, APIType.custUserList, apiURL, user, url, tag));
    }

    /**
     * Uses the constructor that sends to the configured URL unchanged, with the EmpCustCreateUser
     * as the JSON body; the reply parses as GenericResponse.
     */
    public void custUserAdd(APICallBack callBack, final EmpCustCreateUser custUser, final User user, final int tag) {
        TrackApplication app = (TrackApplication) callBack.getContext().getApplicationContext();
        final ApiURL apiURL = app.getConfig().getUrls().get("emp/customer/user/add");
        Utils.execute(new AsyncURL(callBack, APIType.custUserAdd, custUser, apiURL, user, tag));
    }

    /**
     * The name goes in as email, as given, and emp_customer_id is added when custID is non-null.
     * The reply parses as the model-package UserResponse.
     */
    public void custUserFind(APICallBack callBack, final User user, final String uName, String custID, final int tag) {
        TrackApplication app = (TrackApplication) callBack.getContext().getApplicationContext();
        final ApiURL apiURL = app.getConfig().getUrls().get("emp/customer/user/find");

        String url = apiURL.getUrl();
        if (url.contains("?")) {
            url = url + "&email=" + uName;
        } else {
            url = url + "?email=" + uName;
        }

        if (custID != null) {
            url = url + "&emp_customer_id=" + custID;
        }
        Utils.execute(new AsyncURL(callBack, APIType.custUserFind, apiURL, user, url, tag));
    }

    /**
     * user_id and emp_customer_id are both sent unconditionally; the reply parses as the
     * model-package UserResponse, like custUserFind.
     */
    public void custGetUser(APICallBack callBack, final User user, final String uId, String custID, final int tag) {
        TrackApplication app = (TrackApplication) callBack.getContext().getApplicationContext();
        final ApiURL apiURL = app.getConfig().getUrls().get("emp/customer/user/get");

        String url = apiURL.getUrl();
        if (url.contains("?")) {
            url = url + "&user_id=" + uId + "&emp_customer_id=" + custID;
        } else {
            url = url + "?user_id=" + uId + "&emp_customer_id=" + custID;
        }

        Utils.execute(new AsyncURL(callBack, APIType.custGetUser, apiURL, user, url, tag));
    }

    /**
     * GET of the customer role list; the reply parses as RoleResponse.
     */
    public void roleList(APICallBack callBack, final User user, final int tag) {
        TrackApplication app = (TrackApplication) callBack.getContext().getApplicationContext();
        final ApiURL apiURL = app.getConfig().getUrls().get("emp/customer/role/list");
        Utils.execute(new AsyncURL(callBack, APIType.roleList, apiURL, user, apiURL.getUrl(), tag));
    }

    /**
     * GET of the user role list; the reply parses as UserRoleResponse, a different type from
     * roleList.
     */
    public void userRoleList(APICallBack callBack, final User user, final int tag) {
        TrackApplication app = (TrackApplication) callBack.getContext().getApplicationContext();
        final ApiURL apiURL = app.getConfig().getUrls().get("user/role/list");
        Utils.execute(new AsyncURL(callBack, APIType.userRoleList, apiURL, user, apiURL.getUrl(), tag));
    }

    /**
     * Tagged flatlist, so the reply parses as KeyValueResponse in the shared key-value branch.
     */
    public void getFlatList(APICallBack callBack, final User user, final int tag) {
        TrackApplication app = (TrackApplication) callBack.getContext().getApplicationContext();
        final ApiURL apiURL = app.getConfig().getUrls().get("emp/customer/flat/list");
        Utils.execute(new AsyncURL(callBack, APIType.flatlist, apiURL, user, apiURL.getUrl(), tag));
    }

    /**
     * Sends the customer, role and user ids as query parameters in a GET; the reply parses as
     * GenericResponse.
     */
    public void custUserUpdate(APICallBack callBack, final User user, final String custID, final String custRoleId, final String updateUserId, final int tag) {
        TrackApplication app = (TrackApplication) callBack.getContext().getApplicationContext();
        final ApiURL apiURL = app.getConfig().getUrls().get("emp/customer/user/update");
        String url = apiURL.getUrl();
        if (url.contains("?")) {
            url = url + "&emp_customer_id=" + custID + "&role_id=" + custRoleId + "&user_id=" + updateUserId;
        } else {
            url = url + "?emp_customer_id=" + custID + "&role_id=" + custRoleId + "&user_id=" + updateUserId;
        }
        Utils.execute(new AsyncURL(callBack, APIType.custUserUpdate, apiURL, user, url, tag));
    }

    /**
     * Uses the constructor that keeps the configured URL, with the BroadcastRequest as the JSON
     * body; the reply parses as GenericResponse.
     */
    public void createBroadcast(APICallBack callBack, final BroadcastRequest request, final User user, final int tag) {
        TrackApplication app = (TrackApplication) callBack.getContext().getApplicationContext();
        final ApiURL apiURL = app.getConfig().getUrls().get("broadcast/create");
        Utils.execute(new AsyncURL(callBack, APIType.createBroadcast, request, apiURL, user, tag));
    }

    /**
     * Reads broadcast/init with no parameters; the reply parses as BroadcastFilterResponse, the
     * type formInit also returns.
     */
    public void broadcastTags(APICallBack callBack, final User user, final int tag) {
        TrackApplication app = (TrackApplication) callBack.getContext().getApplicationContext();
        final ApiURL apiURL = app.getConfig().getUrls().get("broadcast/init");
        Utils.execute(new AsyncURL(callBack, APIType.broadcastTags, apiURL, user, apiURL.getUrl(), tag));
    }

    /**
     * The TableState is the POST body and the configured URL is used unchanged; the reply parses
     * as BroadcastListResponse.
     */
    public void broadcastList(APICallBack callBack, final TableState tableState, final User user, final int tag) {
        TrackApplication app = (TrackApplication) callBack.getContext().getApplicationContext();
        final ApiURL apiURL = app.getConfig().getUrls().get("broadcast/list");
        Utils.execute(new AsyncURL(callBack, APIType.broadcastList, tableState, apiURL, user, tag));
    }

    /**
     * GET with broadcast_id; the reply parses as GenericResponse.
     */
    public void broadcastDelete(APICallBack callBack, final User user, String broadcastId, final int tag) {
        TrackApplication app = (TrackApplication) callBack.getContext().getApplicationContext();
        final ApiURL apiURL = app.getConfig().getUrls().get("broadcast/delete");
        String url = apiURL.getUrl();
        if (url.contains("?")) {
            url += "&broadcast_id=" + broadcastId;
        } else {
            url += "?broadcast_id=" + broadcastId;
        }
        Utils.execute(new AsyncURL(callBack, APIType.broadcastDelete, apiURL, user, url, tag));
    }

    /**
     * GET with broadcast_id; the reply parses as BroadcastGetResponse.
     */
    public void getBroadcast(APICallBack callBack, final User user, String broadcastId, final int tag) {
        TrackApplication app = (TrackApplication) callBack.getContext().getApplicationContext();
        final ApiURL apiURL = app.getConfig().getUrls().get("broadcast/get");
        String url = apiURL.getUrl();
        if (url.contains("?")) {
            url += "&broadcast_id=" + broadcastId;
        } else {
            url += "?broadcast_id=" + broadcastId;
        }
        Utils.execute(new AsyncURL(callBack, APIType.getBroadcast, apiURL, user, url, tag));
    }

    /**
     * The BroadcastRequest is POSTed to the URL carrying broadcast_id; the reply parses as
     * GenericResponse.
     */
    public void updateBroadcast(APICallBack callBack, final BroadcastRequest request, final User user, String broadcastId, final int tag) {
        TrackApplication app = (TrackApplication) callBack.getContext().getApplicationContext();
        final ApiURL apiURL = app.getConfig().getUrls().get("broadcast/update");
        String url = apiURL.getUrl();
        if (url.contains("?")) {
            url += "&broadcast_id=" + broadcastId;
        } else {
            url += "?broadcast_id=" + broadcastId;
        }
        Utils.execute(new AsyncURL(callBack, request, APIType.updateBroadcast, apiURL, user, url, tag));
    }

    /**
     * GET with form_type; the reply parses as BroadcastFilterResponse.
     */
    public void formInit(APICallBack callBack, final User user, String formType, final int tag) {
        TrackApplication app = (TrackApplication) callBack.getContext().getApplicationContext();
        final ApiURL apiURL = app.getConfig().getUrls().get("emp/form/init");
        String url = apiURL.getUrl();
        if (url.contains("?")) {
            url += "&form_type=" + formType;
        } else {
            url += "?form_type=" + formType;
        }
        Utils.execute(new AsyncURL(callBack, APIType.formInit, apiURL, user, url, tag));
    }

    /**
     * asset_id and both punch times are appended unconditionally; the reply parses as
     * GenericResponse.
     */
    public void empPunch(APICallBack callBack, final User user, String assetId, Long punchInTime, Long punchOutTime, final int tag) {
        TrackApplication app = (TrackApplication) callBack.getContext().getApplicationContext();
        final ApiURL apiURL = app.getConfig().getUrls().get("emp/punch");
        String url = apiURL.getUrl();
        if (url.contains("?")) {
            url = url + "&asset_id=" + assetId + "&punch_in_time=" + punchInTime + "&punch_out_time=" + punchOutTime;
        } else {
            url = url + "?asset_id=" + assetId + "&punch_in_time=" + punchInTime + "&punch_out_time=" + punchOutTime;
        }
        Utils.execute(new AsyncURL(callBack, APIType.empPunch, apiURL, user, url, tag));
    }


    /**
     * The TableState is POSTed to the configured URL unchanged; the reply parses as
     * SignUpResponse.
     */
    public void signUpRequest(APICallBack callBack, final TableState state, final User user, final int tag) {
        TrackApplication app = (TrackApplication) callBack.getContext().getApplicationContext();
        final ApiURL apiURL = app.getConfig().getUrls().get("signup/request/list");
        Utils.execute(new AsyncURL(callBack, APIType.signUpRequest, state, apiURL, user, tag));
    }

    /**
     * GET with signup_request_id; the reply parses as SignUpGetResponse.
     */
    public void getSignUpRequest(APICallBack callBack, final User user, final String signUpRequestId, final int tag) {
        TrackApplication app = (TrackApplication) callBack.getContext().getApplicationContext();
        final ApiURL apiURL = app.getConfig().getUrls().get("signup/request/get");
        String url = apiURL.getUrl();
        if (url.contains("?")) {
            url += "&signup_request_id=" + signUpRequestId;
        } else {
            url += "?signup_request_id=" + signUpRequestId;
        }
        Utils.execute(new AsyncURL(callBack, APIType.getSignUpRequest, apiURL, user, url, tag));
    }




    /**
     * The SignUpStatusRequest is POSTed as JSON to the approve URL unchanged; the reply parses as
     * GenericResponse.
     */
    public void signUpStatusUpdate(APICallBack callObj, SignUpStatusRequest signUpStatusRequest,
                                   User user, int requestCode) {
        TrackApplication myApplication = (TrackApplication) callObj.getContext()
                .getApplicationContext();
        ApiURL urlObj = myApplication.getConfig().getUrls().get("signup/request/approve");
        AsyncURL asyncObj = new AsyncURL(callObj, APIType.signUpStatusUpdate, signUpStatusRequest,
                urlObj, user, requestCode);
        Utils.execute(asyncObj, new Void[0]);

    }

    /**
     * GET with gate_pass_id; the reply parses as GetPassDetailResponse.
     */
    public void getPassDetails(APICallBack callObj,User user,String passId,int requestCode){
        TrackApplication myApplication = (TrackApplication) callObj.getContext()
                .getApplicationContext();
        ApiURL urlObj = myApplication.getConfig().getUrls().get("domestic/help/detail/by/gatepass/id");
        String url = urlObj.getUrl();
        if(url.contains("?")) {
            url+="&gate_pass_id="+passId;
        }else{
            url+="?gate_pass_id="+passId;
        }
        AsyncURL asyncObj = new AsyncURL(callObj, APIType.getPassDetails, urlObj,
                user, url, requestCode);
        Utils.execute(asyncObj, new Void[0]);
    }

    /**
     * The scanned code is encoded into qr_code. The reply parses as GetPassDetailResponse, in the
     * branch domesticEntry shares.
     */
    public void qrCodeScan(APICallBack callObj,User user,String qrCode,int requestCode){
        TrackApplication myApplication = (TrackApplication) callObj.getContext()
                .getApplicationContext();
        ApiURL urlObj = myApplication.getConfig().getUrls().get("domestic/help/entry/by/qr");
        String url = urlObj.getUrl();
        if(url.contains("?")) {
            url+="&qr_code="+encode(qrCode);
        }else{
            url+="?qr_code="+encode(qrCode);
        }
        AsyncURL asyncObj = new AsyncURL(callObj, APIType.qrCodeScan, urlObj,
                user, url, requestCode);
        Utils.execute(asyncObj, new Void[0]);
    }

    /**
     * domestic_help_id is always sent. qr_type, entry_type and entry_note are each encoded and
     * added only when non-empty, and punch_out_time only when non-null. The reply parses as
     * GetPassDetailResponse.
     */
    public void domesticEntry(APICallBack callObj, User user,String domesticHelpId, String qrType,
                              String entryType, String entryNote, Long punchOutTime, int requestCode) {
        TrackApplication myApplication = (TrackApplication) callObj.getContext()
                .getApplicationContext();
        ApiURL urlObj = myApplication.getConfig().getUrls().get("domestic/help/entry");
        String url = urlObj.getUrl();
        if(url.contains("?")) {
            url+="&domestic_help_id="+domesticHelpId;
        }else{
            url+="?domestic_help_id="+domesticHelpId;
        }
        if(Utils.isNotEmpty(qrType)) {
            url+="&qr_type="+encode(qrType);
        }
        if(Utils.isNotEmpty(entryType)) {
            url+="&entry_type="+encode(entryType);
        }
        if(Utils.isNotEmpty(entryNote)) {
            url+="&entry_note="+encode(entryNote);
        }
        if(punchOutTime!=null) {
            url+="&punch_out_time="+punchOutTime;
        }
        AsyncURL asyncObj = new AsyncURL(callObj, APIType.domesticEntry, urlObj,
                user, url, requestCode);
        Utils.execute(asyncObj, new Void[0]);
    }

    /**
     * queryString is a ready-made fragment and is skipped when empty. The TableState is POSTed,
     * and the domesticHelpList branch parses VendorResponse.
     */
    public void vendorList(APICallBack callObj,TableState tableState,User user,String queryString,int requestCode){
        TrackApplication myApplication = (TrackApplication) callObj.getContext()
                .getApplicationContext();
        ApiURL urlObj = myApplication.getConfig().getUrls().get("domestic/help/list");
        String url = urlObj.getUrl();
        if(Utils.isNotEmpty(queryString)) {
            if(url.contains("?")) {
                url+="&"+queryString;
            }else{
                url+="?"+queryString;
            }
        }

        AsyncURL asyncObj = new AsyncURL(callObj,tableState, APIType.domesticHelpList, urlObj,
                user, url, requestCode);
        Utils.execute(asyncObj, new Void[0]);
    }

    /**
     * The TableState is POSTed to visitor/type/list; the reply parses as VisitorTypeResponse, the
     * type visitorTypeList also returns from a GET.
     */
    public void visitorType(APICallBack callObj,TableState tableState,User user,int requestCode){
        TrackApplication myApplication = (TrackApplication) callObj.getContext()
                .getApplicationContext();
        ApiURL urlObj = myApplication.getConfig().getUrls().get("visitor/type/list");
        AsyncURL asyncObj = new AsyncURL(callObj,tableState, APIType.visitorType, urlObj,
                user, urlObj.getUrl(), requestCode);
        Utils.execute(asyncObj, new Void[0]);
    }

    /**
     * The fragment is added only when non-empty, with "?" or "&" chosen inline. The TableState is
     * POSTed and the visitorLists branch parses VisitorsResponse.
     */
    public void visitorList(APICallBack callObj,TableState tableState,User user,
                            String query,int requestCode){
        TrackApplication myApplication = (TrackApplication) callObj.getContext()
                .getApplicationContext();
        ApiURL urlObj = myApplication.getConfig().getUrls().get("visitor/list");

        String url = urlObj.getUrl();
        if(query != null && !query.isEmpty()) {
                url+=(url.contains("?") ? "&" : "?")+query;
        }

        AsyncURL asyncObj = new AsyncURL(callObj,tableState, APIType.visitorLists, urlObj,
                user, url, requestCode);
        Utils.execute(asyncObj, new Void[0]);
    }

    /**
     * GET of the type search list; the reply parses as VisitorTypeResponse.
     */
    public void visitorTypeList(APICallBack callObj, User user,int requestCode){
        TrackApplication myApplication = (TrackApplication) callObj.getContext()
                .getApplicationContext();
        ApiURL urlObj = myApplication.getConfig().getUrls().get("visitor/type/search/list");
        AsyncURL asyncObj = new AsyncURL(callObj, APIType.visitorTypeList, urlObj,
                user, urlObj.getUrl(), requestCode);
        Utils.execute(asyncObj, new Void[0]);
    }

    /**
     * GET with domestic_help_id; the reply parses as VendorReviewResponse, the type vendorReview
     * reads through a POST.
     */
    public void reviewAndRating(APICallBack callObj, User user,String domesticHelpId,int requestCode){
        TrackApplication myApplication = (TrackApplication) callObj.getContext()
                .getApplicationContext();
        ApiURL urlObj = myApplication.getConfig().getUrls().get("domestic/help/review/list");
        String url = urlObj.getUrl();
        if(url.contains("?")) {
            url+="&domestic_help_id="+domesticHelpId;
        }else{
            url+="?domestic_help_id="+domesticHelpId;
        }
        AsyncURL asyncObj = new AsyncURL(callObj, APIType.reviewAndRating, urlObj,
                user, url, requestCode);
        Utils.execute(asyncObj, new Void[0]);
    }

    /**
     * Tagged domesticTypeList, so the reply parses as DocTypeSearchResponse, in the branch
     * documentTypeSearch shares.
     */
    public void domesticTypeList(APICallBack callObj, User user,int requestCode){
        TrackApplication myApplication = (TrackApplication) callObj.getContext()
                .getApplicationContext();
        ApiURL urlObj = myApplication.getConfig().getUrls().get("domestic/type/search/list");
        AsyncURL asyncObj = new AsyncURL(callObj, APIType.domesticTypeList, urlObj,
                user, urlObj.getUrl(), requestCode);
        Utils.execute(asyncObj, new Void[0]);
    }

    /**
     * The VendorRequest is POSTed as JSON to the create URL; updateVendor sends the same body with
     * domestic_help_id. Both replies parse as GenericResponse.
     */
    public void createVendor(APICallBack callObj, VendorRequest vendorRequest,User user, int requestCode) {
        TrackApplication myApplication = (TrackApplication) callObj.getContext()
                .getApplicationContext();
        ApiURL urlObj = myApplication.getConfig().getUrls().get("domestic/help/create");
        AsyncURL asyncObj = new AsyncURL(callObj,vendorRequest, APIType.createVendor, urlObj,
                user, urlObj.getUrl(), requestCode);
        Utils.execute(asyncObj, new Void[0]);
    }

    /**
     * The VisitorTypeRequest is POSTed as JSON; the reply parses as GenericResponse.
     */
    public void createVisitorType(APICallBack callObj, VisitorTypeRequest visitorTypeRequest,User user, int requestCode) {
        TrackApplication myApplication = (TrackApplication) callObj.getContext()
                .getApplicationContext();
        ApiURL urlObj = myApplication.getConfig().getUrls().get("visitor/type/create");
        AsyncURL asyncObj = new AsyncURL(callObj,visitorTypeRequest, APIType.createVisitorType, urlObj,
                user, urlObj.getUrl(), requestCode);
        Utils.execute(asyncObj, new Void[0]);
    }

    /**
     * The VendorRequest is POSTed to the URL carrying domestic_help_id; the reply parses as
     * GenericResponse.
     */
    public void updateVendor(APICallBack callObj, VendorRequest vendorRequest,User user, String vendorId,int requestCode) {
        TrackApplication myApplication = (TrackApplication) callObj.getContext().getApplicationContext();
        ApiURL urlObj = myApplication.getConfig().getUrls().get("domestic/help/update");
        String url = urlObj.getUrl();
        if(url.contains("?")) {
            url+="&domestic_help_id="+vendorId;
        }else{
            url+="?domestic_help_id="+vendorId;
        }
        AsyncURL asyncObj = new AsyncURL(callObj,vendorRequest, APIType.updateVendor, urlObj,
                user, url, requestCode);
        Utils.execute(asyncObj, new Void[0]);
    }

    /**
     * GET with domestic_help_id; the reply parses as VendorGetResponse.
     */
    public void getVendorDetail(APICallBack callObj,User user,String vendorId,int requestCode){
        TrackApplication myApplication = (TrackApplication) callObj.getContext()
                .getApplicationContext();
        ApiURL urlObj = myApplication.getConfig().getUrls().get("domestic/help/get");
        String url = urlObj.getUrl();
        if(url.contains("?")) {
            url+="&domestic_help_id="+vendorId;
        }else{
            url+="?domestic_help_id="+vendorId;
        }
        AsyncURL asyncObj = new AsyncURL(callObj, APIType.getVendorDetail, urlObj,
                user, url, requestCode);
        Utils.execute(asyncObj, new Void[0]);
    }

    /**
     * This and the next four vendor lists share one shape: domestic_help_id in the query and the
     * TableState as the POST body. This one parses VendorHistoryResponse.
     */
    public void vendorHistory(APICallBack callObj,TableState tableState,User user,String vendorId,int requestCode){
        TrackApplication myApplication = (TrackApplication) callObj.getContext().getApplicationContext();
        ApiURL urlObj = myApplication.getConfig().getUrls().get("domestic/help/working/history/list");
        String url = urlObj.getUrl();
        if(url.contains("?")) {
            url+="&domestic_help_id="+vendorId;
        }else{
            url+="?domestic_help_id="+vendorId;
        }
        AsyncURL asyncObj = new AsyncURL(callObj,tableState, APIType.vendorHistory, urlObj,
                user, url, requestCode);
        Utils.execute(asyncObj, new Void[0]);
    }

    /**
     * Reads review/listV2 in the shared vendor-list shape; the reply parses as
     * VendorReviewResponse.
     */
    public void vendorReview(APICallBack callObj,TableState tableState,User user,String vendorId,int requestCode){
        TrackApplication myApplication = (TrackApplication) callObj.getContext().getApplicationContext();
        ApiURL urlObj = myApplication.getConfig().getUrls().get("domestic/help/review/listV2");
        String url = urlObj.getUrl();
        if(url.contains("?")) {
            url+="&domestic_help_id="+vendorId;
        }else{
            url+="?domestic_help_id="+vendorId;
        }
        AsyncURL asyncObj = new AsyncURL(callObj,tableState, APIType.vendorReview, urlObj, user, url, requestCode);
        Utils.execute(asyncObj, new Void[0]);
    }

    /**
     * Shared vendor-list shape; the reply parses as VendorAttendanceResponse.
     */
    public void vendorAttendance(APICallBack callObj,TableState tableState,User user,String vendorId,int requestCode){
        TrackApplication myApplication = (TrackApplication) callObj.getContext().getApplicationContext();
        ApiURL urlObj = myApplication.getConfig().getUrls().get("domestic/help/attendance/list");
        String url = urlObj.getUrl();
        if(url.contains("?")) {
            url+="&domestic_help_id="+vendorId;
        }else{
            url+="?domestic_help_id="+vendorId;
        }
        AsyncURL asyncObj = new AsyncURL(callObj,tableState, APIType.vendorAttendance, urlObj,
                user, url, requestCode);
        Utils.execute(asyncObj, new Void[0]);
    }

    /**
     * Shared vendor-list shape; the reply parses as VendorGetPassResponse.
     */
    public void vendorGetPass(APICallBack callObj,TableState tableState,User user,String vendorId,int requestCode){
        TrackApplication myApplication = (TrackApplication) callObj.getContext().getApplicationContext();
        ApiURL urlObj = myApplication.getConfig().getUrls().get("domestic/help/gatepass/list");
        String url = urlObj.getUrl();
        if(url.contains("?")) {
            url+="&domestic_help_id="+vendorId;
        }else{
            url+="?domestic_help_id="+vendorId;
        }
        AsyncURL asyncObj = new AsyncURL(callObj,tableState, APIType.vendorGetPass, urlObj, user, url, requestCode);
        Utils.execute(asyncObj, new Void[0]);
    }

    /**
     * Shared vendor-list shape; the reply parses as VendorDocumentResponse.
     */
    public void vendorDocuments(APICallBack callObj,TableState tableState,User user,String vendorId,int requestCode){
        TrackApplication myApplication = (TrackApplication) callObj.getContext().getApplicationContext();
        ApiURL urlObj = myApplication.getConfig().getUrls().get("domestic/help/document/list");
        String url = urlObj.getUrl();
        if(url.contains("?")) {
            url+="&domestic_help_id="+vendorId;
        }else{
            url+="?domestic_help_id="+vendorId;
        }
        AsyncURL asyncObj = new AsyncURL(callObj,tableState, APIType.vendorDocuments, urlObj,
                user, url, requestCode);
        Utils.execute(asyncObj, new Void[0]);
    }


    /**
     * The entity type is sent as document_type_entity; the reply parses as DocTypeSearchResponse.
     */
    public void documentTypeSearch(APICallBack callObj,User user,String type,int requestCode){
        TrackApplication myApplication = (TrackApplication) callObj.getContext().getApplicationContext();
        ApiURL urlObj = myApplication.getConfig().getUrls().get("document/type/search/list");
        String url = urlObj.getUrl();
        if(url.contains("?")) {
            url+="&document_type_entity="+type;
        }else{
            url+="?document_type_entity="+type;
        }
        AsyncURL asyncObj = new AsyncURL(callObj, APIType.documentTypeSearch, urlObj , user, url, requestCode);
        Utils.execute(asyncObj, new Void[0]);
    }

    /**
     * The VendorDocUploadRequest is POSTed as JSON to the unchanged upload URL; the reply parses
     * as GenericResponse.
     */
    public void vendorDocUpload(APICallBack callObj, VendorDocUploadRequest vendorDocUploadRequest,User user, int requestCode) {
        TrackApplication myApplication = (TrackApplication) callObj.getContext().getApplicationContext();
        ApiURL urlObj = myApplication.getConfig().getUrls().get("domestic/help/document/upload");
        AsyncURL asyncObj = new AsyncURL(callObj,vendorDocUploadRequest, APIType.vendorDocUpload, urlObj, user, urlObj.getUrl(), requestCode);
        Utils.execute(asyncObj, new Void[0]);
    }

    /**
     * GET with document_id; the reply parses as DocGetResponse, the type getDocument also returns.
     */
    public void vendorGetDocument(APICallBack callObj,User user,String docId,int requestCode){
        TrackApplication myApplication = (TrackApplication) callObj.getContext().getApplicationContext();
        ApiURL urlObj = myApplication.getConfig().getUrls().get("domestic/help/document/get");
        String url = urlObj.getUrl();
        if(url.contains("?")) {
            url+="&document_id="+docId;
        }else{
            url+="?document_id="+docId;
        }
        AsyncURL asyncObj = new AsyncURL(callObj, APIType.vendorGetDocument, urlObj, user, url, requestCode);
        Utils.execute(asyncObj, new Void[0]);
    }

    /**
     * Both domestic_help_id and document_id address the document; the body is the same upload
     * request type, and the reply parses as GenericResponse.
     */
    public void vendorDocUpdate(APICallBack callObj, VendorDocUploadRequest vendorDocUploadRequest,User user,String helpId,String docId,int requestCode) {
        TrackApplication myApplication = (TrackApplication) callObj.getContext().getApplicationContext();
        ApiURL urlObj = myApplication.getConfig().getUrls().get("domestic/help/document/update");
        String url = urlObj.getUrl();
        if(url.contains("?")) {
            url+="&domestic_help_id="+helpId+ "&document_id="+docId;
        }else{
            url+="?domestic_help_id="+helpId+ "&document_id="+docId;
        }
        AsyncURL asyncObj = new AsyncURL(callObj,vendorDocUploadRequest, APIType.vendorDocUpdate, urlObj, user, url, requestCode);
        Utils.execute(asyncObj, new Void[0]);
    }

    /**
     * The VendorAttachDetach body is POSTed unchanged; vendorDetach posts the same type to the
     * detach entry. Both replies parse as GenericResponse.
     */
    public void vendorAttach(APICallBack callObj, VendorAttachDetach vendorAttachDetach,User user, int requestCode) {
        TrackApplication myApplication = (TrackApplication) callObj.getContext().getApplicationContext();
        ApiURL urlObj = myApplication.getConfig().getUrls().get("domestic/help/customer/attach");
        AsyncURL asyncObj = new AsyncURL(callObj,vendorAttachDetach, APIType.vendorAttach, urlObj, user, urlObj.getUrl(), requestCode);
        Utils.execute(asyncObj, new Void[0]);
    }

    /**
     * Mirror of vendorAttach against the customer/detach entry.
     */
    public void vendorDetach(APICallBack callObj, VendorAttachDetach vendorAttachDetach,User user, int requestCode) {
        TrackApplication myApplication = (TrackApplication) callObj.getContext().getApplicationContext();
        ApiURL urlObj = myApplication.getConfig().getUrls().get("domestic/help/customer/detach");
        AsyncURL asyncObj = new AsyncURL(callObj,vendorAttachDetach, APIType.vendorDetach, urlObj, user, urlObj.getUrl(), requestCode);
        Utils.execute(asyncObj, new Void[0]);
    }

    /**
     * The UserResetPassRequest is POSTed as JSON to the customer user reset entry; the reply
     * parses as GenericResponse.
     */
    public void userResetPassword(APICallBack callObj, UserResetPassRequest userResetPassRequest,User user, int requestCode) {
        TrackApplication myApplication = (TrackApplication) callObj.getContext().getApplicationContext();
        ApiURL urlObj = myApplication.getConfig().getUrls().get("emp/customer/user/reset/password");
        AsyncURL asyncObj = new AsyncURL(callObj,userResetPassRequest, APIType.userResetPassword, urlObj, user, urlObj.getUrl(), requestCode);
        Utils.execute(asyncObj, new Void[0]);
    }


    /**
     * Sends emp_customer_id together with the status given, as a GET to the status update entry;
     * the reply parses as GenericResponse.
     */
    public void empCustDelete(APICallBack callObj,User user,String empCustId,String status,int requestCode) {
        TrackApplication myApplication = (TrackApplication) callObj.getContext().getApplicationContext();
        ApiURL urlObj = myApplication.getConfig().getUrls().get("emp/customer/update/status");
        String url = urlObj.getUrl();
        if(url.contains("?")) {
            url+="&emp_customer_id="+empCustId+"&status="+status;
        }else{
            url+="?emp_customer_id="+empCustId+"&status="+status;
        }
        AsyncURL asyncObj = new AsyncURL(callObj,APIType.empCustDelete, urlObj, user, url, requestCode);
        Utils.execute(asyncObj, new Void[0]);
    }

    /**
     * Bypasses the config: the caller's full URL becomes a one-off ApiURL named directURL with the
     * same 5000 timeout value init uses. The reply parses as KeyValueResponse.
     */
    public void directURL(APICallBack callObj,User user,String url,int requestCode) {
        ApiURL apiURL = new ApiURL(url,5000,"directURL");
        AsyncURL asyncObj = new AsyncURL(callObj, APIType.directURL, apiURL, user, apiURL.getUrl(), requestCode);
        Utils.execute(asyncObj, new Void[0]);
    }

    /**
     * GET with form_id to emp/form/delete; the reply parses as GenericResponse.
     */
    public void empFormDelete(APICallBack callObj,User user,String formId,int requestCode) {
        TrackApplication myApplication = (TrackApplication) callObj.getContext().getApplicationContext();
        ApiURL urlObj = myApplication.getConfig().getUrls().get("emp/form/delete");
        String url = urlObj.getUrl();
        if(url.contains("?")) {
            url+="&form_id="+formId;
        }else{
            url+="?form_id="+formId;
        }
        AsyncURL asyncObj = new AsyncURL(callObj,APIType.empFormDelete, urlObj, user, url, requestCode);
        Utils.execute(asyncObj, new Void[0]);
    }

    /**
     * visitor_type_id is always sent from the request object. visitor_iden is encoded and added
     * when non-null, and the company and customer ids are added as given when non-null. The reply
     * parses as VisitorOutResponse.
     */
    public void visitorOutList(APICallBack callObj,VisitorOutRequest visitorOutRequest,User user,int requestCode) {
        TrackApplication myApplication = (TrackApplication) callObj.getContext().getApplicationContext();
        ApiURL urlObj = myApplication.getConfig().getUrls().get("visitor/out/list");
        String url = urlObj.getUrl();
        if(url.contains("?")) {
            url+="&visitor_type_id="+visitorOutRequest.getVisitor_type_id();
        }else{
            url+="?visitor_type_id="+visitorOutRequest.getVisitor_type_id();
        }
        if(visitorOutRequest.getVisitor_iden() != null) {
            url+="&visitor_iden="+encode(visitorOutRequest.getVisitor_iden());
        }
        if(visitorOutRequest.getVisitor_company_id() != null) {
            url+="&visitor_company_id="+visitorOutRequest.getVisitor_company_id();
        }
        if(visitorOutRequest.getEmp_customer_id() != null) {
            url+="&emp_customer_id="+visitorOutRequest.getEmp_customer_id();
        }
        AsyncURL asyncObj = new AsyncURL(callObj,APIType.visitorOutList, urlObj, user, url, requestCode);
        Utils.execute(asyncObj, new Void[0]);
    }


    /**
     * GET with visitor_type_id; the reply parses as VisitorOutResponse, the same type
     * visitorOutList uses.
     */
    public void visitorInList(APICallBack callObj,User user,String typeId,int requestCode) {
        TrackApplication myApplication = (TrackApplication) callObj.getContext().getApplicationContext();
        ApiURL urlObj = myApplication.getConfig().getUrls().get("visitor/in/list");
        String url = urlObj.getUrl();
        if(url.contains("?")) {
            url+="&visitor_type_id="+typeId;
        }else{
            url+="?visitor_type_id="+typeId;
        }
        AsyncURL asyncObj = new AsyncURL(callObj,APIType.visitorInList, urlObj, user, url, requestCode);
        Utils.execute(asyncObj, new Void[0]);
    }

    /**
     * GET with visitor_type_id; the reply parses as VisitorTypeGetResponse.
     */
    public void visitorTypeGet(APICallBack callObj,User user,String typeId,int requestCode) {
        TrackApplication myApplication = (TrackApplication) callObj.getContext().getApplicationContext();
        ApiURL urlObj = myApplication.getConfig().getUrls().get("visitor/type/get");
        String url = urlObj.getUrl();
        if(url.contains("?")) {
            url+="&visitor_type_id="+typeId;
        }else{
            url+="?visitor_type_id="+typeId;
        }
        AsyncURL asyncObj = new AsyncURL(callObj,APIType.visitorTypeGet, urlObj, user, url, requestCode);
        Utils.execute(asyncObj, new Void[0]);
    }

    /**
     * The VisitorTypeRequest is POSTed to the URL carrying visitor_type_id; the reply parses as
     * GenericResponse.
     */
    public void visitorTypeUpdate(APICallBack callObj, VisitorTypeRequest visitorTypeRequest,User user,String typeId, int requestCode) {
        TrackApplication myApplication = (TrackApplication) callObj.getContext().getApplicationContext();
        ApiURL urlObj = myApplication.getConfig().getUrls().get("visitor/type/update");
        String url = urlObj.getUrl();
        if(url.contains("?")) {
            url+="&visitor_type_id="+typeId;
        }else{
            url+="?visitor_type_id="+typeId;
        }
        AsyncURL asyncObj = new AsyncURL(callObj,visitorTypeRequest, APIType.visitorTypeUpdate, urlObj, user, url, requestCode);
        Utils.execute(asyncObj, new Void[0]);
    }

    /**
     * Used for free-text values such as search terms, titles and remarks. UTF-8 encoding turns a
     * space into a plus sign and an ampersand into %26, so the text stays a single parameter. The
     * Java platform guarantees UTF-8 support, so the empty fallback does not arise in practice.
     */
    private String encode(String param){
        String encodedParam = "";
        try {
            encodedParam = URLEncoder.encode(param, "UTF-8");
        }catch (UnsupportedEncodingException e) {
            // falls back to an empty string
        }
        return encodedParam;
    }

    /**
     * visitor_type_id is appended as given; in this signature the request code comes before the
     * customer id. The reply parses as VisitorCompanyResponse.
     */
    public void visitorsCompany(APICallBack callObj,User user,String visitorTypeId,int requestCode,String empCustomerId) {
        TrackApplication myApplication = (TrackApplication) callObj.getContext().getApplicationContext();
        ApiURL urlObj = myApplication.getConfig().getUrls().get("visitor/company/list");
        String url = urlObj.getUrl();
        if(url.contains("?")) {
            url+="&visitor_type_id="+visitorTypeId;
        }else{
            url+="?visitor_type_id="+visitorTypeId;
        }
        // The emp customer id is sent only when non-empty, encoded. The separator check above
        // guarantees "&" is correct here.
        if(Utils.isNotEmpty(empCustomerId)) {
            url+="&emp_customer_id="+encode(empCustomerId);
        }
        AsyncURL asyncObj = new AsyncURL(callObj,APIType.visitorsCompany, urlObj, user, url, requestCode);
        Utils.execute(asyncObj, new Void[0]);
    }

    /**
     * The EmpShiftRequest is POSTed as JSON; updateWorkingShift sends the same body with
     * emp_shift_id. Both replies parse as GenericResponse.
     */
    public void addWorkingShift(APICallBack callObj, EmpShiftRequest empShiftRequest,User user, int requestCode) {
        TrackApplication myApplication = (TrackApplication) callObj.getContext().getApplicationContext();
        ApiURL urlObj = myApplication.getConfig().getUrls().get("emp/shift/add");
        AsyncURL asyncObj = new AsyncURL(callObj,empShiftRequest, APIType.addWorkingShift, urlObj, user, urlObj.getUrl(), requestCode);
        Utils.execute(asyncObj, new Void[0]);
    }

    /**
     * The TableState is POSTed unchanged, and the reply parses as LayoutResponse, in the branch
     * leaveProfile shares.
     */
    public void workingShiftList(APICallBack callObj,TableState tableState, User user,int requestCode) {
        TrackApplication myApplication = (TrackApplication) callObj.getContext().getApplicationContext();
        ApiURL urlObj = myApplication.getConfig().getUrls().get("emp/shift/list");
        AsyncURL asyncObj = new AsyncURL(callObj,tableState, APIType.workingShiftList, urlObj, user, urlObj.getUrl(), requestCode);
        Utils.execute(asyncObj, new Void[0]);
    }

    /**
     * GET with emp_shift_id; the reply parses as ShiftGetResponse.
     */
    public void getWorkingShift(APICallBack callObj,User user, String shiftId,int requestCode) {
        TrackApplication myApplication = (TrackApplication) callObj.getContext().getApplicationContext();
        ApiURL urlObj = myApplication.getConfig().getUrls().get("emp/shift/get");
        String url = urlObj.getUrl();
        if(url.contains("?")) {
            url+="&emp_shift_id="+shiftId;
        }else{
            url+="?emp_shift_id="+shiftId;
        }
        AsyncURL asyncObj = new AsyncURL(callObj,APIType.getWorkingShift, urlObj, user, url, requestCode);
        Utils.execute(asyncObj, new Void[0]);
    }

    /**
     * The EmpShiftRequest is POSTed to the URL carrying emp_shift_id; the reply parses as
     * GenericResponse.
     */
    public void updateWorkingShift(APICallBack callObj,EmpShiftRequest empShiftRequest, User user, String shiftId,int requestCode) {
        TrackApplication myApplication = (TrackApplication) callObj.getContext().getApplicationContext();
        ApiURL urlObj = myApplication.getConfig().getUrls().get("emp/shift/update");
        String url = urlObj.getUrl();
        if(url.contains("?")) {
            url+="&emp_shift_id="+shiftId;
        }else{
            url+="?emp_shift_id="+shiftId;
        }
        AsyncURL asyncObj = new AsyncURL(callObj,empShiftRequest, APIType.updateWorkingShift, urlObj, user, url, requestCode);
        Utils.execute(asyncObj, new Void[0]);
    }

    /**
     * The TableState is POSTed to the leave profile list entry unchanged; the reply parses as
     * LayoutResponse.
     */
    public void leaveProfile(APICallBack callObj,TableState tableState,User user, int requestCode) {
        TrackApplication myApplication = (TrackApplication) callObj.getContext().getApplicationContext();
        ApiURL urlObj = myApplication.getConfig().getUrls().get("emp/leave/profile/list");
        AsyncURL asyncObj = new AsyncURL(callObj,tableState, APIType.leaveProfile, urlObj, user, urlObj.getUrl(), requestCode);
        Utils.execute(asyncObj, new Void[0]);
    }




/**
 * The profile name is encoded into leave_profile_title and sent as a GET; the reply parses as
 * GenericResponse.
 */
public void addLeaveProfile(APICallBack call, User user, String profileName,int reqCode) {
		final ApiURL url = ((TrackApplication) call.getContext().getApplicationContext()).getConfig().getUrls()
				.get("emp/leave/profile/add");
		String path = url.getUrl().contains("?") ? url.getUrl() + "&leave_profile_title=" + encode(profileName)
				: url.getUrl() + "?leave_profile_title=" + encode(profileName);
		Utils.execute(new AsyncURL(call, APIType.addLeaveProfile,url,user,path,reqCode), new Void[0]);
	}
	
/**
 * leave_profile_id goes in as given and the title encoded, in one GET; the reply parses as
 * GenericResponse.
 */
public void updateLeaveProfile(APICallBack call, User user,String profileId, String profileName,int reqCode ) {
		final ApiURL url = ((TrackApplication) call.getContext().getApplicationContext()).getConfig().getUrls()
				.get("emp/leave/profile/update");
		String path = url.getUrl().contains("?") ?  url.getUrl() + "&leave_profile_id=" + profileId +
				"&leave_profile_title=" + encode(profileName) : url.getUrl() + "?leave_profile_id=" + profileId +
				"&leave_profile_title=" + encode(profileName);
		Utils.execute(new AsyncURL(call, APIType.updateLeaveProfile,url,user,path,reqCode), new Void[0]);
	}
	
/**
 * GET of the shift search list; the reply parses as KeyValueResponse.
 */
public void shiftSearchList(APICallBack call,User user,int reqCode) {
		final ApiURL url = ((TrackApplication) call.getContext().getApplicationContext()).getConfig().getUrls()
				.get("emp/shift/search/list");
		Utils.execute(new AsyncURL(call, APIType.shiftSearchList,url,user,url.getUrl(),reqCode), new Void[0]);
	}

/**
 * GET of the leave profile search list; the reply parses as KeyValueResponse.
 */
public void leaveProfileSearchList(APICallBack call,User user,int reqCode) {
	final ApiURL url = ((TrackApplication) call.getContext().getApplicationContext()).getConfig().getUrls()
			.get("emp/leave/profile/search/list");
	Utils.execute(new AsyncURL(call, APIType.leaveProfileSearchList,url,user,url.getUrl(),reqCode), new Void[0]);
}

/**
 * The email is appended as given. The reply parses as VerifyEmailResponse, the type fpResendOTP
 * also returns.
 */
public void fpVerifyEmail(APICallBack call, User user,String email, int reqCode) {
	final ApiURL url = ((TrackApplication) call.getContext().getApplicationContext()).getConfig().getUrls()
			.get("reset/password/verify/email");
	String path = url.getUrl().contains("?") ? url.getUrl() + "&email=" + email
			: url.getUrl() + "?email=" + email;
	Utils.execute(new AsyncURL(call, APIType.fpVerifyEmail,url,user,path,reqCode), new Void[0]);
	}

/**
 * transaction_id is appended as given; the reply parses as VerifyEmailResponse.
 */
public void fpResendOTP(APICallBack call,User user,String transactionId, int reqCode) {
	final ApiURL url = ((TrackApplication) call.getContext().getApplicationContext()).getConfig().getUrls()
			.get("reset/password/resend/otp");
	String path = url.getUrl().contains("?") ? url.getUrl() + "&transaction_id=" + transactionId
			: url.getUrl() + "?transaction_id=" + transactionId;
	Utils.execute(new AsyncURL(call,APIType.fpResendOTP,url,user,path,reqCode), new Void[0]);
}
/**
 * otp is encoded and transaction_id appended as given; the reply parses as GenericResponse.
 */
public void fpVerifyOTP(APICallBack call,User user,String otp,String transactionId, int reqCode) {
	final ApiURL url = ((TrackApplication) call.getContext().getApplicationContext()).getConfig().getUrls()
			.get("reset/password/verify/otp");
	String path = url.getUrl().contains("?") ? url.getUrl() + "&otp=" + encode(otp)+ "&transaction_id=" + transactionId
			: url.getUrl() + "?otp=" + encode(otp) +"&transaction_id=" + transactionId;
	Utils.execute(new AsyncURL(call,APIType.fpVerifyOTP,url,user,path,reqCode), new Void[0]);
}
/**
 * The ResetPasswordRequest is POSTed as JSON to the unchanged reset/password URL; the reply parses
 * as GenericResponse.
 */
public void resetPassword(APICallBack call,ResetPasswordRequest resetPswdReq,User user, int reqCode) {
	final ApiURL url = ((TrackApplication) call.getContext().getApplicationContext()).getConfig().getUrls()
			.get("reset/password");
	Utils.execute(new AsyncURL(call,resetPswdReq,APIType.resetPassword,url,user,url.getUrl(),reqCode), new Void[0]);
}
/**
 * GET of the payment type search list; the reply parses as KeyValueResponse.
 */
public void paymentType(APICallBack call,User user,int reqCode) {
	final ApiURL url = ((TrackApplication) call.getContext().getApplicationContext()).getConfig().getUrls()
			.get("expense/payment/type/search/list");
	Utils.execute(new AsyncURL(call,APIType.paymentType,url,user,url.getUrl(),reqCode), new Void[0]);
}

/**
 * The PaymentRequest is POSTed as JSON; updatePayment sends the same body with advance_payment_id.
 * Both replies parse as GenericResponse.
 */
public void addPayment(APICallBack call, PaymentRequest payReq, User user, int reqCode) {
	final ApiURL url = ((TrackApplication) call.getContext().getApplicationContext()).getConfig().getUrls()
			.get("expense/advance/payment/add");
	Utils.execute(new AsyncURL(call,payReq,APIType.addPayment,url,user,url.getUrl(),reqCode), new Void[0]);
}

/**
 * The TableState is POSTed to the advance payment list entry; the reply parses as PaymentResponse.
 */
public void paymentList(APICallBack call, TableState tableState, User user, int reqCode) {
	final ApiURL url = ((TrackApplication) call.getContext().getApplicationContext()).getConfig().getUrls()
			.get("expense/advance/payment/list");
	Utils.execute(new AsyncURL(call,tableState,APIType.paymentList,url,user,url.getUrl(),reqCode), new Void[0]);
}

/**
 * GET with advance_payment_id; the reply parses as PaymentGetResponse.
 */
public void getPayment(APICallBack call, User user,String paymentId, int reqCode) {
	final ApiURL url = ((TrackApplication) call.getContext().getApplicationContext()).getConfig().getUrls()
			.get("expense/advance/payment/get");
	String path = url.getUrl().contains("?") ? url.getUrl() + "&advance_payment_id=" + paymentId
		: url.getUrl() + "?advance_payment_id=" + paymentId;
	Utils.execute(new AsyncURL(call,APIType.getPayment,url,user,path,reqCode), new Void[0]);
}
/**
 * The PaymentRequest is POSTed to the URL carrying advance_payment_id; the reply parses as
 * GenericResponse.
 */
public void updatePayment(APICallBack call, PaymentRequest payReq, User user, String paymentId, int reqCode) {
	final ApiURL url = ((TrackApplication) call.getContext().getApplicationContext()).getConfig().getUrls()
			.get("expense/advance/payment/update");
	String path = url.getUrl().contains("?") ? url.getUrl() + "&advance_payment_id=" + paymentId
			: url.getUrl() + "?advance_payment_id=" + paymentId;
	Utils.execute(new AsyncURL(call,payReq,APIType.updatePayment,url,user,path,reqCode), new Void[0]);
}

/**
 * The TableState is POSTed to the payment type list entry; the reply parses as
 * ExpPaymentTypeResponse.
 */
public void paymentTypeList(APICallBack call, TableState tableState, User user, int reqCode) {
	final ApiURL url = ((TrackApplication) call.getContext().getApplicationContext()).getConfig().getUrls()
			.get("expense/payment/type/list");
	Utils.execute(new AsyncURL(call,tableState,APIType.paymentTypeList,url,user,url.getUrl(),reqCode), new Void[0]);
}

/**
 * The title is encoded into the query and the request is a GET, so no body is sent; the reply
 * parses as GenericResponse.
 */
public void createPaymentType(APICallBack call,User user,String title, int reqCode) {
	final ApiURL url = ((TrackApplication) call.getContext().getApplicationContext()).getConfig().getUrls()
			.get("expense/payment/type/create");
	String path = url.getUrl().contains("?") ? url.getUrl() + "&expense_payment_type_title=" + encode(title)
			: url.getUrl() + "?expense_payment_type_title=" + encode(title);
	Utils.execute(new AsyncURL(call,APIType.createPaymentType,url,user,path,reqCode), new Void[0]);
}
/**
 * Sends the id as given and both the title and the status encoded, all as query parameters on a
 * GET; the reply parses as GenericResponse.
 */
public void updatePaymentType(APICallBack call,User user,String paymentTypeId ,String title,String status, int reqCode) {
	final ApiURL url = ((TrackApplication) call.getContext().getApplicationContext()).getConfig().getUrls()
			.get("expense/payment/type/update");
	String path = url.getUrl().contains("?") ? url.getUrl() + "&expense_payment_type_id=" + paymentTypeId+ "&expense_payment_type_title=" + encode(title) +"&expense_payment_type_status=" + encode(status)
			: url.getUrl() + "?expense_payment_type_id=" + paymentTypeId +"&expense_payment_type_title=" + encode(title) + "&expense_payment_type_status=" + encode(status) ;
	Utils.execute(new AsyncURL(call,APIType.updatePaymentType,url,user,path,reqCode), new Void[0]);
}
/**
 * GET with expense_payment_type_id; the reply parses as PaymentTypeGetResponse.
 */
public void getPaymentType(APICallBack call,User user,String paymentTypeId, int reqCode) {
	final ApiURL url = ((TrackApplication) call.getContext().getApplicationContext()).getConfig().getUrls()
			.get("expense/payment/type/get");
	String path = url.getUrl().contains("?") ? url.getUrl() + "&expense_payment_type_id=" + paymentTypeId
			: url.getUrl() + "?expense_payment_type_id=" + paymentTypeId;
	Utils.execute(new AsyncURL(call,APIType.getPaymentType,url,user,path,reqCode), new Void[0]);
}
/**
 * The TableState is POSTed to the document type list entry; the reply parses as DocTypeResponse.
 */
public void docTypeList(APICallBack call,TableState tableState,User user, int reqCode) {
	final ApiURL url = ((TrackApplication) call.getContext().getApplicationContext()).getConfig().getUrls()
			.get("document/type/list");
	Utils.execute(new AsyncURL(call,tableState,APIType.docTypeList,url,user,url.getUrl(),reqCode), new Void[0]);
}
/**
 * The DocTypeRequest is POSTed as JSON to the create entry; updateDocType sends the same body with
 * document_type_id. Both replies parse as GenericResponse.
 */
public void createDocType(APICallBack call, DocTypeRequest docTypReq, User user,int reqCode) {
	final ApiURL url = ((TrackApplication) call.getContext().getApplicationContext()).getConfig().getUrls()
			.get("document/type/create");
	Utils.execute(new AsyncURL(call,docTypReq,APIType.createDocType,url,user,url.getUrl(),reqCode), new Void[0]);
}
/**
 * The DocTypeRequest is POSTed to the URL carrying document_type_id; the reply parses as
 * GenericResponse.
 */
public void updateDocType(APICallBack call, DocTypeRequest docTypReq, User user, String docTypeId, int reqCode) {
	final ApiURL url = ((TrackApplication) call.getContext().getApplicationContext()).getConfig().getUrls()
			.get("document/type/update");
	String path = url.getUrl().contains("?") ? url.getUrl() + "&document_type_id=" + docTypeId
			: url.getUrl() + "?document_type_id=" + docTypeId ;
	Utils.execute(new AsyncURL(call,docTypReq,APIType.updateDocType,url,user,path,reqCode), new Void[0]);
}
/**
 * GET with document_type_id; the reply parses as DocTypeGetResponse.
 */
public void getDocType(APICallBack call,User user,String docTypeId, int reqCode) {
	final ApiURL url = ((TrackApplication) call.getContext().getApplicationContext()).getConfig().getUrls()
			.get("document/type/get");
	String path = url.getUrl().contains("?") ? url.getUrl() + "&document_type_id=" + docTypeId
			: url.getUrl() + "?document_type_id=" + docTypeId ;
	Utils.execute(new AsyncURL(call,APIType.getDocType,url,user,path,reqCode), new Void[0]);
}
/**
 * GET of the account setting detail; the reply parses as AccountSettingResponse.
 */
public void accSettingDetail(APICallBack call, User user, int reqCode) {
	final ApiURL url = ((TrackApplication) call.getContext().getApplicationContext()).getConfig().getUrls()
			.get("account/setting/detail");
	Utils.execute(new AsyncURL(call,APIType.accSettingDetail,url,user,url.getUrl(),reqCode), new Void[0]);
}
/**
 * The AccountSettingRequest is POSTed as JSON to the unchanged update entry; the reply parses as
 * GenericResponse.
 */
public void updateAccSettings(APICallBack call, AccountSettingRequest accSetReq, User user,int reqCode) {
	final ApiURL url = ((TrackApplication) call.getContext().getApplicationContext()).getConfig().getUrls()
			.get("account/setting/update");
	Utils.execute(new AsyncURL(call,accSetReq,APIType.updateAccSettings,url,user,url.getUrl(),reqCode), new Void[0]);
}
/**
 * GET of the account list; the reply parses as AccountResponse.
 */
public void accountList(APICallBack call, User user, int reqCode) {
	final ApiURL url = ((TrackApplication) call.getContext().getApplicationContext()).getConfig().getUrls()
			.get("account/list");
	Utils.execute(new AsyncURL(call,APIType.accountList,url,user,url.getUrl(),reqCode), new Void[0]);
}
/**
 * The TableState is POSTed to the URL carrying emp_customer_id; the reply parses as
 * CustomerNotesResponse.
 */
public void custNotesList(APICallBack call,TableState tableState, User user,String custId, int reqCode) {
	final ApiURL url = ((TrackApplication) call.getContext().getApplicationContext()).getConfig().getUrls()
			.get("emp/customer/notes");
	String path = url.getUrl().contains("?") ? url.getUrl() + "&emp_customer_id=" + custId
			: url.getUrl() + "?emp_customer_id=" + custId ;
	Utils.execute(new AsyncURL(call,tableState,APIType.custNotesList,url,user,path,reqCode), new Void[0]);
}
/**
 * The NotesCreateRequest is POSTed as JSON to the unchanged create URL; the reply parses as
 * GenericResponse.
 */
public void addCustNotes(APICallBack call, NotesCreateRequest notesReq, User user,int reqCode) {
	final ApiURL url = ((TrackApplication) call.getContext().getApplicationContext()).getConfig().getUrls()
			.get("emp/customer/notes/create");
	Utils.execute(new AsyncURL(call,notesReq,APIType.addCustNotes,url,user,url.getUrl(),reqCode), new Void[0]);
}
/**
 * GET with emp_notes_id; the reply parses as GenericResponse.
 */
public void deleteNotes(APICallBack call,User user,String notesId, int reqCode) {
	final ApiURL url = ((TrackApplication) call.getContext().getApplicationContext()).getConfig().getUrls()
			.get("emp/customer/notes/delete");
	String path = url.getUrl().contains("?") ? url.getUrl() + "&emp_notes_id=" + notesId
			: url.getUrl() + "?emp_notes_id=" + notesId ;
	Utils.execute(new AsyncURL(call,APIType.deleteNotes,url,user,path,reqCode), new Void[0]);
}
/**
 * tag_entity is always sent, and tag_id is added only for a non-empty custTagId. The reply parses
 * as TagResponse.
 */
public void tagByType(APICallBack call, User user,String entity, String custTagId,int reqCode) {
	final ApiURL url = ((TrackApplication) call.getContext().getApplicationContext()).getConfig().getUrls()
			.get("tag/list/by/type");
	String path = url.getUrl().contains("?") ? url.getUrl() + "&tag_entity=" + entity
			: url.getUrl() + "?tag_entity=" + entity;
	path = Utils.isNotEmpty(custTagId) ? path + "&tag_id=" + custTagId : path;
	Utils.execute(new AsyncURL(call,APIType.tagByType,url,user,path,reqCode), new Void[0]);
}
/**
 * punch_out_time is added only for a non-null time, after asset_id. The reply parses as
 * GenericResponse.
 */
public void empForcePunchOut(APICallBack call, User user, String assetId, Long punchOutTime,int reqCode) {
	final ApiURL url = ((TrackApplication) call.getContext().getApplicationContext()).getConfig().getUrls()
			.get("employee/force/punch/out");
	String path = url.getUrl().contains("?") ? url.getUrl() + "&asset_id=" + assetId
			: url.getUrl() + "?asset_id=" + assetId;
	path = punchOutTime != null ? path + "&punch_out_time=" + punchOutTime : path;
	Utils.execute(new AsyncURL(call,APIType.empForcePunchOut,url,user,path,reqCode), new Void[0]);
}
/**
 * The map is the POST body, serialized by Gson as a JSON object; for example a map of a to 1 and b
 * to 2 becomes {"a":1,"b":2}. The reply parses as GenericResponse.
 */
public void fieldOrder(APICallBack call,User user,Map<String, Integer> fieldOrderIds,int reqCode ) {
	final ApiURL url = ((TrackApplication) call.getContext().getApplicationContext()).getConfig().getUrls()
			.get("emp/form/field/update/order");
	Utils.execute(new AsyncURL(call,fieldOrderIds,APIType.fieldOrder,url,user,url.getUrl(),reqCode), new Void[0]);
}
/**
 * The TableState is POSTed to the driver list entry; the reply parses as LayoutResponse.
 */
public void driverList( APICallBack call, TableState tableState, User user,int reqCode ) {
	final ApiURL url = ((TrackApplication) call.getContext().getApplicationContext()).getConfig().getUrls()
			.get("driver/list");
	Utils.execute(new AsyncURL(call,tableState,APIType.driverList,url,user,url.getUrl(),reqCode), new Void[0]);
}
/**
 * The DriverRequest is POSTed as JSON; driverUpdate sends the same body with driver_id. Both
 * replies parse as GenericResponse.
 */
public void driverCreate(APICallBack call, DriverRequest driverReq, User user,int reqCode) {
	final ApiURL url = ((TrackApplication) call.getContext().getApplicationContext()).getConfig().getUrls()
			.get("driver/create");
	Utils.execute(new AsyncURL(call,driverReq,APIType.driverCreate,url,user,url.getUrl(),reqCode), new Void[0]);
}
/**
 * The DriverRequest is POSTed to the URL carrying driver_id; the reply parses as GenericResponse.
 */
public void driverUpdate(APICallBack call, DriverRequest driverReq, User user,String driverId, int reqCode) {
	final ApiURL url = ((TrackApplication) call.getContext().getApplicationContext()).getConfig().getUrls()
			.get("driver/update");
	String path = url.getUrl().contains("?") ? url.getUrl() + "&driver_id=" + driverId
			: url.getUrl() + "?driver_id=" + driverId;
	Utils.execute(new AsyncURL(call,driverReq,APIType.driverUpdate,url,user,path,reqCode), new Void[0]);
}
/**
 * GET with driver_id; the reply parses as DriverGetResponse.
 */
public void driverGet(APICallBack call, User user,String driverId, int reqCode) {
	final ApiURL url = ((TrackApplication) call.getContext().getApplicationContext()).getConfig().getUrls()
			.get("driver/get");
	String path = url.getUrl().contains("?") ? url.getUrl() + "&driver_id=" + driverId
			: url.getUrl() + "?driver_id=" + driverId;
	Utils.execute(new AsyncURL(call,APIType.driverGet,url,user,path,reqCode), new Void[0]);
}
/**
 * Sends asset_id then driver_id in one GET; driverDetach builds the same query for the detach
 * entry. Both replies parse as GenericResponse.
 */
public void driverAttach(APICallBack call, User user, String driverId, String assetId,int reqCode) {
	final ApiURL url = ((TrackApplication) call.getContext().getApplicationContext()).getConfig().getUrls()
			.get("driver/attach");
	String path = url.getUrl().contains("?") ? url.getUrl() + "&asset_id=" + assetId + "&driver_id=" + driverId
			: url.getUrl() + "?asset_id=" + assetId + "&driver_id=" + driverId;
	Utils.execute(new AsyncURL(call,APIType.driverAttach,url,user,path,reqCode), new Void[0]);
}
/**
 * Same two ids as driverAttach, sent to the config key spelled driver/dettach.
 */
public void driverDetach(APICallBack call, User user, String driverId, String assetId, int reqCode) {
	final ApiURL url = ((TrackApplication) call.getContext().getApplicationContext()).getConfig().getUrls()
			.get("driver/dettach");
	String path = url.getUrl().contains("?") ? url.getUrl() + "&asset_id=" + assetId + "&driver_id=" + driverId
			: url.getUrl() + "?asset_id=" + assetId + "&driver_id=" + driverId;
	Utils.execute(new AsyncURL(call,APIType.driverDetach,url,user,path,reqCode), new Void[0]);
}
/**
 * GET of the driver search list; the reply parses as KeyValueResponse.
 */
public void driverSearchList(APICallBack call,User user,int reqCode) {
	final ApiURL url = ((TrackApplication) call.getContext().getApplicationContext()).getConfig().getUrls()
			.get("driver/search/list");
	Utils.execute(new AsyncURL(call,APIType.driverSearchList,url,user,url.getUrl(),reqCode), new Void[0]);
}
/**
 * Does nothing, and never calls back, unless docListEntity is non-empty and entityId is non-null.
 * The entity string is itself the config key, so each document owner type maps to its own
 * endpoint.
 */
public void documentList(APICallBack call, TableState tabeState, User user, String docListEntity,String entityId, int reqCode) {
	if( Utils.isNotEmpty(docListEntity) && entityId != null ){
		final ApiURL url = ((TrackApplication) call.getContext().getApplicationContext()).getConfig().getUrls()
				.get(docListEntity);
		// entity_id is joined with "&" without a "?" test, so the configured URL for that key is
		// expected to carry a query already. The TableState is POSTed and the reply parsed as
		// LayoutResponse.
		String path = url.getUrl() + "&" + "entity_id=" + entityId;
		Utils.execute(new AsyncURL(call,tabeState,APIType.documentList,url,user,path,reqCode), new Void[0]);
	}
}
/**
 * Runs only for a non-empty config key, otherwise nothing is sent and no callback follows. The
 * DocRequest is POSTed as JSON to that key's URL unchanged, and the reply parses as
 * GenericResponse.
 */
public void docUpload(APICallBack call, DocRequest docreq, User user, String docUploadEntity, int reqCode) {
	if(Utils.isNotEmpty(docUploadEntity)){
		final ApiURL url = ((TrackApplication) call.getContext().getApplicationContext()).getConfig().getUrls()
				.get(docUploadEntity);
		Utils.execute(new AsyncURL(call,docreq,APIType.docUpload,url,user,url.getUrl(),reqCode), new Void[0]);
	}
	
}
/**
 * Runs only for a non-empty key and a non-null document id. document_id is joined with "&", so the
 * key's URL must already carry a query. The reply parses as DocGetResponse.
 */
public void getDocument(APICallBack call,User user,String docGetEntity,String documentId, int reqCode) {
	if(Utils.isNotEmpty(docGetEntity) && documentId != null){
		final ApiURL url = ((TrackApplication) call.getContext().getApplicationContext()).getConfig().getUrls()
				.get(docGetEntity);
		String path = url.getUrl() + "&" + "document_id=" + documentId;
		Utils.execute(new AsyncURL(call,APIType.getDocument,url,user,path,reqCode), new Void[0]);
	}
	
}
/**
 * Same guard and "&" joining as getDocument. The DocRequest is POSTed and the reply parsed as
 * GenericResponse.
 */
public void docUpdate(APICallBack call, DocRequest docreq, User user,String docUpdEntity, String documentId, int reqCode) {
	if(Utils.isNotEmpty(docUpdEntity) && documentId != null){
		final ApiURL url = ((TrackApplication) call.getContext().getApplicationContext()).getConfig().getUrls()
				.get(docUpdEntity);
		String path = url.getUrl() + "&" + "document_id=" + documentId;
		Utils.execute(new AsyncURL(call,docreq,APIType.docUpdate,url,user,path,reqCode), new Void[0]);
	}
}
/**
 * The TableState is POSTed to the route list entry; the reply parses as LayoutResponse.
 */
public void routeList(APICallBack call, TableState tableState, User user, int reqCode) {
	final ApiURL url = ((TrackApplication) call.getContext().getApplicationContext()).getConfig().getUrls()
			.get("route/list");
	Utils.execute(new AsyncURL(call,tableState,APIType.routeList,url,user,url.getUrl(),reqCode), new Void[0]);
}
/**
 * GET with asset_id; the reply parses as AssetRouteResponse.
 */
public void getAssetRoute(APICallBack call, User user, String assetId, int reqCode) {
	final ApiURL url = ((TrackApplication) call.getContext().getApplicationContext()).getConfig().getUrls()
			.get("asset/route/get");
	String path = url.getUrl().contains("?") ? url.getUrl() + "&asset_id=" + assetId
			: url.getUrl() + "?asset_id=" + assetId;
	Utils.execute(new AsyncURL(call,APIType.getAssetRoute,url,user,path,reqCode), new Void[0]);
}



	
	
	
	
	
	
	/**
	 * Sends asset_id then route_id to route/asset/attach as a GET; routeDetach builds the same
	 * query for the dettach entry. Both replies parse as GenericResponse.
	 */
	public void routeAttach(APICallBack back, User user, String routeId, String assetId, int requestCode) {
			Context context = back.getContext();
			TrackApplication app = (TrackApplication) context.getApplicationContext();
			ApiURL url = app.getConfig().getUrls().get("route/asset/attach");
			String plainURL = url.getUrl();
			if(plainURL.contains("?")){
				plainURL = plainURL+"&asset_id="+assetId+"&route_id="+routeId;
			} else {
				plainURL = plainURL+"?asset_id="+assetId+"&route_id="+routeId;
			}
			Utils.execute(new AsyncURL(back, APIType.routeAttach, url, user,plainURL, requestCode), new Void[0]);
		}

		/**
		 * Same parameters as routeAttach, sent to the config key spelled route/asset/dettach.
		 */
		public void routeDetach(APICallBack back, User user, String routeId, String assetId, int requestCode) {
			Context context = back.getContext();
			TrackApplication app = (TrackApplication) context.getApplicationContext();
			ApiURL url = app.getConfig().getUrls().get("route/asset/dettach");
			String plainURL = url.getUrl();
			if(plainURL.contains("?")){
				plainURL = plainURL+"&asset_id="+assetId+"&route_id="+routeId;
			} else {
				plainURL = plainURL+"?asset_id="+assetId+"&route_id="+routeId;
			}
			Utils.execute(new AsyncURL(back, APIType.routeDetach, url, user,plainURL, requestCode), new Void[0]);
		}

		/**
		 * GET with route_id; the reply parses as KeyValueResponse, in the branch manageUsers and
		 * formForField share.
		 */
		public void routeAssetList(APICallBack back, User user, String routeId, int requestCode) {
			Context context = back.getContext();
			TrackApplication app = (TrackApplication) context.getApplicationContext();
			ApiURL url = app.getConfig().getUrls().get("route/asset/search/list");
			String plainURL = url.getUrl();
			if(plainURL.contains("?")){
				plainURL = plainURL+"&route_id="+routeId;
			} else {
				plainURL = plainURL+"?route_id="+routeId;
			}
			Utils.execute(new AsyncURL(back, APIType.routeAssetList, url, user,plainURL, requestCode), new Void[0]);
		}

		/**
		 * route_id is added to the query and the TableState POSTed as the body; the reply parses
		 * as LayoutResponse.
		 */
		public void routeUserList(APICallBack back, TableState tableState,User user, String routeId, int requestCode) {
			Context context = back.getContext();
			TrackApplication app = (TrackApplication) context.getApplicationContext();
			ApiURL url = app.getConfig().getUrls().get("route/user/list");
			String plainURL = url.getUrl();
			if(plainURL.contains("?")){
				plainURL = plainURL+"&route_id="+routeId;
			} else {
				plainURL = plainURL+"?route_id="+routeId;
			}
			Utils.execute(new AsyncURL(back, tableState, APIType.routeUserList, url, user, plainURL, requestCode), new Void[0]);
		}

		/**
		 * GET of the route user search list for route_id; the reply parses as KeyValueResponse.
		 */
		public void manageUsers(APICallBack back, User user, String routeId, int requestCode) {
			Context context = back.getContext();
			TrackApplication app = (TrackApplication) context.getApplicationContext();
			ApiURL url = app.getConfig().getUrls().get("route/user/search/list");
			String plainURL = url.getUrl();
			if(plainURL.contains("?")){
				plainURL = plainURL+"&route_id="+routeId;
			} else {
				plainURL = plainURL+"?route_id="+routeId;
			}
			Utils.execute(new AsyncURL(back, APIType.manageUsers, url, user, plainURL, requestCode), new Void[0]);
		}

		/**
		 * The RouteUserAttach body, which carries the ids, is POSTed to the unchanged add/remove
		 * URL; the reply parses as GenericResponse.
		 */
		public void routeUserAttach(APICallBack back, RouteUserAttach reqValues, User user, int requestCode) {
			Context context = back.getContext();
			TrackApplication app = (TrackApplication) context.getApplicationContext();
			ApiURL url = app.getConfig().getUrls().get("route/user/add/remove");
			String plainURL = url.getUrl();
			Utils.execute(new AsyncURL(back, reqValues, APIType.routeUserAttach, url, user, plainURL, requestCode), new Void[0]);
		}

		/**
		 * The RouteCreateRequest is POSTed as JSON; routeUpdate sends the same body type with
		 * route_id. Both replies parse as GenericResponse.
		 */
		public void routeCreate(APICallBack back, RouteCreateRequest reqValues, User user, int requestCode) {
			Context context = back.getContext();
			TrackApplication app = (TrackApplication) context.getApplicationContext();
			ApiURL url = app.getConfig().getUrls().get("route/create");
			String plainURL = url.getUrl();
			Utils.execute(new AsyncURL(back, reqValues, APIType.routeCreate, url, user, plainURL, requestCode), new Void[0]);
		}
		/**
		 * The RouteCreateRequest is POSTed to the URL carrying route_id; the reply parses as
		 * GenericResponse.
		 */
		public void routeUpdate(APICallBack back, RouteCreateRequest reqValues, User user, String routeId, int requestCode) {
			Context context = back.getContext();
			TrackApplication app = (TrackApplication) context.getApplicationContext();
			ApiURL url = app.getConfig().getUrls().get("route/update");
			String plainURL = url.getUrl();
			if(plainURL.contains("?")){
				plainURL = plainURL+"&route_id="+routeId;
			} else {
				plainURL = plainURL+"?route_id="+routeId;
			}
			Utils.execute(new AsyncURL(back, reqValues, APIType.routeUpdate, url, user, plainURL, requestCode), new Void[0]);
		}

		/**
		 * route_id and stoppage_id are both sent as given; the reply parses as KeyValueResponse.
		 */
		public void manageUserStoppageList(APICallBack back, User user, String routeId, String stoppageId, int requestCode) {
			Context context = back.getContext();
			TrackApplication app = (TrackApplication) context.getApplicationContext();
			ApiURL url = app.getConfig().getUrls().get("route/stoppage/user/search/list");
			String plainURL = url.getUrl();
			if(plainURL.contains("?")){
				plainURL = plainURL+"&route_id="+routeId+"&stoppage_id="+stoppageId;
			} else {
				plainURL = plainURL+"?route_id="+routeId+"&stoppage_id="+stoppageId;
			}
			Utils.execute(new AsyncURL(back, APIType.manageUserStoppageList, url, user, plainURL, requestCode), new Void[0]);
		}

		/**
		 * The same RouteUserAttach body type as routeUserAttach, sent to the stoppage add/remove
		 * entry; the reply parses as GenericResponse.
		 */
		public void routeUserStopAttach(APICallBack back, RouteUserAttach reqValues, User user, int requestCode) {
			Context context = back.getContext();
			TrackApplication app = (TrackApplication) context.getApplicationContext();
			ApiURL url = app.getConfig().getUrls().get("route/stoppage/user/add/remove");
			String plainURL = url.getUrl();
			Utils.execute(new AsyncURL(back, reqValues, APIType.routeUserStopAttach, url, user, plainURL, requestCode), new Void[0]);
		}

		/**
		 * reqValues must be non-null because its id becomes form_field_id. The same object is then
		 * POSTed as the body, and the reply parses as GenericResponse.
		 */
		public void updateListForm(APICallBack back, FormListRequest reqValues, User user, int requestCode) {
			Context context = back.getContext();
			TrackApplication app = (TrackApplication) context.getApplicationContext();
			ApiURL url = app.getConfig().getUrls().get("emp/form/field/update");
			String plainURL = url.getUrl();
			if(plainURL.contains("?")){
				plainURL = plainURL+"&form_field_id="+reqValues.getId();
			} else {
				plainURL = plainURL+"?form_field_id="+reqValues.getId();
			}
			Utils.execute(new AsyncURL(back, reqValues, APIType.updateListForm, url, user, plainURL, requestCode), new Void[0]);
		}

	/**
	 * form_type and form_src are sent as given; the reply parses as KeyValueResponse.
	 */
	public void formForField(APICallBack back, User user, String formType, String formSrc, int requestCode) {
		Context context = back.getContext();
		TrackApplication app = (TrackApplication) context.getApplicationContext();
		ApiURL url = app.getConfig().getUrls().get("emp/form/list/for/field");
		String plainURL = url.getUrl();
		if(plainURL.contains("?")){
			plainURL = plainURL+"&form_type="+formType+"&form_src="+formSrc;
		} else {
			plainURL = plainURL+"?form_type="+formType+"&form_src="+formSrc;
		}
		Utils.execute(new AsyncURL(back, APIType.formForField, url, user, plainURL, requestCode), new Void[0]);
	}

	/**
	 * The token goes in as gplay_token, as given, on a GET; the reply parses as GenericResponse.
	 */
	public void pushToken(APICallBack back, User user, String token, int requestCode) {
		Context context = back.getContext();
		TrackApplication app = (TrackApplication) context.getApplicationContext();
		ApiURL url = app.getConfig().getUrls().get("update/push/token");
		String plainURL = url.getUrl();
		if(plainURL.contains("?")){
			plainURL = plainURL+"&gplay_token="+token;
		} else {
			plainURL = plainURL+"?gplay_token="+token;
		}
		Utils.execute(new AsyncURL(back, APIType.pushToken, url, user, plainURL, requestCode), new Void[0]);
	}

	/**
	 * GET with captcha_id; the reply parses as GenericResponse.
	 */
	public void refreshCaptcha(APICallBack back, User user, String captchaId, int requestCode) {
		Context context = back.getContext();
		TrackApplication app = (TrackApplication) context.getApplicationContext();
		ApiURL url = app.getConfig().getUrls().get("captcha/refresh");
		String plainURL = url.getUrl();
		if(plainURL.contains("?")){
			plainURL = plainURL+"&captcha_id="+captchaId;
		} else {
			plainURL = plainURL+"?captcha_id="+captchaId;
		}
		Utils.execute(new AsyncURL(back, APIType.refreshCaptcha, url, user, plainURL, requestCode), new Void[0]);
	}

	/**
	 * The TableState is POSTed to the notification group list entry; the reply parses as
	 * LayoutResponse.
	 */
	public void notificationGroup(APICallBack back, TableState tableState, User user, int requestCode) {
		Context context = back.getContext();
		TrackApplication app = (TrackApplication) context.getApplicationContext();
		ApiURL url = app.getConfig().getUrls().get("notificationgroup/list");
		String plainURL = url.getUrl();
		Utils.execute(new AsyncURL(back, tableState, APIType.notificationGroup, url, user, plainURL, requestCode), new Void[0]);
	}

	/**
	 * The NotificationGroupRequest is POSTed as JSON; notificationGroupUpdate sends the same body
	 * with the group id. Both replies parse as GenericResponse.
	 */
	public void notificationGroupCreate(APICallBack back, NotificationGroupRequest request, User user, int requestCode) {
		Context context = back.getContext();
		TrackApplication app = (TrackApplication) context.getApplicationContext();
		ApiURL url = app.getConfig().getUrls().get("notificationgroup/create");
		String plainURL = url.getUrl();
		Utils.execute(new AsyncURL(back, request, APIType.notificationGroupCreate, url, user, plainURL, requestCode), new Void[0]);
	}

	/**
	 * The request is POSTed to the URL carrying notification_group_id; the reply parses as
	 * GenericResponse.
	 */
	public void notificationGroupUpdate(APICallBack back, NotificationGroupRequest request, User user, String notificationGroupId, int requestCode) {
		Context context = back.getContext();
		TrackApplication app = (TrackApplication) context.getApplicationContext();
		ApiURL url = app.getConfig().getUrls().get("notificationgroup/update");
		String plainURL = url.getUrl();
		if(plainURL.contains("?")){
			plainURL = plainURL+"&notification_group_id="+notificationGroupId;
		} else {
			plainURL = plainURL+"?notification_group_id="+notificationGroupId;
		}
		Utils.execute(new AsyncURL(back, request, APIType.notificationGroupUpdate, url, user, plainURL, requestCode), new Void[0]);
	}

	/**
	 * GET with notification_group_id; the reply parses as NotificationGroupResponse.
	 */
	public void notificationGroupGet(APICallBack back, User user, String notificationGroupId, int requestCode) {
		Context context = back.getContext();
		TrackApplication app = (TrackApplication) context.getApplicationContext();
		ApiURL url = app.getConfig().getUrls().get("notificationgroup/get");
		String plainURL = url.getUrl();
		if(plainURL.contains("?")){
			plainURL = plainURL+"&notification_group_id="+notificationGroupId;
		} else {
			plainURL = plainURL+"?notification_group_id="+notificationGroupId;
		}
		Utils.execute(new AsyncURL(back, APIType.notificationGroupGet, url, user, plainURL, requestCode), new Void[0]);
	}

	/**
	 * GET with notification_group_id; the reply parses as GenericResponse.
	 */
	public void notificationGroupDelete(APICallBack back, User user, String notificationGroupId, int requestCode) {
		Context context = back.getContext();
		TrackApplication app = (TrackApplication) context.getApplicationContext();
		ApiURL url = app.getConfig().getUrls().get("notificationgroup/delete");
		String plainURL = url.getUrl();
		if(plainURL.contains("?")){
			plainURL = plainURL+"&notification_group_id="+notificationGroupId;
		} else {
			plainURL = plainURL+"?notification_group_id="+notificationGroupId;
		}
		Utils.execute(new AsyncURL(back, APIType.notificationGroupDelete, url, user, plainURL, requestCode), new Void[0]);
	}

	/**
	 * emp_entity_id is added to the query and the TableState POSTed as the body; the reply parses
	 * as LayoutResponse.
	 */
	public void entityList(APICallBack back, TableState tableState, User user, String empEntityId, int requestCode) {
		Context context = back.getContext();
		TrackApplication app = (TrackApplication) context.getApplicationContext();
		ApiURL url = app.getConfig().getUrls().get("emp/entity/list");
		String plainURL = url.getUrl();
		if(plainURL.contains("?")){
			plainURL = plainURL+"&emp_entity_id="+empEntityId;
		} else {
			plainURL = plainURL+"?emp_entity_id="+empEntityId;
		}
		Utils.execute(new AsyncURL(back, tableState, APIType.entityList, url, user, plainURL, requestCode), new Void[0]);
	}

	/**
	 * emp_entity_id is always sent, and emp_entity_data_id only when non-empty, so an empty data
	 * id asks for the entity without a specific record. The reply parses as EntityFieldResponse.
	 */
	public void getEntityData(APICallBack back, User user, String empEntityId, String empEntityDataId, int requestCode) {
		Context context = back.getContext();
		TrackApplication app = (TrackApplication) context.getApplicationContext();
		ApiURL url = app.getConfig().getUrls().get("emp/entity/data/get");
		String plainURL = url.getUrl();
		if(plainURL.contains("?")){
			plainURL = plainURL+"&emp_entity_id="+empEntityId;
		} else {
			plainURL = plainURL+"?emp_entity_id="+empEntityId;
		}
		if(Utils.isNotEmpty(empEntityDataId)){
			plainURL = plainURL+"&emp_entity_data_id="+empEntityDataId;
		}

		Utils.execute(new AsyncURL(back, APIType.getEntityData, url, user, plainURL, requestCode), new Void[0]);
	}

	/**
	 * The EmpEntityRequest is POSTed as JSON to the unchanged upload entry; updateEntity posts the
	 * same type to the update entry. Both replies parse as GenericResponse.
	 */
	public void uploadEntity(APICallBack back, EmpEntityRequest request, User user, int requestCode) {
		Context context = back.getContext();
		TrackApplication app = (TrackApplication) context.getApplicationContext();
		ApiURL url = app.getConfig().getUrls().get("emp/entity/data/upload");
		String plainURL = url.getUrl();
		Utils.execute(new AsyncURL(back, request, APIType.uploadEntity, url, user, plainURL, requestCode), new Void[0]);
	}

	/**
	 * Mirror of uploadEntity against emp/entity/data/update.
	 */
	public void updateEntity(APICallBack back, EmpEntityRequest request, User user, int requestCode) {
		Context context = back.getContext();
		TrackApplication app = (TrackApplication) context.getApplicationContext();
		ApiURL url = app.getConfig().getUrls().get("emp/entity/data/update");
		String plainURL = url.getUrl();
		Utils.execute(new AsyncURL(back, request, APIType.updateEntity, url, user, plainURL, requestCode), new Void[0]);
	}

	/**
	 * The config key is chosen by the caller. An unknown key gives a null ApiURL, and the method
	 * then returns without a request or callback. query is appended with no separator, so it must
	 * begin with its own "?" or "&". Example: base /f?x=1 with query &q=ab gives /f?x=1&q=ab. The
	 * reply parses as KeyValueResponse.
	 */
	public void fieldSelectList(APICallBack back, User user, String key, String query, int requestCode) {
		Context context = back.getContext();
		TrackApplication app = (TrackApplication) context.getApplicationContext();
		ApiURL url = app.getConfig().getUrls().get(key);
		String plainURL;
		if(url !=null) {
			plainURL = url.getUrl();
			if(Utils.isNotEmpty(query)) {
				plainURL = plainURL + query;
			}
			Utils.execute(new AsyncURL(back, APIType.fieldSelectList, url, user, plainURL, requestCode), new Void[0]);
		}
	}

	/**
	 * GET of the notification group search list; the reply parses as KeyValueResponse.
	 */
	public void ngSearchList (APICallBack back, User user, int requestCode) {
		Context context = back.getContext();
		TrackApplication app = (TrackApplication) context.getApplicationContext();
		ApiURL url = app.getConfig().getUrls().get("notificationgroup/search/list");
		String plainURL = url .getUrl();
		Utils.execute(new AsyncURL(back,APIType.ngSearchList, url, user, plainURL, requestCode), new Void[0]);
	}

	/**
	 * The TaskFormFieldRequest is POSTed as JSON to task/form/data/update; the reply parses as
	 * GenericResponse.
	 */
	public void formFieldUpdate (APICallBack back, TaskFormFieldRequest task, User user, int requestCode){
		Context context = back.getContext();
		TrackApplication app = (TrackApplication) context.getApplicationContext();
		ApiURL url = app.getConfig().getUrls().get("task/form/data/update");
		String plainURL = url.getUrl();
		Utils.execute(new AsyncURL(back,task,APIType.formFieldUpdate,url,user,plainURL,requestCode),new Void[0]);
	}

	/**
	 * The TableState is POSTed to leave/list; the reply parses as LayoutResponse.
	 */
	public void custUserLeave(APICallBack back, TableState state, User user, int requestCode) {
		Context context = back.getContext();
		TrackApplication app = (TrackApplication) context.getApplicationContext();
		ApiURL url = app.getConfig().getUrls().get("leave/list");
		String plainURL = url.getUrl();
		Utils.execute(new AsyncURL(back, state, APIType.custUserLeave, url, user, plainURL, requestCode), new Void[0]);
	}


		/**
		 * The new leave is described entirely by request, sent as postData. The user argument
		 * fills the task's user slot.
		 */
		public void addCustUserLeave(APICallBack back, CustomerUserCreateRequest request, User user, int requestCode) {
			Context context = back.getContext();
			TrackApplication app = (TrackApplication) context.getApplicationContext();
			ApiURL url = app.getConfig().getUrls().get("leave/create");
			String plainURL = url.getUrl();
			Utils.execute(new AsyncURL(back, request, APIType.addCustUserLeave, url, user, plainURL, requestCode), new Void[0]);
		}

	/**
	 * The CustomerUserCreateRequest is POSTed to the URL carrying leave_id, in the branch
	 * addCustUserLeave shares; the reply parses as GenericResponse.
	 */
	public void updateCustUserLeave(APICallBack back, CustomerUserCreateRequest request, User user, String leaveId, int requestCode) {
		Context context = back.getContext();
		TrackApplication app = (TrackApplication) context.getApplicationContext();
		ApiURL url = app.getConfig().getUrls().get("leave/update");
		String plainURL = url.getUrl();
		if (plainURL.contains("?")) {
			plainURL = plainURL + "&leave_id=" + leaveId;
		} else {
			plainURL = plainURL + "?leave_id=" + leaveId;
		}
		Utils.execute(new AsyncURL(back, request, APIType.updateCustUserLeave, url, user, plainURL, requestCode), new Void[0]);
	}

	/**
	 * GET with leave_id; the reply parses as CustUserLeaveGetResponse.
	 */
	public void getCustUserLeave(APICallBack back, User user, String leaveId, int requestCode) {
		Context context = back.getContext();
		TrackApplication app = (TrackApplication) context.getApplicationContext();
		ApiURL url = app.getConfig().getUrls().get("leave/get");
		String plainURL = url.getUrl();
		if (plainURL.contains("?")) {
			plainURL = plainURL + "&leave_id=" + leaveId;
		} else {
			plainURL = plainURL + "?leave_id=" + leaveId;
		}
		Utils.execute(new AsyncURL(back, APIType.getCustUserLeave, url, user, plainURL, requestCode), new Void[0]);
	}

	/**
	 * GET with leave_id to leave/delete; the reply parses as GenericResponse.
	 */
	public void deleteCustUserLeave(APICallBack back, User user, String leaveId, int requestCode) {
		Context context = back.getContext();
		TrackApplication app = (TrackApplication) context.getApplicationContext();
		ApiURL url = app.getConfig().getUrls().get("leave/delete");
		String plainURL = url.getUrl();
		if(plainURL.contains("?")){
			plainURL = plainURL+"&leave_id="+leaveId;
		} else {
			plainURL = plainURL+"?leave_id="+leaveId;
		}
		Utils.execute(new AsyncURL(back, APIType.deleteCustUserLeave, url, user, plainURL, requestCode), new Void[0]);
	}

	/**
	 * Asks the order form search list for the fixed type=ORDER on every call; the reply parses as
	 * OrderFormOpResponse.
	 */
	public void orderTypeList(APICallBack back, User user, int requestCode){
		Context context = back.getContext();
		TrackApplication app = (TrackApplication) context.getApplicationContext();
		ApiURL url = app.getConfig().getUrls().get("order/form/search/list");
		String plainURL = url.getUrl();
		if (plainURL.contains("?")){
			plainURL = plainURL+"&type=ORDER";
		} else {
			plainURL = plainURL+"?type=ORDER";
		}
		Utils.execute(new AsyncURL(back,APIType.orderTypeList,url,user,plainURL,requestCode),new Void[0]);
	}

	/**
	 * The OrderRequest is POSTed as JSON to the unchanged create URL; updateOrder sends the same
	 * body with order_id. Both replies parse as GenericResponse.
	 */
	public void createOrder(APICallBack back,OrderRequest requestValue,User user,int requestCode){
		Context context  = back.getContext();
		TrackApplication app = (TrackApplication) context.getApplicationContext();
		ApiURL url = app.getConfig().getUrls().get("order/create");
		String plainURL = url.getUrl();
		Utils.execute(new AsyncURL(back,requestValue,APIType.createOrder,url,user,plainURL,requestCode),new Void[0]);
	}

	/**
	 * The OrderRequest is POSTed to the URL carrying order_id; the reply parses as
	 * GenericResponse.
	 */
	public void updateOrder(APICallBack back,OrderRequest requestValues,User user,String orderId,int requestCode){
		Context context = back.getContext();
		TrackApplication app = (TrackApplication) context.getApplicationContext();
		ApiURL url = app.getConfig().getUrls().get("order/update");
		String plainURL = url.getUrl();
		if(plainURL.contains("?")){
			plainURL = plainURL+"&order_id="+orderId;
		} else {
			plainURL = plainURL+"?order_id="+orderId;
		}
		Utils.execute(new AsyncURL(back,requestValues,APIType.updateOrder,url,user,plainURL,requestCode),new Void[0]);
	}

	/**
	 * Moves an order by sending order_id and stage_id on a GET; the reply parses as
	 * GenericResponse.
	 */
	public void orderUpdateStage(APICallBack back,User user,String orderId,String stageId,int requestCode){
		Context context  = back.getContext();
		TrackApplication app = (TrackApplication) context.getApplicationContext();
		ApiURL url = app.getConfig().getUrls().get("order/update/stage");
		String plainURL = url.getUrl();
		if(plainURL.contains("?")){
			plainURL = plainURL+"&order_id="+orderId+"&stage_id="+stageId;
		} else {
			plainURL = plainURL+"?order_id="+orderId+"&stage_id="+stageId;
		}
		Utils.execute(new AsyncURL(back,APIType.orderUpdateStage,url,user,plainURL,requestCode),new Void[0]);
	}

	/**
	 * The Notes body is POSTed to the URL carrying order_id; the reply parses as GenericResponse.
	 */
	public void updateOrderNotes(APICallBack back, Notes requestValue, User user,String orderId,int requestCode){
		Context context = back.getContext();
		TrackApplication app = (TrackApplication) context.getApplicationContext();
		ApiURL url = app.getConfig().getUrls().get("order/notes");
		String plainURL = url.getUrl();
		if(plainURL.contains("?")){
			plainURL = plainURL+"&order_id="+orderId;
		} else {
			plainURL = plainURL+"?order_id="+orderId;
		}
		Utils.execute(new AsyncURL(back,requestValue,APIType.updateOrderNotes,url,user,plainURL,requestCode),new Void[0]);
	}

	/**
	 * Picks the separator inline in one expression; the GET reply parses as OrderGetResponse.
	 */
	public void getOrder(APICallBack back,String orderId,User user,int requestCode){
		Context context = back.getContext();
		TrackApplication app = (TrackApplication) context.getApplicationContext();
		ApiURL url = app.getConfig().getUrls().get("order/get");
		String plainURL = url.getUrl() + (url.getUrl().contains("?") ? "&" : "?") + "order_id=" + orderId;
		Utils.execute(new AsyncURL(back,APIType.getOrder,url,user,plainURL,requestCode),new Void[0]);
	}


	/**
	 * One background request. As a non-static inner class it holds a reference to this manager,
	 * the callback and the callback's Context until the task finishes.
	 */
    // Runs one API request in the background and parses the JSON reply into the response type of its APIType.
    private class AsyncURL extends AsyncTask<Void, Integer, GenericResponse> {
        /**
         * context is read from the callback when the task is built and is then used inside
         * doInBackground for the connectivity test, HttpManager, preferences and the application
         * object, so the callback must have a context at construction.
         */
        final Context context;
        final APICallBack callback;
        private final ApiURL url;
        final APIType apiType;
        /**
         * plainURL is the URL actually requested. It starts as url.getUrl(), and callers that add
         * parameters pass their built string instead. url itself still goes to HttpManager with
         * each call, and its name labels timeout events.
         */
        private String plainURL;
        /**
         * Read only by the POST branches, which serialize it with Gson as the body; GET branches
         * ignore it.
         */
        private Object postData;
        /**
         * Passed to every HttpManager call in the task. The login and init branches replace it
         * during the task.
         */
        private User user;
        /**
         * Stays 0 when the chosen constructor takes no request code.
         */
        int requestCode;
        /**
         * This stays null on success. Otherwise it holds the last failure set during the task, and
         * the LOGGED_OUT check at the end runs after everything else.
         * May still be null when delivered, so listeners should check it together with the
         * response rather than assume one or the other.
         */
        private APIError apiError;

		/**
		 * Base constructor that every other constructor chains to. It starts plainURL as the
		 * ApiURL's own URL, so the ApiURL must be non-null even for requests that later replace
		 * plainURL.
		 */
		public AsyncURL(APICallBack back, APIType apiType, ApiURL url) {
			callback = back;
			context = back.getContext();
			this.apiType = apiType;
			this.url = url;
			plainURL = url.getUrl();
		}

		/**
		 * Adds a user and keeps the configured URL; used by the constructors that carry a body but
		 * no built URL.
		 */
		public AsyncURL(APICallBack back, APIType apiType, ApiURL url,
						User user) {
			this(back, apiType, url);
			this.user = user;
		}

		/**
		 * User and built URL but no request code, so 0 is delivered; device, messages, trips,
		 * dashboard, alerts and empFeeds use it.
		 */
		public AsyncURL(APICallBack back, APIType apiType, ApiURL url,
						User user, String plainURL) {
			this(back, apiType, url, user);
			this.plainURL = plainURL;
		}

		/**
		 * Body plus request code, sent to the ApiURL's own URL. Contrast it with the constructor
		 * that takes postData before apiType, which also accepts a built URL.
		 */
		public AsyncURL(APICallBack back, APIType apiType,
						Object postData, ApiURL url, User user,
						int requestCode) {
			this(back, apiType, url, user);
			this.requestCode = requestCode;
			this.postData = postData;
		}

		/**
		 * No user is set, so the request goes out with a null user; forgetPassword uses it.
		 */
		public AsyncURL(APICallBack back, APIType apiType, ApiURL url,
						String plainURL, int requestCode) {
			this(back, apiType, url);
			this.plainURL = plainURL;
			this.requestCode = requestCode;
		}

		/**
		 * Body without a request code; login and feedback use it, so their callbacks receive 0.
		 */
		public AsyncURL(APICallBack back, APIType apiType,
						Object postData, ApiURL url, User user) {
			this(back, apiType, url, user);
			this.postData = postData;

		}

		/**
		 * The most common form: user, built URL and request code, with no body.
		 */
		public AsyncURL(APICallBack back, APIType apiType, ApiURL url,
						User user, String plainURL, int requestCode) {
			this(back, apiType, url, user);
			this.plainURL = plainURL;
			this.requestCode = requestCode;
		}

		/**
		 * User and request code, with the ApiURL's own URL kept.
		 */
		public AsyncURL(APICallBack back, APIType apiType, ApiURL url,
						User user, int requestCode) {
			this(back, apiType, url);
			this.user = user;
			this.requestCode = requestCode;
		}

		/**
		 * Here postData comes before apiType, the reverse of the other body constructor, and the
		 * fully built plainURL is set as well.
		 */
		public AsyncURL(APICallBack back, Object postData,
						APIType apiType, ApiURL url, User user, String plainURL,
						int requestCode) {
			this(back, apiType, url);
			this.user = user;
			this.requestCode = requestCode;
			this.postData = postData;
			this.plainURL = plainURL;
		}


        /**
         * Runs on a worker thread. Offline, it sends nothing and sets NETWORK_FAIL. Online, the
         * APIType picks the HTTP verb and the class Gson parses the reply into. Failures become an
         * APIError rather than a thrown exception, and the value returned here is what
         * onPostExecute delivers. An APIType with no branch leaves both the response and the error
         * null.
         */
        @Override
        protected GenericResponse doInBackground(Void... params) {
            GenericResponse genericResponse = null;
            // Set once the device is online and cleared again by init, so the LOGGED_OUT test at
            // the end covers every online branch except init and never the offline path.
            boolean userHandle = false;

            try {
                if (Utils.isConnected(context)) {
                    userHandle = true;
                    switch (apiType) {
                        // Most branches take one of two shapes: a GET of plainURL through getURL,
                        // or a POST of gson.toJson(postData) through postRequest, followed by
                        // gson.fromJson into the branch's class. That class decides what listeners
                        // may cast the response to.
                        case info: {
                            String response = HttpManager.getInstance(context).getURL(plainURL, user, context, url);
                            genericResponse = gson.fromJson(response, CustomerResponse.class);
                        }
                        break;

                        // Three group calls share one reply type, so the list, create and update
                        // callbacks all receive AssetGroupListResponse.
                        case assetGroupList: {
                            String response = HttpManager.getInstance(context).getURL(plainURL, user, context, url);
                            genericResponse = gson.fromJson(response, AssetGroupListResponse.class);
                        }
                        break;

                        case assetGroupCreate: {
                            String response = HttpManager.getInstance(context).getURL(plainURL, user, context, url);
                            genericResponse = gson.fromJson(response, AssetGroupListResponse.class);
                        }
                        break;

                        case assetGroupUpdate: {
                            String response = HttpManager.getInstance(context).getURL(plainURL, user, context, url);
                            genericResponse = gson.fromJson(response, AssetGroupListResponse.class);
                        }
                        break;

                        case userList: {
                            String response = HttpManager.getInstance(context).getURL(plainURL, user, context, url);
                            genericResponse = gson.fromJson(response, UserResponse.class);
                        }
                        break;
                        case userDelete: {
                            String response = HttpManager.getInstance(context).getURL(plainURL, user, context, url);
                            genericResponse = gson.fromJson(response, UserResponse.class);
                        }
                        break;
                        // Deletes a document with a GET and parses only a GenericResponse.
                        case documentDelete: {
                            String response = HttpManager.getInstance(context).getURL(plainURL, user, context, url);
                            genericResponse = gson.fromJson(response, GenericResponse.class);
                        }
                        break;

                        // userAdd is the only user call that POSTs a body; the other user calls
                        // send their data in the query.
                        case userAdd: {
                            String response =
                                    HttpManager.getInstance(context).postRequest(plainURL, gson.toJson(postData), user, context, url);
                            genericResponse = gson.fromJson(response, GenericResponse.class);
                        }
                        break;

                        case userUpdate: {
                            String response = HttpManager.getInstance(context).getURL(plainURL, user, context, url);
                            genericResponse = gson.fromJson(response, UserResponse.class);
                        }
                        break;

                        // Parsed as the model-package UserResponse, not the response-package class
                        // userList uses; custGetUser and custUserFind use the same model class.
                        case userFind: {
                            String response = HttpManager.getInstance(context).getURL(plainURL, user, context, url);
                            genericResponse = gson.fromJson(response, com.cyrobex.track.model.UserResponse.class);
                        }
                        break;

                        case geoCreate: {
                            String response =
                                    HttpManager.getInstance(context).postRequest(plainURL, gson.toJson(postData), user, context, url);
                            genericResponse = gson.fromJson(response, GenericResponse.class);
                        }
                        break;

                        case geoList: {
                            String response = HttpManager.getInstance(context).getURL(plainURL, user, context, url);
                            genericResponse = gson.fromJson(response, GeoResponse.class);
                        }
                        break;

                        case deleteAsset: {
                            String response = HttpManager.getInstance(context).getURL(plainURL, user, context, url);
                            genericResponse = gson.fromJson(response, GenericResponse.class);
                        }
                        break;

                        case geoDelete: {
                            String response = HttpManager.getInstance(context).getURL(plainURL, user, context, url);
                            genericResponse = gson.fromJson(response, GeoResponse.class);
                        }
                        break;

                        case geoUpdate: {
                            String response =
                                    HttpManager.getInstance(context).postRequest(plainURL, gson.toJson(postData), user, context, url);
                            genericResponse = gson.fromJson(response, GenericResponse.class);
                        }
                        break;

                        case imageUpload: {
                            String response =
                                    HttpManager.getInstance(context).postRequest(plainURL, gson.toJson(postData), user, context, url);
                            genericResponse = gson.fromJson(response, UploadImageResponse.class);
                        }
                        break;

                        case logout: {
                            String response = HttpManager.getInstance(context).getURL(plainURL, user, context, url);
                            genericResponse = gson.fromJson(response, GenericResponse.class);
                        }
                        break;

                        case vehicleSpecs: {
                            String response = HttpManager.getInstance(context).getURL(plainURL, user, context, url);
                            genericResponse = gson.fromJson(response, VehicleSpecMetaResponse.class);
                        }
                        break;

                        case command: {
                            String response =
                                    HttpManager.getInstance(context).postRequest(plainURL, gson.toJson(postData), user, context, url);
                            genericResponse = gson.fromJson(response, GenericResponse.class);
                        }
                        break;

                        case vehicleList: {
                            String response = HttpManager.getInstance(context).getURL(plainURL, user, context, url);
                            genericResponse = gson.fromJson(response, VehicleListingResponse.class);
                        }
                        break;

                        case dashboard: {
                            String response = HttpManager.getInstance(context).getURL(plainURL, user, context, url);
                            genericResponse = gson.fromJson(response, DashboardResponse.class);
                        }
                        break;

                        case alerts: {
                            String response = HttpManager.getInstance(context).getURL(plainURL, user, context, url);
                            genericResponse = gson.fromJson(response, AlertListResponse.class);
                        }
                        break;

                        case messages: {
                            String response = HttpManager.getInstance(context).getURL(plainURL, user, context, url);
                            genericResponse = gson.fromJson(response, MessageListResponse.class);
                        }
                        break;

                        case heartbeat: {
                            String response = HttpManager.getInstance(context).getURL(plainURL, user, context, url);
                            genericResponse = gson.fromJson(response, HeartbeatResponse.class);
                        }
                        break;

                        case positions: {
                            String response = HttpManager.getInstance(context).getURL(plainURL, user, context, url);
                            genericResponse = gson.fromJson(response, LocationResponse.class);
                        }
                        break;

                        case assets: {
                            String response = HttpManager.getInstance(context).getURL(plainURL, user, context, url);
                            genericResponse = gson.fromJson(response, DeviceListResponse.class);
                        }
                        break;

                        // device and deviceShare both parse a bare Asset, which must itself extend
                        // GenericResponse for this assignment to compile.
                        case device: {
                            String response = HttpManager.getInstance(context).getURL(plainURL, user, context, url);
                            genericResponse = gson.fromJson(response, Asset.class);
                        }
                        break;

                        case assetCreate: {
                            String response =
                                    HttpManager.getInstance(context).postRequest(plainURL, gson.toJson(postData), user, context, url);
                            genericResponse = gson.fromJson(response, GenericResponse.class);
                        }
                        break;

                        case assetUpdate: {
                            String response =
                                    HttpManager.getInstance(context).postRequest(plainURL, gson.toJson(postData), user, context, url);
                            genericResponse = gson.fromJson(response, GenericResponse.class);
                        }
                        break;

                        case trips: {
                            String response = HttpManager.getInstance(context).getURL(plainURL, user, context, url);
                            genericResponse = gson.fromJson(response, TripResponse.class);
                        }
                        break;

                        case deviceShare: {
                            String response = HttpManager.getInstance(context).getURL(plainURL, user, context, url);
                            genericResponse = gson.fromJson(response, Asset.class);
                        }
                        break;

                        // updateProfile falls through into updateSettings, so both POST their body
                        // and parse CustomerResponse.
                        case updateProfile:
                        case updateSettings: {
                            String response =
                                    HttpManager.getInstance(context).postRequest(plainURL, gson.toJson(postData), user, context, url);
                            genericResponse = gson.fromJson(response, CustomerResponse.class);
                        }
                        break;

                        case reportv2: {
                            String response = HttpManager.getInstance(context).getURL(plainURL, user, context, url);
                            genericResponse = gson.fromJson(response, ReportV2Response.class);
                        }
                        break;

                        // documentList POSTs its TableState and parses LayoutResponse, the same as
                        // routeList, driverList and the other table-backed lists.
                        case documentList: {
                            String response =
                                    HttpManager.getInstance(context).postRequest(plainURL, gson.toJson(postData), user, context, url);
                            genericResponse = gson.fromJson(response, LayoutResponse.class);
                        }
                        break;

                        case documents: {
                            String response = HttpManager.getInstance(context).getURL(plainURL, user, context, url);
                            genericResponse = gson.fromJson(response, DocumentResponse.class);
                        }
                        break;

                        // The login reply is parsed as CustomerResponse, the same type info and
                        // updateSettings produce.
                        case login: {
                            String response =
                                    HttpManager.getInstance(context).postRequest(plainURL, gson.toJson(postData), user, context, url);
                            genericResponse = gson.fromJson(response, CustomerResponse.class);
                            // Only a successful login changes state. handleChannels filters the
                            // reply before the User is built from it, and the rebuilt user
                            // replaces this task's field and is written to PREFS_LOCAL. A failed
                            // login leaves both untouched.
                            if (genericResponse.isS()) {
                                handleChannels((CustomerResponse) genericResponse);
                                user = new User((CustomerResponse) genericResponse);
                                persistUser(context,user);
                            }
                        }
                        break;

                        case init: {
                            // the logged-out check below does not apply to init
                            userHandle = false;
                            // The stored user, if any, authenticates the config request. It also
                            // becomes this task's user, which the account step below compares
                            // against.
                            user = Utils.readUserFromPref(context);
                            String response = HttpManager.getInstance(context).getURL(plainURL, user, context, url);
                            genericResponse = gson.fromJson(response, ConfigResponse.class);

                            // stored session rejected: forget the user and ask again without it
                            if (!genericResponse.isS() && genericResponse.getRc() == 500 && user!=null) {
                                // Clearing the field, not a local, means the account-preserving
                                // step below finds no previous customer id after this retry.
                                user=null;
                                removeUserFromPref(context);
                                response = HttpManager.getInstance(context).getURL(plainURL, null, context, url);
                                genericResponse = gson.fromJson(response, ConfigResponse.class);
                            }

                            // Only a successful config continues to user and locale setup. Any
                            // other reply ends with PARSE_FAILED while the unsuccessful response
                            // itself is still delivered.
                            if (genericResponse.isS()) {
                                LocalePreferences preferences = new LocalePreferences(context);
                                final TrackApplication trackApplication = (TrackApplication) context
                                        .getApplicationContext();
                                handleChannels(((ConfigResponse)genericResponse).getCustomer());

                                // Locale choice has three levels, each overriding the one before:
                                // "en" by default, the config's default locale when present, and
                                // the customer's app-settings locale when a customer is present. A
                                // null customer locale matches no key and so falls through to the
                                // first app locale.
                                String customerGivenLocaleKey = "en";
                                if(((ConfigResponse) genericResponse).getDefaultLocale()!=null){
                                    customerGivenLocaleKey = ((ConfigResponse) genericResponse).getDefaultLocale();
                                }

                                // The local user declared here shadows the field, which is why the
                                // earlier selection is read through this.user. It is saved to
                                // preferences and set on TrackApplication together with the
                                // customer's app settings and cluster flag.
                                if (((ConfigResponse) genericResponse).getCustomer() != null) {
                                    User user=new User(((ConfigResponse) genericResponse).getCustomer());
                                    // keep the previously selected account if it is still one of the user's accounts
                                    if(this.user !=null && this.user.getCustomerId() !=null) {
                                        for (Account account : user.getAccounts()) {
                                            if(account.getCustomerId().equals(this.user.getCustomerId())){
                                                user.setCustomerId(this.user.getCustomerId());
                                                user.setAccount(account);
                                                break;
                                            }
                                        }
                                    }

                                    persistUser(context,user);
                                    trackApplication.setUser(user);
                                    trackApplication.setSettings(((ConfigResponse)genericResponse).getCustomer()
                                            .getAppSettings());
                                    trackApplication.saveClusterViewB(((ConfigResponse) genericResponse).getCustomer()
                                            .getAppSettings().isCluster());
                                    customerGivenLocaleKey = ((ConfigResponse) genericResponse).getCustomer()
                                            .getAppSettings().getLocale();
                                }

                                AppLocale appLocale = null;
                                boolean isLocaleFound = false;
                                // Linear search for the chosen key. Example: locale keys [en, hi]
                                // with a chosen key of fr find nothing, so the fallback below is
                                // used.
                                for (AppLocale locale : ((ConfigResponse) genericResponse).getAppLocales()) {
                                    if (locale.getKey().equals(customerGivenLocaleKey)) {
                                        appLocale = locale;
                                        isLocaleFound = true;
                                        break;
                                    }
                                }

                                // The fallback takes the first app locale and rewrites the chosen
                                // key to match it, so the cache key and the URL stay consistent.
                                // get(0) means a config with no app locales throws here, and the
                                // outer catch then reports PARSE_FAILED or NETWORK_FAIL.
                                if (!isLocaleFound) {
                                    appLocale = ((ConfigResponse) genericResponse).getAppLocales().get(0);
                                    customerGivenLocaleKey = ((ConfigResponse) genericResponse).getAppLocales().get(0)
                                            .getKey();
                                }

                                boolean isLanguageSet = false;
                                // The cache in LocalePreferences is consulted first with the key
                                // and the locale URL, and its data is used only when non-empty.
                                LocaleResponse localeResponse = preferences
                                        .getLocaleData(customerGivenLocaleKey, appLocale.getUrl());

                                if (localeResponse != null && !localeResponse.getData().isEmpty()) {
                                    ((TrackApplication) context.getApplicationContext()).setLocale(localeResponse
                                            .getData());
                                    isLanguageSet = true;
                                }
                                else {
                                    // On a cache miss the locale file is fetched with this task's
                                    // ApiURL settings and the task's user field, since the local
                                    // customer User is out of scope here. A non-empty result is
                                    // cached under the chosen key with its URL recorded.
                                    String payload =
                                            HttpManager.getInstance(context).getURL(appLocale.getUrl(), user, context,
                                                    url);
                                    localeResponse = gson.fromJson(payload, LocaleResponse.class);
                                    if (localeResponse != null && !localeResponse.getData()
                                            .isEmpty()) {
                                        localeResponse.setUrl(appLocale.getUrl());
                                        preferences.setLocaleData(localeResponse, customerGivenLocaleKey);
                                        ((TrackApplication) context.getApplicationContext()).setLocale(localeResponse
                                                .getData());
                                        isLanguageSet = true;
                                    }
                                }
                                // If neither the cache nor the download yields locale data, the
                                // whole init is reported as failed: the response is dropped and
                                // INFO_NOT_RECEIVED is set, even though the user and settings were
                                // already saved above.
                                if (!isLanguageSet) {
                                    genericResponse = null;
                                    apiError = new APIError(APIError.ErrorType.INFO_NOT_RECEIVED);
                                }

                            } else {
                                apiError = new APIError(APIError.ErrorType.PARSE_FAILED);
                            }

                        }
                        break;

                        case updatePassword: {
                            String response =
                                    HttpManager.getInstance(context).postRequest(plainURL, gson.toJson(postData), user, context, url);
                            genericResponse = gson.fromJson(response, GenericResponse.class);
                        }
                        break;

                        case updateDeviceSettings: {
                            String response = HttpManager.getInstance(context).postRequest(plainURL, gson.toJson(postData), user, context, url);
                            genericResponse = gson.fromJson(response, Asset.class);
                        }
                        break;

                        // share serves both share and notificationSetting; each sends its data in
                        // the query.
                        case share: {
                            String response = HttpManager.getInstance(context).getURL(plainURL, user, context, url);
                            genericResponse = gson.fromJson(response, GenericResponse.class);
                        }
                        break;


                        case feedback: {
                            String response = HttpManager.getInstance(context).postRequest(plainURL, gson.toJson(postData), user, context, url);
                            genericResponse = gson.fromJson(response, GenericResponse.class);
                        }
                        break;

                        case forgetPassword: {
                            String response = HttpManager.getInstance(context).getURL(plainURL, user, context, url);
                            genericResponse = gson.fromJson(response, GenericResponse.class);
                        }
                        break;

                        case geoAttach: {
                            String response = HttpManager.getInstance(context).getURL(plainURL, user, context, url);
                            genericResponse = gson.fromJson(response, GeoTargetActionResponse.class);
                        }
                        break;

                        case geoDeattach: {
                            String response = HttpManager.getInstance(context).getURL(plainURL, user, context, url);
                            genericResponse = gson.fromJson(response, GeoTargetActionResponse.class);
                        }
                        break;

                        case deleteHoliday: {
                            String response = HttpManager.getInstance(context).getURL(plainURL, user, context, url);
                            genericResponse = gson.fromJson(response, GenericResponse.class);
                        }
                        break;

                        case deleteNonWorkingHoliday: {
                            String response = HttpManager.getInstance(context).getURL(plainURL, user, context, url);
                            genericResponse = gson.fromJson(response, GenericResponse.class);
                        }
                        break;

                        case deleteLeaveType: {
                            String response = HttpManager.getInstance(context).getURL(plainURL, user, context, url);
                            genericResponse = gson.fromJson(response, GenericResponse.class);
                        }
                        break;

                        case postEmpSetting: {
                            String response = HttpManager.getInstance(context).postRequest(plainURL, gson.toJson(postData), user, context, url);
                            genericResponse = gson.fromJson(response, GenericResponse.class);
                        }
                        break;

                        case getEmpSetting: {
                            String response = HttpManager.getInstance(context).getURL(plainURL, user, context, url);
                            genericResponse = gson.fromJson(response, EmpGeneralSettingResponse.class);
                        }
                        break;

                        case updateLeave: {
                            String response = HttpManager.getInstance(context).postRequest(plainURL, gson.toJson(postData), user, context, url);
                            genericResponse = gson.fromJson(response, GenericResponse.class);
                        }
                        break;

                        // Two list types share one verb and one parser, so both callbacks receive
                        // LeaveHolidayListResponse.
                        case leaveHolidayList:
                        case nonWorkingLeaveList: {
                            String response = HttpManager.getInstance(context).getURL(plainURL, user, context, url);
                            genericResponse = gson.fromJson(response, LeaveHolidayListResponse.class);
                        }
                        break;

                        // The four holiday create and update calls POST their string maps and
                        // parse only a GenericResponse.
                        case createLeaveHoliday:
                        case updateLeaveHoliday:
                        case createNonWorkingHoliday:
                        case updateNonWorkingHoliday: {
                            String response = HttpManager.getInstance(context).postRequest(plainURL, gson.toJson(postData), user, context, url);
                            genericResponse = gson.fromJson(response, GenericResponse.class);
                        }
                        break;

                        case employeeLeave: {
                            String response = HttpManager.getInstance(context).getURL(plainURL, user, context, url);
                            genericResponse = gson.fromJson(response, EmployeeLeaveResponse.class);
                        }
                        break;

                        case updateAttendance: {
                            String response = HttpManager.getInstance(context).postRequest(plainURL, gson.toJson(postData), user, context, url);
                            genericResponse = gson.fromJson(response, GenericResponse.class);
                        }
                        break;

                        case employeeAttendance: {
                            String response = HttpManager.getInstance(context).getURL(plainURL, user, context, url);
                            genericResponse = gson.fromJson(response, EmployeeAttendanceResponse.class);

                        }
                        break;

                        case routeVehicleDetach: {
                            String response = HttpManager.getInstance(context).getURL(plainURL, user, context, url);
                            genericResponse = gson.fromJson(response, GenericResponse.class);

                        }
                        break;

                        case routeVehicleAttach: {
                            String response = HttpManager.getInstance(context).getURL(plainURL, user, context, url);
                            genericResponse = gson.fromJson(response, GenericResponse.class);

                        }
                        break;

                        case routeVehicleList: {
                            String response = HttpManager.getInstance(context).getURL(plainURL, user, context, url);
                            genericResponse = gson.fromJson(response, AssetListForRouteResponse.class);

                        }
                        break;

                        case getRoute: {
                            String response = HttpManager.getInstance(context).getURL(plainURL, user, context, url);
                            genericResponse = gson.fromJson(response, RouteGetResponse.class);
                        }
                        break;

                        case trackers: {
                            String response = HttpManager.getInstance(context).getURL(plainURL, user, context, url);
                            genericResponse = gson.fromJson(response, TrackerResponse.class);
                        }
                        break;

                        case trackerAttach: {
                            String response = HttpManager.getInstance(context).getURL(plainURL, user, context, url);
                            genericResponse = gson.fromJson(response, GenericResponse.class);
                        }
                        break;

                        case insight: {
                            String response = HttpManager.getInstance(context).getURL(plainURL, user, context, url);
                            genericResponse = gson.fromJson(response, InsightResponse.class);
                        }
                        break;

                        case trackerDeattach: {
                            String response = HttpManager.getInstance(context).getURL(plainURL, user, context, url);
                            genericResponse = gson.fromJson(response, GenericResponse.class);

                        }
                        break;

                        case createDoc: {
                            String response =
                                    HttpManager.getInstance(context).postRequest(plainURL, gson.toJson(postData), user, context, url);
                            genericResponse = gson.fromJson(response, GenericResponse.class);
                        }
                        break;

                        case getStoppage:
                        case listStoppage: {
                            String response = HttpManager.getInstance(context).getURL(plainURL, user, context, url);
                            genericResponse = gson.fromJson(response, StoppageResponse.class);
                        }
                        break;

                        case updateStoppage: {
                            String response = HttpManager.getInstance(context).getURL(plainURL, user, context, url);
                            genericResponse = gson.fromJson(response, GenericResponse.class);
                        }
                        break;

                        case assetDirection: {
                            String response = HttpManager.getInstance(context).getURL(plainURL, user, context, url);
                            genericResponse = gson.fromJson(response, AssetDirectionResponse.class);
                        }
                        break;

                        case taskList: {
                            String response = HttpManager.getInstance(context).getURL(plainURL, user, context, url);
                            genericResponse = gson.fromJson(response, TaskListResponse.class);
                        }
                        break;

                        case empFeeds: {
                            String response = HttpManager.getInstance(context).getURL(plainURL, user, context, url);
                            genericResponse = gson.fromJson(response, FeedResponse.class);
                        }
                        break;

                        case formInit: {
                            String response = HttpManager.getInstance(context).getURL(plainURL, user, context, url);
                            genericResponse = gson.fromJson(response, BroadcastFilterResponse.class);
                        }
                        break;

                        case assetTimeline: {
                            String response = HttpManager.getInstance(context).getURL(plainURL, user, context, url);
                            genericResponse = gson.fromJson(response, TrackSummaryResponse.class);
                        }
                        break;

                        case deleteNotes: {
                            String response = HttpManager.getInstance(context).getURL(plainURL, user, context, url);
                            genericResponse = gson.fromJson(response, GenericResponse.class);
                        }
                        break;

                        case tagByType: {
                            String response = HttpManager.getInstance(context).getURL(plainURL, user, context, url);
                            genericResponse = gson.fromJson(response, TagResponse.class);
                        }
                        break;

                        case getTag: {
                            String response = HttpManager.getInstance(context).getURL(plainURL, user, context, url);
                            genericResponse = gson.fromJson(response, TagResponse.class);
                        }
                        break;

                        // Create and update calls for forms, tasks and broadcasts share this POST
                        // branch.
                        case empCreateForm:
                        case empUpdateTask:
                        case empCreateTask:
                        case createBroadcast:
                        case updateBroadcast: {
                            String response = HttpManager.getInstance(context).postRequest(plainURL, gson.toJson(postData), user, context, url);
                            genericResponse = gson.fromJson(response, GenericResponse.class);
                        }
                        break;

                        case messageDelete: {
                            String response = HttpManager.getInstance(context).getURL(plainURL, user, context, url);
                            genericResponse = gson.fromJson(response, GenericResponse.class);
                        }
                        break;

                        // Here break sits inside the braces; the effect is the same as in the
                        // other branches.
                        case shareCheck: {
                            String response = HttpManager.getInstance(context).getURL(plainURL, user, context, url);
                            genericResponse = gson.fromJson(response, GenericResponse.class);
                            break;
                        }

                        case getAddress: {
                            String response = HttpManager.getInstance(context).getURL(plainURL, user, context, url);
                            genericResponse = gson.fromJson(response, PlaceSearchResponse.class);
                            break;
                        }


                        case sendBroadcast:
                        case sendChat: {
                            String response =
                                    HttpManager.getInstance(context).postRequest(plainURL, gson.toJson(postData), user, context, url);
                            genericResponse = gson.fromJson(response, GenericResponse.class);
                        }
                        break;
                        case refreshCaptcha: {
                            String response =
                                    HttpManager.getInstance(context).getURL(plainURL, user, context, url);
                            genericResponse = gson.fromJson(response, GenericResponse.class);
                        }
                        break;

                        case custUserAdd: {
                            String response =
                                    HttpManager.getInstance(context).postRequest(plainURL, gson.toJson(postData), user, context, url);
                            genericResponse = gson.fromJson(response, GenericResponse.class);
                        }
                        break;

                        case custUserUpdate:{
                            String response =
                                    HttpManager.getInstance(context).getURL(plainURL,user, context, url);
                            genericResponse = gson.fromJson(response, GenericResponse.class);
                        }
                        break;
                        case broadcastDelete:{
                            String response =
                                    HttpManager.getInstance(context).getURL(plainURL,user, context, url);
                            genericResponse = gson.fromJson(response, GenericResponse.class);
                        }
                        break;

                        case empLeaveDetail: {
                            String response = HttpManager.getInstance(context).getURL(plainURL,user, context, url);
                            genericResponse = gson.fromJson(response, LeaveDetailResponse.class);
                        }
                        break;

                        case getFuelSetting: {
                            String response =
                                    HttpManager.getInstance(context).getURL(plainURL, user, context, url);
                            genericResponse = gson.fromJson(response, FuelResponse.class);
                        }
                        break;

                        case sendFuelSetting: {
                            String response =
                                    HttpManager.getInstance(context).postRequest(plainURL, gson.toJson(postData), user, context, url);
                            genericResponse = gson.fromJson(response, FuelResponse.class);
                        }
                        break;

                        case placeCreate: {
                            String response =
                                    HttpManager.getInstance(context).postRequest(plainURL, gson.toJson(postData), user, context, url);
                            genericResponse = gson.fromJson(response, GenericResponse.class);
                        }
                        break;

                        case placeList: {
                            String response = HttpManager.getInstance(context).getURL(plainURL,user, context, url);
                            genericResponse = gson.fromJson(response, PlacesResponse.class);
                        }
                        break;

                        case getPlace: {
                            String response = HttpManager.getInstance(context).getURL(plainURL,user, context, url);
                            genericResponse = gson.fromJson(response, PlacesResponse.class);
                        }
                        break;

                        case placeReverse: {
                            String response = HttpManager.getInstance(context).getURL(plainURL,user, context, url);
                            genericResponse = gson.fromJson(response, Reverse.class);
                        }
                        break;

                        case placeDelete: {
                            String response = HttpManager.getInstance(context).getURL(plainURL,user, context, url);
                            genericResponse = gson.fromJson(response, PlacesResponse.class);
                        }
                        break;

                        case placeEdit: {
                            String response =
                                    HttpManager.getInstance(context).postRequest(plainURL, gson.toJson(postData), user, context, url);
                            genericResponse = gson.fromJson(response, GenericResponse.class);
                        }
                        break;

                        // broadcastList POSTs its TableState and parses BroadcastListResponse.
                        case broadcastList: {
                            String response = HttpManager.getInstance(context).postRequest(plainURL, gson.toJson(postData), user, context, url);
                            genericResponse = gson.fromJson(response, BroadcastListResponse.class);
                        }
                        break;

                        case broadcastTags: {
                            String response = HttpManager.getInstance(context).getURL(plainURL,user, context, url);
                            genericResponse = gson.fromJson(response, BroadcastFilterResponse.class);
                        }
                        break;

                        case driverList: {
                            String response = HttpManager.getInstance(context).postRequest(plainURL, gson.toJson(postData), user, context, url);
                            genericResponse = gson.fromJson(response, LayoutResponse.class);
                        }
                        break;

                        case chatList: {
                            String response = HttpManager.getInstance(context).getURL(plainURL,user, context, url);
                            genericResponse = gson.fromJson(response, ChatListResponse.class);
                        }
                        break;

                        case tagList: {
                            String response = HttpManager.getInstance(context).getURL(plainURL,user, context, url);
                            genericResponse = gson.fromJson(response, TagResponse.class);
                        }
                        break;

                        case createTag:
                        case updateTag: {
                            String response = HttpManager.getInstance(context).postRequest(plainURL, gson.toJson(postData), user, context, url);
                            genericResponse = gson.fromJson(response, GenericResponse.class);
                        }
                        break;

                        case chatDetails: {
                            String response = HttpManager.getInstance(context).getURL(plainURL,user,context, url);
                            genericResponse = gson.fromJson(response, ChatDetailResponse.class);
                        }
                        break;

                        case chatHistory: {
                            String response = HttpManager.getInstance(context).getURL(plainURL,user,context, url);
                            genericResponse = gson.fromJson(response, ChatHistoryResponse.class);
                        }
                        break;

                        case getBroadcast: {
                            String response =
                                    HttpManager.getInstance(context).getURL(plainURL, user, context, url);
                            genericResponse = gson.fromJson(response, BroadcastGetResponse.class);
                        }
                        break;

                        case userRoleList: {
                            String response =
                                    HttpManager.getInstance(context).getURL(plainURL, user, context, url);
                            genericResponse = gson.fromJson(response, UserRoleResponse.class);
                        }
                        break;

                        // Route create and update and route user attach POST their bodies and
                        // parse GenericResponse.
                        case routeCreate:
                        case routeUpdate:
                        case routeUserAttach: {
                            String response =
                                    HttpManager.getInstance(context).postRequest(plainURL, gson.toJson(postData), user, context, url);
                            genericResponse = gson.fromJson(response, GenericResponse.class);
                        }
                        break;

                        case getSupport: {
                            String response = HttpManager.getInstance(context).getURL(plainURL,user, context, url);
                            genericResponse = gson.fromJson(response, SupportGetResponse.class);
                        }
                        break;
                        case updateListForm: {
                            String response =
                                    HttpManager.getInstance(context).postRequest(plainURL, gson.toJson(postData), user, context, url);
                            genericResponse = gson.fromJson(response, GenericResponse.class);
                        }
                        break;
                        case empFormList: {
                            String response = HttpManager.getInstance(context).getURL(plainURL, user, context, url);
                            genericResponse = gson.fromJson(response, TaskTypeResponse.class);
                        }
                        break;
                        case reportUpdate: {
                            String response =
                                    HttpManager.getInstance(context).postRequest(plainURL, gson.toJson(postData), user, context, url);
                            genericResponse = gson.fromJson(response, GenericResponse.class);
                        }
                        break;
                        case empTaskGET: {
                            String response = HttpManager.getInstance(context).getURL(plainURL,user, context, url);
                            genericResponse = gson.fromJson(response, TaskListResponse.class);
                        }
                        break;
                        case empTaskDetail: {
                            String response = HttpManager.getInstance(context).getURL(plainURL,user, context, url);
                            genericResponse = gson.fromJson(response, EmpTaskDetailResponse.class);
                        }
                        break;
                        case empGetForm: {
                            String response = HttpManager.getInstance(context).getURL(plainURL,user, context, url);
                            genericResponse = gson.fromJson(response, EmpGetFormResponse.class);
                        }
                        break;
                        // These state changes are sent as GET requests with their values in the
                        // query, so postData is not read.
                        case productStatusUpdate:
                        case supportStatusUpdate:
                        case routeAttach:
                        case routeDetach:
                        case orderUpdateStage:
                        case formUpdateStatus:{
                            String response = HttpManager.getInstance(context).getURL(plainURL,user, context, url);
                            genericResponse = gson.fromJson(response, GenericResponse.class);
                        }
                        break;
                        case getOrder: {
                            String response = HttpManager.getInstance(context).getURL(plainURL,user, context, url);
                            genericResponse = gson.fromJson(response, OrderGetResponse.class);
                        }
                        break;
                        case updateOrderNotes: {
                            String response = HttpManager.getInstance(context).postRequest(plainURL,gson.toJson(postData),user, context, url);
                            genericResponse = gson.fromJson(response, GenericResponse.class);
                        }
                        break;
                        case broadcaseDetail: {
                            String response = HttpManager.getInstance(context).getURL(plainURL,user, context, url);
                            genericResponse = gson.fromJson(response, BroadCastDetailResponse.class);
                        }
                        break;
                        // A second shared POST-and-GenericResponse branch, covering products,
                        // orders, workflow update, route stop attach and ticket notes.
                        case productCreate:
                        case productUpdate:
                        case updateOrder:
                        case createOrder:
                        case routeUserStopAttach:
                        case workflowUpdate:
                        case ticketNotes:{
                            String response = HttpManager.getInstance(context).postRequest(plainURL,gson.toJson(postData),user, context, url);
                            genericResponse = gson.fromJson(response, GenericResponse.class);
                        }
                        break;
                        case ticketPriorityUpdate:
                        case ticketReassign:
                        case ticketStageUp:
                        case addLeaveProfile:
                        case updateLeaveProfile:
                        case workflowStageSwap:{
                            String response = HttpManager.getInstance(context).getURL(plainURL,user, context, url);
                            genericResponse = gson.fromJson(response, GenericResponse.class);
                        }
                        break;
                        case ticketCustEmp: {
                            String response = HttpManager.getInstance(context).getURL(plainURL,user, context, url);
                            genericResponse = gson.fromJson(response, TicketCustEmpResponse.class);
                        }
                        break;
                        case ticketGetStage: {
                            String response = HttpManager.getInstance(context).getURL(plainURL,user, context, url);
                            genericResponse = gson.fromJson(response, StageGetResponse.class);
                        }
                        break;
                        case productList: {
                            String response = HttpManager.getInstance(context).getURL(plainURL, user, context, url);
                            genericResponse = gson.fromJson(response, ProductResponse.class);
                        }
                        break;
                        case productGet: {
                            String response = HttpManager.getInstance(context).getURL(plainURL, user, context, url);
                            genericResponse = gson.fromJson(response, ProductGetResponse.class);
                        }
                        break;
                        case workflowGet: {
                            String response = HttpManager.getInstance(context).getURL(plainURL, user, context, url);
                            genericResponse = gson.fromJson(response, WorkflowGetResponse.class);
                        }
                        break;
                        case workflowCreate: {
                            String response = HttpManager.getInstance(context).getURL(plainURL, user, context, url);
                            genericResponse = gson.fromJson(response, GenericResponse.class);
                        }
                        break;
                        case custGetUser:
                        case custUserFind:{
                            String response = HttpManager.getInstance(context).getURL(plainURL, user, context, url);
                            genericResponse = gson.fromJson(response, com.cyrobex.track.model.UserResponse.class);
                        }
                        break;
                        case roleList: {
                            String response = HttpManager.getInstance(context).getURL(plainURL, user, context, url);
                            genericResponse = gson.fromJson(response, RoleResponse.class);
                        }
                        break;
                        // ticketList POSTs its TableState even though ticketCreate and
                        // ticketUpdate below share the verb; only this branch parses
                        // TicketResponse.
                        case ticketList: {
                            String response = HttpManager.getInstance(context).postRequest(plainURL,gson.toJson(postData) ,user, context, url);
                            genericResponse = gson.fromJson(response, TicketResponse.class);
                        }
                        break;
                        case ticketUpdate:
                        case ticketCreate: {
                            String response = HttpManager.getInstance(context).postRequest(plainURL,gson.toJson(postData) ,user, context, url);
                            genericResponse = gson.fromJson(response, GenericResponse.class);
                        }
                        break;
                        case getTickets: {
                            String response = HttpManager.getInstance(context).getURL(plainURL,user, context, url);
                            genericResponse = gson.fromJson(response, TicketGetResponse.class);
                        }
                        break;
                        case fieldOrder: {
                            String response = HttpManager.getInstance(context).postRequest(plainURL, gson.toJson(postData), user, context, url);
                            genericResponse = gson.fromJson(response, GenericResponse.class);
                        }
                        break;
                        case workFlowList: {
                            String response = HttpManager.getInstance(context).getURL(plainURL, user, context, url);
                            genericResponse = gson.fromJson(response, WorkFlowResponse.class);
                        }
                        break;
                        case workflowStageUpdate:
                        case workflowStageAdd: {
                            String response =
                                    HttpManager.getInstance(context).postRequest(plainURL, gson.toJson(postData), user, context, url);
                            genericResponse = gson.fromJson(response, GenericResponse.class);
                        }
                        break;
                        case custUserList:{
                            String response =
                                    HttpManager.getInstance(context).postRequest(plainURL, gson.toJson(postData), user, context, url);
                            genericResponse = gson.fromJson(response, UserResponse.class);
                        }
                        break;
                        case ordersList: {
                            String response = HttpManager.getInstance(context).getURL(plainURL,user, context, url);
                            genericResponse = gson.fromJson(response, OrdersResponse.class);
                        }
                        break;
                        case custUserLeave:
                        case entityList:{
                            String response =
                                    HttpManager.getInstance(context).postRequest(plainURL, gson.toJson(postData), user, context, url);
                            genericResponse = gson.fromJson(response, LayoutResponse.class);
                        }
                        break;
                        // orderList and ordersList hit the same order/list key but parse
                        // differently: this branch yields a plain GenericResponse, ordersList an
                        // OrdersResponse.
                        case orderList: {
                            String response = HttpManager.getInstance(context).getURL(plainURL, user, context, url);
                            genericResponse = gson.fromJson(response, GenericResponse.class);
                        }
                        break;
                        case empManagers: {
                            String response = HttpManager.getInstance(context).getURL(plainURL, user, context, url);
                            genericResponse = gson.fromJson(response, EmpManagerResponse.class);
                        }
                        break;
                        case empExpanseList: {
                            String response = HttpManager.getInstance(context).getURL(plainURL, user, context, url);
                            genericResponse = gson.fromJson(response, EmpExpenseResponse.class);
                        }
                        break;
                        case empCustomerCreate:
                        case empCustomerUpdate: {
                            String response =
                                    HttpManager.getInstance(context).postRequest(plainURL, gson.toJson(postData), user, context, url);
                            genericResponse = gson.fromJson(response, GenericResponse.class);
                        }
                        break;
                        case orderTypeList: {
                            String response = HttpManager.getInstance(context).getURL(plainURL, user, context, url);
                            genericResponse = gson.fromJson(response, OrderFormOpResponse.class);
                        }
                        break;
                        case getExpense: {
                            String response = HttpManager.getInstance(context).getURL(plainURL,user, context, url);
                            genericResponse = gson.fromJson(response, EmpExpenseGetResponse.class);
                        }
                        break;
                        case empInsight: {
                            String response = HttpManager.getInstance(context).getURL(plainURL,user,context, url);
                            genericResponse = gson.fromJson(response, EmpInsightsResponse.class);
                        }
                        break;
                        case getReport: {
                            String response = HttpManager.getInstance(context).getURL(plainURL,user, context, url);
                            genericResponse = gson.fromJson(response, ReportGetResponse.class);
                        }
                        break;
                        case reportFilter: {
                            String response = HttpManager.getInstance(context).getURL(plainURL,user, context, url);
                            genericResponse = gson.fromJson(response, ReportSelectFilterResponse.class);
                        }
                        break;
                        case reportDetails: {
                            String response = HttpManager.getInstance(context).getURL(plainURL,user, context, url);
                            genericResponse = gson.fromJson(response, ReportDetailsResponse.class);
                        }
                        break;
                        case trackerDetails: {
                            String response = HttpManager.getInstance(context).getURL(plainURL,user, context, url);
                            genericResponse = gson.fromJson(response, TrackerDetailsResponse.class);
                        }
                        break;
                        case reportList: {
                            String response = HttpManager.getInstance(context).getURL(plainURL,user, context, url);
                            genericResponse = gson.fromJson(response, ReportsResponse.class);
                        }
                        break;
                        case trackerList: {
                            String response = HttpManager.getInstance(context).getURL(plainURL,user, context, url);
                            genericResponse = gson.fromJson(response, TrackersResponse.class);
                        }
                        break;
                        case reportConfig: {
                            String response = HttpManager.getInstance(context).getURL(plainURL,user, context, url);
                            genericResponse = gson.fromJson(response, ReportsConfigResponse.class);
                        }
                        break;
                        case reportCreate: {
                            String response = HttpManager.getInstance(context).postRequest(plainURL,gson.toJson(postData),user, context, url);
                            genericResponse = gson.fromJson(response, GenericResponse.class);
                        }
                        break;
                        case reportDelete:
                        case trackerTitleUpdate: {
                            String response = HttpManager.getInstance(context).getURL(plainURL,user, context, url);
                            genericResponse = gson.fromJson(response, GenericResponse.class);
                        }
                        break;
                        case workflowStageDelete:
                        case formWorkflowAttach: {
                            String response = HttpManager.getInstance(context).getURL(plainURL,user, context, url);
                            genericResponse = gson.fromJson(response, GenericResponse.class);
                        }
                        break;
                        case workflowSearchList: {
                            String response = HttpManager.getInstance(context).getURL(plainURL,user, context, url);
                            genericResponse = gson.fromJson(response, WorkflowSearchResponse.class);
                        }
                        break;
                        case custSearchList:
                        case productSearchList:{
                            String response = HttpManager.getInstance(context).getURL(plainURL,user, context, url);
                            genericResponse = gson.fromJson(response, OrderFormOpResponse.class);
                        }
                        break;
                        // One POST-and-GenericResponse branch serves many create, update and
                        // attach calls; a new call of that kind only needs its constant listed
                        // here.
                        case userResetPassword:
                        case updatePayment:
                        case addPayment:
                        case updateVendor:
                        case createVendor:
                        case updateDocType:
                        case updateAccSettings:
                        case createDocType:
                        case createVisitorType:
                        case uploadEntity:
                        case updateEntity:
                        case vendorDocUpdate:
                        case vendorDocUpload:
                        case vendorAttach:
                        case vendorDetach:
                        case addWorkingShift:
                        case updateWorkingShift:
                        case visitorTypeUpdate:{
                            String response =
                                    HttpManager.getInstance(context).postRequest(plainURL, gson.toJson(postData), user, context, url);
                            genericResponse = gson.fromJson(response, GenericResponse.class);
                        }
                        break;

                        case preRequestVerify:{
                            String response =
                                    HttpManager.getInstance(context).getURL(plainURL, user, context, url);
                            genericResponse = gson.fromJson(response, VisitorsResponse.class);
                        }
                        break;

                        case visitorType:{
                            String response =
                                    HttpManager.getInstance(context).postRequest(plainURL, gson.toJson(postData), user, context, url);
                            genericResponse = gson.fromJson(response, VisitorTypeResponse.class);
                        }
                        break;

                        case vendorAttendance:{
                            String response =
                                    HttpManager.getInstance(context).postRequest(plainURL, gson.toJson(postData), user, context, url);
                            genericResponse = gson.fromJson(response, VendorAttendanceResponse.class);
                        }
                        break;

                        // Payment-type create and update send their fields in the query and use
                        // GET, so postData is not read.
                        case updatePaymentType:
                        case createPaymentType:{
                            String response =
                                    HttpManager.getInstance(context).getURL(plainURL, user, context, url);
                            genericResponse = gson.fromJson(response, GenericResponse.class);
                        }
                        break;

                        case vendorHistory:{
                            String response =
                                    HttpManager.getInstance(context).postRequest(plainURL, gson.toJson(postData), user, context, url);
                            genericResponse = gson.fromJson(response, VendorHistoryResponse.class);
                        }
                        break;

                        case vendorReview:{
                            String response =
                                    HttpManager.getInstance(context).postRequest(plainURL, gson.toJson(postData), user, context, url);
                            genericResponse = gson.fromJson(response, VendorReviewResponse.class);
                        }
                        break;

                        case updateVisitorStatus:{
                            String response =
                                    HttpManager.getInstance(context).getURL(plainURL, user, context, url);
                            genericResponse = gson.fromJson(response, GenericResponse.class);
                        }
                        break;

                        // Table-backed lists that POST a TableState and parse LayoutResponse.
                        case customerSupport:
                        case routeUserList:
                        case routeList:{
                            String response =
                                    HttpManager.getInstance(context).postRequest(plainURL, gson.toJson(postData), user, context, url);
                            genericResponse = gson.fromJson(response, LayoutResponse.class);
                        }
                        break;

                        case vendorGetPass:{
                            String response =
                                    HttpManager.getInstance(context).postRequest(plainURL, gson.toJson(postData), user, context, url);
                            genericResponse = gson.fromJson(response, VendorGetPassResponse.class);
                        }
                        break;

                        case venderCustomerList:{
                            String response =
                                    HttpManager.getInstance(context).postRequest(plainURL, gson.toJson(postData), user, context, url);
                            genericResponse = gson.fromJson(response, EmpCustomerResponse.class);
                        }
                        break;

                        case visitorTypeList:{
                            String response =
                                    HttpManager.getInstance(context).getURL(plainURL, user, context, url);
                            genericResponse = gson.fromJson(response, VisitorTypeResponse.class);
                        }
                        break;

                        case reviewAndRating:{
                            String response =
                                    HttpManager.getInstance(context).getURL(plainURL, user, context, url);
                            genericResponse = gson.fromJson(response, VendorReviewResponse.class);
                        }
                        break;

                        case domesticHelpList:{
                            String response =
                                    HttpManager.getInstance(context).postRequest(plainURL, gson.toJson(postData), user, context, url);
                            genericResponse = gson.fromJson(response, VendorResponse.class);
                        }
                        break;
                        case qrCodeScan:
                        case domesticEntry:{
                            String response =
                                    HttpManager.getInstance(context).getURL(plainURL, user, context, url);
                            genericResponse = gson.fromJson(response, GetPassDetailResponse.class);
                        }
                        break;
                        case getVendorDetail:{
                            String response =
                                    HttpManager.getInstance(context).getURL(plainURL, user, context, url);
                            genericResponse = gson.fromJson(response, VendorGetResponse.class);
                        }
                        break;
                        case pushToken:
                        case empCustDelete:
                        case empFormDelete:
                        case empForcePunchOut:
                        case notificationGroupDelete:{
                            String response =
                                    HttpManager.getInstance(context).getURL(plainURL, user, context, url);
                            genericResponse = gson.fromJson(response, GenericResponse.class);
                        }
                        break;

                        case getSignUpRequest:{
                            String response =
                                    HttpManager.getInstance(context).getURL(plainURL, user, context, url);
                            genericResponse = gson.fromJson(response, SignUpGetResponse.class);
                        }
                        break;

                        case visitorLists:{
                            String response =
                                    HttpManager.getInstance(context).postRequest(plainURL, gson.toJson(postData), user, context, url);
                            genericResponse = gson.fromJson(response, VisitorsResponse.class);
                        }
                        break;

                        case getPassDetails:{
                            String response =
                                    HttpManager.getInstance(context).getURL(plainURL, user, context, url);
                            genericResponse = gson.fromJson(response, GetPassDetailResponse.class);
                        }
                        break;

                        case getEmpCustomer:{
                            String response = HttpManager.getInstance(context).getURL(plainURL,user, context, url);
                            genericResponse = gson.fromJson(response, GetEmpCustomerResponse.class);
                        }
                        break;

                        case getPayment:{
                            String response = HttpManager.getInstance(context).getURL(plainURL,user, context, url);
                            genericResponse = gson.fromJson(response, PaymentGetResponse.class);
                        }
                        break;

                        case getPaymentType:{
                            String response = HttpManager.getInstance(context).getURL(plainURL,user, context, url);
                            genericResponse = gson.fromJson(response, PaymentTypeGetResponse.class);
                        }
                        break;

                        case paymentTypeList:{
                            String response =
                                    HttpManager.getInstance(context).postRequest(plainURL, gson.toJson(postData), user, context, url);
                            genericResponse = gson.fromJson(response, ExpPaymentTypeResponse.class);
                        }
                        break;

                        case paymentList:{
                            String response =
                                    HttpManager.getInstance(context).postRequest(plainURL, gson.toJson(postData), user, context, url);
                            genericResponse = gson.fromJson(response, PaymentResponse.class);
                        }
                        break;

                        // empCustomerList is a GET but still parses LayoutResponse, like the
                        // POSTed table lists.
                        case empCustomerList:{
                            String response =
                                    HttpManager.getInstance(context).getURL(plainURL, user, context, url);
                            genericResponse = gson.fromJson(response, LayoutResponse.class);
                        }
                        break;

                        case getWorkingShift:{
                            String response = HttpManager.getInstance(context).getURL(plainURL,user, context, url);
                            genericResponse = gson.fromJson(response, ShiftGetResponse.class);
                        }
                        break;


                        case getDocType: {
                            String response = HttpManager.getInstance(context).getURL(plainURL,user, context, url);
                            genericResponse = gson.fromJson(response, DocTypeGetResponse.class);
                        }
                        break;

                        case workingShiftList:
                        case leaveProfile:{
                            String response =
                                    HttpManager.getInstance(context).postRequest(plainURL, gson.toJson(postData), user, context, url);
                            genericResponse = gson.fromJson(response, LayoutResponse.class);
                        }
                        break;

                        case docTypeList:{
                            String response =
                                    HttpManager.getInstance(context).postRequest(plainURL, gson.toJson(postData), user, context, url);
                            genericResponse = gson.fromJson(response, DocTypeResponse.class);
                        }
                        break;


                        // These lookups, including directURL, all parse KeyValueResponse.
                        case directURL:
                        case flatlist:
                        case shiftSearchList:
                        case leaveProfileSearchList:
                        case paymentType:{
                            String response =
                                    HttpManager.getInstance(context).getURL(plainURL, user, context, url);
                            genericResponse = gson.fromJson(response, KeyValueResponse.class);
                        }
                        break;

                        case visitorsCompany:{
                            String response =
                                    HttpManager.getInstance(context).getURL(plainURL, user, context, url);
                            genericResponse = gson.fromJson(response, VisitorCompanyResponse.class);
                        }
                        break;

                        case visitorTypeGet:{
                            String response =
                                    HttpManager.getInstance(context).getURL(plainURL, user, context, url);
                            genericResponse = gson.fromJson(response, VisitorTypeGetResponse.class);
                        }
                        break;


                        case fpResendOTP:
                        case fpVerifyEmail:{
                            String response =
                                    HttpManager.getInstance(context).getURL(plainURL, user, context, url);
                            genericResponse = gson.fromJson(response, VerifyEmailResponse.class);
                        }
                        break;


                        case fpVerifyOTP: {
                            String response =
                                    HttpManager.getInstance(context).getURL(plainURL, user, context, url);
                            genericResponse = gson.fromJson(response, GenericResponse.class);
                        }
                        break;

                        case vendorDocuments:{
                            String response = HttpManager.getInstance(context).postRequest(plainURL,gson.toJson(postData),user, context, url);
                            genericResponse = gson.fromJson(response, VendorDocumentResponse.class);
                        }
                        break;

                        case vendorGetDocument:{
                            String response = HttpManager.getInstance(context).getURL(plainURL,user, context, url);
                            genericResponse = gson.fromJson(response, DocGetResponse.class);
                        }
                        break;

                        case issueGatePass:{
                            String response = HttpManager.getInstance(context).postRequest(plainURL,gson.toJson(postData),user, context, url);
                            genericResponse = gson.fromJson(response, GenericResponse.class);
                        }
                        break;

                        case visitorFindRequest:{
                            String response = HttpManager.getInstance(context).postRequest(plainURL,gson.toJson(postData),user, context, url);
                            genericResponse = gson.fromJson(response, VisitorRequestResponse.class);
                        }
                        break;

                        case visitorGetDetail:{
                            String response = HttpManager.getInstance(context).getURL(plainURL,user, context, url);
                            genericResponse= gson.fromJson(response, VisitorRequestResponse.class);
                        }
                        break;

                        case customerSearchListV2: {
                            String response = HttpManager.getInstance(context).getURL(plainURL,user, context, url);
                            genericResponse = gson.fromJson(response, OrderFormOpResponse.class);
                        }
                        break;

                        case visitorInList:
                        case visitorOutList: {
                            String response = HttpManager.getInstance(context).getURL(plainURL,user, context, url);
                            genericResponse = gson.fromJson(response, VisitorOutResponse.class);
                        }
                        break;

                        case accSettingDetail:{
                            String response =
                                    HttpManager.getInstance(context).getURL(plainURL,user, context, url);
                            genericResponse = gson.fromJson(response, AccountSettingResponse.class);
                        }
                        break;

                        case domesticTypeList:
                        case documentTypeSearch:{
                            String response =
                                    HttpManager.getInstance(context).getURL(plainURL,user, context, url);
                            genericResponse = gson.fromJson(response, DocTypeSearchResponse.class);
                        }
                        break;
                        case accountList:{
                            String response =
                                    HttpManager.getInstance(context).getURL(plainURL,user, context, url);
                            genericResponse = gson.fromJson(response, AccountResponse.class);
                        }
                        break;

                        case custNotesList:{
                            String response = HttpManager.getInstance(context).postRequest(plainURL, gson.toJson(postData),user, context, url);
                            genericResponse = gson.fromJson(response, CustomerNotesResponse.class);
                        }
                        break;

                        case fieldSelectList:{
                            String response =
                                    HttpManager.getInstance(context).getURL(plainURL, user, context, url);
                            genericResponse = gson.fromJson(response, KeyValueResponse.class);
                        }
                            break;

                        case getEntityData:{
                            String response =
                                    HttpManager.getInstance(context).getURL(plainURL, user, context, url);
                            genericResponse = gson.fromJson(response, EntityFieldResponse.class);
                        }
                        break;

                        // Driver create and update, task form field update and expense update POST
                        // their bodies and parse GenericResponse.
                        case driverCreate:
                        case formFieldUpdate:
                        case driverUpdate:
                        case updateExpense:{
                            String response =
                                    HttpManager.getInstance(context).postRequest(plainURL, gson.toJson(postData), user, context, url);
                            genericResponse = gson.fromJson(response, GenericResponse.class);
                        }
                        break;

                        case driverGet:{
                            String response =
                                    HttpManager.getInstance(context).getURL(plainURL, user, context, url);
                            genericResponse = gson.fromJson(response, DriverGetResponse.class);
                        }
                        break;

                        // Route and form search lookups that parse KeyValueResponse from a GET.
                        case manageUsers:
                        case routeAssetList:
                        case manageUserStoppageList:
                        case formForField:{
                            String response =
                                    HttpManager.getInstance(context).getURL(plainURL, user, context, url);
                            genericResponse = gson.fromJson(response, KeyValueResponse.class);
                        }
                        break;

                        case getAssetRoute:{
                            String response =
                                    HttpManager.getInstance(context).getURL(plainURL, user, context, url);
                            genericResponse = gson.fromJson(response, AssetRouteResponse.class);
                        }
                        break;

                        case docUpload:
                        case docUpdate:{
                            String response =
                                    HttpManager.getInstance(context).postRequest(plainURL, gson.toJson(postData), user, context, url);
                            genericResponse = gson.fromJson(response, GenericResponse.class);
                        }
                        break;

                        case getDocument:{
                            String response =
                                    HttpManager.getInstance(context).getURL(plainURL, user, context, url);
                            genericResponse = gson.fromJson(response, DocGetResponse.class);
                        }
                        break;

                        case signUpRequest: {
                            String response =
                                    HttpManager.getInstance(context).postRequest(plainURL, gson.toJson(postData), user, context, url);
                            genericResponse = gson.fromJson(response, SignUpResponse.class);
                        }
                        break;

                        case signUpStatusUpdate: {
                            String response =
                                    HttpManager.getInstance(context).postRequest(plainURL, gson.toJson(postData), user, context, url);
                            genericResponse = gson.fromJson(response, GenericResponse.class);
                        }
                        break;

                        // Two more key-value search lists, both read with GET.
                        case driverSearchList:
                        case ngSearchList:  {
                            String response =
                                    HttpManager.getInstance(context).getURL(plainURL, user, context, url);
                            genericResponse = gson.fromJson(response, KeyValueResponse.class);
                        }
                        break;

                        case driverAttach:
                        case driverDetach:
                        case deleteCustUserLeave:  {
                            String response =
                                    HttpManager.getInstance(context).getURL(plainURL, user, context, url);
                            genericResponse = gson.fromJson(response, GenericResponse.class);
                        }
                        break;

                        case notificationGroup: {
                            String response =
                                    HttpManager.getInstance(context).postRequest(plainURL, gson.toJson(postData), user, context, url);
                            genericResponse = gson.fromJson(response, LayoutResponse.class);
                        }
                        break;

                        case notificationGroupGet: {
                            String response =
                                    HttpManager.getInstance(context).getURL(plainURL, user, context, url);
                            genericResponse = gson.fromJson(response, NotificationGroupResponse.class);
                        }
                        break;

                        case resetPassword:
                        case notificationGroupCreate:
                        case notificationGroupUpdate:{
                            String response =
                                    HttpManager.getInstance(context).postRequest(plainURL, gson.toJson(postData), user, context, url);
                            genericResponse = gson.fromJson(response, GenericResponse.class);
                        }
                        break;

                        case addCustUserLeave:
                        case updateCustUserLeave:{
                            String response =
                                    HttpManager.getInstance(context).postRequest(plainURL, gson.toJson(postData), user, context, url);
                            genericResponse = gson.fromJson(response, GenericResponse.class);
                        }
                        break;

                        case getCustUserLeave:{
                            String response =
                                    HttpManager.getInstance(context).getURL(plainURL, user, context, url);
                            genericResponse = gson.fromJson(response, CustUserLeaveGetResponse.class);
                        }
                        break;

                        case empPunch:{
                            String response =
                                    HttpManager.getInstance(context).getURL(plainURL, user, context, url);
                            genericResponse = gson.fromJson(response, GenericResponse.class);
                        }
                        break;

                        case unlockImei:{
                            String response =
                                    HttpManager.getInstance(context).getURL(plainURL, user, context, url);
                            genericResponse = gson.fromJson(response, GenericResponse.class);
                        }
                        break;

                        case addCustNotes:{
                            String response =
                                    HttpManager.getInstance(context).postRequest(plainURL, gson.toJson(postData), user, context, url);
                            genericResponse = gson.fromJson(response, GenericResponse.class);
                        }
                        break;
                    }
                } else {
                    // Offline requests never reach HttpManager; the response stays null and only
                    // the error is delivered.
                    apiError = new APIError(APIError.ErrorType.NETWORK_FAIL);
                }
            } catch (final SocketTimeoutException e) {
                // A timeout discards any partial response. The analytics event is keyed by the
                // endpoint's config name, and the exception is logged to Crashlytics.
                genericResponse = null;
                apiError = new APIError(APIError.ErrorType.TIME_OUT);
                TaldatorSDK.getInstance(context).event("Timeout", url.getName(), null, null);
                Crashlytics.getInstance().core.logException(e);
            } catch (Exception e) {
                // Any other exception, including a parse failure or an error in a branch's
                // follow-up work, drops the response.
                genericResponse = null;
                // The failure is classified by probing a fixed connectivity-check endpoint:
                // reachable means the reply could not be handled, reported as PARSE_FAILED and
                // logged; unreachable means NETWORK_FAIL.
                if (HttpManager.getInstance(context).connectivityCheck
                        ("http://connectivitycheck.gstatic.com/generate_204")) {
                    apiError = new APIError(APIError.ErrorType.PARSE_FAILED);
                    Crashlytics.getInstance().core.logException(e);
                } else {
                    apiError = new APIError(APIError.ErrorType.NETWORK_FAIL);
                }
            }

            // A parsed reply with isS() false and getRc() 500 is treated as a lost session for
            // online requests other than init. Example: a list call whose reply has rc 500 and a
            // false success flag is still delivered, but with LOGGED_OUT replacing any error set
            // above.
            if (genericResponse != null && !genericResponse.isS()
                    && genericResponse.getRc() == 500 && userHandle) {
                apiError = new APIError(APIError.ErrorType.LOGGED_OUT);
            }

            return genericResponse;

        }

		/**
		 * AsyncTask runs this on the main thread, so listeners may touch views directly.
		 */
		@Override
		protected void onPostExecute(GenericResponse response) {

			deliverResponse(response);

		}

		// Hands the result, any error and the request code back to the caller.
		protected void deliverResponse(GenericResponse response) {
			// The callback is called even when the task failed. Listeners get the response or
			// null, the error or null, and the request code given at construction, or 0 for
			// constructors without one.
			callback.onResponse(response, apiError, requestCode);
		}
    }



	/**
	 * One constant per request kind. It is package-private and serves only as the switch key in
	 * doInBackground, where it fixes both the verb and the reply class. Several methods reuse one
	 * constant, such as tagList for tagSearchList, share for notificationSetting and assets for
	 * assetTitles, and so share that parsing.
	 */
	enum APIType {
		dashboard, init, login, forgetPassword, assets, trips, positions, device, alerts, messages, feedback, heartbeat, updateSettings, updateDeviceSettings, logout, updatePassword, placeCreate, placeList, command, placeReverse, placeDelete, placeEdit, geoCreate, geoList, geoDelete, geoAttach, geoDeattach, updateProfile, userList, userDelete, userAdd, userUpdate, userFind, vehicleSpecs, assetCreate, trackers, trackerDeattach, trackerAttach, assetUpdate, assetGroupList, assetGroupCreate, assetGroupUpdate, deleteAsset, info, share, insight, reportv2, imageUpload, vehicleList, createDoc, documents, documentDelete, routeList, getRoute, routeVehicleAttach, routeVehicleList, routeVehicleDetach, employeeAttendance, employeeLeave, updateAttendance, updateLeave, leaveHolidayList, nonWorkingLeaveList, createLeaveHoliday, updateLeaveHoliday, createNonWorkingHoliday,
		updateNonWorkingHoliday, getEmpSetting, postEmpSetting, deleteLeaveType, deleteHoliday, deleteNonWorkingHoliday, empFeeds, taskList, empFormList, empCreateTask, empCreateForm, empGetForm, empUpdateTask, empTaskDetail, empExpanseList, getExpense, updateExpense, formUpdateStatus, tagList, createTag, updateTag, getStoppage, listStoppage, updateStoppage, empLeaveDetail, chatList, sendChat, chatDetails, chatHistory, getFuelSetting, sendFuelSetting, getAddress, getPlace, geoUpdate, trackerList, trackerDetails, trackerTitleUpdate, reportConfig, reportList, reportDetails, reportFilter, reportCreate, getReport, reportUpdate, reportDelete, empTaskGET, empInsight, assetDirection, empCustomerList, empCustomerCreate, getEmpCustomer, empCustomerUpdate, productList, productCreate, productUpdate, productGet, productStatusUpdate, productSearchList, orderList, workFlowList, workflowCreate, workflowGet, empManagers,
		workflowStageAdd, workflowStageDelete, workflowStageSwap, workflowSearchList, formWorkflowAttach, custSearchList, ticketList, ticketCustEmp, ticketCreate, getTickets, ticketStageUp, ticketUpdate, workflowUpdate, workflowStageUpdate, ticketNotes, ticketGetStage, ticketPriorityUpdate, ticketReassign, ordersList, custUserList, custUserAdd, custUserFind, custGetUser, roleList, custUserUpdate, createBroadcast, broadcastTags, broadcastList, getBroadcast, updateBroadcast, broadcaseDetail, sendBroadcast, broadcastDelete, messageDelete, userRoleList, formInit,
		empPunch, customerSearchListV2, signUpRequest, getSignUpRequest, signUpStatusUpdate, getPassDetails, qrCodeScan, domesticEntry, domesticHelpList, reviewAndRating, domesticTypeList, createVendor, getVendorDetail, updateVendor, vendorHistory, vendorReview, vendorAttendance, vendorGetPass, venderCustomerList, vendorDocuments, issueGatePass, documentTypeSearch, vendorDocUpload, vendorGetDocument, vendorDocUpdate, vendorAttach, vendorDetach, userResetPassword, empCustDelete, directURL, empFormDelete, visitorTypeList, flatlist, preRequestVerify, createVisitorType, visitorLists, visitorsCompany, visitorFindRequest, updateVisitorStatus, visitorGetDetail, visitorType, visitorOutList, visitorInList, visitorTypeGet, visitorTypeUpdate, addWorkingShift, workingShiftList, getWorkingShift,
		updateWorkingShift, leaveProfile, addLeaveProfile, updateLeaveProfile, leaveProfileSearchList, shiftSearchList, fpVerifyEmail, fpResendOTP, fpVerifyOTP, resetPassword, paymentType, addPayment, paymentList, getPayment, updatePayment, paymentTypeList, createPaymentType, updatePaymentType, getPaymentType, getDocType, updateDocType, createDocType, docTypeList, accSettingDetail, updateAccSettings, accountList, custNotesList, addCustNotes, deleteNotes, tagByType, getTag, empForcePunchOut, fieldOrder, driverList, driverCreate, driverUpdate, driverGet, driverAttach, driverDetach, driverSearchList, documentList, docUpload, getDocument, docUpdate, getAssetRoute, routeAttach, routeDetach, routeAssetList,
		routeUserList, manageUsers, routeUserAttach, routeCreate, routeUpdate, manageUserStoppageList, routeUserStopAttach, updateListForm, formForField, pushToken, refreshCaptcha, notificationGroup, notificationGroupCreate, notificationGroupUpdate, notificationGroupGet, notificationGroupDelete, entityList, getEntityData, uploadEntity, updateEntity, fieldSelectList, ngSearchList, formFieldUpdate, custUserLeave, addCustUserLeave, updateCustUserLeave, getCustUserLeave, deleteCustUserLeave, orderTypeList, createOrder, updateOrder, orderUpdateStage, getOrder, assetTimeline, shareCheck, deviceShare,
		updateOrderNotes, customerSupport, unlockImei, supportStatusUpdate, getSupport
	};
}
