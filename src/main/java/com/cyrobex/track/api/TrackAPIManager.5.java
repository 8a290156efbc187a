package com.cyrobex.track.api;

import android.text.TextUtils;
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.model.ApiURL;
import com.cyrobex.track.model.EmpCustCreateUser;
import com.cyrobex.track.model.Notes;
import com.cyrobex.track.model.TableState;
import com.cyrobex.track.model.User;
import com.cyrobex.track.request.AddWorkflowStageReq;
import com.cyrobex.track.request.BroadcastRequest;
import com.cyrobex.track.request.CustUserListRequest;
import com.cyrobex.track.request.TicketRequestSend;
import com.cyrobex.track.util.Utils;
import java.util.List;

/**
 * Each method looks up a configured ApiURL by a fixed key, adds that endpoint's query parameters,
 * and passes an AsyncURL to Utils.execute. The APIType and the tag go to AsyncURL unchanged,
 * alongside the callback.
 */
public class TrackAPIManager {

    public void workflowGet(APICallBack callBack, final User user, final String workflowId, final int tag) {
        // The application context must be a TrackApplication, or this cast throws
        // ClassCastException before any request is built.
        TrackApplication app = (TrackApplication) callBack.getContext().getApplicationContext();
        // The key must exist in the config. apiURL is dereferenced on the next line without a null
        // check, so a missing key fails here and not on the network.
        final ApiURL apiURL = app.getConfig().getUrls().get("emp/workflow/get");
        String url = apiURL.getUrl();
        // A configured URL may already carry a query string. With a base of "x?a=1" the result is
        // "x?a=1&workflow_id=w7", and with "x" it is "x?workflow_id=w7". Every method below makes
        // the same choice.
        if (url.contains("?")) {
            url += "&workflow_id=" + workflowId;
        } else {
            url += "?workflow_id=" + workflowId;
        }
        Utils.execute(new AsyncURL(callBack, APIType.workflowGet, apiURL, user, url, tag));
    }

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

    public void empManagers(APICallBack callBack, final User user, final int tag) {
        TrackApplication app = (TrackApplication) callBack.getContext().getApplicationContext();
        final ApiURL apiURL = app.getConfig().getUrls().get("asset/employees");
        String url = apiURL.getUrl();
        if (url.contains("?")) {
            // The role filter is fixed. This call only ever asks asset/employees for Manager
            // entries.
            url += "&emp_roles=Manager";
        } else {
            url += "?emp_roles=Manager";
        }
        Utils.execute(new AsyncURL(callBack, APIType.empManagers, apiURL, user, url, tag));
    }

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

    public void workflowStageSwap(APICallBack callBack, final User user, final String workflowId, final String stageId, final String stageAction, final int tag) {
        TrackApplication app = (TrackApplication) callBack.getContext().getApplicationContext();
        final ApiURL apiURL = app.getConfig().getUrls().get("emp/workflow/stage/swap");
        String url = apiURL.getUrl();
        if (url.contains("?")) {
            // All three parameters are always appended in this order, after whichever separator
            // the base URL needs.
            url += "&workflow_id=" + workflowId + "&stage_id=" + stageId + "&stage_action=" + stageAction;
        } else {
            url += "?workflow_id=" + workflowId + "&stage_id=" + stageId + "&stage_action=" + stageAction;
        }
        Utils.execute(new AsyncURL(callBack, APIType.workflowStageSwap, apiURL, user, url, tag));
    }

    public void workflowSearchList(APICallBack callBack, final User user, final int tag) {
        TrackApplication app = (TrackApplication) callBack.getContext().getApplicationContext();
        final ApiURL apiURL = app.getConfig().getUrls().get("emp/workflow/search/list");
        // No parameters are added. The configured URL is requested exactly as stored.
        Utils.execute(new AsyncURL(callBack, APIType.workflowSearchList, apiURL, user, apiURL.getUrl(), tag));
    }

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

