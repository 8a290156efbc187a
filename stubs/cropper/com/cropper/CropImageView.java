// Stand-in for the image cropper library's com.cropper.CropImageView (not served here): shows a bitmap and lets a drag choose the region to keep.
package com.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/** Shows a bitmap fitted to the view; a finger drag marks the crop rectangle (the whole bitmap until then). */
public class CropImageView extends View {

    /** When the thirds guidelines are drawn inside the crop rectangle. */
    public enum Guidelines { OFF, ON_TOUCH, ON }

    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix toView = new Matrix();
    private final RectF selection = new RectF();
    private Bitmap bitmap;
    private Guidelines guidelines = Guidelines.ON_TOUCH;
    private float aspectRatio;
    private boolean touching;
    private float startX;
    private float startY;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(Color.WHITE);
        framePaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
    }

    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        selection.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
        requestLayout();
        invalidate();
    }

    public void setGuidelines(Guidelines guidelines) {
        this.guidelines = guidelines;
        invalidate();
    }

    /** Keeps the drawn rectangle at width / height = ratio; 0 lets it be free. */
    public void setAspectRatio(float ratio) {
        aspectRatio = ratio;
    }

    /** Sets the region to keep, in bitmap pixels (clipped to the bitmap). */
    public void setCropRect(Rect rect) {
        selection.set(rect);
        if (bitmap != null && !selection.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight())) {
            selection.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
        }
        invalidate();
    }

    /** The region to keep, in bitmap pixels. */
    public Rect getCropRect() {
        Rect rect = new Rect();
        selection.round(rect);
        return rect;
    }

    /** A new bitmap holding the chosen region, or null without an image. */
    public Bitmap getCroppedImage() {
        if (bitmap == null) {
            return null;
        }
        Rect rect = getCropRect();
        if (rect.width() <= 0 || rect.height() <= 0) {
            rect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
        }
        return Bitmap.createBitmap(bitmap, rect.left, rect.top, rect.width(), rect.height());
    }

    private void updateMatrix() {
        toView.reset();
        if (bitmap != null && getWidth() > 0 && getHeight() > 0) {
            toView.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                    new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        updateMatrix();
        canvas.drawBitmap(bitmap, toView, null);
        RectF frame = new RectF();
        toView.mapRect(frame, selection);
        canvas.drawRect(frame, framePaint);
        if (guidelines == Guidelines.ON || (guidelines == Guidelines.ON_TOUCH && touching)) {
            for (int i = 1; i < 3; i++) {
                float x = frame.left + frame.width() * i / 3;
                float y = frame.top + frame.height() * i / 3;
                canvas.drawLine(x, frame.top, x, frame.bottom, framePaint);
                canvas.drawLine(frame.left, y, frame.right, y, framePaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        updateMatrix();
        Matrix toBitmap = new Matrix();
        toView.invert(toBitmap);
        float[] point = {event.getX(), event.getY()};
        toBitmap.mapPoints(point);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touching = true;
                startX = point[0];
                startY = point[1];
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                float endY = point[1];
                if (aspectRatio > 0) {
                    endY = startY + Math.signum(endY - startY == 0 ? 1 : endY - startY) * Math.abs(point[0] - startX) / aspectRatio;
                }
                RectF drawn = new RectF(Math.min(startX, point[0]), Math.min(startY, endY), Math.max(startX, point[0]), Math.max(startY, endY));
                if (drawn.width() > 1 && drawn.height() > 1 && drawn.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight())) {
                    selection.set(drawn);
                }
                touching = event.getActionMasked() == MotionEvent.ACTION_MOVE;
                break;
            default:
                touching = false;
                break;
        }
        invalidate();
        return true;
    }
}
