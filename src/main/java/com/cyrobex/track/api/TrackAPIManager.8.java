package com.cyrobex.track.api;

import android.content.Context;
import android.os.AsyncTask;
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.commons.APIError;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.model.ApiURL;
import com.cyrobex.track.model.FormListRequest;
import com.cyrobex.track.model.Notes;
import com.cyrobex.track.model.TableState;
import com.cyrobex.track.model.User;
import com.cyrobex.track.request.CustomerUserCreateRequest;
import com.cyrobex.track.request.EmpEntityRequest;
import com.cyrobex.track.request.NotificationGroupRequest;
import com.cyrobex.track.request.OrderRequest;
import com.cyrobex.track.request.RouteCreateRequest;
import com.cyrobex.track.request.RouteUserAttach;
import com.cyrobex.track.request.TaskFormFieldRequest;
import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.util.Utils;

/**
 * Builds each endpoint's request from the URL table in the application config and hands it to a
 * new AsyncURL. Every method returns at once and the result arrives later through the callback. An
 * AsyncTask instance can run only once, so each call creates its own task.
 */
public class TrackAPIManager {

	/**
	 * One background request. As a non-static inner class it holds a reference to this manager,
	 * the callback and the callback's Context until the task finishes.
	 */
	private class AsyncURL extends AsyncTask<Void, Void, GenericResponse> {

		final Context context;
		final APICallBack callback;
		final APIType apiType;
		private final ApiURL url;
		private Object postData;
		private String plainURL;
		private User user;
		int requestCode;
		private APIError apiError;

		/**
		 * Every other constructor chains to this one. plainURL starts as the configured URL
		 * unchanged, so url must not be null. postData and user stay null, and requestCode stays
		 * 0, unless a chaining constructor sets them.
		 */
		public AsyncURL(APICallBack back, APIType apiType, ApiURL url) {
			callback = back;
			context = back.getContext();
			this.apiType = apiType;
			this.url = url;
			plainURL = url.getUrl();
		}

		public AsyncURL(APICallBack back, APIType apiType, ApiURL url,
						User user) {
			this(back, apiType, url);
			this.user = user;
		}

		/**
		 * The given plainURL replaces the default taken from url.getUrl(). The ApiURL itself is
		 * still kept in url.
		 */
		public AsyncURL(APICallBack back, APIType apiType, ApiURL url,
						User user, String plainURL) {
			this(back, apiType, url, user);
			this.plainURL = plainURL;
		}

		/**
		 * Here postData comes before url, but in the last constructor it comes before apiType. The
		 * parameter order, not the names, decides which overload a call reaches.
		 */
		public AsyncURL(APICallBack back, APIType apiType,
						Object postData, ApiURL url, User user,
						int requestCode) {
			this(back, apiType, url, user);
			this.requestCode = requestCode;
			this.postData = postData;
		}

		public AsyncURL(APICallBack back, APIType apiType, ApiURL url,
						String plainURL, int requestCode) {
			this(back, apiType, url);
			this.plainURL = plainURL;
			this.requestCode = requestCode;
		}

		public AsyncURL(APICallBack back, APIType apiType,
						Object postData, ApiURL url, User user) {
			this(back, apiType, url, user);
			this.postData = postData;

		}

		public AsyncURL(APICallBack back, APIType apiType, ApiURL url,
						User user, String plainURL, int requestCode) {
			this(back, apiType, url, user);
			this.plainURL = plainURL;
			this.requestCode = requestCode;
		}

		public AsyncURL(APICallBack back, APIType apiType, ApiURL url,
						User user, int requestCode) {
			this(back, apiType, url);
			this.user = user;
			this.requestCode = requestCode;
		}

		/**
		 * Callers pass request bodies, Notes or a TableState through postData. This constructor
		 * sets every optional field, and most builder methods below use it or its postData-free
		 * twin.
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
		 * AsyncTask runs this on a worker thread, so the work done here must not touch views.
		 */
		@Override
		protected GenericResponse doInBackground(Void... params) {
			return doInBackground2(params);
		}

