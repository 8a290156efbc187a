/*
 * Downloads one image over HTTP on AsyncTask's background thread, decodes it, and passes the
 * Bitmap to an OnBitMapData listener in onPostExecute on the main thread.
 */
package com.cyrobex.track.helper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.cyrobex.track.api.listeners.OnBitMapData;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class BitMapAsyncTask extends AsyncTask<String, Integer, Bitmap> {

    private OnBitMapData onBitMapData;
    public BitMapAsyncTask(OnBitMapData onBitMapData) {
        this.onBitMapData = onBitMapData;
    }

    /**
     * Only urls[0] is read. A failed connection leaves in null, and BitmapFactory.decodeStream
     * returns null for a null stream, so the listener then gets null rather than an exception. The
     * stream and connection are closed only after decoding.
     */
    protected Bitmap loadBitmap(String... urls) {
        InputStream in = null;
        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL(urls[0]);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setDoInput(true);
            urlConnection.connect();
            in = urlConnection.getInputStream();
        } catch (IOException e) {
        }
        Bitmap bitmap = BitmapFactory.decodeStream(in);
        if (in != null) {
            try {
                in.close();
            } catch (IOException e) {
            }
        }
        if (urlConnection != null) {
            urlConnection.disconnect();
        }
        return bitmap;
    }

    /**
     * With no listener the decoded bitmap is simply dropped.
     */
    protected void deliverBitmap(Bitmap bitmap) {
        if (onBitMapData != null) {
            onBitMapData.getImageBitMap(bitmap);
        }
    }

    @Override
    protected Bitmap doInBackground(String... strings) {
        return loadBitmap(strings);
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        deliverBitmap(bitmap);
    }
}
