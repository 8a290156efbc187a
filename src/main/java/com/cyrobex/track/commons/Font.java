/*
 * Three fixed fonts, each loading its Typeface from assets on the first apply and caching it for
 * later calls. Double-checked locking on the volatile field means concurrent first calls load each
 * font only once. The constructor is private, so these three constants are the only instances.
 */
package com.cyrobex.track.commons;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

public class Font {
    public static final Font CAMPTON_BOOK = new Font("fonts/Campton-Book.ttf");
    public static final Font CAMPTON_LIGHT = new Font("fonts/Campton-Light.ttf");
    public static final Font CAMPTON_SEMI_BOLD = new Font("fonts/Campton-SemiBold.ttf");

    private final String assetName;
    private volatile Typeface typeface;

    private Font(String assetName) {
        this.assetName = assetName;
    }

    public void apply(Context context, TextView textField) {
        if (typeface == null) {
            synchronized (this) {
                if (typeface == null) {
                    typeface = Typeface.createFromAsset(context.getAssets(), assetName);
                }
            }
        }
        textField.setTypeface(typeface);
    }
}