		/**
		 * AsyncTask runs this on the main thread with the value doInBackground returned. It is not
		 * called if the task was cancelled.
		 */
		@Override
		protected void onPostExecute(GenericResponse response) {

			deliverResponse(response);

		}

	}
	
	
	
	
	
	
	/**
	 * Adds asset_id and route_id to the configured URL. If that URL already has a query string the
	 * ids join it with &, otherwise they start one with ?. For example, a base of .../attach gives
	 * .../attach?asset_id=A1&route_id=R9, and a base of .../attach?v=2 gives
	 * .../attach?v=2&asset_id=A1&route_id=R9. The ids are appended as given with no encoding, and
	 * a null id becomes the text null.
	 */
	public void routeAttach(APICallBack back, User requestvalue, String routeId, String assetId, int requestCode) {
			Context context = back.getContext();
			TrackApplication app = (TrackApplication) context.getApplicationContext();
			// The lookup result is used unchecked. If it yields null, url.getUrl() throws a
			// NullPointerException on the caller's thread before any task starts. The same holds
			// for every fixed-key method below.
			ApiURL url = app.getConfig().getUrls().get("route/asset/attach");
			String plainURL = url.getUrl();
			if(plainURL.contains("?")){
				plainURL = plainURL+"&asset_id="+assetId+"&route_id="+routeId;
			} else {
				plainURL = plainURL+"?asset_id="+assetId+"&route_id="+routeId;
			}
			Utils.execute(new AsyncURL(back, APIType.routeAttach, url, requestvalue,plainURL, requestCode), new Void[0]);
		}

		/**
		 * Same query building as routeAttach, sent under the route/asset/dettach key, which must
		 * match the config entry exactly.
		 */
		public void routeDetach(APICallBack back, User requestvalue, String routeId, String assetId, int requestCode) {
			Context context = back.getContext();
			TrackApplication app = (TrackApplication) context.getApplicationContext();
			ApiURL url = app.getConfig().getUrls().get("route/asset/dettach");
			String plainURL = url.getUrl();
			if(plainURL.contains("?")){
				plainURL = plainURL+"&asset_id="+assetId+"&route_id="+routeId;
			} else {
				plainURL = plainURL+"?asset_id="+assetId+"&route_id="+routeId;
			}
			Utils.execute(new AsyncURL(back, APIType.routeDetach, url, requestvalue,plainURL, requestCode), new Void[0]);
		}

		public void routeAssetList(APICallBack back, User requestvalue, String routeId, int requestCode) {
			Context context = back.getContext();
			TrackApplication app = (TrackApplication) context.getApplicationContext();
			ApiURL url = app.getConfig().getUrls().get("route/asset/search/list");
			String plainURL = url.getUrl();
			if(plainURL.contains("?")){
				plainURL = plainURL+"&route_id="+routeId;
			} else {
				plainURL = plainURL+"?route_id="+routeId;
			}
			Utils.execute(new AsyncURL(back, APIType.routeAssetList, url, requestvalue,plainURL, requestCode), new Void[0]);
		}

		/**
		 * The table state travels as the task's postData, while route_id goes in the query string.
		 */
		public void routeUserList(APICallBack back, TableState tableState,User requestvalue, String routeId, int requestCode) {
			Context context = back.getContext();
			TrackApplication app = (TrackApplication) context.getApplicationContext();
			ApiURL url = app.getConfig().getUrls().get("route/user/list");
			String plainURL = url.getUrl();
			if(plainURL.contains("?")){
				plainURL = plainURL+"&route_id="+routeId;
			} else {
				plainURL = plainURL+"?route_id="+routeId;
			}
			Utils.execute(new AsyncURL(back, tableState, APIType.routeUserList, url, requestvalue, plainURL, requestCode), new Void[0]);
		}

		public void manageUsers(APICallBack back, User requestvalue, String routeId, int requestCode) {
			Context context = back.getContext();
			TrackApplication app = (TrackApplication) context.getApplicationContext();
			ApiURL url = app.getConfig().getUrls().get("route/user/search/list");
			String plainURL = url.getUrl();
			if(plainURL.contains("?")){
				plainURL = plainURL+"&route_id="+routeId;
			} else {
				plainURL = plainURL+"?route_id="+routeId;
			}
			Utils.execute(new AsyncURL(back, APIType.manageUsers, url, requestvalue, plainURL, requestCode), new Void[0]);
		}

		/**
		 * Nothing is added to the query string. Which users are added or removed is carried only
		 * in reqValues.
		 */
		public void routeUserAttach(APICallBack back, RouteUserAttach reqValues, User requestvalue, int requestCode) {
			Context context = back.getContext();
			TrackApplication app = (TrackApplication) context.getApplicationContext();
			ApiURL url = app.getConfig().getUrls().get("route/user/add/remove");
			String plainURL = url.getUrl();
			Utils.execute(new AsyncURL(back, reqValues, APIType.routeUserAttach, url, requestvalue, plainURL, requestCode), new Void[0]);
		}

