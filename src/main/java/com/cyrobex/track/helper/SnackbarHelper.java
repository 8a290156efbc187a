/*
 * Shows a snackbar with white text on a semi-transparent black background as soon as it is
 * constructed, and maps the class's own duration codes to Snackbar lengths. The constructor does
 * nothing at all when the parent view is null.
 */
package com.cyrobex.track.helper;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.cyrobex.track.R;
import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;

public class SnackbarHelper {
    private String snackBarText;
    /**
     * Passed straight to Snackbar.make, so it must already be a Snackbar length, such as a value
     * returned by duration(), and not one of the SHORT, LONG or INDEFINITE codes.
     */
    private int snackBarDuration;
    private View parentView;
    public static final int SHORT = 0;
    public static final int LONG = 1;
    public static final int INDEFINITE = 2;

    public SnackbarHelper(View parentView, String snackBarText, int snackBarDuration){
        if(parentView!=null) {
            this.parentView = parentView;
            this.snackBarText = snackBarText;
            this.snackBarDuration = snackBarDuration;
            showSnackbar();

        }
    }
    private void showSnackbar(){
        try {
            Snackbar snackbar = Snackbar.make(parentView, snackBarText, snackBarDuration);
            View sb = snackbar.getView();
            TextView tv = (TextView) sb.findViewById(R.id.snackbar_text);
            tv.setTextColor(Color.parseColor("#ffffff"));
            // The colour string is ARGB: alpha 0x8C (140 of 255, about 55% opaque) over black.
            sb.setBackgroundColor(Color.parseColor(("#" + "8C000000")));
            snackbar.show();
        }catch(Exception e){
            e.printStackTrace();
        }
    }
    public static int duration(int durationCode){
        switch (durationCode){

            case SHORT:
                return BaseTransientBottomBar.LENGTH_SHORT;
            case LONG:
                return BaseTransientBottomBar.LENGTH_LONG;
            case INDEFINITE:
                return BaseTransientBottomBar.LENGTH_INDEFINITE;
            // Any unknown code falls back to the short length.
            default:
                return BaseTransientBottomBar.LENGTH_SHORT;

        }

    }



}
