/*
 * Shows one URL in a WebView built in code, with a centred spinner while pages load. buildViews
 * only creates an empty RelativeLayout root; refreshFragment, when online, replaces any earlier
 * WebView, turns on JavaScript and loads url with headers from HttpManager, so setUrl must be
 * called before it. Links with the same scheme, host and port are reloaded with those headers,
 * other links are left to the WebView, and when offline a retry dialog is shown instead.
 */
package com.cyrobex.track.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.cyrobex.track.api.HttpManager;
import com.cyrobex.track.util.Utils;

import java.util.Map;

public class WebFragment extends GenericFragment {

    private WebView webView;
    private ProgressBar progressBar_smooth;
    private String url;

    WebFragment instance = null;

    @Override
    public void onClick(View view) {

    }

    @Override
    public void init(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
          instance = this;
    }

    @Override
    public void buildViews() {
        // The root starts empty; the WebView and spinner are added by refreshFragment, so nothing
        // shows until it runs.
        RelativeLayout rl = new RelativeLayout(activity);
        rl.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));


        rootView = rl;
    }

    @Override
    public void refreshFragment() {
        if (Utils.isConnected(activity)) {
            RelativeLayout rl = ((RelativeLayout) rootView);
            // Each refresh clears the container and destroys the old WebView before making a new
            // one, so repeated refreshes do not stack views.
            rl.removeAllViews();
            if (webView != null) {
                webView.destroy();
            }

            webView = new WebView(activity);
            rl.addView(webView, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

            //progress bar
            progressBar_smooth = new ProgressBar(activity);
            progressBar_smooth.setVisibility(View.GONE);
            RelativeLayout.LayoutParams progParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);

            progParams.width = LayoutParams.WRAP_CONTENT;
            progParams.height = LayoutParams.WRAP_CONTENT;
            progParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            progressBar_smooth.setLayoutParams(progParams);
            rl.addView(progressBar_smooth);

            webView.setVisibility(View.VISIBLE);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            // The inner WebViewClient below, not the platform class, drives the spinner and link
            // handling.
            webView.setWebViewClient(new WebViewClient());

            enableWebDebug(webView);

            // Headers are built for the current user and this url and sent with the first load.
            Map<String, String> headers = HttpManager.getInstance(activity).getHeaders(app.getCurrentUser(), url);

            webView.loadUrl(url, headers);

        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            // Offline, nothing is loaded; Retry calls refreshFragment again, which shows this
            // dialog again while still offline.
            builder.setMessage("Please reconnect to the internet to use this application").setTitle("Connection Error").setCancelable(false)
                    .setPositiveButton("Retry", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            refreshFragment();
                        }
                    }).setNegativeButton("Close", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).show();
        }
    }

    /**
     * Enables remote WebView debugging only for a debuggable app on KitKat or later; the setting
     * is static, so it holds for every WebView in the process.
     */
    public void enableWebDebug(WebView wv) {
        int sdk_version = Build.VERSION.SDK_INT;
        boolean debuggable = (activity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        if (debuggable && sdk_version >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
    }

    private class WebViewClient extends android.webkit.WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            progressBar_smooth.setVisibility(View.VISIBLE);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            //make sure the app is connected to the internet
            if (Utils.isConnected(activity)) {
                // Same-origin links are loaded here with fresh headers and consumed by returning
                // true; any other link returns false so the WebView loads it itself, without these
                // headers.
                if (isSameOrigin(url)) {
                    Map<String, String> headers = HttpManager.getInstance(activity).getHeaders(app.getCurrentUser(), url);
                    view.loadUrl(url, headers);
                    return true;
                }
                return false;
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setMessage("Please reconnect to the internet to use this application").setTitle("Connection Error").setCancelable(false)
                        .setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                webView.reload();
                            }
                        }).setNegativeButton("Close", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();

                // Offline, the navigation is cancelled; Retry reloads the current page, not the
                // link that was tapped.
                return true;
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            progressBar_smooth.setVisibility(View.GONE);
        }
    }

    public void setUrl(String url) {
        this.url = url;
    }

    private boolean isSameOrigin(String target) {
        // Without a base url or a target the link is not same-origin and is left to the WebView.
        if (url == null || target == null) {
            return false;
        }
        Uri base = Uri.parse(url);
        Uri other = Uri.parse(target);
        return base.getHost() != null && base.getHost().equalsIgnoreCase(other.getHost())
                && base.getScheme() != null && base.getScheme().equalsIgnoreCase(other.getScheme())
                && base.getPort() == other.getPort();
    }
}
