// Stand-in for android-maps-utils' com.google.maps.android.ui.IconGenerator (not served here): renders a view into a marker bitmap.
package com.google.maps.android.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/** Draws a background and a content view (a text view unless one is set) into a bitmap. */
public class IconGenerator {
    private final Context context;
    private final FrameLayout container;
    private TextView textView;

    public IconGenerator(Context context) {
        this.context = context;
        container = new FrameLayout(context);
        container.setBackground(new ColorDrawable(Color.WHITE));
        textView = new TextView(context);
        int pad = (int) (6 * context.getResources().getDisplayMetrics().density);
        textView.setPadding(pad, pad, pad, pad);
        setContentView(textView);
    }

    /** The view drawn inside the background; its TextView with id "amu_text" (if any) takes makeIcon's text. */
    public void setContentView(View view) {
        container.removeAllViews();
        container.addView(view);
        int id = context.getResources().getIdentifier("amu_text", "id", context.getPackageName());
        View text = id != 0 ? view.findViewById(id) : null;
        textView = text instanceof TextView ? (TextView) text : view instanceof TextView ? (TextView) view : null;
    }

    /** The background drawn behind the content; null for none. */
    public void setBackground(Drawable background) {
        container.setBackground(background);
    }

    /** The content drawn into a new bitmap with the given text. */
    public Bitmap makeIcon(CharSequence text) {
        if (textView != null) {
            textView.setText(text);
        }
        return makeIcon();
    }

    /** The content drawn into a new bitmap as it is. */
    public Bitmap makeIcon() {
        int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        container.measure(unspecified, unspecified);
        int width = Math.max(1, container.getMeasuredWidth());
        int height = Math.max(1, container.getMeasuredHeight());
        container.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        container.draw(new Canvas(bitmap));
        return bitmap;
    }
}
