/*
 * Full-screen dialog that loads a given URL in a WebView, under a header colored from the app's UI
 * config and titled with the given text. A nested WebViewClient shows the progress bar when a page
 * starts and hides it when the page finishes. Every link is routed through a connectivity check.
 * The home logo dismisses the dialog. The context must be a LoginActivity, which is also used for
 * the connectivity check and the offline alert.
 */
package com.cyrobex.track.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyrobex.track.LoginActivity;
import com.cyrobex.track.R;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.util.Utils;

public class WebDialog extends Dialog {

    private WebView webView;
    private ProgressBar progressBar_smooth;
    private LoginActivity loginActivity;
    private TrackApplication application;
    private WebDialog instance;
    private String url;
    private String title;

    /**
     * The cast throws ClassCastException unless the context is a LoginActivity; full_screen_dialog
     * is the theme applied to the window.
     */
    public WebDialog(Context context, String url, String title) {
        super(context, R.style.full_screen_dialog);
        this.loginActivity = (LoginActivity) context;
        this.application = (TrackApplication) loginActivity.getApplication();
        instance = this;
        this.url = url;
        this.title = title;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.dialog_web);
        // Called after setContentView so that the window fills the screen in both directions.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // The header background, home icon tint and title color all come from the application
        // config; Color.parseColor throws IllegalArgumentException on a malformed color string.
        View header = findViewById(R.id.header);

        ((ImageView) findViewById(R.id.btnHome)).setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));

        Utils.setBackground(application.getConfig().getUi().getColors().getHeader().getBg(), header);

        TextView title = ((TextView) findViewById(R.id.title));
        Utils.setTextColor(application.getConfig().getUi().getColors().getHeader().getTitle(), title);

        title.setText(this.title);


        findViewById(R.id.header_home_logo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                instance.dismiss();
            }
        });

        webView = (WebView) findViewById(R.id.dialog_webview);
        progressBar_smooth = (ProgressBar) findViewById(R.id.dialog_webview_progress);
        webView.invalidate();
        webView.getSettings().setJavaScriptEnabled(true);
        // A software layer makes this view render on the CPU instead of through hardware
        // acceleration.
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        webView.setWebViewClient(new WebViewClient());
        enableWebDebug();
        webView.loadUrl(url);
    }

    /**
     * Remote WebView debugging is turned on only on KitKat and later, and only when the app is
     * built debuggable.
     */
    private void enableWebDebug() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && (getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    private class WebViewClient extends android.webkit.WebViewClient {


        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            progressBar_smooth.setVisibility(View.VISIBLE);
        }

        /**
         * Returns true in both branches, so the WebView never navigates on its own. When
         * connected, the link is loaded explicitly in this view; when offline, an alert is shown
         * and the link is not loaded.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (Utils.isConnected(loginActivity)) {
                view.loadUrl(url);
                return true;
            } else {
                new AlertDialog.Builder(loginActivity).setMessage("Please reconnect to the internet to use this application").setTitle("Connection Error").setCancelable(false).setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Retry reloads the current page, not the link that was tapped.
                        webView.reload();
                    }
                })
                        .setNegativeButton("Close", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).show();
            }
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Hides the progress bar that onPageStarted showed.
            progressBar_smooth.setVisibility(View.GONE);

        }
    }

}
