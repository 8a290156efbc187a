/*
 * Drag-and-drop contract for list rows: moves between two positions, dismissal by position, and
 * selection start and clear on FormFieldAdapter.VHItem holders.
 */
package com.cyrobex.track.api.listeners;

import com.cyrobex.track.adapter.FormFieldAdapter;

public interface ItemTouchHelperAdapter {

    void onItemMove(int fromPosition, int toPosition);

    void onItemDismiss(int position);

    void onItemSelected(FormFieldAdapter.VHItem myViewHolder);

    void onItemClear(FormFieldAdapter.VHItem myViewHolder);
}
