/*
 * Callback handing a VendorFilter object back to its listener.
 */
package com.cyrobex.track.api.listeners;

import com.cyrobex.track.model.vendor.VendorFilter;

public interface OnVendorFilter {
    void vendorFilter(VendorFilter vendorFilter);
}
