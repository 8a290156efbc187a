package com.cyrobex.track.api;

import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.model.ApiURL;
import com.cyrobex.track.model.TableState;
import com.cyrobex.track.model.User;
import com.cyrobex.track.request.AccountSettingRequest;
import com.cyrobex.track.request.DocRequest;
import com.cyrobex.track.request.DocTypeRequest;
import com.cyrobex.track.request.DriverRequest;
import com.cyrobex.track.request.NotesCreateRequest;
import com.cyrobex.track.request.PaymentRequest;
import com.cyrobex.track.request.ResetPasswordRequest;
import com.cyrobex.track.util.Utils;
import java.util.Map;

/**
 * Each method reads an ApiURL from the application config by a fixed key and hands it to AsyncURL
 * through Utils.execute. The key must exist in the config map, because the result of get is
 * dereferenced with no check. Parameters are appended by string concatenation, so a null id is
 * sent as the literal text "null".
 */
public class TrackAPIManager {

public void addLeaveProfile(APICallBack call, User user, String profileName,int reqCode) {
		final ApiURL url = ((TrackApplication) call.getContext().getApplicationContext()).getConfig().getUrls()
				.get("emp/leave/profile/add");
		// The separator depends on whether the configured URL already has a query. For example,
		// "list" becomes "list?leave_profile_title=X", and "list?a=1" becomes
		// "list&leave_profile_title=X" appended to "list?a=1".
		String path = url.getUrl().contains("?") ? url.getUrl() + "&leave_profile_title=" + encode(profileName)
				: url.getUrl() + "?leave_profile_title=" + encode(profileName);
		// The reqCode is passed unchanged to AsyncURL, along with the APIType for this endpoint.
		Utils.execute(new AsyncURL(call, APIType.addLeaveProfile,url,user,path,reqCode), new Void[0]);
	}
	
public void updateLeaveProfile(APICallBack call, User user,String profileId, String profileName,int reqCode ) {
		final ApiURL url = ((TrackApplication) call.getContext().getApplicationContext()).getConfig().getUrls()
				.get("emp/leave/profile/update");
		// The profile id goes first and the title second; only the title is passed through encode.
		String path = url.getUrl().contains("?") ?  url.getUrl() + "&leave_profile_id=" + profileId +
				"&leave_profile_title=" + encode(profileName) : url.getUrl() + "?leave_profile_id=" + profileId +
				"&leave_profile_title=" + encode(profileName);
		Utils.execute(new AsyncURL(call, APIType.updateLeaveProfile,url,user,path,reqCode), new Void[0]);
	}
	
public void shiftSearchList(APICallBack call,User user,int reqCode) {
		final ApiURL url = ((TrackApplication) call.getContext().getApplicationContext()).getConfig().getUrls()
				.get("emp/shift/search/list");
		// No parameters are needed, so the configured URL is used exactly as stored.
		Utils.execute(new AsyncURL(call, APIType.shiftSearchList,url,user,url.getUrl(),reqCode), new Void[0]);
	}

public void leaveProfileSearchList(APICallBack call,User user,int reqCode) {
	final ApiURL url = ((TrackApplication) call.getContext().getApplicationContext()).getConfig().getUrls()
			.get("emp/leave/profile/search/list");
	Utils.execute(new AsyncURL(call, APIType.leaveProfileSearchList,url,user,url.getUrl(),reqCode), new Void[0]);
}

public void fpVerifyEmail(APICallBack call, User user,String email, int reqCode) {
	final ApiURL url = ((TrackApplication) call.getContext().getApplicationContext()).getConfig().getUrls()
			.get("reset/password/verify/email");
	// The email is appended as given, with "?" or "&" chosen by whether the configured URL already
	// has a query.
	String path = url.getUrl().contains("?") ? url.getUrl() + "&email=" + email
			: url.getUrl() + "?email=" + email;
	Utils.execute(new AsyncURL(call, APIType.fpVerifyEmail,url,user,path,reqCode), new Void[0]);
	}

public void fpResendOTP(APICallBack call,User user,String transactionId, int reqCode) {
	final ApiURL url = ((TrackApplication) call.getContext().getApplicationContext()).getConfig().getUrls()
			.get("reset/password/resend/otp");
	// The transaction id is appended as given, with no encode step.
	String path = url.getUrl().contains("?") ? url.getUrl() + "&transaction_id=" + transactionId
			: url.getUrl() + "?transaction_id=" + transactionId;
	Utils.execute(new AsyncURL(call,APIType.fpResendOTP,url,user,path,reqCode), new Void[0]);
}
public void fpVerifyOTP(APICallBack call,User user,String otp,String transactionId, int reqCode) {
	final ApiURL url = ((TrackApplication) call.getContext().getApplicationContext()).getConfig().getUrls()
			.get("reset/password/verify/otp");
	// The otp is passed through encode, while the transaction id is appended as given.
	String path = url.getUrl().contains("?") ? url.getUrl() + "&otp=" + encode(otp)+ "&transaction_id=" + transactionId
			: url.getUrl() + "?otp=" + encode(otp) +"&transaction_id=" + transactionId;
	Utils.execute(new AsyncURL(call,APIType.fpVerifyOTP,url,user,path,reqCode), new Void[0]);
}
public void resetPassword(APICallBack call,ResetPasswordRequest resetPswdReq,User user, int reqCode) {
	final ApiURL url = ((TrackApplication) call.getContext().getApplicationContext()).getConfig().getUrls()
			.get("reset/password");
	// The request body goes to the AsyncURL overload that takes a payload. Methods without a body
	// use the shorter constructor.
	Utils.execute(new AsyncURL(call,resetPswdReq,APIType.resetPassword,url,user,url.getUrl(),reqCode), new Void[0]);
}
public void paymentType(APICallBack call,User user,int reqCode) {
	final ApiURL url = ((TrackApplication) call.getContext().getApplicationContext()).getConfig().getUrls()
			.get("expense/payment/type/search/list");
	Utils.execute(new AsyncURL(call,APIType.paymentType,url,user,url.getUrl(),reqCode), new Void[0]);
}

public void addPayment(APICallBack call, PaymentRequest payReq, User user, int reqCode) {
	final ApiURL url = ((TrackApplication) call.getContext().getApplicationContext()).getConfig().getUrls()
			.get("expense/advance/payment/add");
	Utils.execute(new AsyncURL(call,payReq,APIType.addPayment,url,user,url.getUrl(),reqCode), new Void[0]);
}

public void paymentList(APICallBack call, TableState tableState, User user, int reqCode) {
	final ApiURL url = ((TrackApplication) call.getContext().getApplicationContext()).getConfig().getUrls()
			.get("expense/advance/payment/list");
	// The TableState is passed as the payload of the list request.
	Utils.execute(new AsyncURL(call,tableState,APIType.paymentList,url,user,url.getUrl(),reqCode), new Void[0]);
}

public void getPayment(APICallBack call, User user,String paymentId, int reqCode) {
	final ApiURL url = ((TrackApplication) call.getContext().getApplicationContext()).getConfig().getUrls()
			.get("expense/advance/payment/get");
	// The payment id is added to the query string, following the same "?" or "&" rule used
	// throughout.
	String path = url.getUrl().contains("?") ? url.getUrl() + "&advance_payment_id=" + paymentId
		: url.getUrl() + "?advance_payment_id=" + paymentId;
	Utils.execute(new AsyncURL(call,APIType.getPayment,url,user,path,reqCode), new Void[0]);
}
public void updatePayment(APICallBack call, PaymentRequest payReq, User user, String paymentId, int reqCode) {
	final ApiURL url = ((TrackApplication) call.getContext().getApplicationContext()).getConfig().getUrls()
			.get("expense/advance/payment/update");
	String path = url.getUrl().contains("?") ? url.getUrl() + "&advance_payment_id=" + paymentId
			: url.getUrl() + "?advance_payment_id=" + paymentId;
	// The request body and the payment id travel separately: the body as the payload and the id in
	// the query string.
	Utils.execute(new AsyncURL(call,payReq,APIType.updatePayment,url,user,path,reqCode), new Void[0]);
}

public void paymentTypeList(APICallBack call, TableState tableState, User user, int reqCode) {
	final ApiURL url = ((TrackApplication) call.getContext().getApplicationContext()).getConfig().getUrls()
			.get("expense/payment/type/list");
	Utils.execute(new AsyncURL(call,tableState,APIType.paymentTypeList,url,user,url.getUrl(),reqCode), new Void[0]);
}

public void createPaymentType(APICallBack call,User user,String title, int reqCode) {
	final ApiURL url = ((TrackApplication) call.getContext().getApplicationContext()).getConfig().getUrls()
			.get("expense/payment/type/create");
	// The title is passed through encode before it is appended.
	String path = url.getUrl().contains("?") ? url.getUrl() + "&expense_payment_type_title=" + encode(title)
			: url.getUrl() + "?expense_payment_type_title=" + encode(title);
	Utils.execute(new AsyncURL(call,APIType.createPaymentType,url,user,path,reqCode), new Void[0]);
}
public void updatePaymentType(APICallBack call,User user,String paymentTypeId ,String title,String status, int reqCode) {
	final ApiURL url = ((TrackApplication) call.getContext().getApplicationContext()).getConfig().getUrls()
			.get("expense/payment/type/update");
	// All three values are appended in one step. The title and status pass through encode; the id
	// does not.
	String path = url.getUrl().contains("?") ? url.getUrl() + "&expense_payment_type_id=" + paymentTypeId+ "&expense_payment_type_title=" + encode(title) +"&expense_payment_type_status=" + encode(status)
			: url.getUrl() + "?expense_payment_type_id=" + paymentTypeId +"&expense_payment_type_title=" + encode(title) + "&expense_payment_type_status=" + encode(status) ;
	Utils.execute(new AsyncURL(call,APIType.updatePaymentType,url,user,path,reqCode), new Void[0]);
}
public void getPaymentType(APICallBack call,User user,String paymentTypeId, int reqCode) {
	final ApiURL url = ((TrackApplication) call.getContext().getApplicationContext()).getConfig().getUrls()
			.get("expense/payment/type/get");
	String path = url.getUrl().contains("?") ? url.getUrl() + "&expense_payment_type_id=" + paymentTypeId
			: url.getUrl() + "?expense_payment_type_id=" + paymentTypeId;
	Utils.execute(new AsyncURL(call,APIType.getPaymentType,url,user,path,reqCode), new Void[0]);
}
public void docTypeList(APICallBack call,TableState tableState,User user, int reqCode) {
	final ApiURL url = ((TrackApplication) call.getContext().getApplicationContext()).getConfig().getUrls()
			.get("document/type/list");
	Utils.execute(new AsyncURL(call,tableState,APIType.docTypeList,url,user,url.getUrl(),reqCode), new Void[0]);
}
public void createDocType(APICallBack call, DocTypeRequest docTypReq, User user,int reqCode) {
	final ApiURL url = ((TrackApplication) call.getContext().getApplicationContext()).getConfig().getUrls()
			.get("document/type/create");
	Utils.execute(new AsyncURL(call,docTypReq,APIType.createDocType,url,user,url.getUrl(),reqCode), new Void[0]);
}
public void updateDocType(APICallBack call, DocTypeRequest docTypReq, User user, String docTypeId, int reqCode) {
	final ApiURL url = ((TrackApplication) call.getContext().getApplicationContext()).getConfig().getUrls()
			.get("document/type/update");
	// The document type id is added to the query string under the usual separator rule.
	String path = url.getUrl().contains("?") ? url.getUrl() + "&document_type_id=" + docTypeId
			: url.getUrl() + "?document_type_id=" + docTypeId ;
	// The document type id goes in the query string, while docTypReq is sent as the payload.
	Utils.execute(new AsyncURL(call,docTypReq,APIType.updateDocType,url,user,path,reqCode), new Void[0]);
}
public void getDocType(APICallBack call,User user,String docTypeId, int reqCode) {
	final ApiURL url = ((TrackApplication) call.getContext().getApplicationContext()).getConfig().getUrls()
			.get("document/type/get");
	String path = url.getUrl().contains("?") ? url.getUrl() + "&document_type_id=" + docTypeId
			: url.getUrl() + "?document_type_id=" + docTypeId ;
	Utils.execute(new AsyncURL(call,APIType.getDocType,url,user,path,reqCode), new Void[0]);
}
public void accSettingDetail(APICallBack call, User user, int reqCode) {
	final ApiURL url = ((TrackApplication) call.getContext().getApplicationContext()).getConfig().getUrls()
			.get("account/setting/detail");
	Utils.execute(new AsyncURL(call,APIType.accSettingDetail,url,user,url.getUrl(),reqCode), new Void[0]);
}
public void updateAccSettings(APICallBack call, AccountSettingRequest accSetReq, User user,int reqCode) {
	final ApiURL url = ((TrackApplication) call.getContext().getApplicationContext()).getConfig().getUrls()
			.get("account/setting/update");
	Utils.execute(new AsyncURL(call,accSetReq,APIType.updateAccSettings,url,user,url.getUrl(),reqCode), new Void[0]);
}
public void accountList(APICallBack call, User user, int reqCode) {
	final ApiURL url = ((TrackApplication) call.getContext().getApplicationContext()).getConfig().getUrls()
			.get("account/list");
	Utils.execute(new AsyncURL(call,APIType.accountList,url,user,url.getUrl(),reqCode), new Void[0]);
}
public void custNotesList(APICallBack call,TableState tableState, User user,String custId, int reqCode) {
	final ApiURL url = ((TrackApplication) call.getContext().getApplicationContext()).getConfig().getUrls()
			.get("emp/customer/notes");
	// The customer id is added to the query string under the usual separator rule.
	String path = url.getUrl().contains("?") ? url.getUrl() + "&emp_customer_id=" + custId
			: url.getUrl() + "?emp_customer_id=" + custId ;
	// The TableState travels as the payload, while the customer id is carried in the query string.
	Utils.execute(new AsyncURL(call,tableState,APIType.custNotesList,url,user,path,reqCode), new Void[0]);
}
public void addCustNotes(APICallBack call, NotesCreateRequest notesReq, User user,int reqCode) {
	final ApiURL url = ((TrackApplication) call.getContext().getApplicationContext()).getConfig().getUrls()
			.get("emp/customer/notes/create");
	Utils.execute(new AsyncURL(call,notesReq,APIType.addCustNotes,url,user,url.getUrl(),reqCode), new Void[0]);
}
public void deleteNotes(APICallBack call,User user,String notesId, int reqCode) {
	final ApiURL url = ((TrackApplication) call.getContext().getApplicationContext()).getConfig().getUrls()
			.get("emp/customer/notes/delete");
	// The notes id is added to the query string under the usual separator rule.
	String path = url.getUrl().contains("?") ? url.getUrl() + "&emp_notes_id=" + notesId
			: url.getUrl() + "?emp_notes_id=" + notesId ;
	Utils.execute(new AsyncURL(call,APIType.deleteNotes,url,user,path,reqCode), new Void[0]);
}
public void tagByType(APICallBack call, User user,String entity, String custTagId,int reqCode) {
	final ApiURL url = ((TrackApplication) call.getContext().getApplicationContext()).getConfig().getUrls()
			.get("tag/list/by/type");
	String path = url.getUrl().contains("?") ? url.getUrl() + "&tag_entity=" + entity
			: url.getUrl() + "?tag_entity=" + entity;
	// This step runs after the first parameter is added, so path already has a query and "&" is
	// always correct here. An empty or null custTagId leaves tag_id off.
	path = Utils.isNotEmpty(custTagId) ? path + "&tag_id=" + custTagId : path;
	Utils.execute(new AsyncURL(call,APIType.tagByType,url,user,path,reqCode), new Void[0]);
}
public void empForcePunchOut(APICallBack call, User user, String assetId, Long punchOutTime,int reqCode) {
	final ApiURL url = ((TrackApplication) call.getContext().getApplicationContext()).getConfig().getUrls()
			.get("employee/force/punch/out");
	// The asset_id is always sent, while punch_out_time is added only when it is present.
	String path = url.getUrl().contains("?") ? url.getUrl() + "&asset_id=" + assetId
			: url.getUrl() + "?asset_id=" + assetId;
	// A null punchOutTime omits the parameter entirely. A Long value is written as decimal digits,
	// so 1500L gives "&punch_out_time=1500".
	path = punchOutTime != null ? path + "&punch_out_time=" + punchOutTime : path;
	Utils.execute(new AsyncURL(call,APIType.empForcePunchOut,url,user,path,reqCode), new Void[0]);
}
public void fieldOrder(APICallBack call,User user,Map<String, Integer> stringList,int reqCode ) {
	final ApiURL url = ((TrackApplication) call.getContext().getApplicationContext()).getConfig().getUrls()
			.get("emp/form/field/update/order");
	// The field-to-integer map is passed unchanged to AsyncURL as the payload.
	Utils.execute(new AsyncURL(call,stringList,APIType.fieldOrder,url,user,url.getUrl(),reqCode), new Void[0]);
}
public void driverList( APICallBack call, TableState tableState, User user,int reqCode ) {
	final ApiURL url = ((TrackApplication) call.getContext().getApplicationContext()).getConfig().getUrls()
			.get("driver/list");
	Utils.execute(new AsyncURL(call,tableState,APIType.driverList,url,user,url.getUrl(),reqCode), new Void[0]);
}
public void driverCreate(APICallBack call, DriverRequest driverReq, User user,int reqCode) {
	final ApiURL url = ((TrackApplication) call.getContext().getApplicationContext()).getConfig().getUrls()
			.get("driver/create");
	Utils.execute(new AsyncURL(call,driverReq,APIType.driverCreate,url,user,url.getUrl(),reqCode), new Void[0]);
}
public void driverUpdate(APICallBack call, DriverRequest driverReq, User user,String driverId, int reqCode) {
	final ApiURL url = ((TrackApplication) call.getContext().getApplicationContext()).getConfig().getUrls()
			.get("driver/update");
	String path = url.getUrl().contains("?") ? url.getUrl() + "&driver_id=" + driverId
			: url.getUrl() + "?driver_id=" + driverId;
	// The driverReq body is sent as the payload, with the driver id carried in the query string.
	Utils.execute(new AsyncURL(call,driverReq,APIType.driverUpdate,url,user,path,reqCode), new Void[0]);
}
public void driverGet(APICallBack call, User user,String driverId, int reqCode) {
	final ApiURL url = ((TrackApplication) call.getContext().getApplicationContext()).getConfig().getUrls()
			.get("driver/get");
	String path = url.getUrl().contains("?") ? url.getUrl() + "&driver_id=" + driverId
			: url.getUrl() + "?driver_id=" + driverId;
	Utils.execute(new AsyncURL(call,APIType.driverGet,url,user,path,reqCode), new Void[0]);
}
public void driverAttach(APICallBack call, User user, String driverId, String assetId,int reqCode) {
	final ApiURL url = ((TrackApplication) call.getContext().getApplicationContext()).getConfig().getUrls()
			.get("driver/attach");
	// The asset_id comes before driver_id, although the method takes driverId first. The same
	// order is used in driverDetach.
	String path = url.getUrl().contains("?") ? url.getUrl() + "&asset_id=" + assetId + "&driver_id=" + driverId
			: url.getUrl() + "?asset_id=" + assetId + "&driver_id=" + driverId;
	Utils.execute(new AsyncURL(call,APIType.driverAttach,url,user,path,reqCode), new Void[0]);
}
public void driverDetach(APICallBack call, User user, String driverId, String assetId, int reqCode) {
	// The lookup key must match the config entry exactly as written, and it does not follow the
	// method name's spelling.
	final ApiURL url = ((TrackApplication) call.getContext().getApplicationContext()).getConfig().getUrls()
			.get("driver/dettach");
	String path = url.getUrl().contains("?") ? url.getUrl() + "&asset_id=" + assetId + "&driver_id=" + driverId
			: url.getUrl() + "?asset_id=" + assetId + "&driver_id=" + driverId;
	Utils.execute(new AsyncURL(call,APIType.driverDetach,url,user,path,reqCode), new Void[0]);
}
public void driverSearchList(APICallBack call,User user,int reqCode) {
	final ApiURL url = ((TrackApplication) call.getContext().getApplicationContext()).getConfig().getUrls()
			.get("driver/search/list");
	Utils.execute(new AsyncURL(call,APIType.driverSearchList,url,user,url.getUrl(),reqCode), new Void[0]);
}
/**
 * The URL configured under docListEntity must already contain a query string, because entity_id is
 * joined with "&" without checking for "?". If docListEntity is empty or entityId is null, nothing
 * is sent and the callback is never invoked.
 */
public void documentList(APICallBack call, TableState tabeState, User user, String docListEntity,String entityId, int reqCode) {
	if( Utils.isNotEmpty(docListEntity) && entityId != null ){
		final ApiURL url = ((TrackApplication) call.getContext().getApplicationContext()).getConfig().getUrls()
				.get(docListEntity);
		String path = url.getUrl() + "&" + "entity_id=" + entityId;
		Utils.execute(new AsyncURL(call,tabeState,APIType.documentList,url,user,path,reqCode), new Void[0]);
	}
}
public void docUpload(APICallBack call, DocRequest docreq, User user, String docUploadEntity, int reqCode) {
	// A blank docUploadEntity sends nothing, and the callback is never invoked.
	if(Utils.isNotEmpty(docUploadEntity)){
		final ApiURL url = ((TrackApplication) call.getContext().getApplicationContext()).getConfig().getUrls()
				.get(docUploadEntity);
		Utils.execute(new AsyncURL(call,docreq,APIType.docUpload,url,user,url.getUrl(),reqCode), new Void[0]);
	}
	
}
public void getDocument(APICallBack call,User user,String docGetEntity,String documentId, int reqCode) {
	// A blank docGetEntity or a null documentId skips the request silently, so the caller receives
	// no callback in that case.
	if(Utils.isNotEmpty(docGetEntity) && documentId != null){
		final ApiURL url = ((TrackApplication) call.getContext().getApplicationContext()).getConfig().getUrls()
				.get(docGetEntity);
		// As in documentList, the configured URL must already have a query string, since
		// document_id is always joined with "&".
		String path = url.getUrl() + "&" + "document_id=" + documentId;
		Utils.execute(new AsyncURL(call,APIType.getDocument,url,user,path,reqCode), new Void[0]);
	}
	
}
public void docUpdate(APICallBack call, DocRequest docreq, User user,String docUpdEntity, String documentId, int reqCode) {
	// A blank docUpdEntity or a null documentId sends nothing and leaves the callback unanswered.
	if(Utils.isNotEmpty(docUpdEntity) && documentId != null){
		final ApiURL url = ((TrackApplication) call.getContext().getApplicationContext()).getConfig().getUrls()
				.get(docUpdEntity);
		// The URL configured under docUpdEntity must already have a query string, because
		// document_id is joined with "&" without a check.
		String path = url.getUrl() + "&" + "document_id=" + documentId;
		Utils.execute(new AsyncURL(call,docreq,APIType.docUpdate,url,user,path,reqCode), new Void[0]);
	}
}
public void routeList(APICallBack call, TableState tableState, User user, int reqCode) {
	final ApiURL url = ((TrackApplication) call.getContext().getApplicationContext()).getConfig().getUrls()
			.get("route/list");
	Utils.execute(new AsyncURL(call,tableState,APIType.routeList,url,user,url.getUrl(),reqCode), new Void[0]);
}
public void getAssetRoute(APICallBack call, User user, String assetId, int reqCode) {
	final ApiURL url = ((TrackApplication) call.getContext().getApplicationContext()).getConfig().getUrls()
			.get("asset/route/get");
	// The asset id is added to the query string under the usual separator rule.
	String path = url.getUrl().contains("?") ? url.getUrl() + "&asset_id=" + assetId
			: url.getUrl() + "?asset_id=" + assetId;
	Utils.execute(new AsyncURL(call,APIType.getAssetRoute,url,user,path,reqCode), new Void[0]);
}
}
