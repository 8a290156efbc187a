package com.cyrobex.track.helper;

import android.content.Context;
import android.text.TextUtils;

import com.cyrobex.track.commons.DownloadCallBack;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Fetches images into Picasso's cache ahead of use (e.g. the logo before the splash closes) and
 * tells the callback once every download has ended.
 */
public class ImageHelper {

    private Context context;
    private DownloadCallBack downloadCallBack;
    private int pending;
    private boolean failed;

    public ImageHelper getInstance(Context context, DownloadCallBack downloadCallBack) {
        this.context = context;
        this.downloadCallBack = downloadCallBack;
        return this;
    }

    /**
     * Downloads every url; onSuccess when all arrived, onFailed when any failed or was blank. An
     * empty list succeeds at once.
     */
    public void downloadImages(List<String> urls) {
        pending = urls.size();
        failed = false;
        if (pending == 0) {
            downloadCallBack.onSuccess();
            return;
        }
        for (String url : urls) {
            if (TextUtils.isEmpty(url)) {
                done(false);
                continue;
            }
            Picasso.with(context).load(url).fetch(new Callback() {
                @Override
                public void onSuccess() {
                    done(true);
                }

                @Override
                public void onError() {
                    done(false);
                }
            });
        }
    }

    private void done(boolean success) {
        failed |= !success;
        if (--pending == 0) {
            if (failed) {
                downloadCallBack.onFailed();
            } else {
                downloadCallBack.onSuccess();
            }
        }
    }
}
