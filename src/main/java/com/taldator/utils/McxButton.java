/*
 * Button that takes on the SDK-wide custom typeface, if one is set, whichever of the three
 * standard constructors creates it, including inflation from XML layouts.
 */
package com.taldator.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.taldator.sdk.TaldatorSDK;

public class McxButton extends Button {

	public McxButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public McxButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public McxButton(Context context) {
		super(context);
		init();
	}

	/**
	 * Buttons built before TaldatorSDK.typeface is set keep the default typeface.
	 */
	private void init() {
		if (TaldatorSDK.typeface != null) {
			setTypeface(TaldatorSDK.typeface);
		}
	}
}