    public void custSearchList(APICallBack callBack, final User user, final int tag) {
        TrackApplication app = (TrackApplication) callBack.getContext().getApplicationContext();
        final ApiURL apiURL = app.getConfig().getUrls().get("emp/customer/search/list");
        Utils.execute(new AsyncURL(callBack, APIType.custSearchList, apiURL, user, apiURL.getUrl(), tag));
    }

    /**
     * pn and pt are always sent. The search term is added only when Utils.isNotEmpty(search)
     * accepts it.
     */
    public void customerSearchListV2(APICallBack callBack, final User user, int pn, int pt, String search,
                                     final int tag) {
        TrackApplication app = (TrackApplication) callBack.getContext().getApplicationContext();
        final ApiURL apiURL = app.getConfig().getUrls().get("emp/customer/search/listV2");
        // pn and pt are appended first so the URL always has a query string by the time q is
        // added.
        String url = apiURL.getUrl();
        if (url.contains("?")) {
            url += "&pn=" + pn + "&pt=" + pt;
        } else {
            url += "?pn=" + pn + "&pt=" + pt;
        }

        // A plain "&" is correct here because the branch above has already opened the query
        // string. The term goes through encode, while pn and pt are numbers and are appended
        // directly.
        if (Utils.isNotEmpty(search)) {
            url += "&q=" + encode(search);
        }
        Utils.execute(new AsyncURL(callBack, APIType.customerSearchListV2, apiURL, user, url, tag));
    }

    /**
     * The paging and filter state travels as the AsyncURL body (state), not in the query string.
     */
    public void ticketList(APICallBack callBack, final User user, final TableState state, final String custEmpId, final int tag) {
        TrackApplication app = (TrackApplication) callBack.getContext().getApplicationContext();
        final ApiURL apiURL = app.getConfig().getUrls().get("service/request/listV2");
        String url = apiURL.getUrl();
        // This always appends with "?", without looking at the base URL. When custEmpId is null
        // the configured URL is used exactly as given.
        if (custEmpId != null) {
            url = url + "?emp_customer_id=" + custEmpId;
        }
        Utils.execute(new AsyncURL(callBack, state, APIType.ticketList, apiURL, user, url, tag));
    }

    /**
     * The filters are independent and each is optional, apart from pn and pt, which are always
     * sent first so later parameters can join with "&".
     */
    public void ordersList(APICallBack callBack, final User user, int pageNumber,
                           int pageType, Long startTime, Long endTime, final int tag, final String custEmpId,
                           final List<String> formIds) {
        TrackApplication app = (TrackApplication) callBack.getContext().getApplicationContext();
        final ApiURL apiURL = app.getConfig().getUrls().get("order/list");
        String url = apiURL.getUrl();
        if (url.contains("?")) {
            url += "&pn=" + pageNumber + "&pt=" + pageType;
        } else {
            url += "?pn=" + pageNumber + "&pt=" + pageType;
        }

        // The time range is sent only when both bounds are non-null. A single bound on its own is
        // dropped, not sent half-open.
        if (startTime != null && endTime != null) {
            url = url + "&start_time=" + startTime + "&end_time=" + endTime;
        }

        // A null or empty list adds nothing. Otherwise the ids are joined with commas, so
        // ["f1","f2"] becomes "&form_ids=f1,f2". The ids are not passed through encode, so a comma
        // inside an id would split it.
        if (formIds != null && !formIds.isEmpty()) {
            url = url + "&form_ids=" + TextUtils.join(",", formIds);
        }
        // A null custEmpId leaves the customer filter off.
        if (custEmpId != null) {
            url = url + "&emp_customer_id=" + custEmpId;
        }
        Utils.execute(new AsyncURL(callBack, APIType.ordersList, apiURL, user, url, tag));
    }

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

    public void ticketsCreate(APICallBack callBack, final TicketRequestSend ticket, final User user, final int tag) {
        TrackApplication app = (TrackApplication) callBack.getContext().getApplicationContext();
        final ApiURL apiURL = app.getConfig().getUrls().get("service/request/create");
        Utils.execute(new AsyncURL(callBack, ticket, APIType.ticketCreate, apiURL, user, apiURL.getUrl(), tag));
    }

