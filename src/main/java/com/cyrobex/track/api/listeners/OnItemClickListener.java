/*
 * Item click callback with a name and a boxed Boolean JSON flag, which may be null.
 */
package com.cyrobex.track.api.listeners;

public interface OnItemClickListener {
    void onItemClick(String name, Boolean isJson);
}
