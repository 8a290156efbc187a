/*
 * Carries the signed-in user's identity, session and accounts together with the customer's lookup
 * tables, feature switches and limits, as one snapshot. Every collection except the two form
 * feature lists starts empty, so a table that is never filled reads as empty rather than null.
 * Boxed fields read null when unset, while primitive ones read zero or false. Getters hand out the
 * stored collections themselves, so editing one changes this response, and only the channel list
 * and the app settings can be replaced after construction, through their setters.
 */
package com.cyrobex.track.response;

import com.cyrobex.track.model.FormFeature;
import com.cyrobex.track.model.FormFieldType;
import com.cyrobex.track.model.Interval;
import com.cyrobex.track.model.KeyValue;
import com.cyrobex.track.model.LayoutDetails;
import com.cyrobex.track.model.Reminder;
import com.cyrobex.track.model.Schedule;
import com.cyrobex.track.model.TrackStatus;
import com.cyrobex.track.model.visitor.VisitorTypeFeature;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The signed-in user and the customer's settings, as sent by login, config and customer switch.
 */
public class CustomerResponse extends GenericResponse {

    /**
     * Plain texts of the signed-in user and the customer; each is null unless filled in.
     */
    private String id;
    private String firstName;
    private String lastName;
    private String email;
    private String className;
    private String customerId;
    private String accountId;
    private String appSessionId;
    private List<String> supportQuery = new ArrayList<>();
    private List<Account> accounts = new ArrayList<>();
    /**
     * Drawer channels as received; AppChannel.compareTo orders them by their order field, and
     * setChannels can swap in a sorted or filtered list.
     */
    private List<AppChannel> channels = new ArrayList<>();
    /**
     * Has no initial value, so it is null until filled in or set through setAppSettings.
     */
    private AppSettings appSettings;
    /**
     * Notice the server asks to show once the user is in; null when there is none.
     */
    private String notification;
    /**
     * Captcha id and Base64 image sent with a failed login; both null when no captcha is asked.
     */
    private String captchaId;
    private String captchaImg;
    /**
     * The user's granted permissions: one character per place of StartActivity's permission
     * table, '1' where granted.
     */
    private String permissions;
    /**
     * Boxed flags can be null as well as true or false, so callers must handle all three values.
     */
    private Boolean chgPassBlock;
    private Boolean stoppages;
    /**
     * Primitive switches: a value that is never filled reads false.
     */
    private boolean assetShare;
    private boolean conditionalFields;
    private boolean darEnable;
    private Boolean notifyChangeType;
    /**
     * Default map centre for place creation; null when the customer has none.
     */
    private Double lat;
    private Double lng;
    /**
     * Largest size an uploaded image is cropped to.
     */
    private int imgWidth;
    /**
     * Read together with imgWidth; both are 0 when never filled.
     */
    private int imgHeight;
    /**
     * Seconds a visitor entry waits for approval.
     */
    private int visitorWaitingTime;
    /**
     * Seconds the visitor detail stays on screen.
     */
    private int visitorDetailTime;
    /**
     * Texts with no default value, so each is null when absent.
     */
    private String domesticHelpEntryPrefix;
    private String broadcastRoleFilterHint;
    /**
     * Null when no reminder is filled in.
     */
    private Reminder reminder;
    /**
     * Key to title maps, kept in the order the server sends them.
     */
    private Map<String, String> alertFilters = new LinkedHashMap<>();
    /**
     * Each map starts as an empty LinkedHashMap, so a customer without that table iterates over
     * nothing.
     */
    private Map<String, String> assetTypes = new LinkedHashMap<>();
    private Map<String, String> assetTypesImg = new LinkedHashMap<>();
    private Map<String, String> employeeRoles = new LinkedHashMap<>();
    private Map<String, String> feedTypes = new LinkedHashMap<>();
    private Map<String, String> fuel = new LinkedHashMap<>();
    private Map<String, String> gender = new LinkedHashMap<>();
    private Map<String, String> leaveStatus = new LinkedHashMap<>();
    private Map<String, String> reportTypes = new LinkedHashMap<>();
    private Map<String, String> tagEntity = new LinkedHashMap<>();
    private Map<String, String> tagTypes = new LinkedHashMap<>();
    /**
     * Plain text choices, kept in list order.
     */
    private List<String> bloodgrp = new ArrayList<>();
    /**
     * Lookup lists of KeyValue pairs; each starts as an empty ArrayList, so a missing table yields
     * no choices instead of null.
     */
    private List<KeyValue> currencies = new ArrayList<>();
    private List<KeyValue> customerUserLeaveType = new ArrayList<>();
    private List<KeyValue> dateRange = new ArrayList<>();
    private List<KeyValue> documentTypeEntity = new ArrayList<>();
    /**
     * Holds TrackStatus entries, unlike the KeyValue lists around it; taskStatus below uses the
     * same type.
     */
    private List<TrackStatus> expenseStatus = new ArrayList<>();
    private List<KeyValue> formDataType = new ArrayList<>();
    private List<KeyValue> itemStatus = new ArrayList<>();
    private List<KeyValue> mapLocales = new ArrayList<>();
    private List<KeyValue> notificationGroupType = new ArrayList<>();
    private List<KeyValue> punchCondition = new ArrayList<>();
    private List<KeyValue> signUpStatus = new ArrayList<>();
    private List<KeyValue> visitorEntryStatus = new ArrayList<>();
    private List<AppLocale> appLocales = new ArrayList<>();
    private List<FormFieldType> fieldType = new ArrayList<>();
    private List<FormFieldType> custFieldType = new ArrayList<>();
    /**
     * Form features for task forms and for service forms; null when the customer has none.
     */
    private List<FormFeature> formFeatures;
    private List<FormFeature> serviceFormFeatures;
    /**
     * Unlike formFeatures and serviceFormFeatures above, these lists start empty.
     */
    private List<Interval> interval = new ArrayList<>();
    private List<LayoutDetails> noteTypes = new ArrayList<>();
    private List<Schedule> routeSchedule = new ArrayList<>();
    private List<TrackStatus> taskStatus = new ArrayList<>();
    private List<VisitorTypeFeature> visitorTypeFeature = new ArrayList<>();

