package com.cyrobex.track.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.model.ApiURL;
import com.cyrobex.track.model.AssetCreateRequest;
import com.cyrobex.track.model.User;
import com.cyrobex.track.request.EmployeeAttendanceRequest;
import com.cyrobex.track.request.EmployeeLeaveRequest;
import com.cyrobex.track.response.AppChannel;
import com.cyrobex.track.response.ChannelType;
import com.cyrobex.track.response.CustomerResponse;
import com.cyrobex.track.util.Utils;
import com.google.gson.Gson;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Builds request URLs for the track API and hands each to Utils.execute with an AsyncURL. Every
 * method adds its parameters to the configured base URL with "?" if that URL has no query yet and
 * "&" otherwise. For example, "base?v=1" becomes "base?v=1&pn=2&pt=1" and "base" becomes
 * "base?pn=2&pt=1". Values are concatenated as they are, so a null object argument appears as the
 * text "null".
 */
public class TrackAPIManager {
	/**
	 * Used only to serialise the user for local storage in persistUser.
	 */
	private Gson gson = new Gson();
	
	public void alerts(APICallBack callBack,ApiURL url, User user, int pageNumber, int pageType,List<String> selectedVehicleIdList,Long startTimeLong,Long toTimeLong, List<String> alertTypeList) {
		String newURL = url.getUrl();
		// The paging parameters are added first so that the later optional parameters can always
		// start with "&".
		if(newURL.contains("?"))
			newURL += "&pn=" + pageNumber + "&pt=" + pageType;
		else
			newURL += "?pn=" + pageNumber + "&pt=" + pageType;
		if(selectedVehicleIdList != null && !selectedVehicleIdList.isEmpty()){
			newURL += "&asset_ids=" + TextUtils.join(",", selectedVehicleIdList);
		}

		// The time range is sent only when both bounds are present; a single bound is dropped.
		if(startTimeLong != null && toTimeLong != null) {
			newURL += "&start_time=" + startTimeLong + "&end_time=" + toTimeLong;
		}
		// Empty lists are skipped so that no empty alert_types parameter is sent. TextUtils.join
		// turns ["a","b"] into "a,b".
		if(alertTypeList != null && alertTypeList.size() > 0) {
			newURL += "&alert_types=" + TextUtils.join(",", alertTypeList);
		}

		Utils.execute(new AsyncURL(callBack, APIType.alerts, url, user, newURL), new Void[0]);
	}

	public void positions(APICallBack callBack, ApiURL url, User user, String assetId, String tripid, int requestCode, Long fromTimeLong, Long toTimeLong, boolean isSpeedFilterEnabled, boolean isStopageFilterEnabled, String speedFrom, String distanceTo, Boolean loadAll){
		String newURL = url.getUrl();
		if(newURL.contains("?"))
			newURL += "&asset_id="+assetId+"&tid="+tripid+"&load_all=true";
		else
			newURL += "?asset_id="+assetId+"&tid="+tripid+"&load_all=true";

		// With no trip id the URL is rebuilt from the base URL, so the tid part added just above
		// is thrown away. Without this step the request would carry "tid=null". The order matters:
		// this step must come before any optional parameter is appended.
		if(tripid == null){
			if(url.getUrl().contains("?"))
				newURL = url.getUrl() + "&asset_id="+assetId+"&load_all=true";
			else
				newURL = url.getUrl() + "?asset_id="+assetId+"&load_all=true";
		}

		if(fromTimeLong != null && toTimeLong != null){
			newURL += "&start_time=" + fromTimeLong + "&end_time=" + toTimeLong;
		}

		// The filter values are sent only when their flag is set, and each value is appended as
		// given, even if it is null.
		if(isStopageFilterEnabled){
			newURL += "&stopage_filter=" + distanceTo;
		}

		if(isSpeedFilterEnabled){
			newURL += "&speed_filter=" + speedFrom;
		}

		// A null loadAll leaves out estimate_route; a false value is sent explicitly as "false".
		if(loadAll != null){
			newURL += "&estimate_route=" + loadAll;
		}

		Utils.execute(new AsyncURL(callBack, APIType.positions, url, user, newURL, requestCode), new Void[0]);
	}


