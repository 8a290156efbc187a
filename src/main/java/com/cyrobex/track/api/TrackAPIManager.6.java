package com.cyrobex.track.api;
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.model.ApiURL;
import com.cyrobex.track.model.TableState;
import com.cyrobex.track.model.User;
import com.cyrobex.track.model.vendor.VendorAttachDetach;
import com.cyrobex.track.request.EmpShiftRequest;
import com.cyrobex.track.request.SignUpStatusRequest;
import com.cyrobex.track.request.UserResetPassRequest;
import com.cyrobex.track.request.VendorDocUploadRequest;
import com.cyrobex.track.request.VendorRequest;
import com.cyrobex.track.request.VisitorOutRequest;
import com.cyrobex.track.request.visitor.VisitorTypeRequest;
import com.cyrobex.track.util.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Builds and starts one asynchronous request per server endpoint. Each method looks up the
 * endpoint by its path key in the application config, adds any query parameters, and hands the
 * result to AsyncURL with the APIType and requestCode for that call. callObj.getContext() must
 * belong to an app whose application object is a TrackApplication, or the cast throws
 * ClassCastException.
 */
public class TrackAPIManager {

    public void signUpStatusUpdate(APICallBack callObj, SignUpStatusRequest signUpStatusRequest,
                                   User user, int requestCode) {
        TrackApplication myApplication = (TrackApplication) callObj.getContext()
                .getApplicationContext();
        // Endpoints are found by their path key, and the result is used at once, so the key must
        // exist in the loaded config. The request object travels as the body, and this call passes
        // only the configured ApiURL, with no separately built url string.
        ApiURL urlObj = myApplication.getConfig().getUrls().get("signup/request/approve");
        AsyncURL asyncObj = new AsyncURL(callObj, APIType.signUpStatusUpdate, signUpStatusRequest,
                urlObj, user, requestCode);
        Utils.execute(asyncObj, new Void[0]);

    }

    public void getPassDetails(APICallBack callObj,User user,String passId,int requestCode){
        TrackApplication myApplication = (TrackApplication) callObj.getContext()
                .getApplicationContext();
        ApiURL urlObj = myApplication.getConfig().getUrls().get("domestic/help/detail/by/gatepass/id");
        // url is a new String built from the configured one. The ApiURL held in config is not
        // modified here, so repeated calls do not stack parameters onto it.
        String url = urlObj.getUrl();
        // The configured URL may already carry a query string, so the separator is chosen from it.
        // "/detail" gets "?gate_pass_id=7", while "/detail?x=1" gets "&gate_pass_id=7". The
        // methods below use the same check.
        if(url.contains("?")) {
            url+="&gate_pass_id="+passId;
        }else{
            url+="?gate_pass_id="+passId;
        }
        AsyncURL asyncObj = new AsyncURL(callObj, APIType.getPassDetails, urlObj,
                user, url, requestCode);
        Utils.execute(asyncObj, new Void[0]);
    }

    public void qrCodeScan(APICallBack callObj,User user,String qrCode,int requestCode){
        TrackApplication myApplication = (TrackApplication) callObj.getContext()
                .getApplicationContext();
        ApiURL urlObj = myApplication.getConfig().getUrls().get("domestic/help/entry/by/qr");
        String url = urlObj.getUrl();
        if(url.contains("?")) {
            // The scanned code is encoded because it can hold characters such as "&" or "=" that
            // would otherwise split it into extra parameters. It must be non-null, as encode
            // requires.
            url+="&qr_code="+encode(qrCode);
        }else{
            url+="?qr_code="+encode(qrCode);
        }
        AsyncURL asyncObj = new AsyncURL(callObj, APIType.qrCodeScan, urlObj,
                user, url, requestCode);
        Utils.execute(asyncObj, new Void[0]);
    }

    public void domesticEntry(APICallBack callObj, User user,String domesticHelpId, String qrType,
                              String entryType, String entryNote, Long punchOutTime, int requestCode) {
        TrackApplication myApplication = (TrackApplication) callObj.getContext()
                .getApplicationContext();
        ApiURL urlObj = myApplication.getConfig().getUrls().get("domestic/help/entry");
        // The id is added first on purpose. It guarantees a query part exists, so every optional
        // parameter below can be joined with "&" without checking for "?". Moving an optional
        // parameter above it would produce a URL with no "?".
        String url = urlObj.getUrl();
        if(url.contains("?")) {
            url+="&domestic_help_id="+domesticHelpId;
        }else{
            url+="?domestic_help_id="+domesticHelpId;
        }
        // Optional values that are null or empty, as Utils.isNotEmpty judges them, are left out
        // entirely rather than sent blank. Free-text values go through encode, while the id above
        // is appended as given.
        if(Utils.isNotEmpty(qrType)) {
            url+="&qr_type="+encode(qrType);
        }
        if(Utils.isNotEmpty(entryType)) {
            url+="&entry_type="+encode(entryType);
        }
        if(Utils.isNotEmpty(entryNote)) {
            url+="&entry_note="+encode(entryNote);
        }
        // Appended as a decimal number, so 90000 becomes "&punch_out_time=90000". A null leaves
        // the parameter out.
        if(punchOutTime!=null) {
            url+="&punch_out_time="+punchOutTime;
        }
        AsyncURL asyncObj = new AsyncURL(callObj, APIType.domesticEntry, urlObj,
                user, url, requestCode);
        Utils.execute(asyncObj, new Void[0]);
    }

