// Stand-in for com.crashlytics.android.Crashlytics (not served here): a Fabric kit whose core logs.
package com.crashlytics.android;

import android.content.Context;

import com.crashlytics.android.core.CrashlyticsCore;

import io.fabric.sdk.android.Kit;

/** Crash reporting kit; reports go to the Android log through {@link #core}. */
public class Crashlytics extends Kit {
    private static Crashlytics instance;

    public final CrashlyticsCore core = new CrashlyticsCore();

    @Override
    protected void onStart(Context context) {
        super.onStart(context);
        instance = this;
    }

    /** The kit started through Fabric, or a fresh one when Fabric was not started. */
    public static synchronized Crashlytics getInstance() {
        if (instance == null) {
            instance = new Crashlytics();
        }
        return instance;
    }
}
