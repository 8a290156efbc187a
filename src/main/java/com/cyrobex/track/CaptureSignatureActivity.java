/*
 * Lets the user draw a signature with a finger on a custom view placed in a container, then
 * returns a PNG of that container. The save button starts disabled, any touch enables it and
 * clearing disables it again. Saving puts the PNG bytes in the result intent under "byteArray"
 * with result code 1 and closes the activity.
 */
package com.cyrobex.track;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import java.io.ByteArrayOutputStream;

public class CaptureSignatureActivity extends AppCompatActivity implements View.OnClickListener {

    private signature mSignature;
    private Button btn_save;
    private LinearLayout ll_sign_container;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signature);
        Button btn_clear = (Button) findViewById(R.id.btn_clear);
        ll_sign_container = (LinearLayout) findViewById(R.id.ll_sign_container);
        btn_save = (Button) findViewById(R.id.btn_save);

        mSignature = new signature(this, null);

        ll_sign_container.addView(mSignature);
        btn_save.setOnClickListener(this);
        btn_clear.setOnClickListener(this);

        // Stays disabled until the drawing view receives a touch, so the button cannot save an
        // untouched pad.
        btn_save.setEnabled(false);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_clear:
                mSignature.clear();
                break;
            case R.id.btn_save:
                mSignature.save();
                break;
        }
    }

    /**
     * Keeps every stroke in one Path; lastX/lastY hold the previous touch point so each move
     * redraws only the region between it and the new point.
     */
    public class signature extends View {

        Paint paint = new Paint();
        Path path = new Path();
        float lastX, lastY;
        final RectF dirtyRect = new RectF();

        public signature(Context context, AttributeSet attrs) {
            super(context, attrs);

            paint.setAntiAlias(true);
            paint.setColor(Color.BLACK);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeJoin(Paint.Join.ROUND);
            // A 10-pixel stroke width with round joins keeps joined segments smooth.
            paint.setStrokeWidth(10);
        }

        /**
         * Resetting the path removes all strokes at once; invalidate() repaints the now empty
         * view.
         */
        public void clear() {
            path.reset();
            invalidate();
            btn_save.setEnabled(false);
        }

        /**
         * Renders the whole container, its background or plain white and then its children
         * including this view, into a bitmap of the container's size; PNG is lossless, so the
         * quality argument 50 has no effect.
         */
        public void save() {
            Bitmap bitmap = Bitmap
                    .createBitmap(
                            ll_sign_container.getWidth(),
                            ll_sign_container.getHeight(),
                            Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            Drawable bgDrawable = ll_sign_container.getBackground();
            if (bgDrawable != null)
                bgDrawable.draw(canvas);
            else
                canvas.drawColor(Color.WHITE);
            ll_sign_container.draw(canvas);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 50, baos);
            Intent returnIntent = new Intent();
            returnIntent.putExtra("byteArray", baos.toByteArray());
            // The result code is 1 rather than RESULT_OK (-1), so the caller must test for 1.
            setResult(1, returnIntent);
            finish();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawPath(path, paint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            float eventX = event.getX();
            float eventY = event.getY();
            // Every touch action, including a plain tap, enables saving.
            btn_save.setEnabled(true);

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // A down event starts a new subpath and returns early, so nothing is
                    // invalidated until the finger moves or lifts.
                    path.moveTo(eventX, eventY);
                    lastX = eventX;
                    lastY = eventY;
                    return true;

                case MotionEvent.ACTION_MOVE:
                case MotionEvent.ACTION_UP:
                    // Batched historical points are appended before the current one so fast
                    // strokes keep their shape; for example last (10,20) and current (30,15) give
                    // a rect of left 10, right 30, top 15, bottom 20, invalidated as (5,10,35,25).
                    resetDirtyRect(eventX, eventY);
                    int historySize = event.getHistorySize();
                    for (int i = 0; i < historySize; i++) {
                        float historicalX = event.getHistoricalX(i);
                        float historicalY = event.getHistoricalY(i);
                        path.lineTo(historicalX, historicalY);
                    }
                    path.lineTo(eventX, eventY);
                    break;
            }

            // Redraw only the area touched since the last event, with a small margin.
            invalidate((int) (dirtyRect.left - 5), (int) (dirtyRect.top - 5),
                    (int) (dirtyRect.right + 5), (int) (dirtyRect.bottom + 5));

            // Saved so the next event's dirty rectangle starts from this point.
            lastX = eventX;
            lastY = eventY;

            return true;
        }

        /**
         * Uses min and max so left ≤ right and top ≤ bottom whichever way the finger moved.
         */
        private void resetDirtyRect(float eventX, float eventY) {
            dirtyRect.left = Math.min(lastX, eventX);
            dirtyRect.right = Math.max(lastX, eventX);
            dirtyRect.top = Math.min(lastY, eventY);
            dirtyRect.bottom = Math.max(lastY, eventY);
        }
    }
}