	public void forgetPassword(APICallBack callBack, String emailId, ApiURL url, int requestCode) {
		String newURL = url.getUrl();
		if(newURL.contains("?"))
			newURL += "&email=" + emailId;
		else
			newURL += "?email=" + emailId;
		Utils.execute(new AsyncURL(callBack, APIType.forgetPassword, url, newURL, requestCode), new Void[0]);
	}

	public void logout(APICallBack callBack, ApiURL url, User user, int requestCode) {
		Utils.execute(new AsyncURL(callBack, APIType.logout, url, user, requestCode), new Void[0]);
	}

	public void persistUser(Context mContext, User user){
		// Uses the same preference file and key that removeUserFromPref clears. commit writes
		// synchronously, so the stored user is on disk before this method returns.
		SharedPreferences.Editor editor = mContext.getSharedPreferences("TlpLocalPref", Context.MODE_PRIVATE).edit();
		editor.putString("userpref_v1", gson.toJson(user));
		editor.commit();
	}
	
	public void getVehicleSpec(APICallBack callBack, User user, int requestCode){
		ApiURL mApiURL = ((TrackApplication) callBack.getContext().getApplicationContext()).getConfig().getUrls().get("vehicle/specs");
		Utils.execute(new AsyncURL(callBack, APIType.vehicleSpecs, mApiURL, user, requestCode), new Void[0]);
	}
	
	public void createAsset(APICallBack callBack, AssetCreateRequest assetCreateRequest, User user, int requestCode){
		ApiURL mApiURL = ((TrackApplication) callBack.getContext().getApplicationContext()).getConfig().getUrls().get("asset/create");
		Utils.execute(new AsyncURL(callBack, APIType.assetCreate, assetCreateRequest, mApiURL, user, requestCode), new Void[0]);
	}

	public void getAssetDirection(APICallBack callBack, User user, Double startLat,Double startLong, String assetId, int requestCode){
		// This is the only request method that guards against a missing callback or context. It
		// returns without sending a request and without calling back.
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

		// The route start point is sent only when both coordinates are present, as "lat,long". For
		// example, 12.5 and 77.1 become "12.5,77.1".
		if(startLat != null && startLong != null){
			newURL += "&route_start_point="+startLat+","+startLong;
		}
		Utils.execute(new AsyncURL(callBack, APIType.assetDirection, mApiURL, user, newURL, requestCode), new Void[0]);
	}
	
	public void trackers(APICallBack callBack, User user, int requestCode, String assetId){
		ApiURL mApiURL = ((TrackApplication) callBack.getContext().getApplicationContext()).getConfig().getUrls().get("asset/trackers");
		String newURL = mApiURL.getUrl();
		if(newURL.contains("?"))
			newURL += "&asset_id="+assetId;
		else
			newURL += "?asset_id="+assetId;
		Utils.execute(new AsyncURL(callBack, APIType.trackers, mApiURL, user, newURL, requestCode), new Void[0]);
	}
	
	public void share(APICallBack callBack, User user, int requestCode, String assetId, final Object endTime, final boolean share) {
		ApiURL mApiURL = ((TrackApplication) callBack.getContext().getApplicationContext()).getConfig().getUrls().get("asset/share/update");
		String newURL = mApiURL.getUrl();
		if(newURL.contains("?"))
			newURL += "&asset_id="+assetId;
		else
			newURL += "?asset_id="+assetId;
		// The cast to long unboxes a Long. Any other runtime type, such as Integer, throws
		// ClassCastException.
		if(endTime != null)
			newURL += "&end_time="+(long)endTime;
		// share_switch is always sent, as "true" or "false".
		newURL += "&share_switch="+String.valueOf(share);
		
		Utils.execute(new AsyncURL(callBack, APIType.share, mApiURL, user, newURL, requestCode), new Void[0]);
	}
	
