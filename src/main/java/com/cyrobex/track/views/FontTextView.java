package com.cyrobex.track.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import com.cyrobex.track.commons.Font;
import com.cyrobex.track.util.Utils;

/**
 * Text view in the regular app font; text and hint from a layout are shown in the server's locale.
 */
public class FontTextView extends AppCompatTextView {

    public FontTextView(Context context) {
        super(context);
        init(null);
    }

    public FontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        Font.CAMPTON_BOOK.apply(getContext(), this);
        if (attrs != null) {
            localize(this);
        }
    }

    /** Shows the server-locale text for the given default text. */
    public void setLocaleText(String text) {
        setText(Utils.getLocaleValue(getContext(), text));
    }

    /** Replaces the text and hint a layout gave the view by their server-locale values. */
    static void localize(TextView view) {
        if (view.isInEditMode()) {
            return;
        }
        if (!TextUtils.isEmpty(view.getText())) {
            view.setText(Utils.getLocaleValue(view.getContext(), view.getText().toString()));
        }
        if (!TextUtils.isEmpty(view.getHint())) {
            view.setHint(Utils.getLocaleValue(view.getContext(), view.getHint().toString()));
        }
    }
}
