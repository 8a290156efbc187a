package com.cyrobex.track.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.cyrobex.track.commons.Font;

/**
 * Text view in the light app font; text and hint from a layout are shown in the server's locale.
 */
public class FontLightTextView extends AppCompatTextView {

    public FontLightTextView(Context context) {
        super(context);
        init(null);
    }

    public FontLightTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        Font.CAMPTON_LIGHT.apply(getContext(), this);
        if (attrs != null) {
            FontTextView.localize(this);
        }
    }
}