		public void routeCreate(APICallBack back, RouteCreateRequest reqValues, User requestvalue, int requestCode) {
			Context context = back.getContext();
			TrackApplication app = (TrackApplication) context.getApplicationContext();
			ApiURL url = app.getConfig().getUrls().get("route/create");
			String plainURL = url.getUrl();
			Utils.execute(new AsyncURL(back, reqValues, APIType.routeCreate, url, requestvalue, plainURL, requestCode), new Void[0]);
		}
		/**
		 * The route fields go in the body, and the route being changed is named only by route_id
		 * in the query.
		 */
		public void routeUpdate(APICallBack back, RouteCreateRequest reqValues, User requestvalue, String routeId, int requestCode) {
			Context context = back.getContext();
			TrackApplication app = (TrackApplication) context.getApplicationContext();
			ApiURL url = app.getConfig().getUrls().get("route/update");
			String plainURL = url.getUrl();
			if(plainURL.contains("?")){
				plainURL = plainURL+"&route_id="+routeId;
			} else {
				plainURL = plainURL+"?route_id="+routeId;
			}
			Utils.execute(new AsyncURL(back, reqValues, APIType.routeUpdate, url, requestvalue, plainURL, requestCode), new Void[0]);
		}

		/**
		 * Both ids are always appended, even when either one is null or empty.
		 */
		public void manageUserStoppageList(APICallBack back, User requestvalue, String routeId, String stoppageId, int requestCode) {
			Context context = back.getContext();
			TrackApplication app = (TrackApplication) context.getApplicationContext();
			ApiURL url = app.getConfig().getUrls().get("route/stoppage/user/search/list");
			String plainURL = url.getUrl();
			if(plainURL.contains("?")){
				plainURL = plainURL+"&route_id="+routeId+"&stoppage_id="+stoppageId;
			} else {
				plainURL = plainURL+"?route_id="+routeId+"&stoppage_id="+stoppageId;
			}
			Utils.execute(new AsyncURL(back, APIType.manageUserStoppageList, url, requestvalue, plainURL, requestCode), new Void[0]);
		}

		public void routeUserStopAttach(APICallBack back, RouteUserAttach reqValues, User requestvalue, int requestCode) {
			Context context = back.getContext();
			TrackApplication app = (TrackApplication) context.getApplicationContext();
			ApiURL url = app.getConfig().getUrls().get("route/stoppage/user/add/remove");
			String plainURL = url.getUrl();
			Utils.execute(new AsyncURL(back, reqValues, APIType.routeUserStopAttach, url, requestvalue, plainURL, requestCode), new Void[0]);
		}

		/**
		 * form_field_id is read from the request body itself, so reqValues must not be null. The
		 * same object is also sent as postData.
		 */
		public void updateListForm(APICallBack back, FormListRequest reqValues, User requestvalue, int requestCode) {
			Context context = back.getContext();
			TrackApplication app = (TrackApplication) context.getApplicationContext();
			ApiURL url = app.getConfig().getUrls().get("emp/form/field/update");
			String plainURL = url.getUrl();
			if(plainURL.contains("?")){
				plainURL = plainURL+"&form_field_id="+reqValues.getId();
			} else {
				plainURL = plainURL+"?form_field_id="+reqValues.getId();
			}
			Utils.execute(new AsyncURL(back, reqValues, APIType.updateListForm, url, requestvalue, plainURL, requestCode), new Void[0]);
		}

	public void formForField(APICallBack back, User requestvalue, String formType, String formSrc, int requestCode) {
		Context context = back.getContext();
		TrackApplication app = (TrackApplication) context.getApplicationContext();
		ApiURL url = app.getConfig().getUrls().get("emp/form/list/for/field");
		String plainURL = url.getUrl();
		if(plainURL.contains("?")){
			plainURL = plainURL+"&form_type="+formType+"&form_src="+formSrc;
		} else {
			plainURL = plainURL+"?form_type="+formType+"&form_src="+formSrc;
		}
		Utils.execute(new AsyncURL(back, APIType.formForField, url, requestvalue, plainURL, requestCode), new Void[0]);
	}