	public void notificationSetting(APICallBack callBack, User user, int requestCode, String assetId, final boolean enabled, final String notificationSetting){
		ApiURL mApiURL = ((TrackApplication) callBack.getContext().getApplicationContext()).getConfig().getUrls().get("asset/notification/update");
		String newURL = mApiURL.getUrl();
		if(newURL.contains("?"))
			newURL += "&asset_id="+assetId;
		else
			newURL += "?asset_id="+assetId;
		// msg is appended as given. notification is always sent.
		if(notificationSetting != null)
			newURL += "&msg="+notificationSetting;
		newURL += "&notification="+enabled;
		
		Utils.execute(new AsyncURL(callBack, APIType.share, mApiURL, user, newURL, requestCode), new Void[0]);
	}
	
	public void deattach(APICallBack callBack, User user, int requestCode, String trackerId, String assetId){
		ApiURL mApiURL = ((TrackApplication) callBack.getContext().getApplicationContext()).getConfig().getUrls().get("asset/deattach");
		String newURL = mApiURL.getUrl();
		if(newURL.contains("?"))
			newURL += "&asset_id="+assetId+"&tracker_id="+trackerId;
		else
			newURL += "?asset_id="+assetId+"&tracker_id="+trackerId;
		
		Utils.execute(new AsyncURL(callBack, APIType.trackerDeattach, mApiURL, user, newURL, requestCode), new Void[0]);
	}
	
	public void trackerAttach(APICallBack callBack, User user, int requestCode, String trackerId, String assetId){
		ApiURL mApiURL = ((TrackApplication) callBack.getContext().getApplicationContext()).getConfig().getUrls().get("asset/attach");
		String newURL = mApiURL.getUrl();
		if(newURL.contains("?"))
			newURL += "&asset_id="+assetId+"&tracker_id="+trackerId;
		else
			newURL += "?asset_id="+assetId+"&tracker_id="+trackerId;
		
		Utils.execute(new AsyncURL(callBack, APIType.trackerAttach, mApiURL, user, newURL, requestCode), new Void[0]);
	}
	
	public void updateAsset(APICallBack callBack, Object contextObj, AssetCreateRequest assetCreateRequest, User user, int requestCode){
		ApiURL mApiURL = ((TrackApplication) callBack.getContext().getApplicationContext()).getConfig().getUrls().get("asset/update");
		String newURL = mApiURL.getUrl();
		if(newURL.contains("?"))
			newURL += "&asset_id="+assetCreateRequest.getId();
		else
			newURL += "?asset_id="+assetCreateRequest.getId();
		// contextObj is passed through to AsyncURL unchanged. This method does not read it.
		Utils.execute(new AsyncURL(callBack, contextObj, APIType.assetUpdate, mApiURL, user, newURL, requestCode), new Void[0]);
	}
	
	public void info(APICallBack callBack,  User user, int requestCode) {
		ApiURL mApiURL = ((TrackApplication) callBack.getContext().getApplicationContext()).getConfig().getUrls().get("info");
		Utils.execute(new AsyncURL(callBack, APIType.info, mApiURL, user, requestCode), new Void[0]);
	}

	public void insight(APICallBack callBack, User user, List<String> selectedVehicleIdList, int requestCode, Long startDateValue, final Long endDateValue){
		ApiURL mApiURL = ((TrackApplication) callBack.getContext().getApplicationContext()).getConfig().getUrls().get("insights");
		String newURL = mApiURL.getUrl();
		// Both bounds are appended unconditionally, unlike the optional range in alerts and
		// taskList.
		if(newURL.contains("?"))
			newURL += "&start_time="+startDateValue+"&end_time="+endDateValue;
		else
			newURL += "?start_time="+startDateValue+"&end_time="+endDateValue;
		if(selectedVehicleIdList != null && !selectedVehicleIdList.isEmpty()){
			newURL += "&asset_ids=" + TextUtils.join(",", selectedVehicleIdList);
		}
		Utils.execute(new AsyncURL(callBack, APIType.insight, mApiURL, user, newURL, requestCode), new Void[0]);
	}

