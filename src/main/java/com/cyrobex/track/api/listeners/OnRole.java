/*
 * Callback delivering a list of role strings to the listener.
 */
package com.cyrobex.track.api.listeners;

import java.util.List;

public interface OnRole {
    void getRole(List<String> list);
}
