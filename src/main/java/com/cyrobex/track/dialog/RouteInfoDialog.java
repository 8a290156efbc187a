/*
 * Shows a dialog that renders one route response: its title, start and end times, start and end
 * addresses with flag icons, total distance, and a vertical timeline of stops. The constructor
 * keeps the response and the hosting activity, and onCreate fills every view from that response,
 * hiding each section whose fields are null. Colours for dividers, boxes, text and icons come from
 * the application's header config. Each stop inflates a timeline row shown on its left or right
 * side, and setViewHeight waits until layout has measured that stop's box before sizing the row's
 * divider.
 */
package com.cyrobex.track.dialog;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyrobex.track.AssetDetailActivity;
import com.cyrobex.track.R;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.model.RouteStop;
import com.cyrobex.track.response.AssetRouteResponse;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.FontBoldTextView;
import com.cyrobex.track.views.FontTextView;
import com.squareup.picasso.Picasso;

public class RouteInfoDialog extends GenericDialog {

	/**
	 * Lets the anonymous header click listener reach and dismiss this dialog.
	 */
	private RouteInfoDialog instance=this;
	private TrackApplication application;
    private AssetRouteResponse assetRouteResponse;
    private AssetDetailActivity baseActivity;


	/**
	 * The context must be an AssetDetailActivity, because it is cast directly; any other context
	 * throws ClassCastException here.
	 */
	public RouteInfoDialog(Context context,AssetRouteResponse assetRouteResponse) {
		super(context);
		// requestFeature has to run before any content is set, and setContentView only runs later
		// in onCreate; reversing that order makes the window throw.
		this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		baseActivity = (AssetDetailActivity) context;
		application = (TrackApplication) baseActivity.getApplication();
        this.assetRouteResponse = assetRouteResponse;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.dialog_route_info);
		ProgressBar pbLoader = (ProgressBar) findViewById(R.id.pb_loader);
		View headerView = findViewById(R.id.header_layout);
		ImageView btnHome = (ImageView) findViewById(R.id.btnHome);
		// Config colours are strings passed to Color.parseColor, which throws
		// IllegalArgumentException for any string it cannot parse, so each colour lookup in this
		// method can fail on bad config.
		btnHome.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
		Utils.setBackground(application.getConfig().getUi().getColors().getHeader().getBg(), headerView);
		TextView title = (TextView) findViewById(R.id.title);
		Utils.setTextColor(application.getConfig().getUi().getColors().getHeader().getTitle(), title);
		View headerHomeLogo = findViewById(R.id.header_home_logo);
		headerHomeLogo.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				instance.dismiss();
			}
		});

		FontTextView tvStartTime = (FontTextView) findViewById(R.id.tv_start_time);
		FontTextView tvEndTime = (FontTextView) findViewById(R.id.tv_end_time);
		FontTextView tvSource = (FontTextView) findViewById(R.id.tv_source);
		FontTextView tvDestination = (FontTextView) findViewById(R.id.tv_destination);
		LinearLayout llKm = (LinearLayout) findViewById(R.id.ll_km);
		FontTextView tvDistance = (FontTextView) findViewById(R.id.tv_distance);
		LinearLayout llStops = (LinearLayout) findViewById(R.id.ll_stops);
		RelativeLayout rlRoute = (RelativeLayout) findViewById(R.id.rl_route);
		ImageView ivStart = (ImageView)findViewById(R.id.iv_start);
		ImageView ivEnd = (ImageView)findViewById(R.id.iv_end);

		String primaryColor = null;
		String secondaryColor = null;

		// isBg swaps the two roles. When true, the header background is primary (dividers, boxes,
		// dots, arrows) and the slider colour is secondary (stop text and small icons); when
		// false, the two are reversed.
		if (application.getConfig().getUi().isBg()){
			primaryColor = application.getConfig().getUi().getColors().getHeader().getBg();
			secondaryColor = application.getConfig().getUi().getColors().getHeader().getSlider();
		} else {
			primaryColor = application.getConfig().getUi().getColors().getHeader().getSlider();
			secondaryColor = application.getConfig().getUi().getColors().getHeader().getBg();
		}

		findViewById(R.id.view_divider).setBackgroundColor(Color.parseColor(primaryColor));


       	// With a null response, nothing below runs, so the progress bar stays visible and every
       	// other view keeps its layout defaults.
       	if (assetRouteResponse != null) {
        	pbLoader.setVisibility(View.GONE);
        	if (assetRouteResponse.getTitle()!=null){
            	title.setText(assetRouteResponse.getTitle());
        	} else {
            	// Falls back to the route_info string resource, passed through
            	// Utils.getLocaleValue, when the response has no title.
            	title.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.route_info)));
        	}
        	// Both times are needed. If either is null, the whole time row and its divider are
        	// hidden rather than showing half a range.
        	if (assetRouteResponse.getStartTime()!=null && assetRouteResponse.getEndTime()!=null){
        	    findViewById(R.id.ll_time).setVisibility(View.VISIBLE);
				findViewById(R.id.view_divider).setVisibility(View.VISIBLE);
        	    tvStartTime.setText(assetRouteResponse.getStartTime());
        	    tvEndTime.setText(assetRouteResponse.getEndTime());
        	} else {
        		findViewById(R.id.ll_time).setVisibility(View.GONE);
				findViewById(R.id.view_divider).setVisibility(View.GONE);
        	}
        	if (assetRouteResponse.getStart()!=null){
        		// A start with no address leaves tvSource's visibility as the layout set it; only
        		// a missing start object hides it explicitly.
        		if (assetRouteResponse.getStart().getGeo()!=null && assetRouteResponse.getStart().getGeo().getAddress()!=null) {
					tvSource.setVisibility(View.VISIBLE);
					tvSource.setText(assetRouteResponse.getStart().getGeo().getAddress());
				}
				if (assetRouteResponse.getStart().getIcon()!=null){
					// Picasso shows the starting_flag placeholder while the icon loads. With no
					// icon URL, ivStart keeps whatever image the layout gives it.
					Picasso.with(baseActivity).load(assetRouteResponse.getStart().getIcon()).fit()
							.centerCrop().placeholder(baseActivity.getResources().getDrawable(R.drawable.starting_flag)).into(ivStart);
				}
			} else {
				tvSource.setVisibility(View.GONE);
			}
        	if (assetRouteResponse.getEnd()!=null){
        		if (assetRouteResponse.getEnd().getGeo()!=null && assetRouteResponse.getEnd().getGeo().getAddress()!=null) {
					tvDestination.setVisibility(View.VISIBLE);
					// The arrow between the two addresses is shown only together with a
					// destination address.
					findViewById(R.id.iv_address_arrow).setVisibility(View.VISIBLE);
					tvDestination.setText(assetRouteResponse.getEnd().getGeo().getAddress());
				}
				if (assetRouteResponse.getEnd().getIcon()!=null){
					Picasso.with(baseActivity).load(assetRouteResponse.getEnd().getIcon()).fit()
							.centerCrop().placeholder(baseActivity.getResources().getDrawable(R.drawable.destination_flag)).into(ivEnd);
				}
			} else {
				tvDestination.setVisibility(View.GONE);
				findViewById(R.id.iv_address_arrow).setVisibility(View.GONE);
			}
        	if (assetRouteResponse.getTotalDistance()!=null){
        		llKm.setVisibility(View.VISIBLE);
        		tvDistance.setText(assetRouteResponse.getTotalDistance());
        	} else {
				llKm.setVisibility(View.GONE);
			}
			// Emptied first so the rows added below are the only children of the stop list.
			llStops.removeAllViews();
        	// A null or empty stops list hides the whole route section.
        	if (assetRouteResponse.getStops()!=null && !assetRouteResponse.getStops().isEmpty()){
        		rlRoute.setVisibility(View.VISIBLE);
        		for (RouteStop stop:assetRouteResponse.getStops()){

                    // Inflated with a null root, so the row root's layout_ attributes are not
                    // applied; llStops gives the row default layout params when it is added.
                    View inflaterView = LayoutInflater.from(baseActivity).inflate(R.layout.route_timeline, null);

                    FontTextView tvRightAddress = (FontTextView) inflaterView.findViewById(R.id.tv_right_address);
                    FontTextView tvLeftAddress = (FontTextView) inflaterView.findViewById(R.id.tv_left_address);

                    RelativeLayout llLeft = (RelativeLayout) inflaterView.findViewById(R.id.ll_left);
                    RelativeLayout llRight = (RelativeLayout) inflaterView.findViewById(R.id.ll_right);
                    FontBoldTextView tvLeftTitle = (FontBoldTextView) inflaterView.findViewById(R.id.tv_left_stoppage);
                    FontBoldTextView tvRightTitle = (FontBoldTextView) inflaterView.findViewById(R.id.tv_right_stoppage);

                    View view = inflaterView.findViewById(R.id.view_divider);

                    LinearLayout llRightTime = (LinearLayout) inflaterView.findViewById(R.id.ll_right_time);
                    FontTextView tvRightTime = (FontTextView) inflaterView.findViewById(R.id.tv_right_time);

                    LinearLayout llLeftTime = (LinearLayout) inflaterView.findViewById(R.id.ll_left_time);
                    FontTextView tvLeftTime = (FontTextView) inflaterView.findViewById(R.id.tv_left_time);


                    // Each row shows only one half, chosen by isLeft. For example, stops flagged
                    // true, false, true render left, right, left down the timeline.
                    if (stop.isLeft()){
                        llLeft.setVisibility(View.VISIBLE);
                        llRight.setVisibility(View.GONE);
                        tvLeftTitle.setText(stop.getName());
                        tvLeftAddress.setText(stop.getAddress());

                        // The visible box is the one measured, so the divider grows to the height
                        // of whichever side holds the text.
                        setViewHeight(llLeft ,view);

                        if (stop.getDate()!=null) {
                            llLeftTime.setVisibility(View.VISIBLE);
                            tvLeftTime.setText(stop.getDate());
                        } else {
                            llLeftTime.setVisibility(View.GONE);
                        }
                    } else {
                        tvRightTitle.setText(stop.getName());
                        tvRightAddress.setText(stop.getAddress());
                        llRight.setVisibility(View.VISIBLE);
                        llLeft.setVisibility(View.GONE);

                        setViewHeight(llRight, view);

                        if (stop.getDate()!=null) {
                            llRightTime.setVisibility(View.VISIBLE);
                            tvRightTime.setText(stop.getDate());
                        } else {
                            llRightTime.setVisibility(View.GONE);
                        }
                    }

                    // Both boxes are styled regardless of side, because both exist in every
                    // inflated row and the hidden one may matter to nothing but costs little.
                    inflaterView.findViewById(R.id.ll_left_box).setBackground(Utils.roundedBox(Color.parseColor(primaryColor), 8,2, Color.parseColor(primaryColor)));
					inflaterView.findViewById(R.id.ll_right_box).setBackground(Utils.roundedBox(Color.parseColor(primaryColor), 8,2, Color.parseColor(primaryColor)));

					view.setBackgroundColor(Color.parseColor(primaryColor));

					((ImageView)inflaterView.findViewById(R.id.iv_dot)).setColorFilter(Color.parseColor(primaryColor));
					((ImageView)inflaterView.findViewById(R.id.left_arrow)).setColorFilter(Color.parseColor(primaryColor));
					((ImageView)inflaterView.findViewById(R.id.right_arrow)).setColorFilter(Color.parseColor(primaryColor));

					// Text and small icons use the secondary colour, so they contrast with the
					// primary-coloured boxes and line.
					tvRightAddress.setTextColor(Color.parseColor(secondaryColor));
					tvLeftAddress.setTextColor(Color.parseColor(secondaryColor));
					tvLeftTitle.setTextColor(Color.parseColor(secondaryColor));
					tvRightTitle.setTextColor(Color.parseColor(secondaryColor));
					tvLeftTime.setTextColor(Color.parseColor(secondaryColor));
					tvRightTime.setTextColor(Color.parseColor(secondaryColor));

					((ImageView)inflaterView.findViewById(R.id.iv_left_address)).setColorFilter(Color.parseColor(secondaryColor));
					((ImageView)inflaterView.findViewById(R.id.iv_right_address)).setColorFilter(Color.parseColor(secondaryColor));
					((ImageView)inflaterView.findViewById(R.id.iv_left_time)).setColorFilter(Color.parseColor(secondaryColor));
					((ImageView)inflaterView.findViewById(R.id.iv_right_time)).setColorFilter(Color.parseColor(secondaryColor));

					// Rows are appended in list order, so the timeline reads top to bottom in the
					// order returned by getStops().
					llStops.addView(inflaterView);
        		}
        	} else {
        		rlRoute.setVisibility(View.GONE);
        	}

        }
	}

	// Sizes the timeline divider to the measured height of the stop box, centred in its parent.
	private void setViewHeight(final RelativeLayout parentView, final View childView){
		// The listener is never removed, so it runs on every global layout pass of the tree, not
		// just the first one.
		parentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
				// Read inside the layout callback because before layout the measured height is
				// still zero.
				int height = parentView.getMeasuredHeight();
				// Sized already: setting the params again would ask for another layout, and so on.
				if (childView.getLayoutParams() != null && childView.getLayoutParams().height == height) {
					return;
				}
				// Sets a 2-pixel-wide line whose height matches the box. For example, if the box
				// measures 180 px, the divider becomes 2×180. Setting the params requests another
				// layout, and on that pass the height already equals 180, so the guard returns.
				childView.setLayoutParams(new RelativeLayout.LayoutParams(2,height));

				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)childView.getLayoutParams();
				// The value -1 is RelativeLayout.TRUE, so this centres the line both vertically
				// and horizontally within its parent.
				params.addRule(RelativeLayout.CENTER_IN_PARENT,-1);
				childView.setLayoutParams(params);
            }
        });
	}
}
