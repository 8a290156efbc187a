package com.cyrobex.track.views;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * The app's one toast: each message replaces the one still on screen instead of queueing behind it.
 */
public class GenericToast {
    private static GenericToast instance;

    private Context context;
    private Toast toast;

    /** The one instance, now bound to the given context's application. */
    public static synchronized GenericToast getInstance(Context context) {
        if (instance == null) {
            instance = new GenericToast();
        }
        instance.context = context.getApplicationContext();
        return instance;
    }

    /** Shows the message for Toast.LENGTH_SHORT (0) or Toast.LENGTH_LONG (1); empty text is not shown. */
    public void show(CharSequence message, int duration) {
        if (TextUtils.isEmpty(message)) {
            return;
        }
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(context, message, duration);
        toast.show();
    }
}
