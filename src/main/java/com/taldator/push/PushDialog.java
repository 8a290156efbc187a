/*
 * Shows an in-app push message as a dialog built entirely in code: a scrollable layout with a
 * header holding the small icon and title, a divider, the message, an optional large image, and a
 * row of up to two buttons. Text colors and backgrounds come from the Push object through the
 * Utils helpers. The constructor only stores its inputs and the screen density. The views are
 * built in onCreate, and onClick compares the clicked view with the go and close fields that
 * setupViews fills, so a button the push does not define leaves its field null.
 */
package com.taldator.push;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.ScrollView;

import com.taldator.commons.Push;
import com.taldator.sdk.InAppPushReceiver;
import com.taldator.sdk.TaldatorPushActivity;
import com.taldator.sdk.TaldatorSDK;
import com.taldator.sdk.Utils;
import com.taldator.utils.McxButton;
import com.taldator.utils.McxTextView;

public class PushDialog extends Dialog implements View.OnClickListener {
	private PushDialog instance = this;
	private McxButton go;
	private McxButton close;
	/**
	 * Screen density taken once in the constructor and passed to Utils.dp with every dp size used
	 * for padding, margins and the divider height.
	 */
	private float scale;
	private final Push push;
	private final int smallIcon;
	private Bitmap largeImage;
	/**
	 * Receives the push extras when the go button's action is "d", instead of an activity being
	 * started.
	 */
	private final InAppPushReceiver activity;
	private McxTextView title;

	public PushDialog(Context context, Push push, int smallIcon, Bitmap largeImage, InAppPushReceiver mActivity) {
		super(context);
		scale = context.getResources().getDisplayMetrics().density;
		this.push = push;
		this.smallIcon = smallIcon;
		this.largeImage = largeImage;
		activity = mActivity;
		
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature must be requested before any content is set, so this call has to
		// stay ahead of setupViews, which calls setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Back presses and outside touches do not close the dialog; it is closed from onClick
		// through the go or close button.
		setCancelable(false);
		setupViews();
	}

