// Stand-in for the OtpView library's com.otpview.OtpView (not served here): an EditText that holds a fixed number of digits.
package com.otpview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/** A one-line field for a code of {@link #setItemCount} characters (the layout's android:maxLength, else 4), with a line under each slot. */
public class OtpView extends AppCompatEditText {
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint cursorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int itemCount = 4;

    public OtpView(Context context) {
        this(context, null);
    }

    public OtpView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine(true);
        if (attrs == null || attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "inputType") == null) {
            setInputType(InputType.TYPE_CLASS_NUMBER);
        }
        linePaint.setColor(Color.GRAY);
        linePaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
        cursorPaint.setColor(Color.BLACK);
        cursorPaint.setStrokeWidth(linePaint.getStrokeWidth());
        setItemCount(attrs == null ? itemCount : attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "maxLength", itemCount));
    }

    /** Sets how many characters the field takes; longer input is cut. */
    public void setItemCount(int count) {
        itemCount = Math.max(1, count);
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(itemCount)});
        invalidate();
    }

    public int getItemCount() {
        return itemCount;
    }

    /** Colour of the lines under the slots. */
    public void setLineColor(int color) {
        linePaint.setColor(color);
        invalidate();
    }

    /** Colour of the cursor line drawn in the next empty slot while the field has focus. */
    public void setCursorColor(int color) {
        cursorPaint.setColor(color);
        invalidate();
    }

    /** Draws each character centred over its own slot (the hint, while empty, as an EditText does). */
    @Override
    protected void onDraw(Canvas canvas) {
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float slot = width / itemCount;
        float y = getHeight() - getPaddingBottom() - linePaint.getStrokeWidth();
        if (length() == 0) {
            super.onDraw(canvas);
        } else {
            CharSequence shown = getLayout() == null ? getText() : getLayout().getText();
            Paint text = getPaint();
            text.setColor(getCurrentTextColor());
            for (int i = 0; i < Math.min(shown.length(), itemCount); i++) {
                String c = String.valueOf(shown.charAt(i));
                canvas.drawText(c, getPaddingLeft() + i * slot + (slot - text.measureText(c)) / 2f, getBaseline(), text);
            }
        }
        for (int i = 0; i < itemCount; i++) {
            float x = getPaddingLeft() + i * slot;
            canvas.drawLine(x + slot * 0.1f, y, x + slot * 0.9f, y, linePaint);
        }
        int next = length();
        if (isFocused() && isCursorVisible() && next < itemCount) {
            float x = getPaddingLeft() + next * slot + slot / 2f;
            canvas.drawLine(x, getPaddingTop(), x, y - linePaint.getStrokeWidth(), cursorPaint);
        }
    }
}
