/*
 * Binds a list of key/value rows into a RecyclerView, and the row's type decides how the value is
 * shown. A value can appear as text, as a tappable image, or as a play button for a sound. Image
 * rows load the value as a URL with Picasso and open it in ImageViewer on tap. Sound rows open
 * AndroidAudioRecorder on that URL after checking audio and storage permissions. An optional icon
 * is loaded and tinted per row, and every row's click goes through the view holder to the shared
 * listener with the adapter's id and edit flag.
 */
package com.cyrobex.track.adapter;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;
import androidx.core.content.PermissionChecker;
import androidx.recyclerview.widget.RecyclerView;

import com.cyrobex.track.R;
import com.cyrobex.track.api.listeners.OnItemClickListener;
import com.cyrobex.track.dialog.ImageViewer;
import com.cyrobex.track.helper.Constants;
import com.cyrobex.track.model.LayoutDetails;
import com.androidaudiorecorder.AndroidAudioRecorder;
import com.squareup.picasso.Picasso;

import java.util.List;

public class SolventRecyclerViewAdapter extends RecyclerView.Adapter<SolventViewHolders> {

    private List<LayoutDetails> itemList;
    private Context context;
    private OnItemClickListener listener;
    /**
     * The same id and edit flag are passed to every row's click handler, and the holder ignores
     * clicks if either is null.
     */
    private String id;
    private Boolean edit;
    SolventRecyclerViewAdapter(Context context, List<LayoutDetails> itemList, OnItemClickListener listener, String id, Boolean edit) {
        this.itemList = itemList;
        this.context = context;
        this.listener = listener;
        this.id = id;
        this.edit = edit;
    }

    @Override
    public SolventViewHolders onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent, so layout_ attributes on the item root are not applied
        // against the RecyclerView.
        View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_recycle_item, null);
        return new SolventViewHolders(layoutView);
    }

    @Override
    public void onBindViewHolder(SolventViewHolders holder, final int position) {
        holder.keyText.setText(itemList.get(position).getKey());

            // Only the exact strings "picture" and "sound" switch to the image area; any other or
            // null type shows the value as text. Each branch sets both visibilities, since a
            // recycled holder may carry the other state.
            if (itemList.get(position).getType() != null && (itemList.get(position).getType().equals("picture") || itemList.get(position).getType().equals("sound"))) {
                holder.valueText.setVisibility(View.GONE);
                holder.imageContainer.setVisibility(View.VISIBLE);
                if (itemList.get(position).getType().equals("sound")) {
                    // Sound rows show a fixed play drawable rather than loading the value.
                    holder.imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.play));
                    holder.imageContainer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The context is cast to Activity, so the adapter must be created with
                            // an Activity context.
                            Activity activity = (Activity) context;
                            // Both permissions must already be granted. Otherwise they are
                            // requested under REQUEST_PERMISSION_RECORD, nothing opens on this tap, and the user must
                            // tap again.
                            if (PermissionChecker.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED && PermissionChecker.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {


                                // Opens the recorder for the stored value as a URL under request
                                // code RECORD_AUDIO.
                                AndroidAudioRecorder.with(activity)
                                        .setFilePath(null)
                                        .setRequestCode(Constants.RECORD_AUDIO)
                                        .setUrl(itemList.get(position).getValue())
                                        .setDisable(true)
                                        .setAutoStart(true)
                                        .setKeepDisplayOn(true)
                                        .record();


                            } else {
                                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE}, Constants.REQUEST_PERMISSION_RECORD);

                            }
                        }
                    });
                } else {
                    // The value is used as the image URL, and the placeholder shows until it
                    // loads.
                    Picasso.with(context).load(itemList.get(position).getValue()).fit().centerCrop().placeholder(context.getResources().getDrawable(R.drawable.chat_image_box)).into(holder.imageView);

                    holder.imageContainer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // ImageViewer receives the image value under the "data" extra.
                            Intent intent = new Intent(context, ImageViewer.class);
                            intent.putExtra("data", itemList.get(position).getValue());
                            context.startActivity(intent);
                        }
                    });
                }
            } else {
                holder.valueText.setVisibility(View.VISIBLE);
                holder.imageContainer.setVisibility(View.GONE);
                holder.valueText.setText(itemList.get(position).getValue());
            }


            // With no icon the icon view is hidden. With an icon, a colour string such as
            // "#FF0000" tints it via Color.parseColor, and a null colour clears any tint left from
            // a recycled row.
            if (itemList.get(position).getIcon() != null) {
                Picasso.with(context).load(itemList.get(position).getIcon()).fit().centerCrop().into(holder.iconView);
                if (itemList.get(position).getColor() != null) {
                    holder.iconView.setColorFilter(Color.parseColor(itemList.get(position).getColor()));
                } else {
                    holder.iconView.clearColorFilter();
                }
                holder.iconView.setVisibility(View.VISIBLE);

            } else {
                holder.iconView.setVisibility(View.GONE);
            }

            // The row click is rebound on each bind so it carries this adapter's id and edit flag.
            holder.bindClickListener(listener, id, edit);


    }

    @Override
    public int getItemCount() {
        return this.itemList.size();
    }
}