    /**
     * The ticket id and target stage are always sent. Remarks are optional.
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

        // Null and empty remarks are both skipped, so the server never receives an empty
        // stage_remarks. A non-empty value passes through encode.
        if (rem != null && rem.length() > 0) {
            url = url + "&stage_remarks=" + encode(rem);
        }
        Utils.execute(new AsyncURL(callBack, APIType.ticketStageUp, apiURL, user, url, tag));
    }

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

    public void ticketPriorityUpdate(APICallBack callBack, final User user, String ticketId, String priority, String remarks, final int tag) {
        TrackApplication app = (TrackApplication) callBack.getContext().getApplicationContext();
        final ApiURL apiURL = app.getConfig().getUrls().get("service/request/update/priority");
        String url = apiURL.getUrl();
        if (url.contains("?")) {
            url = url + "&service_request_id=" + ticketId + "&priority=" + priority;
        } else {
            url = url + "?service_request_id=" + ticketId + "&priority=" + priority;
        }

        // Same rule as stage remarks: remarks is added only when non-empty, and only after encode.
        if (remarks != null && remarks.length() > 0) {
            url = url + "&remarks=" + encode(remarks);
        }
        Utils.execute(new AsyncURL(callBack, APIType.ticketPriorityUpdate, apiURL, user, url, tag));
    }

    public void ticketReassign(APICallBack callBack, final User user, String ticketId, String targetEmpId, String remarks, final int tag) {
        TrackApplication app = (TrackApplication) callBack.getContext().getApplicationContext();
        final ApiURL apiURL = app.getConfig().getUrls().get("service/request/reassign");
        String url = apiURL.getUrl();
        if (url.contains("?")) {
            url = url + "&service_request_id=" + ticketId + "&asset_id=" + targetEmpId;
        } else {
            url = url + "?service_request_id=" + ticketId + "&asset_id=" + targetEmpId;
        }

        // Remarks are optional. targetEmpId is always sent, as asset_id.
        if (remarks != null && remarks.length() > 0) {
            url = url + "&remarks=" + encode(remarks);
        }
        Utils.execute(new AsyncURL(callBack, APIType.ticketReassign, apiURL, user, url, tag));
    }

    /**
     * The request object is the body and custId goes in the query string. Both reach AsyncURL.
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

    public void custUserAdd(APICallBack callBack, final EmpCustCreateUser custUser, final User user, final int tag) {
        TrackApplication app = (TrackApplication) callBack.getContext().getApplicationContext();
        final ApiURL apiURL = app.getConfig().getUrls().get("emp/customer/user/add");
        // This AsyncURL overload takes the body and apiURL but no URL string, so nothing can be
        // appended to the configured URL for this call.
        Utils.execute(new AsyncURL(callBack, APIType.custUserAdd, custUser, apiURL, user, tag));
    }

    /**
     * uName is sent under the parameter name email.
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

        // The customer scope is optional here. A null custID leaves emp_customer_id off entirely.
        if (custID != null) {
            url = url + "&emp_customer_id=" + custID;
        }
        Utils.execute(new AsyncURL(callBack, APIType.custUserFind, apiURL, user, url, tag));
    }

    public void custGetUser(APICallBack callBack, final User user, final String uId, String custID, final int tag) {
        TrackApplication app = (TrackApplication) callBack.getContext().getApplicationContext();
        final ApiURL apiURL = app.getConfig().getUrls().get("emp/customer/user/get");

        String url = apiURL.getUrl();
        // Unlike custUserFind, custID is appended unconditionally. Java string concatenation turns
        // a null custID, or a null uId, into the literal text "null".
        if (url.contains("?")) {
            url = url + "&user_id=" + uId + "&emp_customer_id=" + custID;
        } else {
            url = url + "?user_id=" + uId + "&emp_customer_id=" + custID;
        }

        Utils.execute(new AsyncURL(callBack, APIType.custGetUser, apiURL, user, url, tag));
    }

    public void roleList(APICallBack callBack, final User user, final int tag) {
        TrackApplication app = (TrackApplication) callBack.getContext().getApplicationContext();
        final ApiURL apiURL = app.getConfig().getUrls().get("emp/customer/role/list");
        Utils.execute(new AsyncURL(callBack, APIType.roleList, apiURL, user, apiURL.getUrl(), tag));
    }

    public void userRoleList(APICallBack callBack, final User user, final int tag) {
        TrackApplication app = (TrackApplication) callBack.getContext().getApplicationContext();
        final ApiURL apiURL = app.getConfig().getUrls().get("user/role/list");
        Utils.execute(new AsyncURL(callBack, APIType.userRoleList, apiURL, user, apiURL.getUrl(), tag));
    }

    public void getFlatList(APICallBack callBack, final User user, final int tag) {
        TrackApplication app = (TrackApplication) callBack.getContext().getApplicationContext();
        final ApiURL apiURL = app.getConfig().getUrls().get("emp/customer/flat/list");
        Utils.execute(new AsyncURL(callBack, APIType.flatlist, apiURL, user, apiURL.getUrl(), tag));
    }

    /**
     * All three ids are always appended. A null id becomes the text "null" through string
     * concatenation.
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

    public void createBroadcast(APICallBack callBack, final BroadcastRequest request, final User user, final int tag) {
        TrackApplication app = (TrackApplication) callBack.getContext().getApplicationContext();
        final ApiURL apiURL = app.getConfig().getUrls().get("broadcast/create");
        // This uses the overload with no URL string, like custUserAdd, so the broadcast body goes
        // to the configured URL unchanged.
        Utils.execute(new AsyncURL(callBack, APIType.createBroadcast, request, apiURL, user, tag));
    }

    public void broadcastTags(APICallBack callBack, final User user, final int tag) {
        TrackApplication app = (TrackApplication) callBack.getContext().getApplicationContext();
        final ApiURL apiURL = app.getConfig().getUrls().get("broadcast/init");
        Utils.execute(new AsyncURL(callBack, APIType.broadcastTags, apiURL, user, apiURL.getUrl(), tag));
    }

    public void broadcastList(APICallBack callBack, final TableState tableState, final User user, final int tag) {
        TrackApplication app = (TrackApplication) callBack.getContext().getApplicationContext();
        final ApiURL apiURL = app.getConfig().getUrls().get("broadcast/list");
        // The table state is the body, and the configured URL is not extended.
        Utils.execute(new AsyncURL(callBack, APIType.broadcastList, tableState, apiURL, user, tag));
    }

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

    public void updateBroadcast(APICallBack callBack, final BroadcastRequest request, final User user, String broadcastId, final int tag) {
        TrackApplication app = (TrackApplication) callBack.getContext().getApplicationContext();
        final ApiURL apiURL = app.getConfig().getUrls().get("broadcast/update");
        String url = apiURL.getUrl();
        if (url.contains("?")) {
            url += "&broadcast_id=" + broadcastId;
        } else {
            url += "?broadcast_id=" + broadcastId;
        }
        // updateBroadcast uses the overload that takes both a body and a built URL. The broadcast
        // id goes in the query string and the request goes in the body.
        Utils.execute(new AsyncURL(callBack, request, APIType.updateBroadcast, apiURL, user, url, tag));
    }

    /**
     * formType is appended as given, without encode.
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
     * The punch times are boxed Longs and are concatenated directly. A null time is sent as the
     * text "null", not omitted, unlike the optional times in ordersList.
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


    public void signUpRequest(APICallBack callBack, final TableState state, final User user, final int tag) {
        TrackApplication app = (TrackApplication) callBack.getContext().getApplicationContext();
        final ApiURL apiURL = app.getConfig().getUrls().get("signup/request/list");
        // The overload without a URL string again: the list state is the body and the configured
        // URL is used unchanged.
        Utils.execute(new AsyncURL(callBack, APIType.signUpRequest, state, apiURL, user, tag));
    }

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
}