	/**
	 * The token is sent in the query string as gplay_token rather than in a body.
	 */
	public void pushToken(APICallBack back, User requestvalue, String token, int requestCode) {
		Context context = back.getContext();
		TrackApplication app = (TrackApplication) context.getApplicationContext();
		ApiURL url = app.getConfig().getUrls().get("update/push/token");
		String plainURL = url.getUrl();
		if(plainURL.contains("?")){
			plainURL = plainURL+"&gplay_token="+token;
		} else {
			plainURL = plainURL+"?gplay_token="+token;
		}
		Utils.execute(new AsyncURL(back, APIType.pushToken, url, requestvalue, plainURL, requestCode), new Void[0]);
	}

	public void refreshCaptcha(APICallBack back, User requestvalue, String captchaId, int requestCode) {
		Context context = back.getContext();
		TrackApplication app = (TrackApplication) context.getApplicationContext();
		ApiURL url = app.getConfig().getUrls().get("captcha/refresh");
		String plainURL = url.getUrl();
		if(plainURL.contains("?")){
			plainURL = plainURL+"&captcha_id="+captchaId;
		} else {
			plainURL = plainURL+"?captcha_id="+captchaId;
		}
		Utils.execute(new AsyncURL(back, APIType.refreshCaptcha, url, requestvalue, plainURL, requestCode), new Void[0]);
	}

	/**
	 * The list has no query parameters. Paging or filtering state is carried only by the
	 * TableState passed as postData.
	 */
	public void notificationGroup(APICallBack back, TableState tableState, User requestvalue, int requestCode) {
		Context context = back.getContext();
		TrackApplication app = (TrackApplication) context.getApplicationContext();
		ApiURL url = app.getConfig().getUrls().get("notificationgroup/list");
		String plainURL = url.getUrl();
		Utils.execute(new AsyncURL(back, tableState, APIType.notificationGroup, url, requestvalue, plainURL, requestCode), new Void[0]);
	}

	public void notificationGroupCreate(APICallBack back, NotificationGroupRequest request, User requestvalue, int requestCode) {
		Context context = back.getContext();
		TrackApplication app = (TrackApplication) context.getApplicationContext();
		ApiURL url = app.getConfig().getUrls().get("notificationgroup/create");
		String plainURL = url.getUrl();
		Utils.execute(new AsyncURL(back, request, APIType.notificationGroupCreate, url, requestvalue, plainURL, requestCode), new Void[0]);
	}

	/**
	 * The group's new values go in the body, and notification_group_id in the query names the
	 * group to change.
	 */
	public void notificationGroupUpdate(APICallBack back, NotificationGroupRequest request, User requestvalue, String notificationGroupId, int requestCode) {
		Context context = back.getContext();
		TrackApplication app = (TrackApplication) context.getApplicationContext();
		ApiURL url = app.getConfig().getUrls().get("notificationgroup/update");
		String plainURL = url.getUrl();
		if(plainURL.contains("?")){
			plainURL = plainURL+"&notification_group_id="+notificationGroupId;
		} else {
			plainURL = plainURL+"?notification_group_id="+notificationGroupId;
		}
		Utils.execute(new AsyncURL(back, request, APIType.notificationGroupUpdate, url, requestvalue, plainURL, requestCode), new Void[0]);
	}

	public void notificationGroupGet(APICallBack back, User requestvalue, String notificationGroupId, int requestCode) {
		Context context = back.getContext();
		TrackApplication app = (TrackApplication) context.getApplicationContext();
		ApiURL url = app.getConfig().getUrls().get("notificationgroup/get");
		String plainURL = url.getUrl();
		if(plainURL.contains("?")){
			plainURL = plainURL+"&notification_group_id="+notificationGroupId;
		} else {
			plainURL = plainURL+"?notification_group_id="+notificationGroupId;
		}
		Utils.execute(new AsyncURL(back, APIType.notificationGroupGet, url, requestvalue, plainURL, requestCode), new Void[0]);
	}

	public void notificationGroupDelete(APICallBack back, User requestvalue, String notificationGroupId, int requestCode) {
		Context context = back.getContext();
		TrackApplication app = (TrackApplication) context.getApplicationContext();
		ApiURL url = app.getConfig().getUrls().get("notificationgroup/delete");
		String plainURL = url.getUrl();
		if(plainURL.contains("?")){
			plainURL = plainURL+"&notification_group_id="+notificationGroupId;
		} else {
			plainURL = plainURL+"?notification_group_id="+notificationGroupId;
		}
		Utils.execute(new AsyncURL(back, APIType.notificationGroupDelete, url, requestvalue, plainURL, requestCode), new Void[0]);
	}

