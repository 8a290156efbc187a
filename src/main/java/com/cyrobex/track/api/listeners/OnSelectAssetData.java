/*
 * Callback delivering a String-to-String asset data map with its list position.
 */
package com.cyrobex.track.api.listeners;

import java.util.HashMap;

public interface OnSelectAssetData {
    void selectAssetData(HashMap<String, String> data, int position);
}