    public void vendorList(APICallBack callObj,TableState tableState,User user,String queryString,int requestCode){
        TrackApplication myApplication = (TrackApplication) callObj.getContext()
                .getApplicationContext();
        ApiURL urlObj = myApplication.getConfig().getUrls().get("domestic/help/list");
        String url = urlObj.getUrl();
        // queryString is appended verbatim after the separator, so it must already be encoded and
        // must not start with "?" or "&". For example, "page=2&q=ab" yields "?page=2&q=ab" on a
        // URL without a query. Null or empty adds nothing.
        if(Utils.isNotEmpty(queryString)) {
            if(url.contains("?")) {
                url+="&"+queryString;
            }else{
                url+="?"+queryString;
            }
        }

        // tableState is handed to AsyncURL rather than written into the URL here, so only
        // queryString shapes the query.
        AsyncURL asyncObj = new AsyncURL(callObj,tableState, APIType.domesticHelpList, urlObj,
                user, url, requestCode);
        Utils.execute(asyncObj, new Void[0]);
    }

    public void visitorType(APICallBack callObj,TableState tableState,User user,int requestCode){
        TrackApplication myApplication = (TrackApplication) callObj.getContext()
                .getApplicationContext();
        ApiURL urlObj = myApplication.getConfig().getUrls().get("visitor/type/list");
        // Endpoints without query parameters pass the configured URL unchanged as the url
        // argument.
        AsyncURL asyncObj = new AsyncURL(callObj,tableState, APIType.visitorType, urlObj,
                user, urlObj.getUrl(), requestCode);
        Utils.execute(asyncObj, new Void[0]);
    }

    public void visitorList(APICallBack callObj,TableState tableState,User user,
                            String query,int requestCode){
        TrackApplication myApplication = (TrackApplication) callObj.getContext()
                .getApplicationContext();
        ApiURL urlObj = myApplication.getConfig().getUrls().get("visitor/list");

        String url = urlObj.getUrl();
        if(query != null && !query.isEmpty()) {
                url+="?"+query;
        }

        AsyncURL asyncObj = new AsyncURL(callObj,tableState, APIType.visitorLists, urlObj,
                user, url, requestCode);
        Utils.execute(asyncObj, new Void[0]);
    }

    public void visitorTypeList(APICallBack callObj, User user,int requestCode){
        TrackApplication myApplication = (TrackApplication) callObj.getContext()
                .getApplicationContext();
        ApiURL urlObj = myApplication.getConfig().getUrls().get("visitor/type/search/list");
        AsyncURL asyncObj = new AsyncURL(callObj, APIType.visitorTypeList, urlObj,
                user, urlObj.getUrl(), requestCode);
        Utils.execute(asyncObj, new Void[0]);
    }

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

    public void domesticTypeList(APICallBack callObj, User user,int requestCode){
        TrackApplication myApplication = (TrackApplication) callObj.getContext()
                .getApplicationContext();
        ApiURL urlObj = myApplication.getConfig().getUrls().get("domestic/type/search/list");
        AsyncURL asyncObj = new AsyncURL(callObj, APIType.domesticTypeList, urlObj,
                user, urlObj.getUrl(), requestCode);
        Utils.execute(asyncObj, new Void[0]);
    }

    public void createVendor(APICallBack callObj, VendorRequest vendorRequest,User user, int requestCode) {
        TrackApplication myApplication = (TrackApplication) callObj.getContext()
                .getApplicationContext();
        ApiURL urlObj = myApplication.getConfig().getUrls().get("domestic/help/create");
        AsyncURL asyncObj = new AsyncURL(callObj,vendorRequest, APIType.createVendor, urlObj,
                user, urlObj.getUrl(), requestCode);
        Utils.execute(asyncObj, new Void[0]);
    }

