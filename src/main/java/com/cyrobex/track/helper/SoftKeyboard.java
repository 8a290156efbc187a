package com.cyrobex.track.helper;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;

/**
 * Tells a callback when the soft keyboard opens or closes over a layout: the keyboard counts as
 * open while the window's visible area is more than 15% shorter than the layout's root view.
 */
public class SoftKeyboard implements ViewTreeObserver.OnGlobalLayoutListener {

    /** Told on each change of the keyboard's state. */
    public interface SoftKeyboardChanged {
        void onSoftKeyboardHide();

        void onSoftKeyboardShow();
    }

    private final ViewGroup layout;
    private final Rect visible = new Rect();
    private SoftKeyboardChanged callback;
    private boolean shown;

    /** The input method manager is taken for the callers' form; the state is read from the layout. */
    public SoftKeyboard(ViewGroup layout, InputMethodManager imm) {
        this.layout = layout;
        layout.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    public void setSoftKeyboardCallback(SoftKeyboardChanged callback) {
        this.callback = callback;
    }

    /** Stops listening to the layout; no callback is made afterwards. */
    public void unRegisterSoftKeyboardCallback() {
        layout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        callback = null;
    }

    @Override
    public void onGlobalLayout() {
        View root = layout.getRootView();
        root.getWindowVisibleDisplayFrame(visible);
        int hidden = root.getHeight() - visible.height();
        boolean nowShown = root.getHeight() > 0 && hidden > root.getHeight() * 0.15;
        if (nowShown != shown) {
            shown = nowShown;
            if (callback != null) {
                if (shown) {
                    callback.onSoftKeyboardShow();
                } else {
                    callback.onSoftKeyboardHide();
                }
            }
        }
    }
}
