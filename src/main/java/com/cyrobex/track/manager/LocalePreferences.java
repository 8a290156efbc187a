/*
 * Persists app data in one private SharedPreferences file: locale responses and vehicle specs as
 * Gson JSON under caller-chosen keys, bitmaps encoded to strings by Utils, tone indexes, a share
 * code, referral values and a JSON list of local file paths. Setters write through the shared
 * editor and commit at once, except addLocalURI, which applies asynchronously. addLocalURI builds
 * up the path list, and removeLocalURI deletes those files and drops the list.
 */
package com.cyrobex.track.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.util.Log;

import com.cyrobex.track.model.VehicleSpecMetaResponse;
import com.cyrobex.track.response.LocaleResponse;
import com.cyrobex.track.util.Utils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LocalePreferences {

    /**
     * Static, so each construction replaces the preferences and editor seen by every instance;
     * gson stays per instance.
     */
    private static SharedPreferences sharedPreferences;
    private static SharedPreferences.Editor editor;
    private static final String PREF_NAME = "TRACKOLAP";
    private Gson gson;
    public static final String SHARE_CODE = "share_code";
    public static final String INTENT_SHARE_CODE = "intent_share_code";
    public static final String INTENT_SHARE_SOURCE = "intent_share_src";
    public static final String INDEX_PUSH_TONE = "index_push_tone";
    public static final String INDEX_ALERT_TONE = "index_alert_tone";
    private static final String LOCAL_URI = "LOCAL_URI";

    public LocalePreferences(final Context context) {

        sharedPreferences = context.getSharedPreferences(PREF_NAME,
                Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        gson = new Gson();
    }

    /**
     * Returns the cached response only when the key holds JSON that parses to a response with
     * non-null data and a stored url equal to url ignoring case, so an entry cached for "A" is
     * reused for "a" but not for "B"; otherwise null.
     */
    public LocaleResponse getLocaleData(String key, String url) {
        String json = sharedPreferences.getString(key, null);
        if (json != null) {
            LocaleResponse localeResponse = gson.fromJson(json, LocaleResponse.class);
            if (localeResponse != null && localeResponse.getData() != null && localeResponse.getUrl().equalsIgnoreCase(url))
                return localeResponse;
            else
                return null;
        } else {
            return null;
        }

    }

    public void setLocaleData(LocaleResponse localeResponse, String key) {
        String json = gson.toJson(localeResponse);
        editor.putString(key, json);
        editor.commit();
    }

    public void setPushTones(int i) {
        editor.putInt(INDEX_PUSH_TONE, i);
        editor.commit();
    }

    public void setAlertTones(int i) {
        editor.putInt(INDEX_ALERT_TONE, i);
        editor.commit();
    }

    /**
     * Defaults to index 0 when no alert tone has been stored.
     */
    public int getAlertTones() {
        return sharedPreferences.getInt(INDEX_ALERT_TONE, 0);
    }

    public void setBitmap(String key, Bitmap bitmap) {
        String encodeImage = Utils.BitMapToString(bitmap);
        editor.putString(key, encodeImage);
        editor.commit();
    }

    public Bitmap getBitmap(String key) {
        String json = sharedPreferences.getString(key, null);
        if (json != null) {
            return Utils.StringToBitMap(json);
        } else {
            return null;
        }

    }

    /**
     * True for any string under key; it does not check that the string decodes to a bitmap.
     */
    public boolean containsBitmap(String key) {
        String json = sharedPreferences.getString(key, null);
        return json != null;
    }

    public void setVehicleSpec(VehicleSpecMetaResponse vehicleSpecs, String key) {
        editor.putString(key, gson.toJson(vehicleSpecs));
        editor.commit();
    }

    public VehicleSpecMetaResponse getVehicleSpec(String key) {
        String json = sharedPreferences.getString(key, null);
        if (json != null) {
            return gson.fromJson(json, VehicleSpecMetaResponse.class);
        }
        return null;
    }

    /**
     * Read-modify-write of the stored JSON array: with ["a"] stored, adding "b" saves ["a","b"],
     * and duplicates are kept. apply updates memory at once and the disk later.
     */
    public void addLocalURI(final String localURI) {
        List<String> uris = getLocalURI();
        if (uris == null || uris.isEmpty()) {
            uris = new ArrayList<>();
        }
        uris.add(localURI);
        Gson gson = new Gson();
        String json = gson.toJson(uris);
        editor.putString(LOCAL_URI, json);
        editor.apply();
    }

    private List<String> getLocalURI() {
        Gson gson = new Gson();
        String json = sharedPreferences.getString(LOCAL_URI, null);
        // Gson returns null for a null string, so a missing entry yields null rather than an empty
        // list.
        return gson.fromJson(json, new TypeToken<ArrayList<String>>() {
        }.getType());
    }

    /**
     * Failed deletes are ignored, and the list is cleared even if some files remain.
     */
    public void removeLocalURI() {
        List<String> uris = getLocalURI();
        if (uris != null && !uris.isEmpty()) {
            for (String uri : uris) {
                File file = new File(uri);
                if (file.exists()) {
                    file.delete();
                }
            }
        }
        clearLocalURIs();

    }

    private void clearLocalURIs() {
        editor.remove(LOCAL_URI);
        editor.commit();
    }

    public void setShareCode(String share_code) {
        editor.putString(SHARE_CODE, share_code);
        editor.commit();
    }

    public String getShareCode() {
        return sharedPreferences.getString(SHARE_CODE, null);

    }

    /**
     * Parses a referrer such as "utm_campaign=sms&utm_content=X1" into source "sms" and share code
     * "X1", taking the text after the first '='. A part with no '=' keeps its whole text, since
     * indexOf returns -1. Nothing is saved unless both are found, and a later matching part
     * overrides an earlier one. Any exception, such as from a null referrer, is swallowed.
     */
    public void setAndVerifyReferral(String referrer) {
        try {
            String source = null;
            String shareCode = null;
            String[] parts = referrer.split("&");
            for (String part : parts) {
                if (part.contains("utm_campaign")) {
                    source = part.substring(part.indexOf("=") + 1, part.length());
                    Log.e("source", source);
                } else if (part.contains("utm_content")) {
                    shareCode = part.substring(part.indexOf("=") + 1, part.length());
                }
            }
            if (source != null && shareCode != null) {
                editor.putString(INTENT_SHARE_CODE, shareCode);
                editor.putString(INTENT_SHARE_SOURCE, source);
                editor.commit();
            }
        } catch (Exception e) {
        }
    }

    public void unsetIntentParams() {
        editor.remove(INTENT_SHARE_CODE);
        editor.remove(INTENT_SHARE_SOURCE);
        editor.commit();
    }

    public String getShareCodeIntent() {
        return sharedPreferences.getString(INTENT_SHARE_CODE, null);

    }

    public String getShareMediumIntent() {
        return sharedPreferences.getString(INTENT_SHARE_SOURCE, null);

    }

}
