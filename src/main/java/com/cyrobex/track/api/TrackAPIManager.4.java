package com.cyrobex.track.api;

import android.text.TextUtils;
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.model.ApiURL;
import com.cyrobex.track.model.GeoTargetResponse;
import com.cyrobex.track.model.TableState;
import com.cyrobex.track.model.User;
import com.cyrobex.track.request.EmpCustomerRequest;
import com.cyrobex.track.request.ProductRequest;
import com.cyrobex.track.request.ReportCreate;
import com.cyrobex.track.request.SupportRequest;
import com.cyrobex.track.request.WorkflowUpReq;
import com.cyrobex.track.util.Utils;
import java.util.List;

public class TrackAPIManager {

    public void verifyPreRequest(APICallBack callBack, User user, String vIden, String visitorType, String empCustId,
                                 int requestCode) {
        // The cast requires the callback's application context to be a TrackApplication; any other
        // Application subclass throws ClassCastException here. Every method in this class resolves
        // its endpoint the same way, by the key string passed to get.
        ApiURL url = ((TrackApplication) callBack.getContext().getApplicationContext()).getConfig().getUrls().get("visitor/get/by/iden");
        String finalURL = url.getUrl();
        // visitor_iden is added only for a non-null, non-empty vIden. A null or empty value skips
        // it entirely.
        if (vIden != null && vIden.length() > 0) {
            // Only the first added parameter needs this check. If the configured URL already has a
            // query string, the new pair is joined with &; otherwise it opens the query with ?.
            // For example, "host/x?a=1" gives "host/x?a=1&visitor_iden=..." and "host/x" gives
            // "host/x?visitor_iden=...".
            if (finalURL.contains("?")) {
                finalURL = finalURL + "&visitor_iden=" + encode(vIden);
            } else {
                finalURL = finalURL + "?visitor_iden=" + encode(vIden);
            }
        }
        // visitorType and empCustId are each appended with & when non-null and dropped when null.
        // Unlike vIden, they are not passed through encode.
        if (visitorType != null) {
            finalURL = finalURL + "&visitor_type_id=" + visitorType;
        }
        if (empCustId != null) {
            finalURL = finalURL + "&emp_customer_id=" + empCustId;
        }
        // The empty Void array is the only execute argument. Everything the task needs is passed
        // through the AsyncURL constructor, including the APIType that identifies the call and the
        // requestCode.
        Utils.execute(new AsyncURL(callBack, APIType.preRequestVerify, url, user, finalURL, requestCode), new Void[0]);
    }

