/*
 * Binds customer notes to list rows. Each row shows the note text, the created date, a delete
 * control and an attachment icon, and each part appears only when its data is present. Tapping the
 * icon opens an image in ImageViewer, hands a PDF or DOC to an outside viewer app, or toggles
 * audio playback. All rows share one MediaPlayer, and viewAudio remembers which row icon last
 * switched to pause. stopAudio releases that player and restores the play icon, and it runs before
 * an image or document opens and before a delete is reported. It is public, so the owning screen
 * can stop playback too.
 */
package com.cyrobex.track.adapter;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.cyrobex.track.BaseActivity;
import com.cyrobex.track.R;
import com.cyrobex.track.api.listeners.OnDelete;
import com.cyrobex.track.dialog.ImageViewer;
import com.cyrobex.track.helper.CustomImageView;
import com.cyrobex.track.model.CustomerNotes;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.FontTextView;
import com.cyrobex.track.views.GenericToast;
import com.ms.square.android.expandabletextview.ExpandableTextView;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.List;

/**
 * Notes adapter
 */
public class NotesAdapter extends BaseAdapter {
    private BaseActivity context;
    private List<CustomerNotes> objectList;
    /**
     * Expanded or collapsed state of each note, keyed by list position. It is handed to
     * ExpandableTextView so a recycled row shows the state of the note it now holds, not the one
     * it held before.
     */
    private final SparseBooleanArray mCollapsedStatus;
    /**
     * The single player for every row, or null when nothing has started or playback was stopped.
     * Only one clip can play at a time.
     */
    private MediaPlayer player;
    /**
     * Icon of the row whose clip was last started. stopAudio resets its image but does not clear
     * the field, and the AUDIO branch in getView relies on that to tell a second tap on the same
     * icon from a tap on another one.
     */
    private ImageView viewAudio;
    private OnDelete onDelete;

    public NotesAdapter(List<CustomerNotes> objectList, BaseActivity baseActivity, OnDelete onDelete) {
        this.objectList = objectList;
        this.context = baseActivity;
        mCollapsedStatus = new SparseBooleanArray();
        this.onDelete = onDelete;
    }

    @Override
    public int getCount() {
        return objectList.size();
    }

    @Override
    public CustomerNotes getItem(int position) {
        return objectList.get(position);
    }

