/*
 * Runs when a push notification is opened: it reports the push through snc, then acts on the
 * push's action code. A null action starts the SDK's notification class; "l" launches, "w" shows
 * the action value in an in-app WebView under a title bar, "u" opens the app's store page, and "d"
 * or "m" fire a deep link. push.isOpen() decides whether launch and back lead into the
 * notification class.
 */
package com.taldator.sdk;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.taldator.commons.Push;
import com.taldator.utils.McxTextView;

public class TaldatorPushActivity extends Activity {
	private Push push;
	/**
	 * This activity, used as the context for the views built in code.
	 */
	private TaldatorPushActivity instance;
	private float scale;
	private ProgressBar progressBar_smooth;
	/**
	 * Activity class from the SDK, started when the push leads back into the app.
	 */
	private Class<?> notificationClass ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		TaldatorSDK mc=TaldatorSDK.getInstance(this);
		 notificationClass=  mc.getNotificationClass();
		scale = getResources().getDisplayMetrics().density;
		// Without extras there is no push to act on, so the activity closes at once.
		if(getIntent()!=null && getIntent().getExtras()!=null){
			push = new Push(getIntent());
			mc.snc(getIntent().getStringExtra(Push.ID));
			if(push.getAction() == null){
				startActivity(new Intent(this, notificationClass));
				finish();
			} 
			else if (push.getAction().equals("l")) { // launch activity
				launch();	
				
			} else if (push.getAction().equals("w")) {
				// renders url in the internal web view
				launchWebWiew();
			} else if (push.getAction().equals("u")) {
				// open in GOOGLE-PLAY
				openStore();
			} else if (push.getAction().equals("d") || push.getAction().equals("m")) {
				// deep link
				deepLink();
			}
		}else{
			finish();
		}
	}

	private void deepLink() {
		try {
			// Action is the package name plus "taldator", data is the push's action value; if no
			// activity handles it or any other exception occurs, launch() runs instead.
			Intent ct = new Intent(getPackageName()+"taldator", Uri.parse(push.getActionValue()));
			startActivity(ct);
			finish();
		} catch (Exception e) {
			launch();
		}
	}

	private void openStore() {
		 String appPackageName = getPackageName();
		    try {
		        // Tries the store app's market URI first and falls back to the Play web page when
		        // no activity can open it; the activity finishes either way.
		        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName));
		        startActivity(intent);
		    } catch (ActivityNotFoundException anfe) {
		        Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName));
		        startActivity(in);
		    }
		    finish();
	}

	@Override
	public void onBackPressed() {
		// For open pushes, back starts the notification class with the push values instead of the
		// default back behaviour.
		if(push.isOpen()){
			Intent intent = new Intent(this, notificationClass);
			push.putValuesExtra(intent, true);
			startActivity(intent);
			finish();
		}else{
		super.onBackPressed();
		}
	}
	
	private void launch() {
		
		if(push.isOpen()){
			Intent intent = new Intent(this, notificationClass);
			// NEW_TASK with CLEAR_TASK discards the current task, so the started activity becomes
			// its only entry.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			push.putValuesExtra(intent, false);
			startActivity(intent);
		}
		finish();
	}
	
	/**
	 * Builds the screen in code: a title bar with back arrow and title, a one-dp divider below it,
	 * then the WebView filling the rest, with a small progress bar centred on top.
	 */
	private void launchWebWiew(){
		
		int _10 = Utils.dp(10, scale);
		int _20 = Utils.dp(20, scale);
		int _1 = Utils.dp(1, scale);
		RelativeLayout rootLayout = new RelativeLayout(instance);
		Utils.setBackgroud(push.getBackground(), rootLayout);
		rootLayout.setLayoutParams(new LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT));
		// Runs after setBackgroud, so the root ends up white whatever the push background is.
		rootLayout.setBackgroundColor(Color.WHITE);
		setContentView(rootLayout);
		
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		
		
		RelativeLayout title = new RelativeLayout(instance);
		title.setPadding(_20, _10, _20, _10);
		// Generated IDs let the BELOW rules refer to the title bar and the divider.
		title.setId(Utils.generateViewId());
		title.setLayoutParams(lp);
		
		Utils.setBackgroud(push.getBackground(), title);
		
		ImageView back = new ImageView(instance);
		back.setId(Utils.generateViewId());
		
		changeBitmapColor(back, push.getText(),"back.png");
		
		
		lp = new RelativeLayout.LayoutParams(Utils.dp(30,scale),Utils.dp(30,scale));
		
		lp.addRule(RelativeLayout.CENTER_VERTICAL);
		
		title.addView(back,lp);
		
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The back arrow acts like launch, not like onBackPressed.
				launch();
			}
		});
		
		McxTextView txt = new McxTextView(instance);
		Utils.setTextColor(push.getText(), txt);
	
		
		txt.setGravity(Gravity.CENTER_HORIZONTAL);
		txt.setText(push.getTitle());
		txt.setSingleLine(true);
		txt.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
		lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		
		title.addView(txt,lp);
		
		rootLayout.addView(title);
		
		//line
		
		View v = new View(instance);
		v.setId(Utils.generateViewId());
		
		lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, _1);
		
		Utils.setBackgroud(push.getText(), v);
		
		lp.setMargins(0, _1, 0, 0);
		// Half opacity (128 of 255); relies on setBackgroud having given the view a background
		// just above.
		v.getBackground().setAlpha(128);
		
		lp.addRule(RelativeLayout.BELOW,title.getId());
		
		rootLayout.addView(v, lp);
		WebView wv = new WebView(instance);
		lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		lp.addRule(RelativeLayout.BELOW, v.getId());
		wv.setLayoutParams(lp);
		rootLayout.addView(wv);
		progressBar_smooth = new ProgressBar(instance, null,android.R.attr.progressBarStyleSmall );
		progressBar_smooth.setVisibility(View.GONE);
		lp= new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		progressBar_smooth.setLayoutParams(lp);
		rootLayout.addView(progressBar_smooth);
		// JavaScript is on, and the client keeps every link inside this WebView by returning false
		// from shouldOverrideUrlLoading.
		wv.getSettings().setJavaScriptEnabled(true);
		wv.getSettings().setBuiltInZoomControls(false);
		wv.setWebViewClient(new TaldaTorWebViewClient());
		wv.loadUrl(push.getActionValue());
	}
	

	/**
	 * Shows the progress bar from page start until page finish.
	 */
	private class TaldaTorWebViewClient extends WebViewClient {
		
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			progressBar_smooth.setVisibility(View.VISIBLE);
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			progressBar_smooth.setVisibility(View.GONE);
		}
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return false;
		}
		
	}
	/**
	 * Draws back.png from the class path through a SRC_IN filter, so each visible pixel takes the
	 * given color and keeps its alpha; Color.parseColor throws IllegalArgumentException on an
	 * unparsable color.
	 */
	private void changeBitmapColor(ImageView imageView,String color, String name) {
		Bitmap sourceBitmap = Utils.getBitmapFromClassPath("back.png",
				this.instance.getApplicationContext());
		Bitmap dest = Bitmap.createBitmap(sourceBitmap.getWidth() - 1,
				sourceBitmap.getHeight() - 1, Bitmap.Config.ARGB_8888);
		Paint p = new Paint();
		ColorFilter filter = new PorterDuffColorFilter(Color.parseColor(color),
				PorterDuff.Mode.SRC_IN);
		p.setColorFilter(filter);
		// Attached before drawing; the canvas writes into this same bitmap, so the tinted arrow
		// ends up in the view's image.
		imageView.setImageBitmap(dest);
		Canvas canvas = new Canvas(dest);
		canvas.drawBitmap(sourceBitmap, 0, 0, p);
	}
	
}
