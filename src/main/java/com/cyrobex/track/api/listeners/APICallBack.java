/*
 * Host contract for API requests: it supplies a Context and an entity per request code, then
 * receives the response or APIError, timeouts, network errors and logout.
 */
package com.cyrobex.track.api.listeners;

import android.content.Context;

import com.cyrobex.track.commons.APIError;
import com.cyrobex.track.response.GenericResponse;

public interface APICallBack {
    Context getContext();
    Object getEntity(int requestCode);
    void onResponse(GenericResponse response, APIError error, int requestCode);
    void onRequestTimeOut();
    void onNetworkErrorClose();
    boolean isAvailable();
    void onLogOut(int requestCode);
    void process(int requestCode);
}
