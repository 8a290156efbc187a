package com.cyrobex.track.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import com.cyrobex.track.commons.Font;

/**
 * Edit field in the regular app font; text and hint from a layout are shown in the server's locale.
 */
public class FontEditTextView extends AppCompatEditText {

    public FontEditTextView(Context context) {
        super(context);
        init(null);
    }

    public FontEditTextView(Context context, AttributeSet attrs) {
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
