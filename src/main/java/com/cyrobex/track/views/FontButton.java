package com.cyrobex.track.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import com.cyrobex.track.commons.Font;

/**
 * Button in the semi-bold app font; its text from a layout is shown in the server's locale.
 */
public class FontButton extends AppCompatButton {

    public FontButton(Context context) {
        super(context);
        init(null);
    }

    public FontButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        Font.CAMPTON_SEMI_BOLD.apply(getContext(), this);
        if (attrs != null) {
            FontTextView.localize(this);
        }
    }
}
