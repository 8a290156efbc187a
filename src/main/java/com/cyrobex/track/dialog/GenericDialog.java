/*
 * A full-screen dialog base that uses the no-status-bar style and colours its status bar through
 * Utils. On each dismissal it calls removeLocalURI on a new LocalePreferences built from the
 * constructing context, then closes.
 */
package com.cyrobex.track.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import com.cyrobex.track.R;
import com.cyrobex.track.manager.LocalePreferences;
import com.cyrobex.track.util.Utils;

public class GenericDialog extends Dialog {
    private Context context;
    public GenericDialog(@NonNull Context context) {
        super(context, R.style.full_screen_without_status_bar);
        this.context=context;
        // The window is sized after the super constructor so that both dimensions fill the screen.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        Utils.setStatusBarColorDialog(this);
    }
    @Override
    public void dismiss() {
        if(context!=null)
        {
            LocalePreferences localePreferences=new LocalePreferences(context);
            localePreferences.removeLocalURI();
        }
        super.dismiss();

    }
}
