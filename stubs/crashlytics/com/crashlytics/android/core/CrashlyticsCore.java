// Stand-in for com.crashlytics.android.core.CrashlyticsCore (Crashlytics is not served here): writes reports to the log.
package com.crashlytics.android.core;

import android.util.Log;

/** Writes the exceptions handed to it to the Android log instead of a crash server. */
public class CrashlyticsCore {
    private static final String TAG = "Crashlytics";

    /** Logs a caught exception with its stack trace. */
    public void logException(Throwable throwable) {
        Log.e(TAG, "caught exception", throwable);
    }
}
