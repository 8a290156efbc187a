/*
 * Binds a list of vendor reviews to list rows, each showing an author line, a date, a row of five
 * stars and the message text. getView reuses rows through a holder kept in the view tag.
 * ratingView rebuilds the star row on every bind and tints it from the application's UI colour
 * config, which the constructor reaches through the hosting activity.
 */
package com.cyrobex.track.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cyrobex.track.BaseActivity;
import com.cyrobex.track.R;
import com.cyrobex.track.VendorDetailActivity;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.model.vendor.VendorReview;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.FontBoldTextView;
import com.cyrobex.track.views.FontTextView;

import java.util.List;

public class VendorReviewAdapter extends BaseAdapter {
    private List<VendorReview> vendorReviews;
    private Activity activity;
    private TrackApplication application;

    /**
     * The context is expected to be a BaseActivity or VendorDetailActivity: activity is assigned
     * only in those two cases and is used at once to reach the TrackApplication whose config
     * supplies the star tint.
     */
    public VendorReviewAdapter(List<VendorReview> vendorReviews, Context context) {
        this.vendorReviews = vendorReviews;
        if (context instanceof BaseActivity) {
            activity = (BaseActivity) context;
        } else if (context instanceof VendorDetailActivity) {
            activity = (VendorDetailActivity) context;
        }
        application = (TrackApplication) activity.getApplication();
    }

    @Override
    public int getCount() {
        return vendorReviews.size();
    }

    @Override
    public VendorReview getItem(int i) {
        return vendorReviews.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        VendorReview vendorReview = getItem(i);
        MyViewHolder holder = null;
        // A recycled row already carries its holder in the tag, so the views are looked up only
        // when a row is first inflated.
        if (view == null) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.review_rating_item, viewGroup, false);
            holder = new MyViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (MyViewHolder) view.getTag();
        }
        // With both names the line reads "label : author (customer)", with only an author the
        // bracket part is dropped, and with no author the line is hidden even when a customer name
        // exists. The label text passes through Utils.getLocaleValue.
        if (Utils.isNotEmpty(vendorReview.getAuthor()) && Utils.isNotEmpty(vendorReview.getCustomerName())) {
            holder.author.setText(Utils.getLocaleValue(activity, activity.getResources().getString(R.string.rate_by)) + " : " + vendorReview.getAuthor() + " (" + vendorReview.getCustomerName() + ")");
            holder.author.setVisibility(View.VISIBLE);
            holder.author.setTextColor(Color.BLACK);
        } else if (Utils.isNotEmpty(vendorReview.getAuthor()) && !Utils.isNotEmpty(vendorReview.getCustomerName())) {
            holder.author.setText(Utils.getLocaleValue(activity, activity.getResources().getString(R.string.rate_by)) + " : " + vendorReview.getAuthor());
            holder.author.setVisibility(View.VISIBLE);
            holder.author.setTextColor(Color.BLACK);
        } else {
            holder.author.setVisibility(View.GONE);
        }
        holder.date.setText(vendorReview.getDate());
        ratingView(vendorReview.getRating(), holder.ratings);
        // Each field is set or hidden on every bind, because a recycled row still shows the
        // previous review's values.
        if (Utils.isNotEmpty(vendorReview.getMessage())) {
            holder.desc.setText(vendorReview.getMessage());
            holder.desc.setVisibility(View.VISIBLE);
        } else {
            holder.desc.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * Stars 1 up to the rating get the selected image and the rest the unselected one, since first
     * stays true until i equals rating. For rating 3, stars 1 to 3 are selected and 4 and 5 are
     * not; a rating above 5 selects all five, and zero or below hides the row.
     */
    private void ratingView(int rating, LinearLayout ratings) {
        boolean first = true;
        // Clearing first keeps stars from a recycled row from piling up beside the new ones.
        ratings.removeAllViews();
        if (rating > 0) {
            ratings.setVisibility(View.VISIBLE);
            for (int i = 1; i <= 5; i++) {
                View holder = LayoutInflater.from(activity).inflate(R.layout.image_view, null);
                ImageView image_view = holder.findViewById(R.id.image_view);
                // These sizes are raw pixels, not density-independent units.
                image_view.getLayoutParams().width = 60;
                image_view.getLayoutParams().height = 60;
                if (first) {
                    image_view.setImageDrawable(activity.getResources().getDrawable(R.drawable.star_select));
                    if (rating == i) {
                        first = false;
                    }
                } else {
                    image_view.setImageDrawable(activity.getResources().getDrawable(R.drawable.star_unselect));
                }
                // The tint is the header background colour when the UI config's bg flag is set,
                // otherwise the header slider colour; both strings go through Color.parseColor.
                if (application.getConfig().getUi().isBg()) {
                    image_view.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
                } else {
                    image_view.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
                }
                ratings.addView(holder);
            }
        } else {
            ratings.setVisibility(View.GONE);
        }
    }

    private class MyViewHolder {
        FontTextView date, desc;
        FontBoldTextView author;
        LinearLayout ratings;

        MyViewHolder(View view) {
            date = view.findViewById(R.id.tv_date);
            desc = view.findViewById(R.id.tv_desc);
            author = view.findViewById(R.id.tv_author);
            ratings = view.findViewById(R.id.ll_ratings);

        }
    }
}
