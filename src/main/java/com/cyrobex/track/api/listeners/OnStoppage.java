/*
 * Callback delivering a list of Stoppage entries to the listener.
 */
package com.cyrobex.track.api.listeners;

import com.cyrobex.track.model.Stoppage;

import java.util.List;

public interface OnStoppage {
    void getStoppage(List<Stoppage> stoppageList);
}
