/*
 * Holds one asset as private fields with a getter each, on top of whatever GenericResponse
 * carries. Only id, title, selected and selectedAsset have setters, so every other field keeps its
 * Java default (null, false or 0) unless it is written directly, for instance by reflection.
 * Getters hand out the stored objects and lists themselves, not copies, so a caller that changes a
 * returned list changes the asset. The nested Subscription works the same way for the asset's
 * period.
 */
package com.cyrobex.track.model;

import com.cyrobex.track.response.AssetRouteResponse;
import com.cyrobex.track.response.DriverGetResponse;
import com.cyrobex.track.response.GenericResponse;

import java.util.List;
import java.util.Map;

/**
 * A tracked asset (vehicle, employee or other asset): its last position and status, specifications and settings.
 */
public class Asset extends GenericResponse {

    private String id;
    private String title;
    private String number;
    private String type;
    /**
     * type and assetType are separate fields with separate getters; nothing here derives one from
     * the other.
     */
    private String assetType;
    private String color;
    private String thumb;
    private String status;
    private String statusColor;
    private String statusMsg;
    private String lastN;
    private String rightStatus;
    private String warning;
    private String error;
    private String rideShare;
    private String groupId;
    private String groupT;
    private String trackerId;
    private String rideURL;
    private String rideShareDesc;
    private String linkString;
    private String email;
    private String role;
    private String addr;
    private String gender;
    private String bgrp;
    private String parentId;
    private String dob;
    private String doj;
    private String model;
    private String manufacture;
    private String purchaseYear;
    private String fuelType;
    private String nMsg;
    /**
     * Primitive float, so an asset whose mileage is never set reads as 0 rather than as missing.
     */
    private float mileage;
    private GeoData geoData;
    private GeoData homeLocation;
    private List<GeoData> markers;
    private DriverGetResponse driver;
    /**
     * Boolean objects, unlike the flags further down: attachDriver and manpower can be null, so
     * unboxing either straight into a boolean throws NullPointerException; comparing with
     * Boolean.TRUE avoids that.
     */
    private Boolean attachDriver;
    private AssetRouteResponse route;
    private KeyValue empShift;
    private KeyValue leaveProfile;
    /**
     * Nullable like attachDriver, so null, false and true are three distinct states.
     */
    private Boolean manpower;
    /**
     * Same map type as EmployeeSpecification.filter in AssetCreateRequest, so a fetched asset's
     * map can be passed to an edit request as it is.
     */
    private Map<String, List<BroadcastFilter>> filter;
    private List<TagList> tag;
    private List<AddInfoResponse> addDetails;
    /**
     * A list of lists: each inner list is its own group of TopBarMenu items, and either level may
     * be null or empty.
     */
    private List<List<TopBarMenu>> topBar;
    private DeviceAlert alerts;
    private AssetFeatures features;
    private List<String> alertsAvai;
    private Subscription subscription;
    private List<Command> imCommands;
    /**
     * Primitive flags: one that was never set reads as false, so false cannot tell off from not
     * given.
     */
    private boolean attach;
    private boolean blockDetail;
    private boolean track;
    private boolean autoPunchOutDisable;
    private boolean controlTrack;
    private boolean shared;
    private boolean rl;
    private boolean timelineEnable;
    private boolean showState;
    private boolean notification;
    private boolean immobilizerState;
    private boolean dpEnable;
    private boolean batteryChart;
    /**
     * selected and selectedAsset are the only flags with setters and are separate fields; setting
     * one leaves the other unchanged.
     */
    private boolean selected;
    private boolean selectedAsset;

    public String getId() {
        return id;
    }

    /**
     * Replaces the id on this same object, so any list already holding the asset sees the new id.
     */
    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getNumber() {
        return number;
    }

    public String getType() {
        return type;
    }

    public String getAssetType() {
        return assetType;
    }

    public String getColor() {
        return color;
    }

    public String getThumb() {
        return thumb;
    }

    public String getStatus() {
        return status;
    }

    public String getStatusColor() {
        return statusColor;
    }