	public void entityList(APICallBack back, TableState tableState, User requestvalue, String empEntityId, int requestCode) {
		Context context = back.getContext();
		TrackApplication app = (TrackApplication) context.getApplicationContext();
		ApiURL url = app.getConfig().getUrls().get("emp/entity/list");
		String plainURL = url.getUrl();
		if(plainURL.contains("?")){
			plainURL = plainURL+"&emp_entity_id="+empEntityId;
		} else {
			plainURL = plainURL+"?emp_entity_id="+empEntityId;
		}
		Utils.execute(new AsyncURL(back, tableState, APIType.entityList, url, requestvalue, plainURL, requestCode), new Void[0]);
	}

	public void getEntityData(APICallBack back, User requestvalue, String empEntityId, String empEntityDataId, int requestCode) {
		Context context = back.getContext();
		TrackApplication app = (TrackApplication) context.getApplicationContext();
		ApiURL url = app.getConfig().getUrls().get("emp/entity/data/get");
		String plainURL = url.getUrl();
		if(plainURL.contains("?")){
			plainURL = plainURL+"&emp_entity_id="+empEntityId;
		} else {
			plainURL = plainURL+"?emp_entity_id="+empEntityId;
		}
		// The append above guarantees plainURL now holds a ?, so this optional id always joins
		// with &. When Utils.isNotEmpty rejects it, the parameter is left out and only
		// emp_entity_id is sent.
		if(Utils.isNotEmpty(empEntityDataId)){
			plainURL = plainURL+"&emp_entity_data_id="+empEntityDataId;
		}

		Utils.execute(new AsyncURL(back, APIType.getEntityData, url, requestvalue, plainURL, requestCode), new Void[0]);
	}

	/**
	 * No id is added to the URL. Everything the server needs comes from the EmpEntityRequest body.
	 */
	public void uploadEntity(APICallBack back, EmpEntityRequest request, User requestvalue, int requestCode) {
		Context context = back.getContext();
		TrackApplication app = (TrackApplication) context.getApplicationContext();
		ApiURL url = app.getConfig().getUrls().get("emp/entity/data/upload");
		String plainURL = url.getUrl();
		Utils.execute(new AsyncURL(back, request, APIType.uploadEntity, url, requestvalue, plainURL, requestCode), new Void[0]);
	}

	public void updateEntity(APICallBack back, EmpEntityRequest request, User requestvalue, int requestCode) {
		Context context = back.getContext();
		TrackApplication app = (TrackApplication) context.getApplicationContext();
		ApiURL url = app.getConfig().getUrls().get("emp/entity/data/update");
		String plainURL = url.getUrl();
		Utils.execute(new AsyncURL(back, request, APIType.updateEntity, url, requestvalue, plainURL, requestCode), new Void[0]);
	}

	/**
	 * key names the config entry directly instead of a fixed path. If no entry exists the method
	 * returns without starting a task, so the callback is never invoked and the caller gets no
	 * error.
	 */
	public void fieldSelectList(APICallBack back, User requestvalue, String key, String query, int requestCode) {
		Context context = back.getContext();
		TrackApplication app = (TrackApplication) context.getApplicationContext();
		ApiURL url = app.getConfig().getUrls().get(key);
		String plainURL;
		if(url !=null) {
			plainURL = url.getUrl();
			// query is appended verbatim, so the caller must supply its own leading ? or & to
			// match the configured URL. For example, a base of .../list with a query of ?q=ab
			// gives .../list?q=ab.
			if(Utils.isNotEmpty(query)) {
				plainURL = plainURL + query;
			}
			Utils.execute(new AsyncURL(back, APIType.fieldSelectList, url, requestvalue, plainURL, requestCode), new Void[0]);
		}
	}

	public void ngSearchList (APICallBack back, User requestvalue, int requestCode) {
		Context context = back.getContext();
		TrackApplication app = (TrackApplication) context.getApplicationContext();
		ApiURL url = app.getConfig().getUrls().get("notificationgroup/search/list");
		String plainURL = url .getUrl();
		Utils.execute(new AsyncURL(back,APIType.ngSearchList, url, requestvalue, plainURL, requestCode), new Void[0]);
	}

	public void formFieldUpdate (APICallBack back, TaskFormFieldRequest task, User requestvalue, int requestCode){
		Context context = back.getContext();
		TrackApplication app = (TrackApplication) context.getApplicationContext();
		ApiURL url = app.getConfig().getUrls().get("task/form/data/update");
		String plainURL = url.getUrl();
		Utils.execute(new AsyncURL(back,task,APIType.formFieldUpdate,url,requestvalue,plainURL,requestCode),new Void[0]);
	}

