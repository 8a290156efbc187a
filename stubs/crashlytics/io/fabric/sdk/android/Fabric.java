// Stand-in for Fabric's io.fabric.sdk.android.Fabric (not served here): starts the given kits and logs it.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

/** Starts the given kits; nothing is sent anywhere. */
public class Fabric {
    private static Fabric instance;

    private Fabric() {
    }

    /** Starts each kit with the application context and logs its name. */
    public static synchronized Fabric with(Context context, Kit... kits) {
        if (instance == null) {
            instance = new Fabric();
        }
        for (Kit kit : kits) {
            kit.onStart(context.getApplicationContext() != null ? context.getApplicationContext() : context);
            Log.i("Fabric", "started " + kit.getClass().getSimpleName());
        }
        return instance;
    }
}
