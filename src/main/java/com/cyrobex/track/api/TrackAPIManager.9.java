package com.cyrobex.track.api;

import android.content.Context;
import android.os.AsyncTask;
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.commons.APIError;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.manager.LocalePreferences;
import com.cyrobex.track.model.ApiURL;
import com.cyrobex.track.model.Asset;
import com.cyrobex.track.model.DocumentResponse;
import com.cyrobex.track.model.GeoTargetActionResponse;
import com.cyrobex.track.model.InsightResponse;
import com.cyrobex.track.model.Reverse;
import com.cyrobex.track.model.TrackerResponse;
import com.cyrobex.track.model.UploadImageResponse;
import com.cyrobex.track.model.User;
import com.cyrobex.track.model.VehicleListingResponse;
import com.cyrobex.track.model.VehicleSpecMetaResponse;
import com.cyrobex.track.response.Account;
import com.cyrobex.track.response.AccountResponse;
import com.cyrobex.track.response.AccountSettingResponse;
import com.cyrobex.track.response.AlertListResponse;
import com.cyrobex.track.response.AppLocale;
import com.cyrobex.track.response.AssetDirectionResponse;
import com.cyrobex.track.response.AssetGroupListResponse;
import com.cyrobex.track.response.AssetListForRouteResponse;
import com.cyrobex.track.response.AssetRouteResponse;
import com.cyrobex.track.response.BroadCastDetailResponse;
import com.cyrobex.track.response.BroadcastFilterResponse;
import com.cyrobex.track.response.BroadcastGetResponse;
import com.cyrobex.track.response.BroadcastListResponse;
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
import com.cyrobex.track.util.Utils;
import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.taldator.sdk.TaldatorSDK;
import java.net.SocketTimeoutException;

public class TrackAPIManager {

    /**
     * Every task this manager creates shares this one Gson instance, because AsyncURL is an inner
     * class. Gson instances are thread-safe, so tasks running at the same time can all use it.
     */
    private Gson gson=new Gson();

    // Runs one API request in the background and parses the JSON reply into the response type of its APIType.
    private class AsyncURL extends AsyncTask<Void, Integer, GenericResponse> {
        /**
         * This context is used for the connectivity check, for every HttpManager call, and, in
         * init, for preferences and the application object.
         */
        final Context context;
        final APICallBack callback;
        private final ApiURL url;
        final APIType apiType;
        private String plainURL;
        private Object postData;
        /**
         * This user is sent with every request. login replaces it with the user it builds, and
         * init replaces it with the user it reads from preferences, or with null.
         */
        private User user;
        /**
         * This stays null on success. Otherwise it holds the last failure set during the task, and
         * the LOGGED_OUT check at the end runs after everything else.
         */
        private APIError apiError;

