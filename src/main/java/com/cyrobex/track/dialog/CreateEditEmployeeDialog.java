/*
 * A Dialog subclass that only sets up its window, with the soft keyboard always hidden and a
 * window animation, and keeps the host activity and application.
 */
package com.cyrobex.track.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.WindowManager;

import androidx.fragment.app.FragmentActivity;

import com.cyrobex.track.R;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.model.Asset;

public class CreateEditEmployeeDialog extends Dialog {


    private FragmentActivity baseActivity;
    private TrackApplication application;

    public CreateEditEmployeeDialog(Context context,Asset asset) {
        super(context, R.style.add_vehicle_dialog);
        // Called in the constructor, before any content is set.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        getWindow().getAttributes().windowAnimations = R.style.CalenderAnimation;
        // The context must be a FragmentActivity, or this cast throws ClassCastException.
        baseActivity = (FragmentActivity) context;
        application = (TrackApplication) baseActivity.getApplication();
    }

}
