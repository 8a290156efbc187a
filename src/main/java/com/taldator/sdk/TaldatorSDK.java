package com.taldator.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Build;

import com.taldator.commons.Push;
import com.taldator.push.PushUtil;

import org.json.JSONObject;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Entry point of the push, in-app message and analytics SDK: shows the pushes that are its own
 * and reports screens, events, the mapped user and push actions to its server through APIManager.
 * Where APIManager cannot be had (its native library missing) or the host names no server
 * (string resource "taldator_url"), reports are dropped and the app runs on.
 */
public class TaldatorSDK {

    /** Typeface of the SDK's own views (McxTextView, McxButton); the host app sets it. */
    public static Typeface typeface;

    private static final String PREFS = "taldator_pref";
    private static final String DEVICE_KEY = "dk";
    private static TaldatorSDK instance;

    private final Context context;
    private final ExecutorService sender = Executors.newSingleThreadExecutor();
    private final Map<String, String> user = new HashMap<>();
    private final String baseUrl;
    private final String deviceKey;
    private APIManager api;
    // The activity of the latest getInstance call, and the one the in-app receiver is on.
    private WeakReference<Context> current;
    private WeakReference<Context> registeredOn;
    private PushBrodCast inAppReceiver;

    public static synchronized TaldatorSDK getInstance(Context context) {
        if (instance == null) {
            instance = new TaldatorSDK(context);
        }
        // The calling activity is kept for onStart/onStop, which act on it.
        if (context instanceof Activity) {
            instance.current = new WeakReference<>(context);
        }
        return instance;
    }

    private TaldatorSDK(Context context) {
        this.context = context.getApplicationContext();
        int urlId = this.context.getResources().getIdentifier("taldator_url", "string", this.context.getPackageName());
        baseUrl = urlId != 0 ? this.context.getString(urlId) : null;
        SharedPreferences pref = this.context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (pref.getString(DEVICE_KEY, null) == null) {
            pref.edit().putString(DEVICE_KEY, UUID.randomUUID().toString()).apply();
        }
        deviceKey = pref.getString(DEVICE_KEY, null);
        try {
            int devId = this.context.getResources().getIdentifier("mbx_dev", "bool", this.context.getPackageName());
            api = APIManager.getInstance(this.context, devId != 0 && this.context.getResources().getBoolean(devId));
        } catch (Throwable t) {
            // UnsatisfiedLinkError: the native library is not there; nothing is sent.
            api = null;
        }
    }

    public void screen(String name) {
        Map<String, Object> data = new HashMap<>();
        data.put("screen", name);
        send("screen", data);
    }

    /** Reports a named event with an optional value, properties and amount. */
    public void event(String name, String value, Map<String, String> properties, Double amount) {
        Map<String, Object> data = new HashMap<>();
        data.put("name", name);
        data.put("value", value);
        data.put("properties", properties != null ? new JSONObject(properties) : null);
        data.put("amount", amount);
        send("event", data);
    }

    /** Links the following reports to this user (e.g. id and email) until unMapUser. */
    public void mapUser(Map<String, String> properties) {
        synchronized (user) {
            user.clear();
            if (properties != null) {
                user.putAll(properties);
            }
        }
        send("map", new HashMap<String, Object>());
    }

    public void unMapUser() {
        send("unmap", new HashMap<String, Object>());
        synchronized (user) {
            user.clear();
        }
    }

    /** Starts showing in-app pushes over the calling activity while it is in front. */
    public void onStart() {
        Context activity = current != null ? current.get() : null;
        if (activity == null || (inAppReceiver != null && registeredOn != null && registeredOn.get() == activity)) {
            return;
        }
        unregister();
        inAppReceiver = new PushBrodCast();
        if (activity instanceof InAppPushReceiver) {
            inAppReceiver.setActivity((InAppPushReceiver) activity);
        }
        if (Build.VERSION.SDK_INT >= 33) {
            activity.registerReceiver(inAppReceiver, new IntentFilter(context.getPackageName()), Context.RECEIVER_NOT_EXPORTED);
        } else {
            activity.registerReceiver(inAppReceiver, new IntentFilter(context.getPackageName()));
        }
        registeredOn = new WeakReference<>(activity);
    }

    /** Stops the in-app pushes that the calling activity's onStart began. */
    public void onStop() {
        if (registeredOn != null && current != null && registeredOn.get() == current.get()) {
            unregister();
        }
    }

    private void unregister() {
        Context activity = registeredOn != null ? registeredOn.get() : null;
        if (inAppReceiver != null && activity != null) {
            try {
                activity.unregisterReceiver(inAppReceiver);
            } catch (IllegalArgumentException e) {
                // already unregistered
            }
        }
        inAppReceiver = null;
        registeredOn = null;
    }

    /** Reports the install referrer. */
    public void sendRefeffer(String referrer) {
        Map<String, Object> data = new HashMap<>();
        data.put("referrer", referrer);
        send("referrer", data);
    }

    /** Reports the push token, so the server can tell when the app is uninstalled. */
    public void enableUninstallTracking(String token) {
        Map<String, Object> data = new HashMap<>();
        data.put("token", token);
        send("token", data);
    }

    /** Takes a push message the app does not handle itself: one of the SDK's (it has an id) is shown as a notification. */
    public void ignoreNotification(Map<String, String> data) {
        if (data == null || data.get(Push.ID) == null) {
            return;
        }
        new PushUtil(context, getIcon(), new Push(data), getNotificationClass()).send();
    }

    /** Small icon of the SDK's notifications: the app's icon. */
    public int getIcon() {
        return context.getApplicationInfo().icon;
    }

    /** The activity a push opens: the app's launcher activity. */
    public Class<?> getNotificationClass() {
        PackageManager pm = context.getPackageManager();
        Intent launch = pm.getLaunchIntentForPackage(context.getPackageName());
        try {
            if (launch != null && launch.getComponent() != null) {
                return Class.forName(launch.getComponent().getClassName());
            }
        } catch (ClassNotFoundException e) {
            // falls through
        }
        return TaldatorPushActivity.class;
    }

    /** Reports that the push was opened. */
    void snc(String pushId) {
        pushAction("clicked", pushId);
    }

    /** Reports that the in-app push was shown. */
    void sninapp(String pushId) {
        pushAction("inapp_shown", pushId);
    }

    /** Reports that the in-app push was closed. */
    public void sncinapp(String pushId) {
        pushAction("inapp_closed", pushId);
    }

    private void pushAction(String action, String pushId) {
        Map<String, Object> data = new HashMap<>();
        data.put("action", action);
        data.put("push", pushId);
        send("push", data);
    }

    // Posts {type, time, user, ...data} to <taldator_url>/<type> off the main thread; failures
    // are dropped, since reports must never stop the app.
    private void send(final String type, Map<String, Object> data) {
        if (api == null || baseUrl == null) {
            return;
        }
        final JSONObject json = new JSONObject();
        try {
            for (Map.Entry<String, Object> entry : data.entrySet()) {
                json.put(entry.getKey(), entry.getValue());
            }
            json.put("type", type);
            json.put("time", System.currentTimeMillis());
            synchronized (user) {
                json.put("user", new JSONObject(user));
            }
        } catch (Exception e) {
            return;
        }
        sender.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    api.post(baseUrl + "/" + type, String.valueOf(Build.VERSION.SDK_INT), appVersion(), deviceKey, json.toString());
                } catch (Throwable t) {
                    // network failure or the native signer missing
                }
            }
        });
    }

    private String appVersion() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