    public String getId() {
        return id;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getEmail() {
        return email;
    }

    public String getClassName() {
        return className;
    }

    public String getCustomerId() {
        return customerId;
    }

    public String getAccountId() {
        return accountId;
    }

    public String getAppSessionId() {
        return appSessionId;
    }

    public List<String> getSupportQuery() {
        return supportQuery;
    }

    /**
     * Returns the stored list itself, not a copy, so changes made through it show in this
     * response.
     */
    public List<Account> getAccounts() {
        return accounts;
    }

    public List<AppChannel> getChannels() {
        return channels;
    }

    /**
     * Replaces the whole channel list; the old list is dropped, not merged.
     */
    public void setChannels(List<AppChannel> channels) {
        this.channels = channels;
    }

    public AppSettings getAppSettings() {
        return appSettings;
    }

    /**
     * Replaces the settings object outright; passing null leaves getAppSettings returning null.
     */
    public void setAppSettings(AppSettings appSettings) {
        this.appSettings = appSettings;
    }

    public String getNotification() {
        return notification;
    }

    public String getCaptchaId() {
        return captchaId;
    }

    public String getCaptchaImg() {
        return captchaImg;
    }

    public String getPermissions() {
        return permissions;
    }

    /**
     * May return null, and unboxing a null here straight into a boolean throws
     * NullPointerException.
     */
    public Boolean getChgPassBlock() {
        return chgPassBlock;
    }

    public Boolean getStoppages() {
        return stoppages;
    }

    public boolean isAssetShare() {
        return assetShare;
    }

    public boolean isConditionalFields() {
        return conditionalFields;
    }

    public boolean isDarEnable() {
        return darEnable;
    }

    public Boolean getNotifyChangeType() {
        return notifyChangeType;
    }

    /**
     * Unboxing this to a double when the customer has no default centre throws
     * NullPointerException.
     */
    public Double getLat() {
        return lat;
    }

    public Double getLng() {
        return lng;
    }

    /**
     * Returns 0 when the size was never filled in.
     */
    public int getImgWidth() {
        return imgWidth;
    }

    public int getImgHeight() {
        return imgHeight;
    }

    /**
     * Both times are 0 when never filled in.
     */
    public int getVisitorWaitingTime() {
        return visitorWaitingTime;
    }

    public int getVisitorDetailTime() {
        return visitorDetailTime;
    }

    public String getDomesticHelpEntryPrefix() {
        return domesticHelpEntryPrefix;
    }

    public String getBroadcastRoleFilterHint() {
        return broadcastRoleFilterHint;
    }

    public Reminder getReminder() {
        return reminder;
    }

    /**
     * Returns the live map, iterating in the order its entries were put in.
     */
    public Map<String, String> getAlertFilters() {
        return alertFilters;
    }

    public Map<String, String> getAssetTypes() {
        return assetTypes;
    }

    public Map<String, String> getAssetTypesImg() {
        return assetTypesImg;
    }

    public Map<String, String> getEmployeeRoles() {
        return employeeRoles;
    }

    public Map<String, String> getFeedTypes() {
        return feedTypes;
    }

    public Map<String, String> getFuel() {
        return fuel;
    }

    public Map<String, String> getGender() {
        return gender;
    }

    public Map<String, String> getLeaveStatus() {
        return leaveStatus;
    }

    public Map<String, String> getReportTypes() {
        return reportTypes;
    }

    public Map<String, String> getTagEntity() {
        return tagEntity;
    }

    public Map<String, String> getTagTypes() {
        return tagTypes;
    }

    public List<String> getBloodgrp() {
        return bloodgrp;
    }

    public List<KeyValue> getCurrencies() {
        return currencies;
    }

    public List<KeyValue> getCustomerUserLeaveType() {
        return customerUserLeaveType;
    }

    public List<KeyValue> getDateRange() {
        return dateRange;
    }

    public List<KeyValue> getDocumentTypeEntity() {
        return documentTypeEntity;
    }

    public List<TrackStatus> getExpenseStatus() {
        return expenseStatus;
    }

    public List<KeyValue> getFormDataType() {
        return formDataType;
    }

    public List<KeyValue> getItemStatus() {
        return itemStatus;
    }

    public List<KeyValue> getMapLocales() {
        return mapLocales;
    }

    public List<KeyValue> getNotificationGroupType() {
        return notificationGroupType;
    }

    public List<KeyValue> getPunchCondition() {
        return punchCondition;
    }

    public List<KeyValue> getSignUpStatus() {
        return signUpStatus;
    }

    public List<KeyValue> getVisitorEntryStatus() {
        return visitorEntryStatus;
    }

    public List<AppLocale> getAppLocales() {
        return appLocales;
    }

    public List<FormFieldType> getFieldType() {
        return fieldType;
    }

    public List<FormFieldType> getCustFieldType() {
        return custFieldType;
    }

    /**
     * Can return null, unlike the other list getters here, so callers must check before iterating.
     */
    public List<FormFeature> getFormFeatures() {
        return formFeatures;
    }

    public List<FormFeature> getServiceFormFeatures() {
        return serviceFormFeatures;
    }

    public List<Interval> getInterval() {
        return interval;
    }

    public List<LayoutDetails> getNoteTypes() {
        return noteTypes;
    }

    public List<Schedule> getRouteSchedule() {
        return routeSchedule;
    }

    public List<TrackStatus> getTaskStatus() {
        return taskStatus;
    }

    /**
     * Returns the stored list, which is empty when no visitor type features were filled in.
     */
    public List<VisitorTypeFeature> getVisitorTypeFeature() {
        return visitorTypeFeature;
    }
}