	/**
	 * The leave list is filtered only by the TableState sent as postData, with no query
	 * parameters.
	 */
	public void custUserLeave(APICallBack back, TableState state, User user, int requestCode) {
		Context context = back.getContext();
		TrackApplication app = (TrackApplication) context.getApplicationContext();
		ApiURL url = app.getConfig().getUrls().get("leave/list");
		String plainURL = url.getUrl();
		Utils.execute(new AsyncURL(back, state, APIType.custUserLeave, url, user, plainURL, requestCode), new Void[0]);
	}


		/**
		 * The new leave is described entirely by requestvalue, sent as postData. The user argument
		 * fills the task's user slot.
		 */
		public void addCustUserLeave(APICallBack back, CustomerUserCreateRequest requestvalue, User user, int requestCode) {
			Context context = back.getContext();
			TrackApplication app = (TrackApplication) context.getApplicationContext();
			ApiURL url = app.getConfig().getUrls().get("leave/create");
			String plainURL = url.getUrl();
			Utils.execute(new AsyncURL(back, requestvalue, APIType.addCustUserLeave, url, user, plainURL, requestCode), new Void[0]);
		}

	/**
	 * leave_id in the query names the leave to change, and the request body carries its new
	 * values.
	 */
	public void updateCustUserLeave(APICallBack back, CustomerUserCreateRequest request, User requestvalue, String leaveId, int requestCode) {
		Context context = back.getContext();
		TrackApplication app = (TrackApplication) context.getApplicationContext();
		ApiURL url = app.getConfig().getUrls().get("leave/update");
		String plainURL = url.getUrl();
		if (plainURL.contains("?")) {
			plainURL = plainURL + "&leave_id=" + leaveId;
		} else {
			plainURL = plainURL + "?leave_id=" + leaveId;
		}
		Utils.execute(new AsyncURL(back, request, APIType.updateCustUserLeave, url, requestvalue, plainURL, requestCode), new Void[0]);
	}

	public void getCustUserLeave(APICallBack back, User requestvalue, String leaveId, int requestCode) {
		Context context = back.getContext();
		TrackApplication app = (TrackApplication) context.getApplicationContext();
		ApiURL url = app.getConfig().getUrls().get("leave/get");
		String plainURL = url.getUrl();
		if (plainURL.contains("?")) {
			plainURL = plainURL + "&leave_id=" + leaveId;
		} else {
			plainURL = plainURL + "?leave_id=" + leaveId;
		}
		Utils.execute(new AsyncURL(back, APIType.getCustUserLeave, url, requestvalue, plainURL, requestCode), new Void[0]);
	}

	public void deleteCustUserLeave(APICallBack back, User requestvalue, String leaveId, int requestCode) {
		Context context = back.getContext();
		TrackApplication app = (TrackApplication) context.getApplicationContext();
		ApiURL url = app.getConfig().getUrls().get("leave/delete");
		String plainURL = url.getUrl();
		if(plainURL.contains("?")){
			plainURL = plainURL+"&leave_id="+leaveId;
		} else {
			plainURL = plainURL+"?leave_id="+leaveId;
		}
		Utils.execute(new AsyncURL(back, APIType.deleteCustUserLeave, url, requestvalue, plainURL, requestCode), new Void[0]);
	}

	/**
	 * type=ORDER is fixed here, so this call only ever asks the form search for the ORDER type.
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

	public void createOrder(APICallBack back,OrderRequest requestValue,User user,int requestCode){
		Context context  = back.getContext();
		TrackApplication app = (TrackApplication) context.getApplicationContext();
		ApiURL url = app.getConfig().getUrls().get("order/create");
		String plainURL = url.getUrl();
		Utils.execute(new AsyncURL(back,requestValue,APIType.createOrder,url,user,plainURL,requestCode),new Void[0]);
	}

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
	 * Both the order and the target stage are named only in the query string, and no body is sent.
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
	 * The notes go in the body, and order_id in the query names the order they belong to.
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

	public void getOrder(APICallBack back,String orderId,User user,int requestCode){
		Context context = back.getContext();
		TrackApplication app = (TrackApplication) context.getApplicationContext();
		ApiURL url = app.getConfig().getUrls().get("order/get");
		String plainURL = url.getUrl() + "?order_id=" + orderId;
		Utils.execute(new AsyncURL(back,APIType.getOrder,url,user,plainURL,requestCode),new Void[0]);
	}
}
