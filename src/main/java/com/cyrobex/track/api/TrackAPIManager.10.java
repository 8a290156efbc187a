package com.cyrobex.track.api;

import android.os.AsyncTask;
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.commons.APIError;
import com.cyrobex.track.response.GenericResponse;

public class TrackAPIManager {

	/**
	 * Raw AsyncTask with no type arguments, so its parameters, progress and result are plain
	 * Object and callers must cast them.
	 */
	private class AsyncURL extends AsyncTask {
		/**
		 * Final, so each task reports to the single listener it was built with; a null callback
		 * makes deliverResponse throw NullPointerException.
		 */
		final APICallBack callback;
		/**
		 * Goes back unchanged with the result, so one listener shared by several requests can tell
		 * which request a response belongs to.
		 */
		int requestCode;
		/**
		 * May still be null when delivered, so listeners should check it together with the
		 * response rather than assume one or the other.
		 */
		private APIError apiError;

		// Hands the result, any error and the request code back to the caller.
		protected void deliverResponse(GenericResponse response) {
			// Response and error go out in the same call, so the listener receives both and
			// decides which one applies.
			callback.onResponse(response, apiError, requestCode);
		}

	}

	/**
	 * Ordinals follow declaration order, so add new constants at the end and never reorder them if
	 * ordinal() is stored or compared anywhere.
	 */
	enum APIType {
		dashboard, init, login, forgetPassword, assets, trips, positions, device, alerts, messages, feedback, heartbeat, updateSettings, updateDeviceSettings, logout, updatePassword, placeCreate, placeList, command, placeReverse, placeDelete, placeEdit, geoCreate, geoList, geoDelete, geoAttach, geoDeattach, updateProfile, userList, userDelete, userAdd, userUpdate, userFind, vehicleSpecs, assetCreate, trackers, trackerDeattach, trackerAttach, assetUpdate, assetGroupList, assetGroupCreate, assetGroupUpdate, deleteAsset, info, share, insight, reportv2, imageUpload, vehicleList, createDoc, documents, documentDelete, routeList, getRoute, routeVehicleAttach, routeVehicleList, routeVehicleDetach, employeeAttendance, employeeLeave, updateAttendance, updateLeave, leaveHolidayList, nonWorkingLeaveList, createLeaveHoliday, updateLeaveHoliday, createNonWorkingHoliday,
		updateNonWorkingHoliday, getEmpSetting, postEmpSetting, deleteLeaveType, deleteHoliday, deleteNonWorkingHoliday, empFeeds, taskList, empFormList, empCreateTask, empCreateForm, empGetForm, empUpdateTask, empTaskDetail, empExpanseList, getExpense, updateExpense, formUpdateStatus, tagList, createTag, updateTag, getStoppage, listStoppage, updateStoppage, empLeaveDetail, chatList, sendChat, chatDetails, chatHistory, getFuelSetting, sendFuelSetting, getAddress, getPlace, geoUpdate, trackerList, trackerDetails, trackerTitleUpdate, reportConfig, reportList, reportDetails, reportFilter, reportCreate, getReport, reportUpdate, reportDelete, empTaskGET, empInsight, assetDirection, empCustomerList, empCustomerCreate, getEmpCustomer, empCustomerUpdate, productList, productCreate, productUpdate, productGet, productStatusUpdate, productSearchList, orderList, workFlowList, workflowCreate, workflowGet, empManagers,
		workflowStageAdd, workflowStageDelete, workflowStageSwap, workflowSearchList, formWorkflowAttach, custSearchList, ticketList, ticketCustEmp, ticketCreate, getTickets, ticketStageUp, ticketUpdate, workflowUpdate, workflowStageUpdate, ticketNotes, ticketGetStage, ticketPriorityUpdate, ticketReassign, ordersList, custUserList, custUserAdd, custUserFind, custGetUser, roleList, custUserUpdate, createBroadcast, broadcastTags, broadcastList, getBroadcast, updateBroadcast, broadcaseDetail, sendBroadcast, broadcastDelete, messageDelete, userRoleList, formInit,
		empPunch, customerSearchListV2, signUpRequest, getSignUpRequest, signUpStatusUpdate, getPassDetails, qrCodeScan, domesticEntry, domesticHelpList, reviewAndRating, domesticTypeList, createVendor, getVendorDetail, updateVendor, vendorHistory, vendorReview, vendorAttendance, vendorGetPass, venderCustomerList, vendorDocuments, issueGatePass, documentTypeSearch, vendorDocUpload, vendorGetDocument, vendorDocUpdate, vendorAttach, vendorDetach, userResetPassword, empCustDelete, directURL, empFormDelete, visitorTypeList, flatlist, preRequestVerify, createVisitorType, visitorLists, visitorsCompany, visitorFindRequest, updateVisitorStatus, visitorGetDetail, visitorType, visitorOutList, visitorInList, visitorTypeGet, visitorTypeUpdate, addWorkingShift, workingShiftList, getWorkingShift,
		updateWorkingShift, leaveProfile, addLeaveProfile, updateLeaveProfile, leaveProfileSearchList, shiftSearchList, fpVerifyEmail, fpResendOTP, fpVerifyOTP, resetPassword, paymentType, addPayment, paymentList, getPayment, updatePayment, paymentTypeList, createPaymentType, updatePaymentType, getPaymentType, getDocType, updateDocType, createDocType, docTypeList, accSettingDetail, updateAccSettings, accountList, custNotesList, addCustNotes, deleteNotes, tagByType, getTag, empForcePunchOut, fieldOrder, driverList, driverCreate, driverUpdate, driverGet, driverAttach, driverDetach, driverSearchList, documentList, docUpload, getDocument, docUpdate, getAssetRoute, routeAttach, routeDetach, routeAssetList,
		/**
		 * Constants are spelled exactly as they stand; renaming one breaks any lookup by name
		 * through valueOf or name().
		 */
		routeUserList, manageUsers, routeUserAttach, routeCreate, routeUpdate, manageUserStoppageList, routeUserStopAttach, updateListForm, formForField, pushToken, refreshCaptcha, notificationGroup, notificationGroupCreate, notificationGroupUpdate, notificationGroupGet, notificationGroupDelete, entityList, getEntityData, uploadEntity, updateEntity, fieldSelectList, ngSearchList, formFieldUpdate, custUserLeave, addCustUserLeave, updateCustUserLeave, getCustUserLeave, deleteCustUserLeave, orderTypeList, createOrder, updateOrder, orderUpdateStage, getOrder, assetTimeline, shareCheck, deviceShare,
		updateOrderNotes, customerSupport, unlockImei, supportStatusUpdate, getSupport
	};
}
