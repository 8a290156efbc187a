// Stand-in for Fabric's io.fabric.sdk.android.Kit (Fabric is not served here): a named part that Fabric starts.
package io.fabric.sdk.android;

import android.content.Context;

/** A part started by {@link Fabric#with}; it only remembers the application context. */
public abstract class Kit {
    protected Context context;

    /** Called once by Fabric with the application context. */
    protected void onStart(Context context) {
        this.context = context;
    }
}
