/*
 * No-argument callback signalling that a driver should be attached.
 */
package com.cyrobex.track.api.listeners;

public interface OnRouteAttachData {
     void attachDriver();
}
