/*
 * TextView that takes on the SDK-wide custom typeface, if one is set, whichever of the three
 * standard constructors creates it, including inflation from XML layouts.
 */
package com.taldator.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.taldator.sdk.TaldatorSDK;

public class McxTextView extends TextView {

	public McxTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public McxTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public McxTextView(Context context) {
		super(context);
		init();
	}

	/**
	 * Views built before TaldatorSDK.typeface is set keep the default typeface.
	 */
	private void init() {
		if(TaldatorSDK.typeface!=null){
			setTypeface(TaldatorSDK.typeface);
		}
	}
}
