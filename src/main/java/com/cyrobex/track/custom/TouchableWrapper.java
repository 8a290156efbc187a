/*
 * Wraps a child view, used by the map fragment, and watches its touches while still forwarding
 * every event. A press reports actionDown at once. A release reports actionUp only after one
 * second with no new press, so one burst of gestures gives a single down and up pair.
 */
package com.cyrobex.track.custom;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class TouchableWrapper extends FrameLayout {

    private UpdateListener updateListener;
    Handler handler = new Handler();
    public TouchableWrapper(Context context) {
        super(context);
    }

    boolean pressed;
    long downTime;
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downTime = SystemClock.uptimeMillis();
                // Touches are not reported until setUpdateListener has been called.
                if (updateListener != null) {
                    updateListener.actionDown();
                }
                pressed = true;
                // Cancels any actionUp still pending from an earlier release, so a quick second
                // touch does not produce an actionUp in between.
                handler.removeCallbacksAndMessages(null);
                break;
            case MotionEvent.ACTION_UP:
                pressed = false;
                // Report the release only if no new touch started within a second.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // pressed is checked again because a press can arrive after posting;
                        // removeCallbacksAndMessages normally cancels the Runnable first.
                        if (!pressed && updateListener != null) {
                            updateListener.actionUp();
                        }
                    }
                }, 1000l);

                break;
        }
        // Other actions such as moves are not observed, but every event still reaches the wrapped
        // child so the map keeps its gestures.
        return super.dispatchTouchEvent(event);
    }

    public void setUpdateListener(UpdateListener updateListener) {
        this.updateListener = updateListener
        ;
    }

    public interface UpdateListener {
        void actionDown();

        void actionUp();
    }
}
