/*
 * Full-screen image viewer with pinch-to-zoom and a share button. The image comes from intent
 * extras: a "path" URI or a "data" string loaded by Picasso, or a "bitmapData" string decoded by
 * Utils. A second Picasso load into a Target supplies the bitmap used for sharing. Sharing needs
 * write-storage permission. share() asks for it, and the permission callback either retries
 * share() or offers the app settings. shareImage then writes a JPEG to Downloads and opens a share
 * chooser for it.
 */
package com.cyrobex.track.dialog;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.core.app.ActivityCompat;
import androidx.core.content.PermissionChecker;

import com.cyrobex.track.R;
import com.cyrobex.track.commons.AndroidUtils;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.FontTextView;
import com.bogdwellers.pinchtozoom.ImageMatrixTouchHandler;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageViewer extends Activity {

    private ImageViewer baseActivity;
    /**
     * Name of the file written to Downloads. The "fileName" extra replaces it with that name plus
     * ".jpeg", so "receipt" becomes "receipt.jpeg".
     */
    private String fileName = "temporary_file.jpg";
    private ImageView iv_share;
    private Bitmap bitmapShare;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.image_dialog);
        baseActivity = this;

        iv_share = (ImageView) findViewById(R.id.iv_share);

        final String data = getIntent().getStringExtra("data");
        String path = getIntent().getStringExtra("path");

        // This local shadows the field, so the field is set through this.fileName below.
        final String fileName = getIntent().getStringExtra("fileName");
        final String bitmapData = getIntent().getStringExtra("bitmapData");

        FontTextView tv_title = (FontTextView) findViewById(R.id.tv_title);
        if (fileName != null && !fileName.isEmpty()) {
            tv_title.setText(fileName);
            this.fileName = fileName + ".jpeg";
        }

        ImageView iv_full_screen = (ImageView) findViewById(R.id.iv_full_screen);
        // The touch handler moves and scales the image in response to pinch and drag gestures.
        ImageMatrixTouchHandler imageMatrixTouchHandler = new ImageMatrixTouchHandler(this);
        iv_full_screen.setOnTouchListener(imageMatrixTouchHandler);


        // A "path" extra wins over "data" when both are set. "bitmapData" is used only when
        // neither is set, and with none of the three nothing is loaded.
        if (data != null) {
            if (path != null) {
                // Each image is loaded twice: once into the view for display and once into target
                // to get a Bitmap for sharing.
                Picasso.with(this).load(Uri.parse(path)).into(iv_full_screen);
                Picasso.with(this).load(Uri.parse(path)).into(target);
            } else {
                Picasso.with(this).load(data).into(iv_full_screen);
                Picasso.with(this).load(data).into(target);
            }
        } else {
            if (path != null) {
                Picasso.with(this).load(Uri.parse(path)).into(iv_full_screen);
                Picasso.with(this).load(Uri.parse(path)).into(target);
            } else if (bitmapData != null) {
                // The decoded bitmap is already at hand, so the share button is shown at once. The
                // string is decoded again on each tap.
                iv_full_screen.setImageBitmap(Utils.StringToBitMap(bitmapData));
                iv_share.setVisibility(View.VISIBLE);
                findViewById(R.id.iv_share).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bitmap bitmap = Utils.StringToBitMap(bitmapData);
                        bitmapShare = bitmap;
                        share();
                    }
                });
            }
        }

        findViewById(R.id.iv_dismiss).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    /**
     * Kept in a field so the Target stays referenced while Picasso loads. The share button is
     * wired only after a load succeeds, and a failed load leaves sharing unwired.
     */
    private Target target = new Target() {
        @Override
        public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {
            iv_share.setVisibility(View.VISIBLE);
            findViewById(R.id.iv_share).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    bitmapShare = bitmap;
                    share();
                }
            });
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {

        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {

        }
    };

    /**
     * Request code 3 ties this permission request to the case handled in
     * onRequestPermissionsResult. Once permission is granted, the bitmap stored in bitmapShare is
     * shared.
     */
    private void share() {

        if (PermissionChecker.checkSelfPermission(baseActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PermissionChecker.PERMISSION_GRANTED) {
            shareImage(bitmapShare);
        } else {
            ActivityCompat.requestPermissions(baseActivity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 3);
        }
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.M)
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        switch (requestCode) {
            case 3:
                boolean hasPermissions = true;
                // A single denial stops the loop and offers to open the app's settings. If every
                // entry was granted, share() runs again and now finds the permission. With empty
                // arrays the loop does nothing and share() re-checks.
                for (int i = 0; i < permissions.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        hasPermissions = false;
                        openDialogIfPermissionFailed(Utils.getLocaleValue(baseActivity, getResources().getString(R.string.open_settings)));
                        break;
                    }
                }
                if (hasPermissions) {
                    onPermissionReceived(requestCode);
                }
                break;
            default:
                break;
        }
    }

    /**
     * The dialog can't be cancelled, so the user must pick. Yes opens this app's details screen in
     * system settings, and no just closes the dialog.
     */
    private void openDialogIfPermissionFailed(String message) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message)
                .setCancelable(false)
                .setPositiveButton(Utils.getLocaleValue(baseActivity, getResources().getString(R.string.yes)), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setData(Uri.fromParts("package", getPackageName(), null));
                        startActivity(intent);
                    }
                })
                .setNegativeButton(Utils.getLocaleValue(baseActivity, getResources().getString(R.string.no)), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Maps a granted request code back to its action. Only code 3 has one.
     */
    public void onPermissionReceived(int requestCode) {
        switch (requestCode) {
            case 3:
                share();
                break;
        }
    }

    private void shareImage(Bitmap bitmap) {
        // The read-URI grant lets the receiving app open the file's URI.
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareIntent.setType("image/jpeg");

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Compresses at full JPEG quality into memory before anything touches the file.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);

        // Written to the public Downloads folder. An existing file of the same name is
        // overwritten, because FileOutputStream truncates it.
        File file = new File(android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DOWNLOADS) + "/" + fileName);
        Uri bmpUri = AndroidUtils.getURIFromFile(getApplicationContext(), file);

        // The URI is built before the file is written. If writing throws, the error is only
        // printed and nothing is shared.
        try {
            file.createNewFile();
            try (FileOutputStream fos = new FileOutputStream(file)) {
                fos.write(bytes.toByteArray());
            }
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }

        shareIntent.putExtra(Intent.EXTRA_STREAM, bmpUri);
        startActivity(Intent.createChooser(shareIntent, "Share Image"));
    }
}