	public void reportv2(APICallBack callBack, User user, List<String> selectedVehicleIdList, int requestCode, Long startDateValue, final Long endDateValue, String reportType){
		ApiURL mApiURL = ((TrackApplication) callBack.getContext().getApplicationContext()).getConfig().getUrls().get("reportv2");
		String newURL = mApiURL.getUrl();
		// report_type is appended as given, next to the time range.
		if(newURL.contains("?"))
			newURL += "&start_time="+startDateValue+"&end_time="+endDateValue + "&report_type=" + reportType;
		else
			newURL += "?start_time="+startDateValue+"&end_time="+endDateValue + "&report_type=" + reportType;
		if(selectedVehicleIdList != null && !selectedVehicleIdList.isEmpty()){
			newURL += "&asset_ids=" + TextUtils.join(",", selectedVehicleIdList);
		}

		Utils.execute(new AsyncURL(callBack, APIType.reportv2, mApiURL, user, newURL, requestCode), new Void[0]);
	}

	public void taskList(APICallBack callBack, User user, int pageNumber, int pageType,final Long startDateValue,final Long endDateValue,List<String> selectedVehicleIdList,
						 final String selectedTaskStatus, final List<String> selectedFormsIds,final List<String> selectedPlaceIds,
						 final List<String> selectedEmpCustId, int requestCode){
		ApiURL mApiURL = ((TrackApplication) callBack.getContext().getApplicationContext()).getConfig().getUrls().get("task/list");
		String newURL = mApiURL.getUrl();
		if(newURL.contains("?"))
			newURL += "&pn=" + pageNumber + "&pt=" + pageType;
		else
			newURL += "?pn=" + pageNumber + "&pt=" + pageType;

		// The range is added only when both bounds are present. The list filters below are added
		// only when non-empty.
		if(startDateValue!= null && endDateValue != null)
			newURL += "&start_time=" + startDateValue + "&end_time=" + endDateValue;
		if(selectedVehicleIdList != null && !selectedVehicleIdList.isEmpty()){
			newURL += "&asset_ids=" + TextUtils.join(",", selectedVehicleIdList);
		}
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
	 * apply writes asynchronously. The entry is gone from memory at once, but the disk write may
	 * finish later.
	 */
	public void removeUserFromPref(Context mContext) {
		SharedPreferences sharedpreferences = mContext.getSharedPreferences("TlpLocalPref", Context.MODE_PRIVATE);
		sharedpreferences.edit().remove("userpref_v1").apply();
	}

	// Keeps only channels with a type; parent channels keep only their typed sub-channels.
	public void handleChannels(CustomerResponse mCustomerResponse) {
		// A null response is left as it is. The channel list itself is iterated without a null
		// check.
		if(mCustomerResponse != null) {
			List<AppChannel> superChannelList = new ArrayList<AppChannel>();
			for(AppChannel appChannel : mCustomerResponse.getChannels()) {
				boolean isSuperChannelVisible = false;
				// A channel with no type is dropped, together with all of its sub-channels.
				if(appChannel.getChannelType() != null){
					isSuperChannelVisible = true;
				}

				List<AppChannel> subChannelList = new ArrayList<AppChannel>();
				// Only parent channels have their sub-channels scanned. Any other typed channel is
				// kept with an empty sub-channel list, because subChannelList stays empty for it.
				if(appChannel.getChannelType() == ChannelType.parent && isSuperChannelVisible){
					for(AppChannel subChannel : appChannel.getSubChannels()){
						if(subChannel.getChannelType() != null)
							subChannelList.add(subChannel);
					}
					// This does not change visibility, since isSuperChannelVisible is already true
					// here. A parent with no typed sub-channels is still kept, with an empty list.
					if(!subChannelList.isEmpty())
						isSuperChannelVisible = true;
				}
				if(isSuperChannelVisible){
					appChannel.setSubChannel(subChannelList);
					superChannelList.add(appChannel);
				}

			}
			// Only the top-level list is sorted, using AppChannel's own ordering. Sub-channels
			// keep the order in which the server sent them.
			Collections.sort(superChannelList);
			mCustomerResponse.setChannels(superChannelList);
		}
	}

	public void employeeAttendance(APICallBack callBack, User user, int pageNumber, int pageType,final Long startDateValue,final Long endDateValue,List<String> selectedVehicleIdList, int requestCode){
		ApiURL mApiURL = ((TrackApplication) callBack.getContext().getApplicationContext()).getConfig().getUrls().get("emp/attendance/list");
		String newURL = mApiURL.getUrl();
		if(newURL.contains("?"))
			newURL += "&pn=" + pageNumber + "&pt=" + pageType;
		else
			newURL += "?pn=" + pageNumber + "&pt=" + pageType;

		if(selectedVehicleIdList != null && !selectedVehicleIdList.isEmpty()){
			newURL += "&asset_ids=" + TextUtils.join(",", selectedVehicleIdList);
		}

		// Unlike the other list requests, each bound is sent on its own, so an open-ended range is
		// possible.
		if(startDateValue!= null) {
			newURL += "&start_time=" + startDateValue;
		}
		if(endDateValue != null)
			newURL += "&end_time=" + endDateValue;
		Utils.execute(new AsyncURL(callBack, APIType.employeeAttendance, mApiURL, user, newURL, requestCode), new Void[0]);
	}


	public void employeeLeave(APICallBack callBack, User user, int pageNumber, int pageType,final Long startDateValue,final Long endDateValue,
							  List<String> selectedVehicleIdList,List<String> leaveStatusFilterList, int requestCode){
		ApiURL mApiURL = ((TrackApplication) callBack.getContext().getApplicationContext()).getConfig().getUrls().get("emp/leave/list");
		String newURL = mApiURL.getUrl();
		if(newURL.contains("?"))
			newURL += "&pn=" + pageNumber + "&pt=" + pageType;
		else
			newURL += "?pn=" + pageNumber + "&pt=" + pageType;

		if(selectedVehicleIdList != null && !selectedVehicleIdList.isEmpty()){
			newURL += "&asset_ids=" + TextUtils.join(",", selectedVehicleIdList);
		}


		if(startDateValue!= null) {
			newURL += "&start_time=" + startDateValue;
		}
		if(endDateValue != null)
			newURL += "&end_time=" + endDateValue;
		// Leave statuses are sent as one comma-joined parameter, and only when the list is
		// non-empty.
		if(leaveStatusFilterList != null && !leaveStatusFilterList.isEmpty()){
			newURL += "&leave_status=" + TextUtils.join(",", leaveStatusFilterList);
		}

		Utils.execute(new AsyncURL(callBack, APIType.employeeLeave, mApiURL, user, newURL, requestCode), new Void[0]);
	}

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
		// The request body object is passed to AsyncURL together with the URL that carries the
		// attendance id.
		Utils.execute(new AsyncURL(callBack, employeeAttendanceRequest,
				APIType.updateAttendance, mApiURL, mUser, newURL, requestCode),
				new Void[0]);
	}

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

