package com.cyrobex.track.api;

import android.text.TextUtils;
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.model.ApiURL;
import com.cyrobex.track.model.User;
import com.cyrobex.track.request.BroadcastMessageRequest;
import com.cyrobex.track.request.ChatRequest;
import com.cyrobex.track.request.CreateEmpTaskRequest;
import com.cyrobex.track.request.EmpFormRequest;
import com.cyrobex.track.request.EmpGeneralSettingRequest;
import com.cyrobex.track.request.ExpenseRequest;
import com.cyrobex.track.request.FuelRequest;
import com.cyrobex.track.request.IssueGatePassRequest;
import com.cyrobex.track.request.TagRequest;
import com.cyrobex.track.request.visitor.VisitorCreateRequest;
import com.cyrobex.track.util.Utils;
import java.util.List;

/**
 * Every method follows one pattern: look up an endpoint by key in the application's configured URL
 * table, append query parameters, and hand the result to AsyncURL through Utils.execute. The
 * callback's context must belong to a TrackApplication, or the cast throws ClassCastException.
 */
public class TrackAPIManager {

    public void postEmpSetting(APICallBack back, EmpGeneralSettingRequest request, User user, int requestCode) {
        // The looked-up ApiURL is dereferenced with no null check, so the key must exist in the
        // configured URL table.
        ApiURL url = (ApiURL) ((TrackApplication) back.getContext().getApplicationContext()).getConfig().getUrls()
                .get("emp/settings/update");
        // Calls that carry a request object pass it to AsyncURL. Query-only calls use the overload
        // without one. The empty Void array means every input reaches AsyncURL through its
        // constructor, not through execute arguments.
        Utils.execute(new AsyncURL(back, request, APIType.postEmpSetting, url, user, url.getUrl(), requestCode), new Void[0]);
    }

    public void issueGatePass(APICallBack back, IssueGatePassRequest request, User user, int requestCode) {
        ApiURL url = (ApiURL) ((TrackApplication) back.getContext().getApplicationContext()).getConfig().getUrls()
                .get("domestic/help/issue/gatepass");
        Utils.execute(new AsyncURL(back, request, APIType.issueGatePass, url, user, url.getUrl(), requestCode), new Void[0]);
    }

    /**
     * A null leaveTypeId is not rejected. String concatenation sends it as the literal text
     * "null".
     */
    public void deleteLeaveType(APICallBack back, User user, String leaveTypeId, int requestCode) {
        ApiURL url = (ApiURL) ((TrackApplication) back.getContext().getApplicationContext()).getConfig().getUrls()
                .get("emp/settings/leavetype/delete");
        // The configured URL may already carry a query string, so the separator comes from it. For
        // example, "…/delete" becomes "…/delete?leave_type_id=7", while "…/delete?v=2" becomes
        // "…/delete?v=2&leave_type_id=7". Every method in this class appends parameters the same
        // way.
        String requestUrl = url.getUrl().contains("?") ? url.getUrl() + "&leave_type_id=" + leaveTypeId
                : url.getUrl() + "?leave_type_id=" + leaveTypeId;
        Utils.execute(new AsyncURL(back, APIType.deleteLeaveType, url, user, requestUrl, requestCode), new Void[0]);
    }

    public void deleteHoliday(APICallBack back, User user, String holidayId, int requestCode) {
        ApiURL url = (ApiURL) ((TrackApplication) back.getContext().getApplicationContext()).getConfig().getUrls()
                .get("emp/settings/holiday/delete");
        String requestUrl = url.getUrl().contains("?") ? url.getUrl() + "&holiday_id=" + holidayId
                : url.getUrl() + "?holiday_id=" + holidayId;
        Utils.execute(new AsyncURL(back, APIType.deleteHoliday, url, user, requestUrl, requestCode), new Void[0]);
    }

