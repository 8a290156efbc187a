/*
 * Shows a progress message in a title-less dialog fragment whose back-key and outside-touch
 * dismissal can be switched off. newInstance stores the message and the cancel flag as fragment
 * arguments. onCreateDialog reads them into fields and configures the dialog, and onCreateView
 * puts the stored message into the inflated layout.
 */
package com.cyrobex.track.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.cyrobex.track.R;

public class ProgressDialogFragment extends DialogFragment {

    boolean cancelable;
    private String message;

    /**
     * The values go into the arguments bundle rather than a constructor, so the fragment can read
     * them again whenever it is recreated.
     */
    public static ProgressDialogFragment newInstance(String message, boolean cancel) {
        ProgressDialogFragment dialogFragment = new ProgressDialogFragment();
        Bundle args = new Bundle();
        args.putString("message", message);
        args.putBoolean("cancel", cancel);
        dialogFragment.setArguments(args);
        return dialogFragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        message = getArguments().getString("message");
        cancelable = getArguments().getBoolean("cancel");

        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The no-title feature must be requested before the window gets content, so it is
        // requested right after the dialog is created.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().getAttributes().windowAnimations = R.style.CalenderAnimation;
        dialog.setCancelable(cancelable);
        if (!cancelable) {
            dialog.setCanceledOnTouchOutside(false);
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                    // Returning true consumes the back key, so back presses cannot close a
                    // non-cancelable dialog. Other keys still reach the dialog.
                    return keyCode == KeyEvent.KEYCODE_BACK;
                }
            });
        }
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the dialog fragment adds the returned view itself.
        View view = inflater.inflate(R.layout.dialog_progress, container, false);

        ((TextView) view.findViewById(R.id.message)).setText(message);

        return view;
    }
}
