/*
 * Callback with two no-argument methods that signal download success or failure.
 */
package com.cyrobex.track.commons;

public interface DownloadCallBack {
   public void onSuccess();
   public void onFailed();
}
