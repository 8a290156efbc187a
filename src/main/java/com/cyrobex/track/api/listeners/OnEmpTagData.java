/*
 * Single-method callback delivering a TagList to its listener.
 */
package com.cyrobex.track.api.listeners;

import com.cyrobex.track.model.TagList;

public interface OnEmpTagData {
    void getTagData(TagList tagList);
}