    @Override
    public long getItemId(int position) {

        // The id is just the position, so ids change whenever items are inserted or removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final MyViewHolder mViewHolder;
        final CustomerNotes customerNotes = getItem(position);
        // A layout is inflated only when no recycled row is offered. Its holder is kept in the
        // tag, so later binds skip the view lookups.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            convertView = inflater.inflate(R.layout.customer_notes_item, parent, false);
            mViewHolder = new MyViewHolder(convertView);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (MyViewHolder) convertView.getTag();
        }
        // Each optional section is set both visible and gone, because a recycled row keeps
        // whatever visibility its previous note left.
        if (customerNotes.getNote() != null) {
            mViewHolder.textLayout.setVisibility(View.VISIBLE);
            mViewHolder.messageIcon.setColorFilter(Color.BLACK);
            // This ExpandableTextView overload restores the expanded state saved in
            // mCollapsedStatus for this position.
            mViewHolder.noteText.setText(customerNotes.getNote(), mCollapsedStatus, position);
        } else {
            mViewHolder.textLayout.setVisibility(View.GONE);
        }
        if (customerNotes.getCreated() != null) {
            mViewHolder.dateLayout.setVisibility(View.VISIBLE);
            mViewHolder.dateText.setText(customerNotes.getCreated());
        } else {
            mViewHolder.dateLayout.setVisibility(View.GONE);
        }
        // The delete control is shown only when isD() is true. The listener is set on every bind,
        // so it always captures the note this row now shows.
        if (customerNotes.isD()) {
            mViewHolder.deleteButton.setVisibility(View.VISIBLE);
            mViewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Playback is stopped before the owner is told to delete, so a clip does not
                    // go on playing for a note that may disappear.
                    stopAudio();
                    if (onDelete != null) {
                        onDelete.delete(customerNotes.getId());
                    }
                }
            });
        } else {
            mViewHolder.deleteButton.setVisibility(View.GONE);
        }
        // The listener is replaced on every bind to capture the current note and holder. A tap
        // does nothing unless both an attachment and a type are set, and the type must match the
        // four strings exactly, including case.
        mViewHolder.fileImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (customerNotes.getAttachment() != null && customerNotes.getType() != null) {
                    if (customerNotes.getType().equals("IMAGE")) {
                        stopAudio();
                        Intent intent1 = new Intent(context, ImageViewer.class);
                        intent1.putExtra("data", customerNotes.getAttachment());
                        context.startActivity(intent1);
                    } else if (customerNotes.getType().equals("PDF")) {
                        stopAudio();
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            // The flag lets the receiving app read a content URI. If no installed
                            // app handles the MIME type, startActivity throws
                            // ActivityNotFoundException, and a localized toast is shown instead.
                            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            intent.setDataAndType(Uri.parse(customerNotes.getAttachment()), "application/pdf");
                            context.startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            GenericToast.getInstance(context).show(Utils.getLocaleValue(context, context.getResources().getString(R.string.no_doc_viewer_found)), Toast.LENGTH_SHORT);
                        }
                    } else if (customerNotes.getType().equals("DOC")) {
                        stopAudio();
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            intent.setDataAndType(Uri.parse(customerNotes.getAttachment()), "application/msword");
                            context.startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            GenericToast.getInstance(context).show(Utils.getLocaleValue(context, context.getResources().getString(R.string.no_doc_viewer_found)), Toast.LENGTH_SHORT);
                        }
                    } else if (customerNotes.getType().equals("AUDIO")) {
                        // Audio toggle, traced: if row A is playing and A is tapped, stopAudio
                        // runs, fileImage equals viewAudio, and nothing restarts, so A shows play.
                        // If B is tapped while A plays, A is stopped and gets its play icon back,
                        // then B starts and shows pause.
                        if (player != null) {
                            stopAudio();
                            if (!(mViewHolder.fileImage == viewAudio)) {
                                playAudio(customerNotes.getAttachment(), mViewHolder.fileImage);
                            }
                        } else {
                            playAudio(customerNotes.getAttachment(), mViewHolder.fileImage);
                        }
                    }
                }
            }
        });
        if (customerNotes.getType() != null) {
            // The icon chosen here is shown directly when there is no attachment. Otherwise it is
            // Picasso's placeholder while the attachment URI loads, scaled to the view bounds. Any
            // type other than the four listed hides the icon.
            Drawable drawable = context.getResources().getDrawable(R.drawable.ic_file_attach);
            if (customerNotes.getType().equals("IMAGE")) {
                drawable = context.getResources().getDrawable(R.drawable.ic_image_file);
            } else if (customerNotes.getType().equals("PDF")) {
                drawable = context.getResources().getDrawable(R.drawable.ic_pdf_file);
            } else if (customerNotes.getType().equals("DOC")) {
                drawable = context.getResources().getDrawable(R.drawable.ic_word_file);
            } else if (customerNotes.getType().equals("AUDIO")) {
                drawable = context.getResources().getDrawable(R.drawable.ic_play);
            }
            if (customerNotes.getType().equals("IMAGE") || customerNotes.getType().equals("PDF") || customerNotes.getType().equals("DOC") || customerNotes.getType().equals("AUDIO")) {
                mViewHolder.fileImage.setVisibility(View.VISIBLE);
                if (customerNotes.getAttachment() != null) {

                    Picasso.with(context).load(customerNotes.getAttachment()).fit().centerCrop().placeholder(drawable).into(mViewHolder.fileImage);
                } else {
                    mViewHolder.fileImage.setImageDrawable(drawable);
                }
            } else {
                mViewHolder.fileImage.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    /**
     * A new player is made on each call. If setDataSource or prepare throws IOException, the
     * player is released and nulled so stopAudio will not touch it later, and the icon keeps its
     * current image.
     */
    private void playAudio(String path, ImageView imageView) {
        player = new MediaPlayer();
        try {
            player.setDataSource(context, Uri.parse(path));
        } catch (IOException e) {
            e.printStackTrace();
            player.release();
            player = null;
            return;
        }
        try {
            // prepare() is synchronous, so start() runs only once the source is ready or has
            // failed.
            player.prepare();
        } catch (IOException e) {
            e.printStackTrace();
            player.release();
            player = null;
            return;
        }
        player.start();
        // The icon is recorded only after start() succeeds, so a failed attempt leaves viewAudio
        // pointing at the earlier row.
        viewAudio = imageView;
        viewAudio.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_pause));
    }

    /**
     * Does nothing when no player exists. Otherwise it stops, resets and releases the player in
     * that order, then nulls the field so the next tap creates a fresh one.
     */
    public void stopAudio() {
        if (player != null) {
            player.stop();
            player.reset();
            player.release();
            player = null;
            if (viewAudio != null) {
                viewAudio.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_play));
            }
        }
    }

    /**
     * Row child views, looked up once when the layout is inflated and then reused through the
     * row's tag.
     */
    private class MyViewHolder {
        CustomImageView fileImage;
        ImageView deleteButton;
        FontTextView dateText;
        ExpandableTextView noteText;
        RelativeLayout dateLayout;
        RelativeLayout textLayout;
        ImageView messageIcon;

        MyViewHolder(View view) {
            fileImage = view.findViewById(R.id.iv_file);
            deleteButton = view.findViewById(R.id.iv_delete);
            noteText = view.findViewById(R.id.expand_text_view);
            dateText = view.findViewById(R.id.tv_date);
            dateLayout = view.findViewById(R.id.rl_date);
            textLayout = view.findViewById(R.id.rl_text);
            messageIcon = view.findViewById(R.id.iv_message);
        }
    }
}
