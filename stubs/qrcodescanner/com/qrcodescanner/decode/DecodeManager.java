// Stand-in for the QR scanner library's com.qrcodescanner.decode.DecodeManager (not served here): the scanner's two message dialogs.
package com.qrcodescanner.decode;

import android.app.AlertDialog;
import android.content.Context;

/** Shows the "could not read" and "camera permission" dialogs. */
public class DecodeManager {

    /** Called when the user closes the "could not read" dialog, to scan again. */
    public interface OnRefreshCameraListener {
        void refresh();
    }

    public void showCouldNotReadQrCodeFromScanner(Context context, final OnRefreshCameraListener listener) {
        new AlertDialog.Builder(context)
                .setMessage("Could not read a QR code. Please try again.")
                .setPositiveButton(android.R.string.ok, (dialog, which) -> dialog.dismiss())
                .setOnDismissListener(dialog -> {
                    if (listener != null) {
                        listener.refresh();
                    }
                })
                .show();
    }

    public void showPermissionDeniedDialog(Context context) {
        new AlertDialog.Builder(context)
                .setMessage("The camera cannot be opened. Please allow camera access in the settings.")
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