    public void empFeeds(APICallBack back, User user, int pageNumber, int pageSize, List<String> assetIds, Long startTime,
            Long endTime, List<String> feedTypes) {
        ApiURL url = (ApiURL) ((TrackApplication) back.getContext().getApplicationContext()).getConfig().getUrls()
                .get("emp/feed/list");
        String requestUrl;
        // pn and pt always come first and carry the chosen separator. That lets every optional
        // parameter after them safely start with "&".
        if (url.getUrl().contains("?")) {
            requestUrl = url.getUrl() + "&pn=" + pageNumber + "&pt=" + pageSize;
        } else {
            requestUrl = url.getUrl() + "?pn=" + pageNumber + "&pt=" + pageSize;
        }
        // A null or empty list leaves the parameter out. Otherwise the ids are joined with commas,
        // so ["a1","b2"] adds "&asset_ids=a1,b2". Ids are appended unencoded and must not contain
        // commas, "&" or spaces themselves.
        if (assetIds != null && !assetIds.isEmpty()) {
            requestUrl = requestUrl + "&asset_ids=" + TextUtils.join(",", assetIds);
        }
        // The time range is sent only when both ends are given. If only one bound is set, the
        // range is dropped entirely.
        if (startTime != null && endTime != null) {
            requestUrl = requestUrl + "&start_time=" + startTime + "&end_time=" + endTime;
        }
        String finalUrl = feedTypes != null && feedTypes.size() > 0
                ? requestUrl + "&feed_types=" + TextUtils.join(",", feedTypes) : requestUrl;
        // This call uses the AsyncURL overload without a request code, so the callback cannot tell
        // it apart by code.
        Utils.execute(new AsyncURL(back, APIType.empFeeds, url, user, finalUrl), new Void[0]);
    }

