/*
 * Carries account settings in write-only form: distance unit, the dar flag and darhourOfDay,
 * callback switch and URL, time-zone id, nMsg and shareNotification. Only setters exist.
 */
package com.cyrobex.track.request;

public class AccountSettingRequest {

    private String distanceUnit;
    /**
     * The Boolean and Integer fields are boxed, so a setting left unset stays null and can be told
     * apart from false or zero. shareNotification is primitive and defaults to false.
     */
    private Boolean dar;
    private Boolean callBackSwitch;
    private String callBackURL;
    private String timeZoneId;
    private Integer darhourOfDay;
    private String nMsg;
    private boolean shareNotification;

    public void setnMsg(String nMsg) {
        this.nMsg = nMsg;
    }

    public void setShareNotification(boolean shareNotification) {
        this.shareNotification = shareNotification;
    }

    public void setDar(Boolean dar) {
        this.dar = dar;
    }

    public void setDarhourOfDay(Integer darhourOfDay) {
        this.darhourOfDay = darhourOfDay;
    }

    public void setCallBackSwitch(Boolean callBackSwitch) {
        this.callBackSwitch = callBackSwitch;
    }

    public void setCallBackURL(String callBackURL) {
        this.callBackURL = callBackURL;
    }

    public void setTimeZoneId(String timeZoneId) {
        this.timeZoneId = timeZoneId;
    }

    public void setDistanceUnit(String distanceUnit) {
        this.distanceUnit = distanceUnit;
    }
}
