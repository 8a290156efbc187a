/*
 * Marker interface with no methods; implementers gain only the type.
 */
package com.cyrobex.track.api.listeners;

public interface OnFieldActionListener {
}