    public void empFormList(APICallBack back, User user, int pageNumber, int pageSize, boolean loadAll, int requestCode,
            String formType, List<String> formStatuses, List<String> excludeIds, String query, boolean create,
            Boolean d) {
        ApiURL url = (ApiURL) ((TrackApplication) back.getContext().getApplicationContext()).getConfig().getUrls()
                .get("emp/form/list");
        String requestUrl;
        if (url.getUrl().contains("?")) {
            // Here load_all is always sent, as "true" or "false". tagList instead sends it only
            // when it is true.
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
        // Only the free-text query goes through encode. All other values in this URL are appended
        // exactly as passed.
        String queryUrl = Utils.isNotEmpty(query) ? requestUrl + "&q=" + encode(query) : requestUrl;
        if (create) {
            queryUrl = queryUrl + "&create=true";
        }
        // d has three states: null leaves the parameter out, and otherwise "&d=true" or "&d=false"
        // is sent.
        String finalUrl = d != null ? queryUrl + "&d=" + d : queryUrl;
        Utils.execute(new AsyncURL(back, APIType.empFormList, url, user, finalUrl, requestCode), new Void[0]);
    }

    public void empCreateTask(APICallBack back, CreateEmpTaskRequest request, User user, int requestCode) {
        ApiURL url = (ApiURL) ((TrackApplication) back.getContext().getApplicationContext()).getConfig().getUrls()
                .get("task/create");
        Utils.execute(new AsyncURL(back, request, APIType.empCreateTask, url, user, url.getUrl(), requestCode), new Void[0]);
    }

    public void empCreateForm(APICallBack back, EmpFormRequest request, User user, int requestCode) {
        ApiURL url = (ApiURL) ((TrackApplication) back.getContext().getApplicationContext()).getConfig().getUrls()
                .get("emp/form/create");
        Utils.execute(new AsyncURL(back, request, APIType.empCreateForm, url, user, url.getUrl(), requestCode), new Void[0]);
    }

    public void empGetForm(APICallBack back, User user, String formId, int requestCode) {
        ApiURL url = (ApiURL) ((TrackApplication) back.getContext().getApplicationContext()).getConfig().getUrls()
                .get("emp/form/get");
        String requestUrl = url.getUrl().contains("?") ? url.getUrl() + "&form_id=" + formId
                : url.getUrl() + "?form_id=" + formId;
        Utils.execute(new AsyncURL(back, APIType.empGetForm, url, user, requestUrl, requestCode), new Void[0]);
    }

    public void empUpdateTask(APICallBack back, CreateEmpTaskRequest request, User user, String taskId, int requestCode) {
        ApiURL url = (ApiURL) ((TrackApplication) back.getContext().getApplicationContext()).getConfig().getUrls()
                .get("task/update");
        String requestUrl = url.getUrl().contains("?") ? url.getUrl() + "&task_id=" + taskId
                : url.getUrl() + "?task_id=" + taskId;
        Utils.execute(new AsyncURL(back, request, APIType.empUpdateTask, url, user, requestUrl, requestCode), new Void[0]);
    }

    public void empTaskDetail(APICallBack back, User user, String taskId, String formId, int requestCode) {
        ApiURL url = (ApiURL) ((TrackApplication) back.getContext().getApplicationContext()).getConfig().getUrls()
                .get("task/detail");
        String requestUrl;
        if (url.getUrl().contains("?")) {
            requestUrl = url.getUrl() + "&task_id=" + taskId;
        } else {
            requestUrl = url.getUrl() + "?task_id=" + taskId;
        }
        // form_id is added only when formId is non-null. task_id is always sent, even when it is
        // null.
        String finalUrl = formId != null ? requestUrl + "&form_id=" + formId : requestUrl;
        Utils.execute(new AsyncURL(back, APIType.empTaskDetail, url, user, finalUrl, requestCode), new Void[0]);
    }

    public void empTaskGet(APICallBack back, User user, String taskId, int requestCode) {
        ApiURL url = (ApiURL) ((TrackApplication) back.getContext().getApplicationContext()).getConfig().getUrls()
                .get("task/get");
        String requestUrl = url.getUrl().contains("?") ? url.getUrl() + "&task_id=" + taskId
                : url.getUrl() + "?task_id=" + taskId;
        Utils.execute(new AsyncURL(back, APIType.empTaskGET, url, user, requestUrl, requestCode), new Void[0]);
    }

    public void empExpanseList(APICallBack back, User user, int pageNumber, int pageSize, Long startTime, Long endTime,
            List<String> assetIds, List<String> formIds, String expenseTypes, int requestCode) {
        ApiURL url = (ApiURL) ((TrackApplication) back.getContext().getApplicationContext()).getConfig().getUrls()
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
        // expenseTypes is a single string and is appended verbatim. It is not joined the way the
        // list parameters are.
        if (expenseTypes != null) {
            requestUrl = requestUrl + "&expense_types=" + expenseTypes;
        }
        // form_ids comes last and is comma-joined, like asset_ids above.
        String finalUrl = formIds != null && formIds.size() > 0
                ? requestUrl + "&form_ids=" + TextUtils.join(",", formIds) : requestUrl;
        Utils.execute(new AsyncURL(back, APIType.empExpanseList, url, user, finalUrl, requestCode), new Void[0]);
    }

    public void getExpense(APICallBack back, String expenseId, User user, int requestCode) {
        ApiURL url = (ApiURL) ((TrackApplication) back.getContext().getApplicationContext()).getConfig().getUrls()
                .get("expense/get");
        String requestUrl = url.getUrl().contains("?") ? url.getUrl() + "&expense_id=" + expenseId
                : url.getUrl() + "?expense_id=" + expenseId;
        Utils.execute(new AsyncURL(back, APIType.getExpense, url, user, requestUrl, requestCode),
                new Void[0]);
    }

    public void updateExpense(APICallBack back, ExpenseRequest request, String expenseId, User user, int requestCode) {
        ApiURL url = (ApiURL) ((TrackApplication) back.getContext().getApplicationContext()).getConfig().getUrls()
                .get("expense/update");
        String requestUrl = url.getUrl().contains("?") ? url.getUrl() + "&expense_id=" + expenseId
                : url.getUrl() + "?expense_id=" + expenseId;
        Utils.execute(new AsyncURL(back, request, APIType.updateExpense, url, user, requestUrl, requestCode), new Void[0]);
    }

    public void formUpdateStatus(APICallBack back, User user, String formId, String formStatus, int requestCode) {
        ApiURL url = (ApiURL) ((TrackApplication) back.getContext().getApplicationContext()).getConfig().getUrls()
                .get("emp/form/update/status");
        // Both values go into the URL unencoded, so formStatus must already be URL-safe.
        String requestUrl = url.getUrl().contains("?") ? url.getUrl() + "&form_id=" + formId + "&form_status=" + formStatus
                : url.getUrl() + "?form_id=" + formId + "&form_status=" + formStatus;
        Utils.execute(new AsyncURL(back, APIType.formUpdateStatus, url, user, requestUrl, requestCode), new Void[0]);
    }

    public void tagList(APICallBack back, User user, int pageNumber, int pageSize, boolean loadAll, int requestCode) {
        ApiURL url = (ApiURL) ((TrackApplication) back.getContext().getApplicationContext()).getConfig().getUrls()
                .get("tag/list");
        String requestUrl;
        if (url.getUrl().contains("?")) {
            requestUrl = url.getUrl() + "&pn=" + pageNumber + "&pt=" + pageSize;
        } else {
            requestUrl = url.getUrl() + "?pn=" + pageNumber + "&pt=" + pageSize;
        }
        // load_all is sent only when it is true. When it is false the parameter is left out, not
        // sent as "false".
        String finalUrl = loadAll ? requestUrl + "&load_all=true" : requestUrl;
        Utils.execute(new AsyncURL(back, APIType.tagList, url, user, finalUrl, requestCode), new Void[0]);
    }

    public void tagSearchList(APICallBack back, User user, String tagEntity, int requestCode) {
        ApiURL url = (ApiURL) ((TrackApplication) back.getContext().getApplicationContext()).getConfig().getUrls()
                .get("tag/search/list");
        String requestUrl;
        if (url.getUrl().contains("?")) {
            // Search always asks for every tag with tag_status=false. Only tag_entity varies
            // between calls.
            requestUrl = url.getUrl() + "&load_all=true&tag_status=false";
        } else {
            requestUrl = url.getUrl() + "?load_all=true&tag_status=false";
        }
        String finalUrl = tagEntity != null ? requestUrl + "&tag_entity=" + tagEntity : requestUrl;
        // This call reuses APIType.tagList, so its result arrives typed the same as a tagList
        // call. The requestCode is what tells the two apart.
        Utils.execute(new AsyncURL(back, APIType.tagList, url, user, finalUrl, requestCode), new Void[0]);
    }

    public void createTag(APICallBack back, TagRequest request, User user, int requestCode) {
        ApiURL url = (ApiURL) ((TrackApplication) back.getContext().getApplicationContext()).getConfig().getUrls()
                .get("tag/create");
        Utils.execute(new AsyncURL(back, request, APIType.createTag, url, user, url.getUrl(), requestCode), new Void[0]);
    }

    public void updateTag(APICallBack back, TagRequest request, User user, String tagId, int requestCode) {
        ApiURL url = (ApiURL) ((TrackApplication) back.getContext().getApplicationContext()).getConfig().getUrls()
                .get("tag/update");
        String requestUrl = url.getUrl().contains("?") ? url.getUrl() + "&tag_id=" + tagId : url.getUrl() + "?tag_id=" + tagId;
        Utils.execute(new AsyncURL(back, request, APIType.updateTag, url, user, requestUrl, requestCode), new Void[0]);
    }

    public void getTag(APICallBack back, User user, String tagId, int requestCode) {
        ApiURL url = (ApiURL) ((TrackApplication) back.getContext().getApplicationContext()).getConfig().getUrls()
                .get("tag/get");
        String requestUrl = url.getUrl().contains("?") ? url.getUrl() + "&tag_id=" + tagId : url.getUrl() + "?tag_id=" + tagId;
        Utils.execute(new AsyncURL(back, APIType.getTag, url, user, requestUrl, requestCode), new Void[0]);
    }

    public void getStoppage(APICallBack back, User user, int requestCode) {
        ApiURL url = (ApiURL) ((TrackApplication) back.getContext().getApplicationContext()).getConfig().getUrls()
                .get("getStoppage");
        Utils.execute(new AsyncURL(back, APIType.getStoppage, url, user, url.getUrl(), requestCode), new Void[0]);
    }

    public void listStoppage(APICallBack back, User user, int pageNumber, int pageSize, int requestCode) {
        ApiURL url = (ApiURL) ((TrackApplication) back.getContext().getApplicationContext()).getConfig().getUrls()
                .get("listStoppage");
        String requestUrl = url.getUrl().contains("?") ? url.getUrl() + "&pn=" + pageNumber + "&pt=" + pageSize
                : url.getUrl() + "?pn=" + pageNumber + "&pt=" + pageSize;
        Utils.execute(new AsyncURL(back, APIType.listStoppage, url, user, requestUrl, requestCode), new Void[0]);
    }

    public void updateStoppage(APICallBack back, User user, List<String> geotargetIds, int requestCode) {
        ApiURL url = (ApiURL) ((TrackApplication) back.getContext().getApplicationContext()).getConfig().getUrls()
                .get("updateStoppage");
        // geotargetIds is joined without a null check, so it must be non-null. An empty list sends
        // "geotarget_ids=" with no value.
        String requestUrl = url.getUrl().contains("?") ? url.getUrl() + "&geotarget_ids=" + TextUtils.join(",", geotargetIds)
                : url.getUrl() + "?geotarget_ids=" + TextUtils.join(",", geotargetIds);
        Utils.execute(new AsyncURL(back, APIType.updateStoppage, url, user, requestUrl, requestCode), new Void[0]);
    }

    public void empLeaveDetail(APICallBack back, User user, String assetId, int requestCode) {
        ApiURL url = (ApiURL) ((TrackApplication) back.getContext().getApplicationContext()).getConfig().getUrls()
                .get("emp/leave/summary");
        String requestUrl = url.getUrl().contains("?") ? url.getUrl() + "&asset_id=" + assetId
                : url.getUrl() + "?asset_id=" + assetId;
        Utils.execute(new AsyncURL(back, APIType.empLeaveDetail, url, user, requestUrl, requestCode), new Void[0]);
    }

    public void chatList(APICallBack back, User user, String chatUser, int requestCode) {
        ApiURL url = (ApiURL) ((TrackApplication) back.getContext().getApplicationContext()).getConfig().getUrls()
                .get("chat/list");
        String baseUrl = url.getUrl();
        // A null or empty chatUser sends the base URL unchanged. Otherwise the value is encoded
        // before it is appended.
        String requestUrl = Utils.isNotEmpty(chatUser)
                ? url.getUrl().contains("?") ? baseUrl + "&chat_user=" + encode(chatUser) : baseUrl + "?chat_user=" + encode(chatUser)
                : baseUrl;
        Utils.execute(new AsyncURL(back, APIType.chatList, url, user, requestUrl, requestCode), new Void[0]);
    }

    public void chatHistory(APICallBack back, User user, int requestCode) {
        // This is the only method that tolerates a null callback or context. In that case it
        // silently sends nothing and never calls back.
        if (back != null && back.getContext() != null) {
            ApiURL url = (ApiURL) ((TrackApplication) back.getContext().getApplicationContext()).getConfig().getUrls()
                    .get("chat/history");
            Utils.execute(new AsyncURL(back, APIType.chatHistory, url, user, url.getUrl(), requestCode), new Void[0]);
        }
    }

    public void sendChat(APICallBack back, ChatRequest request, User user, int requestCode) {
        ApiURL url = (ApiURL) ((TrackApplication) back.getContext().getApplicationContext()).getConfig().getUrls()
                .get("chat/msg/send");
        Utils.execute(new AsyncURL(back, request, APIType.sendChat, url, user, url.getUrl(), requestCode), new Void[0]);
    }

    public void visitorFindRequest(APICallBack back, VisitorCreateRequest request, User user, int requestCode) {
        ApiURL url = (ApiURL) ((TrackApplication) back.getContext().getApplicationContext()).getConfig().getUrls()
                .get("visitor/find/or/create");
        Utils.execute(new AsyncURL(back, request, APIType.visitorFindRequest, url, user, url.getUrl(), requestCode), new Void[0]);
    }

    public void sendBroadCast(APICallBack back, BroadcastMessageRequest request, User user, int requestCode) {
        ApiURL url = (ApiURL) ((TrackApplication) back.getContext().getApplicationContext()).getConfig().getUrls()
                .get("broadcast/msg/send");
        Utils.execute(new AsyncURL(back, request, APIType.sendBroadcast, url, user, url.getUrl(), requestCode), new Void[0]);
    }

    public void deleteBroadCastMessage(APICallBack back, String broadcastMsgId, String broadcastId, User user, int requestCode) {
        ApiURL url = (ApiURL) ((TrackApplication) back.getContext().getApplicationContext()).getConfig().getUrls()
                .get("broadcast/msg/delete");
        // Both ids are required together in one URL, and a null id is sent as "null".
        String requestUrl = url.getUrl().contains("?") ? url.getUrl() + "&broadcast_msg_id=" + broadcastMsgId + "&broadcast_id=" + broadcastId
                : url.getUrl() + "?broadcast_msg_id=" + broadcastMsgId + "&broadcast_id=" + broadcastId;
        Utils.execute(new AsyncURL(back, APIType.messageDelete, url, user, requestUrl, requestCode), new Void[0]);
    }

    public void chatDetails(APICallBack back, User user, String chatRId, String chatData, Long chatTimeStamp, int requestCode) {
        ApiURL url = (ApiURL) ((TrackApplication) back.getContext().getApplicationContext()).getConfig().getUrls()
                .get("chat/details");
        // chatRId and chatData are appended unencoded, so they must already be URL-safe. A null
        // chatTimeStamp is sent as the text "null".
        String requestUrl = url.getUrl().contains("?")
                ? url.getUrl() + "&chat_r_id=" + chatRId + "&chat_time_stamp=" + chatTimeStamp + "&chat_data=" + chatData
                : url.getUrl() + "?chat_r_id=" + chatRId + "&chat_time_stamp=" + chatTimeStamp + "&chat_data=" + chatData;
        Utils.execute(new AsyncURL(back, APIType.chatDetails, url, user, requestUrl, requestCode), new Void[0]);
    }

    public void broadcastDetails(APICallBack back, User user, String broadcastId, String broadcastAction,
            Long broadcastTs, int requestCode) {
        ApiURL url = (ApiURL) ((TrackApplication) back.getContext().getApplicationContext()).getConfig().getUrls()
                .get("broadcast/msg/list");
        // broadcastId and broadcastAction are appended unencoded. A null broadcastTs is sent as
        // the text "null".
        String requestUrl = url.getUrl().contains("?")
                ? url.getUrl() + "&broadcast_id=" + broadcastId + "&broadcast_ts=" + broadcastTs + "&broadcast_action=" + broadcastAction
                : url.getUrl() + "?broadcast_id=" + broadcastId + "&broadcast_ts=" + broadcastTs + "&broadcast_action=" + broadcastAction;
        Utils.execute(new AsyncURL(back, APIType.broadcaseDetail, url, user, requestUrl, requestCode), new Void[0]);
    }

    public void getFuelSetting(APICallBack back, User user, int requestCode) {
        ApiURL url = (ApiURL) ((TrackApplication) back.getContext().getApplicationContext()).getConfig().getUrls()
                .get("fuel/rate/setting/get");
        Utils.execute(new AsyncURL(back, APIType.getFuelSetting, url, user, url.getUrl(), requestCode), new Void[0]);
    }

    public void sendFuelSetting(APICallBack back, FuelRequest request, User user, int requestCode) {
        ApiURL url = (ApiURL) ((TrackApplication) back.getContext().getApplicationContext()).getConfig().getUrls()
                .get("fuel/rate/setting/update");
        Utils.execute(new AsyncURL(back, request, APIType.sendFuelSetting, url, user, url.getUrl(), requestCode), new Void[0]);
    }

    public void getAddress(APICallBack back, User user, String addressTitle, int requestCode) {
        ApiURL url = (ApiURL) ((TrackApplication) back.getContext().getApplicationContext()).getConfig().getUrls()
                .get("get/address");
        String baseUrl = url.getUrl();
        // A null or zero-length title sends the base URL with no address_title parameter.
        // Otherwise the title is encoded before it is appended.
        String requestUrl = addressTitle != null && addressTitle.length() > 0
                ? baseUrl.contains("?") ? baseUrl + "&address_title=" + encode(addressTitle) : baseUrl + "?address_title=" + encode(addressTitle)
                : baseUrl;
        Utils.execute(new AsyncURL(back, APIType.getAddress, url, user, requestUrl, requestCode), new Void[0]);
    }

    public void checkCode(APICallBack back, User user, String shareCode, int requestCode) {
        ApiURL url = (ApiURL) ((TrackApplication) back.getContext().getApplicationContext()).getConfig().getUrls()
                .get("asset/share/check");
        String baseUrl = url.getUrl();
        // A null or empty share code sends the base URL unchanged. Otherwise the code is encoded
        // before it is appended.
        String requestUrl = shareCode != null && shareCode.length() > 0
                ? baseUrl.contains("?") ? baseUrl + "&asset_share_code=" + encode(shareCode) : baseUrl + "?asset_share_code=" + encode(shareCode)
                : baseUrl;
        Utils.execute(new AsyncURL(back, APIType.shareCheck, url, user, requestUrl, requestCode), new Void[0]);
    }
}