    public void createVisitorType(APICallBack callObj, VisitorTypeRequest visitorTypeRequest,User user, int requestCode) {
        TrackApplication myApplication = (TrackApplication) callObj.getContext()
                .getApplicationContext();
        ApiURL urlObj = myApplication.getConfig().getUrls().get("visitor/type/create");
        AsyncURL asyncObj = new AsyncURL(callObj,visitorTypeRequest, APIType.createVisitorType, urlObj,
                user, urlObj.getUrl(), requestCode);
        Utils.execute(asyncObj, new Void[0]);
    }

    /**
     * vendorRequest travels as the request body, while the vendor id goes in the query as
     * domestic_help_id.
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

    public void vendorDocUpload(APICallBack callObj, VendorDocUploadRequest vendorDocUploadRequest,User user, int requestCode) {
        TrackApplication myApplication = (TrackApplication) callObj.getContext().getApplicationContext();
        ApiURL urlObj = myApplication.getConfig().getUrls().get("domestic/help/document/upload");
        AsyncURL asyncObj = new AsyncURL(callObj,vendorDocUploadRequest, APIType.vendorDocUpload, urlObj, user, urlObj.getUrl(), requestCode);
        Utils.execute(asyncObj, new Void[0]);
    }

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

    public void vendorDocUpdate(APICallBack callObj, VendorDocUploadRequest vendorDocUploadRequest,User user,String helpId,String docId,int requestCode) {
        TrackApplication myApplication = (TrackApplication) callObj.getContext().getApplicationContext();
        ApiURL urlObj = myApplication.getConfig().getUrls().get("domestic/help/document/update");
        String url = urlObj.getUrl();
        // Both ids are added in one step. Only the first needs the separator check, because the
        // second always follows with "&".
        if(url.contains("?")) {
            url+="&domestic_help_id="+helpId+ "&document_id="+docId;
        }else{
            url+="?domestic_help_id="+helpId+ "&document_id="+docId;
        }
        AsyncURL asyncObj = new AsyncURL(callObj,vendorDocUploadRequest, APIType.vendorDocUpdate, urlObj, user, url, requestCode);
        Utils.execute(asyncObj, new Void[0]);
    }

    public void vendorAttach(APICallBack callObj, VendorAttachDetach vendorAttachDetach,User user, int requestCode) {
        TrackApplication myApplication = (TrackApplication) callObj.getContext().getApplicationContext();
        ApiURL urlObj = myApplication.getConfig().getUrls().get("domestic/help/customer/attach");
        AsyncURL asyncObj = new AsyncURL(callObj,vendorAttachDetach, APIType.vendorAttach, urlObj, user, urlObj.getUrl(), requestCode);
        Utils.execute(asyncObj, new Void[0]);
    }

    public void vendorDetach(APICallBack callObj, VendorAttachDetach vendorAttachDetach,User user, int requestCode) {
        TrackApplication myApplication = (TrackApplication) callObj.getContext().getApplicationContext();
        ApiURL urlObj = myApplication.getConfig().getUrls().get("domestic/help/customer/detach");
        AsyncURL asyncObj = new AsyncURL(callObj,vendorAttachDetach, APIType.vendorDetach, urlObj, user, urlObj.getUrl(), requestCode);
        Utils.execute(asyncObj, new Void[0]);
    }

    public void userResetPassword(APICallBack callObj, UserResetPassRequest userResetPassRequest,User user, int requestCode) {
        TrackApplication myApplication = (TrackApplication) callObj.getContext().getApplicationContext();
        ApiURL urlObj = myApplication.getConfig().getUrls().get("emp/customer/user/reset/password");
        AsyncURL asyncObj = new AsyncURL(callObj,userResetPassRequest, APIType.userResetPassword, urlObj, user, urlObj.getUrl(), requestCode);
        Utils.execute(asyncObj, new Void[0]);
    }


    public void empCustDelete(APICallBack callObj,User user,String empCustId,String status,int requestCode) {
        TrackApplication myApplication = (TrackApplication) callObj.getContext().getApplicationContext();
        ApiURL urlObj = myApplication.getConfig().getUrls().get("emp/customer/update/status");
        String url = urlObj.getUrl();
        // The status is passed through as given. This method sends whatever status the caller
        // supplies to the status-update endpoint, together with the record id.
        if(url.contains("?")) {
            url+="&emp_customer_id="+empCustId+"&status="+status;
        }else{
            url+="?emp_customer_id="+empCustId+"&status="+status;
        }
        AsyncURL asyncObj = new AsyncURL(callObj,APIType.empCustDelete, urlObj, user, url, requestCode);
        Utils.execute(asyncObj, new Void[0]);
    }

    /**
     * Skips the config lookup and uses the caller's URL exactly as given. Any query parameters
     * must already be in it and encoded, and the application context is not used.
     */
    public void directURL(APICallBack callObj,User user,String url,int requestCode) {
        ApiURL apiURL = new ApiURL(url,5000,"directURL");
        AsyncURL asyncObj = new AsyncURL(callObj, APIType.directURL, apiURL, user, apiURL.getUrl(), requestCode);
        Utils.execute(asyncObj, new Void[0]);
    }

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