    public void updateStatus(APICallBack callBack, User user, String visitorId, String type, String reason,
                             int requestCode) {
        ApiURL url = ((TrackApplication) callBack.getContext().getApplicationContext()).getConfig().getUrls().get("visitor/status/update");
        String finalURL = url.getUrl();
        // visitor_id is always appended, even for a null visitorId, and goes through encode.
        // status is added only when type is non-null, and reason only when reason is non-null.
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

    public void getPlace(APICallBack callBack, User user, String placeId, int requestCode) {
        ApiURL url = ((TrackApplication) callBack.getContext().getApplicationContext()).getConfig().getUrls().get("place/get");
        String finalURL = url.getUrl();
        // This rebuilds from url.getUrl() rather than finalURL. The result is the same because
        // finalURL has not been changed yet.
        if (finalURL.contains("?")) {
            finalURL = url.getUrl() + "&place_id=" + placeId;
        } else {
            finalURL = url.getUrl() + "?place_id=" + placeId;
        }
        Utils.execute(new AsyncURL(callBack, APIType.getPlace, url, user, finalURL, requestCode), new Void[0]);
    }

    public void geoUpdate(APICallBack callBack, GeoTargetResponse geoTargetResponse, User user,
                          String geoTargetId, int requestCode) {
        ApiURL url = ((TrackApplication) callBack.getContext().getApplicationContext()).getConfig().getUrls().get("geo/update");
        String finalURL = url.getUrl();
        if (finalURL.contains("?")) {
            finalURL = finalURL + "&geo_target_id=" + geoTargetId;
        } else {
            finalURL = finalURL + "?geo_target_id=" + geoTargetId;
        }
        // geoTargetResponse is handed to AsyncURL alongside the URL; only geo_target_id is put in
        // the query string.
        Utils.execute(new AsyncURL(callBack, geoTargetResponse, APIType.geoUpdate, url, user, finalURL, requestCode), new Void[0]);
    }

    public void trackerList(APICallBack callBack, User user, int pageNumber, int pageSize,
                            int requestCode) {
        ApiURL url = ((TrackApplication) callBack.getContext().getApplicationContext()).getConfig().getUrls().get("tracker/list");
        String finalURL = url.getUrl();
        // pn is the page number and pt the page size. Both are always sent, so pageNumber 2 with
        // pageSize 20 gives "?pn=2&pt=20" on a bare URL.
        if (finalURL.contains("?")) {
            finalURL = finalURL + "&pn=" + pageNumber + "&pt=" + pageSize;
        } else {
            finalURL = finalURL + "?pn=" + pageNumber + "&pt=" + pageSize;
        }
        Utils.execute(new AsyncURL(callBack, APIType.trackerList, url, user, finalURL, requestCode), new Void[0]);
    }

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

    public void trackerTitleUpdate(APICallBack callBack, User user, String deviceId,
                                   String deviceTitle, int requestCode) {
        ApiURL url = ((TrackApplication) callBack.getContext().getApplicationContext()).getConfig().getUrls().get("device/title/update");
        String finalURL = url.getUrl();
        // did is sent unencoded, while device_title goes through encode. Both are always appended
        // together.
        if (finalURL.contains("?")) {
            finalURL = finalURL + "&did=" + deviceId + "&device_title=" + encode(deviceTitle);
        } else {
            finalURL = finalURL + "?did=" + deviceId + "&device_title=" + encode(deviceTitle);
        }
        Utils.execute(new AsyncURL(callBack, APIType.trackerTitleUpdate, url, user, finalURL, requestCode), new Void[0]);
    }

    public void reportConfig(APICallBack callBack, User user, int requestCode) {
        ApiURL url = ((TrackApplication) callBack.getContext().getApplicationContext()).getConfig().getUrls().get("report/config");
        // The configured URL is used exactly as it is, with no query parameters added.
        Utils.execute(new AsyncURL(callBack, APIType.reportConfig, url, user, url.getUrl(), requestCode), new Void[0]);
    }

    public void reportList(APICallBack callBack, User user, int pageNumber, int pageSize,
                           boolean pdfSupportOnly, String reportType, String reportSubtype, int requestCode) {
        ApiURL url = ((TrackApplication) callBack.getContext().getApplicationContext()).getConfig().getUrls().get("report/list/app");
        String finalURL = url.getUrl();
        if (finalURL.contains("?")) {
            finalURL = finalURL + "&pn=" + pageNumber + "&pt=" + pageSize;
        } else {
            finalURL = finalURL + "?pn=" + pageNumber + "&pt=" + pageSize;
        }
        // report_shared is always sent, as true or false. This means the server receives an
        // explicit value even when PDF support is not requested.
        if (pdfSupportOnly) {
            finalURL = finalURL + "&report_shared=true";
        } else {
            finalURL = finalURL + "&report_shared=false";
        }
        // reportType and reportSubtype are sent unencoded, each only when non-null.
        if (reportType != null) {
            finalURL = finalURL + "&report_type=" + reportType;
        }
        if (reportSubtype != null) {
            finalURL = finalURL + "&report_subtype=" + reportSubtype;
        }
        Utils.execute(new AsyncURL(callBack, APIType.reportList, url, user, finalURL, requestCode), new Void[0]);
    }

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

    public void reportFilter(APICallBack callBack, User user, String reportFilterURL, int requestCode) {
        ApiURL url = ((TrackApplication) callBack.getContext().getApplicationContext()).getConfig().getUrls().get("report/filter");
        String finalURL = url.getUrl();
        // reportFilterURL is appended as is, without encode. Any ?, & or = it contains becomes
        // part of this URL's own query.
        if (finalURL.contains("?")) {
            finalURL = finalURL + "&report_filter_url=" + reportFilterURL;
        } else {
            finalURL = finalURL + "?report_filter_url=" + reportFilterURL;
        }
        Utils.execute(new AsyncURL(callBack, APIType.reportFilter, url, user, finalURL, requestCode), new Void[0]);
    }

    public void reportCreate(APICallBack callBack, ReportCreate request, User user, int requestCode) {
        ApiURL url = ((TrackApplication) callBack.getContext().getApplicationContext()).getConfig().getUrls().get("report/create");
        // The ReportCreate object goes to AsyncURL with the unchanged configured URL. The request
        // object carries the report data; nothing is added to the query.
        Utils.execute(new AsyncURL(callBack, request, APIType.reportCreate, url, user, url.getUrl(), requestCode), new Void[0]);
    }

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

    public void reportUpdate(APICallBack callBack, ReportCreate request, User user, String reportId,
                             int requestCode) {
        ApiURL url = ((TrackApplication) callBack.getContext().getApplicationContext()).getConfig().getUrls().get("report/update");
        String finalURL = url.getUrl();
        if (finalURL.contains("?")) {
            finalURL = finalURL + "&report_id=" + reportId;
        } else {
            finalURL = finalURL + "?report_id=" + reportId;
        }
        // The same ReportCreate type used for creation is passed here. report_id in the query
        // selects which report it applies to.
        Utils.execute(new AsyncURL(callBack, request, APIType.reportUpdate, url, user, finalURL, requestCode), new Void[0]);
    }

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

    public void empInsight(APICallBack callBack, User user, List<String> assetIds, Long startTime,
                           Long endTime, int requestCode) {
        ApiURL url = ((TrackApplication) callBack.getContext().getApplicationContext()).getConfig().getUrls().get("emp/insightsV2");
        String finalURL = url.getUrl();
        if (finalURL.contains("?")) {
            // startTime and endTime are boxed Longs concatenated directly. A null value therefore
            // appears in the URL as the text "null" rather than being omitted.
            finalURL = finalURL + "&start_time=" + startTime + "&end_time=" + endTime;
        } else {
            finalURL = finalURL + "?start_time=" + startTime + "&end_time=" + endTime;
        }
        // A null or empty list omits asset_ids. Otherwise the IDs are comma-joined with no
        // encoding: ["a","b"] becomes "&asset_ids=a,b".
        if (assetIds != null && !assetIds.isEmpty()) {
            finalURL = finalURL + "&asset_ids=" + TextUtils.join(",", assetIds);
        }
        Utils.execute(new AsyncURL(callBack, APIType.empInsight, url, user, finalURL, requestCode), new Void[0]);
    }

    public void empCustomerList(APICallBack callBack, User user, int pageNumber, int pageSize,
                                String argument, List<String> statuses, int requestCode) {
        ApiURL url = ((TrackApplication) callBack.getContext().getApplicationContext()).getConfig().getUrls().get("emp/customer/list");
        String finalURL = url.getUrl();
        if (finalURL.contains("?")) {
            finalURL = finalURL + "&pn=" + pageNumber + "&pt=" + pageSize;
        } else {
            finalURL = finalURL + "?pn=" + pageNumber + "&pt=" + pageSize;
        }
        // q is added only when Utils.isNotEmpty accepts the search text, and it goes through
        // encode. statuses below are comma-joined, or left out when the list is null or empty.
        if (Utils.isNotEmpty(argument)) {
            finalURL = finalURL + "&q=" + encode(argument);
        }
        if (statuses != null && !statuses.isEmpty()) {
            finalURL = finalURL + "&emp_customer_status=" + TextUtils.join(",", statuses);
        }
        Utils.execute(new AsyncURL(callBack, APIType.empCustomerList, url, user, finalURL, requestCode), new Void[0]);
    }
    public void customerSupport(APICallBack callBack, User user, TableState tableState, int pageSize,String additionalParams) {
        ApiURL url = ((TrackApplication) callBack.getContext().getApplicationContext()).getConfig().getUrls().get("support/list");
        String finalURL = url.getUrl();
        // additionalParams is inserted verbatim as query text. It must already be formed as
        // key=value pairs joined by &, with no leading ? or &, and any escaping done by the
        // caller. Nothing is added when Utils.isNotEmpty rejects it.
        if(Utils.isNotEmpty(additionalParams)){
            if (finalURL.contains("?")) {
                finalURL = finalURL + "&" + additionalParams;
            } else {
                finalURL = finalURL + "?" + additionalParams;
            }
        }
        // The TableState goes to AsyncURL together with the URL. Apart from additionalParams, no
        // paging parameters are added to the URL here.
        Utils.execute(new AsyncURL(callBack, tableState, APIType.customerSupport, url, user, finalURL, pageSize), new Void[0]);
    }

    public void vendorCustomerList(APICallBack callBack,TableState tableState, User user,int pageNumber, int pageSize,
                                int requestCode,String vendorID) {
        ApiURL url = ((TrackApplication) callBack.getContext().getApplicationContext()).getConfig().getUrls().get("domestic/help/customer/list");
        String finalURL = url.getUrl();
        if (finalURL.contains("?")) {
            finalURL = finalURL + "&pn=" + pageNumber + "&pt=" + pageSize;
        } else {
            finalURL = finalURL + "?pn=" + pageNumber + "&pt=" + pageSize;
        }
        // domestic_help_id is added only for a non-empty vendorID and is not encoded.
        if (Utils.isNotEmpty(vendorID)) {
            finalURL = finalURL + "&domestic_help_id=" + vendorID;
        }
        Utils.execute(new AsyncURL(callBack,tableState, APIType.venderCustomerList, url, user, finalURL, requestCode), new Void[0]);
    }

    public void empCustomerCreate(APICallBack callBack, EmpCustomerRequest request, User user,
                                  int requestCode) {
        ApiURL url = ((TrackApplication) callBack.getContext().getApplicationContext()).getConfig().getUrls().get("emp/customer/create");
        // No query parameters are added; everything beyond the URL is carried by the
        // EmpCustomerRequest handed to AsyncURL.
        Utils.execute(new AsyncURL(callBack, request, APIType.empCustomerCreate, url, user, url.getUrl(), requestCode), new Void[0]);
    }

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

    public void getSupport(APICallBack callBack, User user, String empCustomerId, int requestCode) {
        ApiURL url = ((TrackApplication) callBack.getContext().getApplicationContext()).getConfig().getUrls().get("support/get");
        String finalURL = url.getUrl();
        if (finalURL.contains("?")) {
            // The empCustomerId argument is sent as support_id.
            finalURL = finalURL + "&support_id=" + empCustomerId;
        } else {
            finalURL = finalURL + "?support_id=" + empCustomerId;
        }
        Utils.execute(new AsyncURL(callBack, APIType.getSupport, url, user, finalURL, requestCode), new Void[0]);
    }

    public void empCustomerUpdate(APICallBack callBack, EmpCustomerRequest request, User user,
                                  String empCustomerId, int requestCode) {
        ApiURL url = ((TrackApplication) callBack.getContext().getApplicationContext()).getConfig().getUrls().get("emp/customer/update");
        String finalURL = url.getUrl();
        if (finalURL.contains("?")) {
            finalURL = finalURL + "&emp_customer_id=" + empCustomerId;
        } else {
            finalURL = finalURL + "?emp_customer_id=" + empCustomerId;
        }
        // emp_customer_id in the query identifies the record, and the EmpCustomerRequest goes to
        // AsyncURL alongside it.
        Utils.execute(new AsyncURL(callBack, request, APIType.empCustomerUpdate, url, user, finalURL, requestCode), new Void[0]);
    }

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

    public void productCreate(APICallBack callBack, ProductRequest request, User user, int requestCode) {
        ApiURL url = ((TrackApplication) callBack.getContext().getApplicationContext()).getConfig().getUrls().get("emp/product/create");
        Utils.execute(new AsyncURL(callBack, request, APIType.productCreate, url, user, url.getUrl(), requestCode), new Void[0]);
    }

    public void supportCreate(APICallBack callBack, SupportRequest request, User user, int requestCode) {
        ApiURL url = ((TrackApplication) callBack.getContext().getApplicationContext()).getConfig().getUrls().get("support/create");
        // The SupportRequest is passed to AsyncURL with the unchanged support/create URL.
        Utils.execute(new AsyncURL(callBack, request, APIType.productCreate, url, user, url.getUrl(), requestCode), new Void[0]);
    }

    public void productUpdate(APICallBack callBack, ProductRequest request, User user, String productId, int requestCode) {
        ApiURL url = ((TrackApplication) callBack.getContext().getApplicationContext()).getConfig().getUrls().get("emp/product/update");
        String finalURL = url.getUrl();
        if (finalURL.contains("?")) {
            finalURL = finalURL + "&product_id=" + productId;
        } else {
            finalURL = finalURL + "?product_id=" + productId;
        }
        // product_id in the query identifies the product, and the ProductRequest goes to AsyncURL
        // alongside it.
        Utils.execute(new AsyncURL(callBack, request, APIType.productUpdate, url, user, finalURL, requestCode), new Void[0]);
    }
    /**
     * This overload differs from the visitor updateStatus only in parameter order and types: int
     * requestCode comes third here. Callers must match this exact signature to reach
     * support/status/update.
     */
    public void updateStatus(APICallBack callBack, User user,  int requestCode,String remarks,String supportID) {
        ApiURL url = ((TrackApplication) callBack.getContext().getApplicationContext()).getConfig().getUrls().get("support/status/update");
        String finalURL = url.getUrl();
        // remarks always opens the query, so support_id below can safely be appended with &
        // unconditionally.
        if (finalURL.contains("?")) {
            finalURL = finalURL + "&remarks=" + encode(remarks);
        } else {
            finalURL = finalURL + "?remarks=" + encode(remarks);
        }
        finalURL = finalURL + "&support_id=" + supportID;
        Utils.execute(new AsyncURL(callBack, APIType.supportStatusUpdate, url, user, finalURL, requestCode), new Void[0]);
    }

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

    public void productStatusUpdate(APICallBack callBack, User user, String productId, String status,
                                    int requestCode) {
        ApiURL url = ((TrackApplication) callBack.getContext().getApplicationContext()).getConfig().getUrls().get("emp/product/status/update");
        String finalURL = url.getUrl();
        if (finalURL.contains("?")) {
            // product_id and product_status are always appended together, neither of them encoded.
            finalURL = finalURL + "&product_id=" + productId + "&product_status=" + status;
        } else {
            finalURL = finalURL + "?product_id=" + productId + "&product_status=" + status;
        }
        Utils.execute(new AsyncURL(callBack, APIType.productStatusUpdate, url, user, finalURL, requestCode), new Void[0]);
    }

    public void productSearchList(APICallBack callBack, User user, int requestCode) {
        ApiURL url = ((TrackApplication) callBack.getContext().getApplicationContext()).getConfig().getUrls().get("emp/product/search/list");
        Utils.execute(new AsyncURL(callBack, APIType.productSearchList, url, user, url.getUrl(), requestCode), new Void[0]);
    }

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

    public void workflowCreate(APICallBack callBack, User user, String workflowTitle, int requestCode) {
        ApiURL url = ((TrackApplication) callBack.getContext().getApplicationContext()).getConfig().getUrls().get("emp/workflow/create");
        String finalURL = url.getUrl();
        if (finalURL.contains("?")) {
            // workflow_title goes through encode and is the only value sent. No request object is
            // passed for creation.
            finalURL = finalURL + "&workflow_title=" + encode(workflowTitle);
        } else {
            finalURL = finalURL + "?workflow_title=" + encode(workflowTitle);
        }
        Utils.execute(new AsyncURL(callBack, APIType.workflowCreate, url, user, finalURL, requestCode), new Void[0]);
    }

    public void workflowUpdate(APICallBack callBack, WorkflowUpReq request, User user, String workFlowId, int requestCode) {
        ApiURL url = ((TrackApplication) callBack.getContext().getApplicationContext()).getConfig().getUrls().get("emp/workflow/update");
        String finalURL = url.getUrl();
        if (finalURL.contains("?")) {
            finalURL = finalURL + "&workflow_id=" + workFlowId;
        } else {
            finalURL = finalURL + "?workflow_id=" + workFlowId;
        }
        // workflow_id in the query identifies the workflow, and the WorkflowUpReq goes to AsyncURL
        // alongside it.
        Utils.execute(new AsyncURL(callBack, request, APIType.workflowUpdate, url, user, finalURL, requestCode), new Void[0]);
    }

}
