/*
 * A dialog in the default theme that spans the full width and wraps its height. Each dismissal
 * calls removeLocalURI on a new LocalePreferences for the constructing context before closing.
 */
package com.cyrobex.track.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import com.cyrobex.track.manager.LocalePreferences;

public class GenericPopUp extends Dialog {
    private Context context;
    public GenericPopUp(@NonNull Context context) {
        super(context);
        this.context=context;
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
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
