/*
 * Shows the live map position of an asset reached through a share code. onCreate first checks that
 * the application is loaded, handing over to StartActivity if not; otherwise it builds the header,
 * list texts and map fragment, then sends the first deviceShare request. Each onResponse draws the
 * result and, while the activity is resumed, posts the next request, so reloads chain one after
 * another instead of overlapping. showAsset is called both when the map becomes ready and after
 * each response, and it places the marker only once both the map and the asset exist, whichever
 * arrives second.
 */
package com.cyrobex.track;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.cyrobex.track.api.TrackAPIManager;
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.commons.APIError;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.model.Asset;
import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.FontTextView;
import com.cyrobex.track.views.TrackOlapActivity;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * Live position of an asset shared by code (the "share_code" extra from ShareActivity): the asset
 * is loaded through the share code and reloaded every TrackApplication.live ms while shown, its
 * marker following it on the map, with its title, status and address below.
 */
public class ShareLiveActivity extends AppCompatActivity implements APICallBack, TrackOlapActivity {

    /**
     * Kept so the activity can be handed to the API manager and Utils as context and callback.
     */
    private ShareLiveActivity instance;
    private TrackApplication application;
    private String shareCode;
    private GoogleMap googleMap;
    private Marker assetMarker;
    private Asset asset;
    private TextView tv_title, tv_status, tv_address, tv_last_update;
    private ProgressBar pb_loader;
    private RelativeLayout error_layout;
    private FontTextView error_message;
    /**
     * Bound to the main looper so liveRefresh runs on the UI thread, where the views and map are
     * touched.
     */
    private final Handler liveHandler = new Handler(Looper.getMainLooper());
    /**
     * Set in onResume and cleared in onPause; checked both before a refresh is posted and when it
     * runs.
     */
    private boolean resumed;

    private final Runnable liveRefresh = new Runnable() {
        @Override
        public void run() {
            if (resumed) {
                // Reloads use request code 0, the same as the first load.
                process(0);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        application = (TrackApplication) getApplication();
        // Without loaded application state, the activity starts StartActivity and finishes before
        // any layout, view or request is set up.
        if (!application.loaded()) {
            handleMemory();
            return;
        }
        setContentView(R.layout.activity_share_live);
        shareCode = getIntent().getStringExtra("share_code");

        findViewById(R.id.header_layout).setBackgroundColor(TrackApplication.headerBg);
        TextView header_title = (TextView) findViewById(R.id.tv_header_title);
        header_title.setText(Utils.getLocaleValue(instance, getResources().getString(R.string.share_dialog_title)));
        Utils.setTextColor(application.getConfig().getUi().getColors().getHeader().getTitle(), header_title);
        ImageView iv_back = (ImageView) findViewById(R.id.header_home_logo);
        iv_back.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getTitle()));
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_status = (TextView) findViewById(R.id.tv_status);
        tv_address = (TextView) findViewById(R.id.tv_address);
        tv_last_update = (TextView) findViewById(R.id.tv_last_update);
        pb_loader = (ProgressBar) findViewById(R.id.pb_loader);
        error_layout = (RelativeLayout) findViewById(R.id.error_layout);
        error_message = (FontTextView) findViewById(R.id.error_message);

        SupportMapFragment mapFragment = SupportMapFragment.newInstance();
        // commitNow runs the transaction at once instead of queueing it.
        getSupportFragmentManager().beginTransaction().replace(R.id.map_container, mapFragment).commitNow();
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap map) {
                googleMap = map;
                // The first response may have arrived before the map was ready, so the stored
                // asset is drawn here.
                showAsset();
            }
        });
        // The loader is shown only for the first load; onResponse hides it and reloads never show
        // it again.
        pb_loader.setVisibility(View.VISIBLE);
        process(0);
    }

    @Override
    public void process(int requestCode) {
        TrackAPIManager.getInstance().deviceShare(instance, application.getCurrentUser(), shareCode, requestCode);
    }

    @Override
    public void onResponse(GenericResponse response, APIError error, int requestCode) {
        // A response that lands after finish() is dropped, so no view is touched and no reload is
        // posted.
        if (isFinishing()) {
            return;
        }
        pb_loader.setVisibility(View.GONE);
        // A failed reload keeps the last position; a failed first load shows the error text.
        if (Utils.handleResponse(this, error, response, instance, requestCode)) {
            asset = (Asset) response;
            error_layout.setVisibility(View.GONE);
            showAsset();
        } else if (asset == null) {
            error_layout.setVisibility(View.VISIBLE);
            // The server's ed text is used when it is non-empty, otherwise the localized
            // no_asset_fd string.
            String ed = response != null ? response.getEd() : null;
            error_message.setText(Utils.isNotEmpty(ed) ? ed : Utils.getLocaleValue(instance, getResources().getString(R.string.no_asset_fd)));
        }
        // Removing before posting keeps at most one reload pending, for example when onResume
        // posted one while this request was still in flight.
        liveHandler.removeCallbacks(liveRefresh);
        if (resumed) {
            liveHandler.postDelayed(liveRefresh, TrackApplication.live);
        }
    }

    /**
     * Shows the asset's texts, and moves its marker (made on the first position) to where it is.
     */
    private void showAsset() {
        if (asset == null) {
            return;
        }
        tv_title.setText(asset.getTitle());
        tv_status.setText(asset.getStatus());
        tv_last_update.setText(asset.getLastN());
        // Without geo data the title, status and time still update, but the address and marker
        // keep their previous values.
        if (asset.getGeoData() == null) {
            return;
        }
        tv_address.setText(Utils.isNotEmpty(asset.getGeoData().getPlaceTitle()) ? asset.getGeoData().getPlaceTitle() : asset.getGeoData().getAddress());
        if (googleMap == null) {
            return;
        }
        LatLng position = new LatLng(asset.getGeoData().getLat(), asset.getGeoData().getLng());
        if (assetMarker == null) {
            assetMarker = googleMap.addMarker(new MarkerOptions().position(position).title(asset.getTitle()));
            // The first position jumps to zoom 15; later positions animate the camera without
            // changing the zoom.
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(position, 15));
        } else {
            assetMarker.setPosition(position);
            googleMap.animateCamera(CameraUpdateFactory.newLatLng(position));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        // With no asset yet, the next response does the scheduling.
        if (asset != null) {
            liveHandler.postDelayed(liveRefresh, TrackApplication.live);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
        // A request already sent still reaches onResponse, which then posts nothing because
        // resumed is false.
        liveHandler.removeCallbacks(liveRefresh);
    }

    /**
     * These callbacks do nothing here.
     */
    @Override
    public void onLogOut(int requestCode) {
    }

    @Override
    public void onRequestTimeOut() {
    }

    @Override
    public void onNetworkErrorClose() {
    }

    @Override
    public void logout() {
    }

    @Override
    public Context getContext() {
        return instance;
    }

    @Override
    public Object getEntity(int requestCode) {
        return null;
    }

    @Override
    public boolean isAvailable() {
        // Reports the activity as unavailable once it is finishing.
        return !isFinishing();
    }

    @Override
    public boolean loaded() {
        return application.loaded();
    }

    @Override
    public void handleMemory() {
        // StartActivity is opened and this activity finished, so the user does not return here
        // with back.
        startActivity(new Intent(this, StartActivity.class));
        finish();
    }
}
