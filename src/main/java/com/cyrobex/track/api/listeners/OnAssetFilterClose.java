/*
 * Callback handing an AssetFilter dialog back to its listener on close.
 */
package com.cyrobex.track.api.listeners;

import com.cyrobex.track.dialog.AssetFilter;

public interface OnAssetFilterClose {
    void onClose(AssetFilter assetFilter);
}
