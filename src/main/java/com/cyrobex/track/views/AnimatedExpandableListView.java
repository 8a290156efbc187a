/*
 * Expandable list that fades a group's children in when it opens and out before it closes.
 * Expanding marks the group in the adapter's animatingGroups, so getChildView fades in each child
 * it binds, and a one-shot pre-draw listener drops the mark. Collapsing fades the visible child
 * rows, then posts a delayed collapse kept in pendingCollapses. Expanding the group again before
 * that runs cancels it.
 */
package com.cyrobex.track.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import java.util.HashSet;
import java.util.Set;

/**
 * Expandable list whose groups can open and close with their children fading in and out. Its
 * adapter must extend {@link AnimatedExpandableListAdapter}.
 */
public class AnimatedExpandableListView extends ExpandableListView {

    /**
     * Milliseconds shared by the fade-in, the fade-out and the delay before the posted collapse,
     * so rows finish fading before the group closes.
     */
    private static final long ANIMATION_DURATION = 200;

    private AnimatedExpandableListAdapter adapter;
    /** Pending collapse per group, dropped when the group is opened again meanwhile. */
    private final SparseArray<Runnable> pendingCollapses = new SparseArray<>();

    public AnimatedExpandableListView(Context context) {
        super(context);
    }

    public AnimatedExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(ExpandableListAdapter adapter) {
        super.setAdapter(adapter);
        // Any other adapter leaves this null, so expanding skips the fade-in; collapsing still
        // fades rows, since it never reads this field.
        this.adapter = adapter instanceof AnimatedExpandableListAdapter ? (AnimatedExpandableListAdapter) adapter : null;
    }

    /** Expands the group; its child rows fade in as they are bound. Returns false if it was open. */
    public boolean expandGroupWithAnimation(final int groupPos) {
        // A waiting collapse means the group is still expanded: cancelling it and clearing the
        // fill-after fades shows the rows again, and nothing new is expanded.
        Runnable pending = pendingCollapses.get(groupPos);
        if (pending != null) {
            removeCallbacks(pending);
            pendingCollapses.remove(groupPos);
            clearChildAnimations(groupPos);
            return false;
        }
        if (adapter != null && !isGroupExpanded(groupPos)) {
            final AnimatedExpandableListAdapter expanding = adapter;
            // Added before expandGroup so the child rows bound in the next layout pass already see
            // the mark.
            expanding.animatingGroups.add(groupPos);
            getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    // Runs once, before the first draw after expanding, so rows bound later (for
                    // example while scrolling) do not fade in.
                    getViewTreeObserver().removeOnPreDrawListener(this);
                    expanding.animatingGroups.remove(groupPos);
                    return true;
                }
            });
        }
        return expandGroup(groupPos);
    }

    /** Fades out the group's visible child rows, then collapses it. Returns false if it was closed. */
    public boolean collapseGroupWithAnimation(final int groupPos) {
        if (!isGroupExpanded(groupPos) || pendingCollapses.get(groupPos) != null) {
            return false;
        }
        boolean animated = false;
        for (int i = 0; i < getChildCount(); i++) {
            // On-screen row i is flat position firstVisible + i; for example, first visible 3 and
            // i 2 give flat position 5, whose packed value tells its group and type.
            long packed = getExpandableListPosition(getFirstVisiblePosition() + i);
            if (getPackedPositionType(packed) == PACKED_POSITION_TYPE_CHILD
                    && getPackedPositionGroup(packed) == groupPos) {
                Animation fade = new AlphaAnimation(1f, 0f);
                fade.setDuration(ANIMATION_DURATION);
                // Keeps faded rows invisible until the collapse runs, so they don't reappear
                // during the rest of the delay.
                fade.setFillAfter(true);
                getChildAt(i).startAnimation(fade);
                animated = true;
            }
        }
        // No child row of the group is on screen, so there is nothing to fade and the group closes
        // at once.
        if (!animated) {
            return collapseGroup(groupPos);
        }
        Runnable collapse = new Runnable() {
            @Override
            public void run() {
                pendingCollapses.remove(groupPos);
                clearChildAnimations(groupPos);
                collapseGroup(groupPos);
            }
        };
        // A second collapse call now returns false through the check above, and an expand can find
        // and cancel this runnable.
        pendingCollapses.put(groupPos, collapse);
        postDelayed(collapse, ANIMATION_DURATION);
        return true;
    }

    private void clearChildAnimations(int groupPos) {
        for (int i = 0; i < getChildCount(); i++) {
            long packed = getExpandableListPosition(getFirstVisiblePosition() + i);
            // Type is not checked, so the group's header row is cleared too.
            if (getPackedPositionGroup(packed) == groupPos) {
                getChildAt(i).clearAnimation();
            }
        }
    }

    /**
     * Adapter for {@link AnimatedExpandableListView}: subclasses supply the child rows through
     * getRealChildView and getRealChildrenCount.
     */
    public static abstract class AnimatedExpandableListAdapter extends BaseExpandableListAdapter {

        /**
         * Filled by the view on expand; entries leave through the pre-draw listener or when the
         * group's last child is bound.
         */
        private final Set<Integer> animatingGroups = new HashSet<>();

        public abstract View getRealChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent);

        public abstract int getRealChildrenCount(int groupPosition);

        @Override
        public final View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            View view = getRealChildView(groupPosition, childPosition, isLastChild, convertView, parent);
            // A recycled row may still carry a fill-after fade-out from a collapse; clearing it
            // makes the row visible again.
            view.clearAnimation();
            if (animatingGroups.contains(groupPosition)) {
                Animation fade = new AlphaAnimation(0f, 1f);
                fade.setDuration(ANIMATION_DURATION);
                view.startAnimation(fade);
                if (isLastChild) {
                    animatingGroups.remove(groupPosition);
                }
            }
            return view;
        }

        @Override
        public final int getChildrenCount(int groupPosition) {
            return getRealChildrenCount(groupPosition);
        }
    }
}
