/*
 * Fills a container with one inflated row per additional-info entry, each row having a left and a
 * right cell. buildInfo drives the loop, and buildUI fills one cell's two icons and text from an
 * InfoData, loading the icons with Picasso. A null or empty list hides the container instead.
 */
package com.cyrobex.track.helper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.cyrobex.track.R;
import com.cyrobex.track.model.AddInfoResponse;
import com.cyrobex.track.model.InfoData;
import com.cyrobex.track.views.FontTextView;
import com.taldator.sdk.Utils;
import com.squareup.picasso.Picasso;

import java.util.List;

public class AdditionalInfoHelper {

    private Context context;

    public AdditionalInfoHelper(Context context) {
        this.context = context;
    }

    /**
     * Clears the container first, so calling this again with a new list replaces the rows rather
     * than appending to them.
     */
    public void buildInfo(LinearLayout ll_additional_info, List<AddInfoResponse> additional_info) {
        if (additional_info != null && !additional_info.isEmpty()) {
            ll_additional_info.setVisibility(View.VISIBLE);
            ll_additional_info.removeAllViews();
            for (AddInfoResponse addInfoResponse : additional_info) {
                View view = LayoutInflater.from(context).inflate(R.layout.ll_reff_add_details, null);
                RelativeLayout rl_left = view.findViewById(R.id.rl_left);
                ImageView iv_right = view.findViewById(R.id.iv_left_right_icon);
                ImageView iv_left = view.findViewById(R.id.iv_left_left_icon);
                FontTextView tv_left_text = view.findViewById(R.id.tv_left_text);
                RelativeLayout rl_right = view.findViewById(R.id.rl_right);
                ImageView iv_right_right = view.findViewById(R.id.iv_right_right_icon);
                ImageView iv_right_left = view.findViewById(R.id.iv_right_left_icon);
                FontTextView tv_right_text = view.findViewById(R.id.tv_right_text);
                // A null side is skipped, so that cell keeps whatever visibility the row layout
                // gives it.
                if(addInfoResponse.getLeft() !=  null) {
                    buildUI(rl_left, iv_left, iv_right, tv_left_text, addInfoResponse.getLeft());
                }
                if(addInfoResponse.getRight() !=  null){
                    buildUI(rl_right, iv_right_left, iv_right_right, tv_right_text, addInfoResponse.getRight());
                }
                ll_additional_info.addView(view);
            }
        } else {
            ll_additional_info.setVisibility(View.GONE);
        }
    }

    /**
     * Each part is shown only when its value passes Utils.isNotEmpty, and is set to GONE otherwise
     * so it takes no space. Example: an InfoData with text but no icon URLs gives a cell with just
     * the text view visible. The left slot of each cell gets the view passed as iv_left, whichever
     * side the cell is on.
     */
    private void buildUI(RelativeLayout rl, ImageView iv_left, ImageView iv_right, FontTextView tv_text, InfoData data){
        rl.setVisibility(View.VISIBLE);
        if(Utils.isNotEmpty(data.getlIcon())){
            iv_left.setVisibility(View.VISIBLE);
            Picasso.with(context).load(data.getlIcon()).into(iv_left);
        } else {
            iv_left.setVisibility(View.GONE);
        }
        if(Utils.isNotEmpty(data.getrIcon())){
            iv_right.setVisibility(View.VISIBLE);
            Picasso.with(context).load(data.getrIcon()).into(iv_right);
        } else {
            iv_right.setVisibility(View.GONE);
        }
        if(Utils.isNotEmpty(data.getText())){
            tv_text.setVisibility(View.VISIBLE);
            tv_text.setText(data.getText());
        } else {
            tv_text.setVisibility(View.GONE);
        }
    }
}