	private void setupViews() {
		ScrollView scroll = new ScrollView(getContext());
		scroll.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		
		RelativeLayout mainLayout = new RelativeLayout(getContext());
		LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// The whole dialog body takes the push's background; the ScrollView wrapper lets a long
		// message or a tall image scroll inside the dialog window.
		Utils.setBackgroud(push.getBackground(), mainLayout);
		
		scroll.addView(mainLayout, layoutParams);

        setContentView(scroll);

		
		RelativeLayout titleLayout = new RelativeLayout(getContext());
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		titleLayout.setPadding(Utils.dp(10, scale), Utils.dp(10, scale), Utils.dp(10, scale), Utils.dp(10, scale));
		titleLayout.setLayoutParams(params);
		// The header needs an id because the divider and the message are both positioned BELOW it
		// by id.
		titleLayout.setId(Utils.generateViewId());
		
		
		ImageView smallView = new ImageView(getContext());
		params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.setMargins(0, 0, Utils.dp(3, scale), 0);
		smallView.setLayoutParams(params);
		// The title is placed RIGHT_OF this id.
		smallView.setId(Utils.generateViewId());
		smallView.setBackgroundResource(smallIcon);
		// The rule is added after setLayoutParams but still applies, because the view holds this
		// same params object, which is only read at layout time.
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		
		titleLayout.addView(smallView);
		
		title = new McxTextView(getContext());
		LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		titleParams.setMargins(Utils.dp(3, scale), 0, Utils.dp(3, scale), 0);
		titleParams.addRule(RelativeLayout.RIGHT_OF, smallView.getId());
		title.setId(Utils.generateViewId());
		title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		title.setText(push.getTitle());
		title.setLayoutParams(titleParams);
		titleParams.addRule(RelativeLayout.CENTER_VERTICAL);
		Utils.setTextColor(push.getText(),title);
		
		titleLayout.addView(title);
		
		mainLayout.addView(titleLayout);
		
		View viewLine = new View(getContext());
		viewLine.setId(Utils.generateViewId());
		params = new LayoutParams(LayoutParams.MATCH_PARENT, Utils.dp(1, scale));
		Utils.setBackgroud(push.getText(),viewLine);
		// The divider uses the text color at alpha 128 of 255, about half opacity.
		viewLine.getBackground().setAlpha(128);
		// Both the divider and the message are anchored below the header. The message's 5dp top
		// margin keeps its text clear of the 1dp line.
		params.addRule(RelativeLayout.BELOW, titleLayout.getId());
		mainLayout.addView(viewLine, params);
		
		McxTextView messageTv = new McxTextView(getContext());
		LayoutParams mtvParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		mtvParams.setMargins(Utils.dp(5, scale), Utils.dp(5, scale), Utils.dp(10, scale), Utils.dp(5, scale));
		messageTv.setId(Utils.generateViewId());
		mtvParams.addRule(RelativeLayout.BELOW, titleLayout.getId());
		messageTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		messageTv.setText(push.getMessage());
		messageTv.setLayoutParams(mtvParams);
		Utils.setTextColor(push.getText(),messageTv);
		
		mainLayout.addView(messageTv);
		
		ImageView pushIv = new ImageView(getContext());
		RelativeLayout.LayoutParams pushParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		pushIv.setScaleType(ScaleType.FIT_XY);
		pushIv.setAdjustViewBounds(true);
		pushParams.setMargins(Utils.dp(5, scale), Utils.dp(5, scale), Utils.dp(5, scale), Utils.dp(5, scale));
		pushParams.addRule(RelativeLayout.BELOW, messageTv.getId());
		pushIv.setId(Utils.generateViewId());
		pushIv.setLayoutParams(pushParams);
		
		mainLayout.addView(pushIv);
		
		// With no large image the view is GONE. RelativeLayout then follows the GONE anchor's own
		// BELOW rule, so the button rows still sit under the message.
		if(largeImage==null){
			pushIv.setVisibility(View.GONE);
		}else{
			pushIv.setImageBitmap(largeImage);
			pushIv.setVisibility(View.VISIBLE);
		}
		// This empty horizontal layout only acts as an anchor: its 5dp bottom margin sets the gap
		// between the image and the button row below it.
		LinearLayout llParent = new LinearLayout(getContext());
		llParent.setId(Utils.generateViewId());
		llParent.setOrientation(LinearLayout.HORIZONTAL);
		int margin = Utils.dp(5, scale);
		RelativeLayout.LayoutParams lpParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lpParams.setMargins(0, 0, 0, margin);
		lpParams.addRule(RelativeLayout.BELOW, pushIv.getId());
		llParent.setLayoutParams(lpParams);
		
		LinearLayout ll = new LinearLayout(getContext());
		ll.setOrientation(LinearLayout.HORIZONTAL);
		RelativeLayout.LayoutParams llParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		llParams.addRule(RelativeLayout.BELOW, llParent.getId());
		llParams.setMargins(0, Utils.dp(10, scale), 0, Utils.dp(10, scale));
		ll.setLayoutParams(llParams);
		
		// When the push has no go text, no button is created and go stays null, so onClick's go
		// branch cannot match.
		if (Utils.isNotEmpty(push.getGo())) {
			go = new McxButton(getContext());
			go.setText(push.getGo());
			go.setOnClickListener(this);
			Utils.setTextColor(push.getText(),go);
			Utils.setBackgroud(push.getButtonBackground(),go);
			// Weight 1 on both buttons makes them share the row equally when both exist. A single
			// button fills the whole row.
			LinearLayout.LayoutParams weight =  new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1);
			weight.setMargins(Utils.dp(5, scale), Utils.dp(5, scale), Utils.dp(5, scale), Utils.dp(5, scale));
			ll.addView(go, weight);
			go.setOnClickListener(this);
		}
		if (Utils.isNotEmpty(push.getCancel())) {
			LinearLayout.LayoutParams weight1 =  new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,1);
			weight1.setMargins(Utils.dp(5, scale), Utils.dp(5, scale), Utils.dp(5, scale), Utils.dp(5, scale));
			close = new McxButton(getContext());
			close.setText(push.getCancel());
			close.setOnClickListener(this);
			close.setId(Utils.generateViewId());
			Utils.setTextColor(push.getText(),close);
			Utils.setBackgroud(push.getButtonBackground(),close);
			ll.addView(close, weight1);
			
		}
		
		mainLayout.addView(llParent);
		mainLayout.addView(ll);
		
	}

	@Override
	public void onClick(View v) {
		// The close button dismisses the dialog and reports the push id through sncinapp. Action
		// "d" hands the push extras to the receiver. Any other action opens TaldatorPushActivity.
		if (v == close) {
			dismiss();
			
			// The push id is reported only on close. The go branch reports nothing here.
			TaldatorSDK.getInstance(getContext()).sncinapp(push.getId());
		} else if (v == go) {
			// In the "d" branch, putValuesExtraInApp(false) builds the extras handed to the
			// receiver. Otherwise the push's broadcast values fill an explicit intent for
			// TaldatorPushActivity.
			if(push.getAction().equals("d")){
				dismiss();
				activity.onMessageReceive(push.putValuesExtraInApp(false));
			}else{	
				Intent intent = new Intent(getContext(), TaldatorPushActivity.class);
				
				push.putValuesBroadcast(intent,null,true);
				getContext().startActivity(intent);
			}
			dismiss();

		}

	}
}
