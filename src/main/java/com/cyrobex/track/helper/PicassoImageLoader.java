/*
 * Acts as a Picasso Target that puts a loaded bitmap into an image view and hides a progress
 * overlay, or shows a fallback drawable from the activity's resources when loading fails. Equality
 * and hash code depend only on the image view and the progress overlay, so two loaders built for
 * the same pair of views are equal whatever their error drawable or activity.
 */
package com.cyrobex.track.helper;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cyrobex.track.BaseActivity;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

public class PicassoImageLoader implements Target {
    private ImageView   mImageView;
    private RelativeLayout progressBar;
    /**
     * Drawable resource id shown in the image view when loading fails; it is resolved through the
     * activity's resources.
     */
    private int err_id;
    private BaseActivity baseActivity;
    public PicassoImageLoader(ImageView mImageView,RelativeLayout progressBar,int err_id,BaseActivity baseActivity) {
        this.mImageView = mImageView;
        this.progressBar=progressBar;
        this.err_id=err_id;
        this.baseActivity=baseActivity;
    }

    @Override
    public int hashCode(){
        final int prime=31;
        int result=1;
        // Hashes the same two fields that equals compares, counting null as 0, so equal loaders
        // always get equal hash codes.
        result=prime*result+ ((mImageView==null)?0:mImageView.hashCode());
        result=prime*result+ ((progressBar==null)?0:progressBar.hashCode());
        return result;
    }

    @Override
    public boolean equals(final Object obj){
        if (this==obj)
            return true;
        if (obj==null)
            return false;
        if (getClass()!=obj.getClass())
            return false;

        final PicassoImageLoader other=(PicassoImageLoader) obj;

        if (mImageView==null){
            if (other.mImageView!=null)
                return false;
        }else if (!mImageView.equals(other.mImageView))
            return false;

        if (progressBar==null){
            if (other.progressBar!=null)
                return false;
        }else if (!progressBar.equals(other.progressBar))
            return false;
        return true;
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from)
    {
        mImageView.setImageBitmap(bitmap);
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Left empty, so the progress overlay keeps whatever visibility the caller gave it before the
     * load started.
     */
    @Override
    public void onPrepareLoad(Drawable arg0)
    {

    }

    @Override
    public void onBitmapFailed(Drawable arg0)
    {
        progressBar.setVisibility(View.GONE);
        mImageView.setImageDrawable(baseActivity.getResources().getDrawable(err_id));
    }

}
