/*
 * Extends GenericResponse with account settings: share-notification flags and a message, a dar
 * flag with an hour value, an API-config flag, distance-unit and time-zone pairs, the time-zone
 * choices, and a callback switch with its URL. It has only getters, so the shown code never
 * assigns these fields; the booleans read false and the others null unless they are set by other
 * means.
 */
package com.cyrobex.track.response;

import com.cyrobex.track.model.KeyValue;

import java.util.List;

public class AccountSettingResponse extends GenericResponse {

    private boolean shareNotificationShow;
    private String nMsg;
    private boolean shareNotification;
    private boolean dar;
    private Integer darhourOfDay;
    private boolean apiConfig;
    private KeyValue distanceUnit;
    private KeyValue timeZone;
    private List<KeyValue> timeZoneList;
    private boolean callBackSwitch;
    private String callBackURL;
    public boolean isShareNotificationShow() {
        return shareNotificationShow;
    }

    public String getnMsg() {
        return nMsg;
    }

    public boolean isShareNotification() {
        return shareNotification;
    }

    public boolean isDar() {
        return dar;
    }

    public Integer getDarhourOfDay() {
        return darhourOfDay;
    }

    public boolean isApiConfig() {
        return apiConfig;
    }

    public KeyValue getDistanceUnit() {
        return distanceUnit;
    }

    public KeyValue getTimeZone() {
        return timeZone;
    }

    public List<KeyValue> getTimeZoneList() {
        return timeZoneList;
    }

    public boolean isCallBackSwitch() {
        return callBackSwitch;
    }

    public String getCallBackURL() {
        return callBackURL;
    }
}
