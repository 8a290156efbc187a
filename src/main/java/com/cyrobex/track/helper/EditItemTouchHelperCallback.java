/*
 * Lets form field rows be reordered by vertical drag and forwards each move, selection and release
 * to an ItemTouchHelperAdapter. Long-press drag and swiping are off, so a drag begins only when
 * other code starts it through ItemTouchHelper.
 */
package com.cyrobex.track.helper;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.cyrobex.track.adapter.FormFieldAdapter;
import com.cyrobex.track.api.listeners.ItemTouchHelperAdapter;

/**
 * Lets the rows of a form field list be dragged up and down (the drag is started from the row's
 * handle, not by a long press) and reports moves, selection and release to the adapter.
 */
public class EditItemTouchHelperCallback extends ItemTouchHelper.Callback {

    private final ItemTouchHelperAdapter adapter;

    public EditItemTouchHelperCallback(ItemTouchHelperAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        // With this off, a drag starts only through ItemTouchHelper.startDrag, called from outside
        // this class.
        return false;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        // UP and DOWN only, with swipe directions 0, so rows cannot be dragged sideways or swiped
        // away.
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder source, @NonNull RecyclerView.ViewHolder target) {
        adapter.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
        // Returning true tells ItemTouchHelper the move happened, so the adapter must move its
        // item and notify the change itself.
        return true;
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
        // Swiping is disabled above, so this forwarding is not reached through user swipes.
        adapter.onItemDismiss(viewHolder.getAdapterPosition());
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // Only non-idle states on FormFieldAdapter.VHItem rows are reported; other holder types
        // are ignored.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE && viewHolder instanceof FormFieldAdapter.VHItem) {
            adapter.onItemSelected((FormFieldAdapter.VHItem) viewHolder);
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        // The base class resets the row's view state before the adapter is told the drag ended.
        super.clearView(recyclerView, viewHolder);
        if (viewHolder instanceof FormFieldAdapter.VHItem) {
            adapter.onItemClear((FormFieldAdapter.VHItem) viewHolder);
        }
    }
}
