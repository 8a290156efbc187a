/*
 * Holds the views of one key/value row and attaches the row click that forwards the adapter's id
 * and edit flag to the listener.
 */
package com.cyrobex.track.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.cyrobex.track.R;
import com.cyrobex.track.api.listeners.OnItemClickListener;
import com.cyrobex.track.views.FontTextView;

public class SolventViewHolders extends RecyclerView.ViewHolder{
    FontTextView keyText,valueText;
    ImageView iconView,imageView;
    RelativeLayout imageContainer;

     SolventViewHolders(View itemView) {
        super(itemView);
        keyText = itemView.findViewById(R.id.tv_key);
        valueText = itemView.findViewById(R.id.tv_value);
        iconView = itemView.findViewById(R.id.iv_icon);
        imageView = itemView.findViewById(R.id.iv_image);
        imageContainer = itemView.findViewById(R.id.rl_image);
    }

   /**
    * Sets a fresh listener on each bind, replacing the one from the row's previous use.
    */
   void bindClickListener(final OnItemClickListener listener, final String id, final Boolean edit){
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap reaches the listener only when both id and edit are non-null.
                if(id!=null && edit!=null){
                    listener.onItemClick(id,edit);
                }
            }
        });
    }
}