    public String getStatusMsg() {
        return statusMsg;
    }

    public String getLastN() {
        return lastN;
    }

    public String getRightStatus() {
        return rightStatus;
    }

    public String getWarning() {
        return warning;
    }

    public String getError() {
        return error;
    }

    public String getRideShare() {
        return rideShare;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getGroupT() {
        return groupT;
    }

    public String getTrackerId() {
        return trackerId;
    }

    public String getRideURL() {
        return rideURL;
    }

    public String getRideShareDesc() {
        return rideShareDesc;
    }

    public String getLinkString() {
        return linkString;
    }

    public String getEmail() {
        return email;
    }

    public String getRole() {
        return role;
    }

    public String getAddr() {
        return addr;
    }

    public String getGender() {
        return gender;
    }

    public String getBgrp() {
        return bgrp;
    }

    public String getParentId() {
        return parentId;
    }

    public String getDob() {
        return dob;
    }

    public String getDoj() {
        return doj;
    }

    public String getModel() {
        return model;
    }

    public String getManufacture() {
        return manufacture;
    }

    public String getPurchaseYear() {
        return purchaseYear;
    }

    public String getFuelType() {
        return fuelType;
    }

    public float getMileage() {
        return mileage;
    }

    public GeoData getGeoData() {
        return geoData;
    }

    public GeoData getHomeLocation() {
        return homeLocation;
    }

    /**
     * Returns the stored list itself or null; callers that iterate it need a null check first.
     */
    public List<GeoData> getMarkers() {
        return markers;
    }

    public DriverGetResponse getDriver() {
        return driver;
    }

    public Boolean getAttachDriver() {
        return attachDriver;
    }

    public AssetRouteResponse getRoute() {
        return route;
    }

    public KeyValue getEmpShift() {
        return empShift;
    }

    public KeyValue getLeaveProfile() {
        return leaveProfile;
    }

    public Boolean getManpower() {
        return manpower;
    }

    public Map<String, List<BroadcastFilter>> getFilter() {
        return filter;
    }

    public List<TagList> getTag() {
        return tag;
    }

    public List<AddInfoResponse> getAddDetails() {
        return addDetails;
    }

    public List<List<TopBarMenu>> getTopBar() {
        return topBar;
    }

    public DeviceAlert getAlerts() {
        return alerts;
    }

    public AssetFeatures getFeatures() {
        return features;
    }

    public List<String> getAlertsAvai() {
        return alertsAvai;
    }

    public Subscription getSubscription() {
        return subscription;
    }

    public List<Command> getImCommands() {
        return imCommands;
    }

    public boolean isAttach() {
        return attach;
    }

    public boolean isBlockDetail() {
        return blockDetail;
    }

    public boolean isTrack() {
        return track;
    }

    public boolean isAutoPunchOutDisable() {
        return autoPunchOutDisable;
    }

    public boolean isControlTrack() {
        return controlTrack;
    }

    public boolean isShared() {
        return shared;
    }

    public boolean isRl() {
        return rl;
    }

    public boolean isTimelineEnable() {
        return timelineEnable;
    }

    public boolean isShowState() {
        return showState;
    }

    public boolean isNotification() {
        return notification;
    }

    public boolean isImmobilizerState() {
        return immobilizerState;
    }

    public boolean isDpEnable() {
        return dpEnable;
    }

    public boolean isBatteryChart() {
        return batteryChart;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isSelectedAsset() {
        return selectedAsset;
    }

    public void setSelectedAsset(boolean selectedAsset) {
        this.selectedAsset = selectedAsset;
    }

    /**
     * Named getnMsg to match the field nMsg as it stands; a search for getNMsg will not find it.
     */
    public String getnMsg() {
        return nMsg;
    }

    /** The asset's subscription period, as text. */
    public static class Subscription {
        /**
         * Both dates are kept as the text given; nothing here parses or checks them, and either
         * may be null.
         */
        private String startDate;
        private String endDate;

        public String getStartDate() {
            return startDate;
        }

        public String getEndDate() {
            return endDate;
        }
    }
}
