// Stand-in for the QR scanner library's com.qrcodescanner.decode.InactivityTimer (not served here).
package com.qrcodescanner.decode;

import android.app.Activity;

/**
 * Idle timer of the scanner. It closes nothing when the user is idle: here the scanner lives in a fragment of
 * the app's main activity, which must stay open.
 */
public class InactivityTimer {

    public InactivityTimer(Activity activity) {
    }

    /** Marks a scan as user activity. */
    public void onActivity() {
    }

    public void shutdown() {
    }
}
