package com.cyrobex.track.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatRadioButton;

import com.cyrobex.track.commons.Font;

/**
 * Radio button in the regular app font; its text from a layout is shown in the server's locale.
 */
public class FontRadioButton extends AppCompatRadioButton {

    public FontRadioButton(Context context) {
        super(context);
        init(null);
    }

    public FontRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        Font.CAMPTON_BOOK.apply(getContext(), this);
        if (attrs != null) {
            FontTextView.localize(this);
        }
    }
}