	public void getRoute(APICallBack callBack, User user, String routeId, int requestCode){
		ApiURL mApiURL = ((TrackApplication) callBack.getContext().getApplicationContext()).getConfig().getUrls().get("route/get");
		String newURL = mApiURL.getUrl();
		if(newURL.contains("?"))
			newURL += "&route_id=" + routeId;
		else
			newURL += "?route_id=" + routeId;
		Utils.execute(new AsyncURL(callBack, APIType.getRoute, mApiURL, user, newURL, requestCode), new Void[0]);
	}


	public void routeVehicleDetach(APICallBack callBack, User user, String assetId, String routeId, int requestCode){
		ApiURL mApiURL = ((TrackApplication) callBack.getContext().getApplicationContext()).getConfig().getUrls().get("asset/route/detach");
		String newURL = mApiURL.getUrl();
		if(newURL.contains("?"))
			newURL += "&asset_id=" + assetId + "&route_id=" + routeId;
		else
			newURL += "?asset_id=" + assetId + "&route_id=" + routeId;
		Utils.execute(new AsyncURL(callBack, APIType.routeVehicleDetach, mApiURL, user, newURL, requestCode), new Void[0]);
	}

	public void leaveHolidayList(APICallBack callBack, User user, String query, String empId, int requestCode) {
		ApiURL mApiURL = ((TrackApplication) callBack.getContext()
				.getApplicationContext()).getConfig().getUrls()
				.get("emp/settings/leave/list");
		String newURL = mApiURL.getUrl();
		// query and empId are appended raw, with no parameter name, so each must already be a
		// complete name=value string. Because query is added first, the check below then finds "?"
		// and joins empId with "&".
		if(Utils.isNotEmpty(query)){
			if (newURL.contains("?")) {
				newURL += "&" + query;
			} else {
				newURL += "?" + query;
			}
		}
		if(Utils.isNotEmpty(empId)){
			if(newURL.contains("?")){
				newURL += "&" + empId;
			}else{
				newURL += "?" + empId;
			}
		}
		Utils.execute(new AsyncURL(callBack, APIType.leaveHolidayList, mApiURL, user, newURL, requestCode), new Void[0]);
	}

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
	 * The config key is chosen by the caller, so one method serves several create endpoints.
	 * queriesMap is handed to AsyncURL, and the URL is used unchanged.
	 */
	public void createLeaveHoliday(APICallBack callBack, HashMap<String, String> queriesMap, User user, String key, int requestCode) {
		ApiURL mApiURL = ((TrackApplication) callBack.getContext()
				.getApplicationContext()).getConfig().getUrls()
				.get(key);
		Utils.execute(new AsyncURL(callBack, queriesMap, APIType.createLeaveHoliday, mApiURL, user, mApiURL.getUrl(), requestCode), new Void[0]);

	}
	public void updateLeaveHoliday(APICallBack callBack, HashMap<String, String> queriesMap, User user, String key, String leaveId, int requestCode) {
		ApiURL mApiURL = ((TrackApplication) callBack.getContext()
				.getApplicationContext()).getConfig().getUrls()
				.get(key);
		String newURL = mApiURL.getUrl();
		// leaveId is appended raw, with no parameter name, so the caller supplies the whole
		// name=value pair.
		if(newURL.contains("?"))
			newURL += "&" + leaveId;
		else
			newURL += "?" + leaveId;
		Utils.execute(new AsyncURL(callBack, queriesMap, APIType.updateLeaveHoliday, mApiURL, user, newURL, requestCode), new Void[0]);
	}

