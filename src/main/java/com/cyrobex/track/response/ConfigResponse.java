/*
 * Extends GenericResponse with configuration data: customer data, named ApiURL entries, timing
 * values, the UI look, locales, ordered label maps, storage details, OTP sign-up text and terms
 * settings. Only customer has a setter; every other field is read through a getter, so its
 * initialiser is the only value the shown code gives it.
 */
package com.cyrobex.track.response;

import com.cyrobex.track.model.ApiURL;
import com.cyrobex.track.model.Images;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ConfigResponse extends GenericResponse {

    private CustomerResponse customer;

    /**
     * Keyed by a String name; being a HashMap, its iteration order is not defined, unlike the
     * LinkedHashMap fields below.
     */
    private Map<String, ApiURL> urls = new HashMap<>();

    private boolean assetShare;

    private String block;

    /**
     * The defaults of 60000 and 30000 apply whenever these are not set by other means; this class
     * does not state their unit.
     */
    private int heartbeat  = 60000;

    private int live = 30000;

    private MobileAppUI ui;

    private boolean loggedIn;

    /**
     * Starts as "en", so getDefaultLocale is non-null unless the field is replaced by other means.
     */
    private String defaultLocale = "en";

    private List<AppLocale> appLocales = new ArrayList<>();

    /**
     * A LinkedHashMap keeps entries in insertion order, so weeks, days and taskFilters list their
     * keys in the order they were added.
     */
    private LinkedHashMap<String, String> weeks = new LinkedHashMap<>();

    private LinkedHashMap<String, String> days = new LinkedHashMap<>();

    private LinkedHashMap<String, String> taskFilters = new LinkedHashMap<>();

    private String bucket;

    /** Endpoint of the S3 service uploads go to (when set, in place of Amazon's). */
    private String s3Url;

    private String signupThrough;

    private String otpLabel;

    private String otpHint;

    private int resendTime;

    private boolean termCondition;

    private String termConditionUrl;

    public boolean isTermCondition() {
        return termCondition;
    }

    public String getOtpLabel() {
        return otpLabel;
    }

    public String getOtpHint() {
        return otpHint;
    }

    public int getResendTime() {
        return resendTime;
    }

    public String getSignupThrough() {
        return signupThrough;
    }

    public String getTermConditionUrl() {
        return termConditionUrl;
    }

    public String getBucket() {
        return bucket;
    }

    public String getS3Url() {
        return s3Url;
    }

    public LinkedHashMap<String, String> getTaskFilters() {
        return taskFilters;
    }

    /**
     * Declared to return HashMap, but it hands back the LinkedHashMap field itself, so insertion
     * order is kept; changing the field to a map type that is not a HashMap would break this
     * signature.
     */
    public HashMap<String, String> getDays() {
        return days;
    }

    public HashMap<String, String> getWeeks() {
        return weeks;
    }

    public List<AppLocale> getAppLocales() {
        return appLocales;
    }

    public String getBlock() {
        return block;
    }

    public MobileAppUI getUi() {
        return ui;
    }

    public Map<String, ApiURL> getUrls() {
        return urls;
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    public CustomerResponse getCustomer() {
        return customer;
    }

    public void setCustomer(CustomerResponse customer) {
        this.customer = customer;
    }

    public int getHeartbeat() {
        return heartbeat;
    }

    public int getLive() {
        return live;
    }

    public String getDefaultLocale() {
        return defaultLocale;
    }

    public boolean isAssetShare() {
        return assetShare;
    }

    /**
     * The app's look from the config: colours, images, and bg (true: fields take the header bg
     * colour, false: the slider colour).
     */
    public static class MobileAppUI {
        private Colors colors = new Colors();
        private Images images = new Images();
        private boolean bg;

        public Colors getColors() {
            return colors;
        }

        public Images getImages() {
            return images;
        }

        public boolean isBg() {
            return bg;
        }
    }
}
