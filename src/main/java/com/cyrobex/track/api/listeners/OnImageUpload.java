/*
 * Upload outcome callbacks, success or error, each given the MulImageData item.
 */
package com.cyrobex.track.api.listeners;

import com.cyrobex.track.model.MulImageData;

public interface OnImageUpload {
    void uploadSuccess(MulImageData mulImageData);
    void uploadError(MulImageData mulImageData);
}
