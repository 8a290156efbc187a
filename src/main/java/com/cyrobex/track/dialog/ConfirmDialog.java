/*
 * A DialogFragment that shows a title, a message and two buttons, and reports the choice to a
 * ConfirmDialogCallBack. newInstance stores the callback and texts directly on the new fragment.
 * onCreateDialog strips the title bar and sets the window animation, onCreateView fills in the
 * layout, and onClick routes each button to onYes or onNo.
 */
package com.cyrobex.track.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.cyrobex.track.R;
import com.cyrobex.track.api.callbacks.ConfirmDialogCallBack;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.views.FontButton;

public class ConfirmDialog extends DialogFragment implements View.OnClickListener {

    private ConfirmDialogCallBack confirmDialogCallBack;
    private String title, message, rightButtonText;

    TrackApplication application;

    public ConfirmDialog() {

    }

    /**
     * Any argument may be null; a null rightButtonText keeps the layout's own label on btn_cancel.
     */
    public static ConfirmDialog newInstance(ConfirmDialogCallBack confirmDialogCallBack, String title, String message, String rightButtonText) {
        ConfirmDialog dialog = new ConfirmDialog();
        dialog.confirmDialogCallBack = confirmDialogCallBack;
        dialog.title = title;
        dialog.message = message;
        dialog.rightButtonText = rightButtonText;
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        application = (TrackApplication) getActivity().getApplication();
        // Done in onCreateDialog, before onCreateView's content is attached to the window, because
        // requestFeature has to come before content.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().getAttributes().windowAnimations = R.style.CalenderAnimation;
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_confirm, container, false);
        view.setBackgroundColor(TrackApplication.background);
        FontButton btn_cancel = view.findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(this);
        if (rightButtonText != null) {
            btn_cancel.setText(rightButtonText);
        }
        view.findViewById(R.id.btn_close).setOnClickListener(this);
        ((TextView) view.findViewById(R.id.title)).setText(title);
        ((TextView) view.findViewById(R.id.message)).setText(message);
        return view;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The btn_cancel button confirms: onYes runs before dismiss. btn_close does the opposite,
        // dismissing first and then calling onNo.
        if (id == R.id.btn_cancel) {
            // A null callback is allowed; the dialog still closes.
            if (confirmDialogCallBack != null)
                confirmDialogCallBack.onYes();
            dismiss();
        } else if (id == R.id.btn_close) {
            dismiss();
            if (confirmDialogCallBack != null) {
                confirmDialogCallBack.onNo();
            }
        }
    }

}