    public void visitorOutList(APICallBack callObj,VisitorOutRequest visitorOutRequest,User user,int requestCode) {
        TrackApplication myApplication = (TrackApplication) callObj.getContext().getApplicationContext();
        ApiURL urlObj = myApplication.getConfig().getUrls().get("visitor/out/list");
        String url = urlObj.getUrl();
        if(url.contains("?")) {
            // visitor_type_id is always added and always comes first, so each optional filter
            // below can start with "&".
            url+="&visitor_type_id="+visitorOutRequest.getVisitor_type_id();
        }else{
            url+="?visitor_type_id="+visitorOutRequest.getVisitor_type_id();
        }
        // Each optional filter is added only when its getter returns non-null. An empty identifier
        // is still sent, as "&visitor_iden=" with an empty value. Only visitor_iden is encoded,
        // and the ids are appended as returned.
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
     * The request body carries the new visitor type fields, while the type being changed is named
     * only by visitor_type_id in the query.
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
     * Percent-encodes one query value as UTF-8 form data, so spaces become "+" and reserved
     * characters become escapes: "a b&c" becomes "a+b%26c". A null param makes URLEncoder throw
     * NullPointerException, which this catch does not handle, so callers must pass a non-null
     * value.
     */
    private String encode(String param){
        // The empty default is what reaches the URL if the UTF-8 lookup fails. Java requires every
        // platform to support UTF-8, so in practice the encoded value is returned.
        String encodedParam = "";
        try {
            encodedParam = URLEncoder.encode(param, "UTF-8");
        }catch (UnsupportedEncodingException e) {
            // falls back to an empty string
        }
        return encodedParam;
    }

    public void visitorsCompany(APICallBack callObj,User user,String visitorTypeId,int requestCode,String search) {
        TrackApplication myApplication = (TrackApplication) callObj.getContext().getApplicationContext();
        ApiURL urlObj = myApplication.getConfig().getUrls().get("visitor/company/list");
        String url = urlObj.getUrl();
        if(url.contains("?")) {
            url+="&visitor_type_id="+visitorTypeId;
        }else{
            url+="?visitor_type_id="+visitorTypeId;
        }
        // The search text is sent only when non-empty, encoded, under the emp_customer_id
        // parameter. The separator check above guarantees "&" is correct here.
        if(Utils.isNotEmpty(search)) {
            url+="&emp_customer_id="+encode(search);
        }
        AsyncURL asyncObj = new AsyncURL(callObj,APIType.visitorsCompany, urlObj, user, url, requestCode);
        Utils.execute(asyncObj, new Void[0]);
    }

    public void addWorkingShift(APICallBack callObj, EmpShiftRequest empShiftRequest,User user, int requestCode) {
        TrackApplication myApplication = (TrackApplication) callObj.getContext().getApplicationContext();
        ApiURL urlObj = myApplication.getConfig().getUrls().get("emp/shift/add");
        AsyncURL asyncObj = new AsyncURL(callObj,empShiftRequest, APIType.addWorkingShift, urlObj, user, urlObj.getUrl(), requestCode);
        Utils.execute(asyncObj, new Void[0]);
    }

    public void workingShiftList(APICallBack callObj,TableState tableState, User user,int requestCode) {
        TrackApplication myApplication = (TrackApplication) callObj.getContext().getApplicationContext();
        ApiURL urlObj = myApplication.getConfig().getUrls().get("emp/shift/list");
        AsyncURL asyncObj = new AsyncURL(callObj,tableState, APIType.workingShiftList, urlObj, user, urlObj.getUrl(), requestCode);
        Utils.execute(asyncObj, new Void[0]);
    }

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
     * The shift is named by emp_shift_id in the query, and empShiftRequest carries the new values
     * as the body. getWorkingShift uses the same parameter name.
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

    public void leaveProfile(APICallBack callObj,TableState tableState,User user, int requestCode) {
        TrackApplication myApplication = (TrackApplication) callObj.getContext().getApplicationContext();
        ApiURL urlObj = myApplication.getConfig().getUrls().get("emp/leave/profile/list");
        AsyncURL asyncObj = new AsyncURL(callObj,tableState, APIType.leaveProfile, urlObj, user, urlObj.getUrl(), requestCode);
        Utils.execute(asyncObj, new Void[0]);
    }

 }