        /**
         * This runs on a worker thread and returns the parsed reply, or null on failure. apiError
         * holds the kind of failure. It can also be set next to a non-null reply, as with
         * LOGGED_OUT or a failed init config.
         */
        @Override
        protected GenericResponse doInBackground(Void... params) {
            GenericResponse genericResponse = null;
            // This stays false when the device is offline, and the offline path never produces a
            // response anyway. It is set to true just before the switch, and only init turns it
            // back off.
            boolean userHandle = false;

            try {
                if (Utils.isConnected(context)) {
                    userHandle = true;
                    // Each case chooses GET or POST and the class the reply is parsed into. POST
                    // cases send postData serialized by gson. Every target class must extend
                    // GenericResponse to be assigned here. A type with no case leaves
                    // genericResponse null and apiError unset, so the caller gets null and no
                    // error.
                    switch (apiType) {
                        case info: {
                            String response = HttpManager.getInstance(context).getURL(plainURL, user, context, url);
                            genericResponse = gson.fromJson(response, CustomerResponse.class);
                        }
                        break;

                        case assetGroupList: {
                            String response = HttpManager.getInstance(context).getURL(plainURL, user, context, url);
                            genericResponse = gson.fromJson(response, AssetGroupListResponse.class);
                        }
                        break;

                        // Create and update read back the same list type as assetGroupList.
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
                        case documentDelete: {
                            String response = HttpManager.getInstance(context).getURL(plainURL, user, context, url);
                            genericResponse = gson.fromJson(response, GenericResponse.class);
                        }
                        break;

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

                        case userFind: {
                            String response = HttpManager.getInstance(context).getURL(plainURL, user, context, url);
                            // The full name is needed because the imported UserResponse belongs to
                            // the response package. model.UserResponse is a different type.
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

                        case device: {
                            String response = HttpManager.getInstance(context).getURL(plainURL, user, context, url);
                            // Asset is a model type that also extends GenericResponse, so a single
                            // device reply parses straight into it. deviceShare and
                            // updateDeviceSettings rely on the same thing.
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

                        // Both types post a body and read back the full customer, the same type
                        // info and login use. A type added to a shared group must have a reply
                        // that parses as that group's class.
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

                        case login: {
                            String response =
                                    HttpManager.getInstance(context).postRequest(plainURL, gson.toJson(postData), user, context, url);
                            genericResponse = gson.fromJson(response, CustomerResponse.class);
                            // For an empty reply Gson returns null, so this dereference throws and
                            // lands in the general catch. On success, the task's user field is
                            // replaced by the logged-in user built from the reply, and that user
                            // is persisted. A failed login with rc 500 is still turned into
                            // LOGGED_OUT at the end, because userHandle is true.
                            if (genericResponse.isS()) {
                                // This runs with the raw customer reply before the user is rebuilt
                                // and stored.
                                handleChannels((CustomerResponse) genericResponse);
                                user = new User((CustomerResponse) genericResponse);
                                persistUser(context,user);
                            }
                        }
                        break;

                        case init: {
                            // the logged-out check below does not apply to init
                            userHandle = false;
                            user = Utils.readUserFromPref(context);
                            // The config is requested with the stored user, which is null when
                            // nothing is stored.
                            String response = HttpManager.getInstance(context).getURL(plainURL, user, context, url);
                            genericResponse = gson.fromJson(response, ConfigResponse.class);

                            // stored session rejected: forget the user and ask again without it
                            if (!genericResponse.isS() && genericResponse.getRc() == 500 && user!=null) {
                                user=null;
                                removeUserFromPref(context);
                                // This repeats the same request with a null user.
                                response = HttpManager.getInstance(context).getURL(plainURL, null, context, url);
                                genericResponse = gson.fromJson(response, ConfigResponse.class);
                            }

                            if (genericResponse.isS()) {
                                LocalePreferences preferences = new LocalePreferences(context);
                                // The cast requires the app's application object to be a
                                // TrackApplication. Any other type throws ClassCastException,
                                // which lands in the general catch.
                                final TrackApplication trackApplication = (TrackApplication) context
                                        .getApplicationContext();
                                // This call comes before the null check on getCustomer below, so
                                // it also receives a null customer when the config has none.
                                handleChannels(((ConfigResponse)genericResponse).getCustomer());

                                // This is the key used when the config gives no default locale and
                                // has no customer.
                                String customerGivenLocaleKey = "en";
                                if(((ConfigResponse) genericResponse).getDefaultLocale()!=null){
                                    customerGivenLocaleKey = ((ConfigResponse) genericResponse).getDefaultLocale();
                                }

                                if (((ConfigResponse) genericResponse).getCustomer() != null) {
                                    // This local user shadows the task's user field for the rest
                                    // of this block. this.user is still the user read from
                                    // preferences, or null after the retry without a user. When it
                                    // is null, no earlier account choice is carried over.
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
                                    // The application-wide user and settings are set only after
                                    // the user is persisted, and only when the config includes a
                                    // customer. A config without a customer leaves them as they
                                    // were.
                                    trackApplication.setUser(user);
                                    trackApplication.setSettings(((ConfigResponse)genericResponse).getCustomer()
                                            .getAppSettings());
                                    trackApplication.saveClusterViewB(((ConfigResponse) genericResponse).getCustomer()
                                            .getAppSettings().isCluster());
                                    // When the config carries a customer, the customer's
                                    // app-settings locale replaces the server default. If that
                                    // locale is null, no key can equal it, and the first-locale
                                    // fallback below applies.
                                    customerGivenLocaleKey = ((ConfigResponse) genericResponse).getCustomer()
                                            .getAppSettings().getLocale();
                                }

                                AppLocale appLocale = null;
                                boolean isLocaleFound = false;
                                // The first locale whose key matches wins. The comparison uses
                                // String.equals, so "EN" does not match "en".
                                for (AppLocale locale : ((ConfigResponse) genericResponse).getAppLocales()) {
                                    if (locale.getKey().equals(customerGivenLocaleKey)) {
                                        appLocale = locale;
                                        isLocaleFound = true;
                                        break;
                                    }
                                }

                                // No entry matched the chosen key, so the first locale from the
                                // server is used and its key replaces the chosen one. This means
                                // the cache entry written below is stored under a key that exists.
                                // Example: key "fr" against locales [de, en] becomes "de". An
                                // empty locale list makes get(0) throw, and the general catch
                                // handles that like any other failure.
                                if (!isLocaleFound) {
                                    appLocale = ((ConfigResponse) genericResponse).getAppLocales().get(0);
                                    customerGivenLocaleKey = ((ConfigResponse) genericResponse).getAppLocales().get(0)
                                            .getKey();
                                }

                                boolean isLanguageSet = false;
                                // Locale strings are cached by key and URL. A cached entry is used
                                // only if its data is non-empty; otherwise the strings are
                                // downloaded and cached.
                                LocaleResponse localeResponse = preferences
                                        .getLocaleData(customerGivenLocaleKey, appLocale.getUrl());

                                if (localeResponse != null && !localeResponse.getData().isEmpty()) {
                                    ((TrackApplication) context.getApplicationContext()).setLocale(localeResponse
                                            .getData());
                                    isLanguageSet = true;
                                }
                                else {
                                    // Outside the customer block the name user refers to the task
                                    // field again. The locale file is therefore fetched with the
                                    // user read from preferences, or with null after the retry,
                                    // not with the user built above.
                                    String payload =
                                            HttpManager.getInstance(context).getURL(appLocale.getUrl(), user, context,
                                                    url);
                                    // Gson returns null for an empty payload, and the null check
                                    // below covers that.
                                    localeResponse = gson.fromJson(payload, LocaleResponse.class);
                                    if (localeResponse != null && !localeResponse.getData()
                                            .isEmpty()) {
                                        // The URL is saved with the data before caching, because
                                        // the lookup above is given both the key and the URL.
                                        localeResponse.setUrl(appLocale.getUrl());
                                        preferences.setLocaleData(localeResponse, customerGivenLocaleKey);
                                        ((TrackApplication) context.getApplicationContext()).setLocale(localeResponse
                                                .getData());
                                        isLanguageSet = true;
                                    }
                                }
                                // Without locale strings, init counts as failed. The response is
                                // dropped and INFO_NOT_RECEIVED is reported, even though the
                                // config itself arrived.
                                if (!isLanguageSet) {
                                    genericResponse = null;
                                    apiError = new APIError(APIError.ErrorType.INFO_NOT_RECEIVED);
                                }

                            } else {
                                // A config reply with isS false, after any retry, is reported as
                                // PARSE_FAILED, and genericResponse stays non-null. Because
                                // userHandle is false here, LOGGED_OUT never overrides this.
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

                        // Both holiday lists share one reply type.
                        case leaveHolidayList:
                        case nonWorkingLeaveList: {
                            String response = HttpManager.getInstance(context).getURL(plainURL, user, context, url);
                            genericResponse = gson.fromJson(response, LeaveHolidayListResponse.class);
                        }
                        break;

                        // These four post a body and check only success. Gson ignores reply fields
                        // that GenericResponse does not declare.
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

                        // A single stoppage and the stoppage list parse into the same type.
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

                        // These form, task and broadcast writes post a body and check only the
                        // status fields.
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

                        case shareCheck: {
                            String response = HttpManager.getInstance(context).getURL(plainURL, user, context, url);
                            genericResponse = gson.fromJson(response, GenericResponse.class);
                            // The break sits inside the block here, which has the same effect as
                            // placing it after the block.
                            break;
                        }

                        case getAddress: {
                            String response = HttpManager.getInstance(context).getURL(plainURL, user, context, url);
                            genericResponse = gson.fromJson(response, PlaceSearchResponse.class);
                            // As with shareCheck, the break inside the block ends the switch.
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

                        // The broadcast list is fetched by POST, with its filters in postData.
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
                        // These status changes are plain GET calls. Only the GenericResponse
                        // fields are read.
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
                        // These writes all post a body and read back only the status.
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
                        // Ticket, leave-profile and workflow-stage changes go out as GET and read
                        // only the status.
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
                            // Like userFind, these parse into the model UserResponse, not the
                            // imported one from the response package.
                            genericResponse = gson.fromJson(response, com.cyrobex.track.model.UserResponse.class);
                        }
                        break;
                        case roleList: {
                            String response = HttpManager.getInstance(context).getURL(plainURL, user, context, url);
                            genericResponse = gson.fromJson(response, RoleResponse.class);
                        }
                        break;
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
                        // Like entityList, custUserLeave posts a body and reads a LayoutResponse,
                        // the same reply type as the other paged listings (documentList,
                        // driverList, routeList, leaveProfile, notificationGroup).
                        case custUserLeave:
                        case entityList:{
                            String response =
                                    HttpManager.getInstance(context).postRequest(plainURL, gson.toJson(postData), user, context, url);
                            genericResponse = gson.fromJson(response, LayoutResponse.class);
                        }
                        break;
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
                        // Both searches parse into the same option type as orderTypeList and
                        // customerSearchListV2.
                        case custSearchList:
                        case productSearchList:{
                            String response = HttpManager.getInstance(context).getURL(plainURL,user, context, url);
                            genericResponse = gson.fromJson(response, OrderFormOpResponse.class);
                        }
                        break;
                        // This large group posts postData and reads back only success. A type
                        // added here must not need any fields beyond GenericResponse.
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

                        // Payment-type create and update are GET calls that check only the status.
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

                        // These three listings post filters and share LayoutResponse.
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
                        // A QR scan and a domestic entry both return the same pass details as
                        // getPassDetails.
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
                        // The push token registration is grouped with these deletes: all are GET
                        // calls that read only the status.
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


                        // These return plain key-value lists, as do fieldSelectList and the groups
                        // further down that use KeyValueResponse.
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


                        // Resending the OTP and verifying the email share one reply type.
                        // fpVerifyOTP below reads only the status.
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

                        // Visitors in and visitors out parse into one type.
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

                        // Domestic types and document-type search share DocTypeSearchResponse.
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

                        // These lookups all return key-value lists.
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

                        // The driver search and ngSearchList return key-value lists like the other
                        // search lists.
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

                        // resetPassword is grouped with the notification-group writes: all post a
                        // body and read only the status.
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
                    // When offline, no request is made, the result stays null, and NETWORK_FAIL is
                    // set.
                    apiError = new APIError(APIError.ErrorType.NETWORK_FAIL);
                }
            } catch (final SocketTimeoutException e) {
                genericResponse = null;
                apiError = new APIError(APIError.ErrorType.TIME_OUT);
                TaldatorSDK.getInstance(context).event("Timeout", url.getName(), null, null);
                Crashlytics.getInstance().core.logException(e);
            } catch (Exception e) {
                genericResponse = null;
                if (HttpManager.getInstance(context).connectivityCheck
                        ("http://connectivitycheck.gstatic.com/generate_204")) {
                    apiError = new APIError(APIError.ErrorType.PARSE_FAILED);
                    Crashlytics.getInstance().core.logException(e);
                } else {
                    apiError = new APIError(APIError.ErrorType.NETWORK_FAIL);
                }
            }

            // An rc of 500 on a failed reply is read as a lost session and reported as LOGGED_OUT.
            // This only happens when userHandle is true, meaning the device was online and the
            // request was not init. The parsed response is still returned alongside the error.
            // Example: isS false with rc 500 gives LOGGED_OUT. isS false with rc 404 leaves
            // apiError as it was, usually null, and the caller gets the failed response unchanged.
            if (genericResponse != null && !genericResponse.isS()
                    && genericResponse.getRc() == 500 && userHandle) {
                apiError = new APIError(APIError.ErrorType.LOGGED_OUT);
            }

            return genericResponse;

        }
    }
}