	public void createNonWorkingHoliday(APICallBack callBack, HashMap<String, String> queriesMap, User user, int requestCode) {
		ApiURL mApiURL = ((TrackApplication) callBack.getContext()
				.getApplicationContext()).getConfig().getUrls()
				.get("emp/settings/nonworking/create");
		Utils.execute(new AsyncURL(callBack, queriesMap, APIType.createNonWorkingHoliday, mApiURL, user, mApiURL.getUrl(), requestCode), new Void[0]);
	}

	public void updateNonWorkingHoliday(APICallBack callBack, HashMap<String, String> queries, User user, String nwHolidayId, int requestCode) {
		ApiURL mApiURL = ((TrackApplication) callBack.getContext()
				.getApplicationContext()).getConfig().getUrls()
				.get("emp/settings/nonworking/update");
		String newURL = mApiURL.getUrl();
		// The id goes in the URL, while the field values travel separately in the queries map.
		if(newURL.contains("?"))
			newURL += "&nw_holiday_id=" + nwHolidayId;
		else
			newURL += "?nw_holiday_id=" + nwHolidayId;
		Utils.execute(new AsyncURL(callBack, queries, APIType.updateNonWorkingHoliday, mApiURL, user, newURL, requestCode), new Void[0]);
	}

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

	public void getEmpSetting(APICallBack callBack, User user, int requestCode) {
		ApiURL mApiURL = ((TrackApplication) callBack.getContext()
				.getApplicationContext()).getConfig().getUrls()
				.get("emp/settings/get");

		// The base URL is passed explicitly, with no parameters added.
		Utils.execute(new AsyncURL(callBack, APIType.getEmpSetting, mApiURL, user, mApiURL.getUrl(), requestCode), new Void[0]);
	}

}
