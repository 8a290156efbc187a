package com.cyrobex.track;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.cyrobex.track.api.TrackAPIManager;
import com.cyrobex.track.api.callbacks.ConfirmDialogCallBack;
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.commons.APIError;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.dialog.ConfirmDialog;
import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.GenericToast;
import com.cyrobex.track.views.TrackOlapActivity;
import com.taldator.sdk.TaldatorSDK;

public class AppBlockActivity extends AppCompatActivity implements APICallBack, TrackOlapActivity {

    /**
     * Set in onCreate and used as the context for dialogs, progress, toasts and finish() inside
     * callbacks.
     */
    private AppBlockActivity instance = null;
    TrackApplication app;
    private String url;
    private WebView webView;
    /**
     * These prefixes are matched with startsWith, so a link that adds a query or path after one
     * still triggers it.
     */
    private static final String SKIP_UPDATE = "trackolap://skip_update";
    private static final String STORE_UPDATED = "trackolap://store_update";
    private static final String LOGOUT_USER = "trackolap://logout_user";
    private static final String APP_CLOSE = "trackolap://close_app";
    private ProgressBar progressBar_smooth;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = AppBlockActivity.this;
        app = (TrackApplication) getApplication();
        // Returns before reading the config or building views, so nothing below runs when the
        // application has not finished loading.
        if(!app.loaded()){
            startActivity(new Intent(AppBlockActivity.this, StartActivity.class));
            finish();
            return;
        }
        // Read once here; refresh() reloads this same address.
        url = app.getConfig().getBlock();
        Utils.fullscreen(instance);
        TaldatorSDK.getInstance(this).screen("AppBlock");
        buildViews();
    }


    /**
     * Builds the layout in code: the web view fills the parent and the spinner sits centred above
     * it, hidden until a page starts loading.
     */
    public void buildViews() {
        RelativeLayout baseLayout = new RelativeLayout(this);
        baseLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        webView = new WebView(this);
        baseLayout.addView(webView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        progressBar_smooth = new ProgressBar(AppBlockActivity.this);
        // Tints the spinner with the app's button colour.
        progressBar_smooth.getIndeterminateDrawable()
                .setColorFilter(TrackApplication.buttonBack,
                        android.graphics.PorterDuff.Mode.MULTIPLY);
        progressBar_smooth.setVisibility(View.GONE);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.width = (int) ViewGroup.LayoutParams.WRAP_CONTENT;
        params.height = (int) ViewGroup.LayoutParams.WRAP_CONTENT;
        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        progressBar_smooth.setLayoutParams(params);
        baseLayout.addView(progressBar_smooth);
        setContentView(baseLayout);
        // Must run after webView is assigned, since refresh() uses it directly.
        refresh();
    }


    /**
     * Blanks the current content with an empty document, turns on JavaScript, forces software
     * rendering, installs the inner client and then loads url.
     */
    public void refresh() {
        webView.invalidate();
        webView.loadData("", "text/html; charset=UTF-8", null);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // This is the inner class below, not the platform one; it is set before loadUrl so links
        // on the first page are already intercepted.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);
    }

    /**
     * On "yes" shows a loading indicator and sends the logout request with request code 0; on "no"
     * the block page stays as it is.
     */
    public void logoutAction() {
        ConfirmDialog.newInstance(new ConfirmDialogCallBack() {
            @Override
            public void onYes() {
                Utils.showProgress(Utils.getLocaleValue(instance, getResources().getString(R.string.loading)), false, instance);
                process(0);
            }

            @Override
            public void onNo() {
            }
        }, Utils.getLocaleValue(instance, getResources().getString(R.string.are_sure)),
                Utils.getLocaleValue(instance, getResources().getString(R.string.please_log_out)), null).show(getSupportFragmentManager(), Utils.getLocaleValue(instance, getResources().getString(R.string.confirm)));
    }


    @Override
    public void onResponse(GenericResponse response, APIError error, int requestCode) {
        Utils.hideProgress(instance);
        boolean canContinue = Utils.handleResponse(AppBlockActivity.this, error, response, instance, false, false, true, requestCode, false, null);
        if (canContinue && app.getCurrentUser() != null) {
            logout();
            app.setUser(null);
            GenericToast.getInstance(instance).show(Utils.getLocaleValue(instance, instance.getResources().getString(R.string.logged_out)), Toast.LENGTH_SHORT);
            instance.finish();
        }
    }

    @Override
    public void process(int requestCode) {
        TrackAPIManager.getInstance().logout(instance, app.getConfig().getUrls().get("logout"), app.getCurrentUser(), requestCode);
    }


    @Override
    public void logout() {
        TrackAPIManager.getInstance().removeUserFromPref(AppBlockActivity.this);
        app.setUser(null);
        Intent logoutIntent = new Intent(AppBlockActivity.this, LoginActivity.class);
        logoutIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(logoutIntent);
        finish();
    }

    @Override
    public void onRequestTimeOut() {

    }

    @Override
    public void onNetworkErrorClose() {

    }

    /**
     * Always reports availability; loaded() below likewise always returns true, and getEntity
     * always returns null.
     */
    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public void handleMemory() {

    }

    @Override
    public void onLogOut(int requestCode) {

    }

    @Override
    public Object getEntity(int type) {
        return null;
    }


    @Override
    public Context getContext() {
        return AppBlockActivity.this;
    }

    @Override
    public boolean loaded() {
        return true;
    }

    private class WebViewClient extends android.webkit.WebViewClient {
        @Override
        public void onPageStarted(WebView webView, String url, Bitmap favicon) {
            super.onPageStarted(webView, url, favicon);
            progressBar_smooth.setVisibility(View.VISIBLE);
        }

        // The block page drives the app through trackolap:// links.
        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            // Skipping goes to LoginActivity only when a config exists and reports not logged in;
            // otherwise, including a null config, it goes to BaseActivity.
            if (url.startsWith(SKIP_UPDATE)) {
                Intent intent;
                if (app.getConfig() != null && !app.getConfig().isLoggedIn())
                    intent = new Intent(AppBlockActivity.this, LoginActivity.class);
                else
                    intent = new Intent(AppBlockActivity.this, BaseActivity.class);
                startActivity(intent);
                finish();
            } else if (url.startsWith(STORE_UPDATED))
                Utils.openStore(instance);
            else if (url.startsWith(LOGOUT_USER))
                logoutAction();
            else if (url.startsWith(APP_CLOSE))
                finish();
            else
                webView.loadUrl(url);
            // Returning true stops the WebView from loading the link itself; links matching no
            // prefix are loaded explicitly above, so they stay in this WebView.
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            progressBar_smooth.setVisibility(View.GONE);
        }
    }

}
