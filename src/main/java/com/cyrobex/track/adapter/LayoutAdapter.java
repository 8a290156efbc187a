/*
 * Turns a list of Layout records into list rows, using one of seven row designs chosen by the
 * layoutType field. Each row gets a header and footer strip, and may also get a thumbnail, title,
 * status chip, edit and delete controls and a set of detail entries. getView inflates a new row or
 * reuses an old one. It then calls a layoutN method for the current type, and that method combines
 * the shared helpers thumb, title, status, action and details in a fixed way. Taps on a row, calls
 * to onItemClick, and taps on edit or delete controls all go through clickView or clickAction.
 * Those two methods switch on the type string to open the matching dialog or screen on the hosting
 * activity. Accent and border colours come from the application config.
 */
package com.cyrobex.track.adapter;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.PermissionChecker;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.cyrobex.track.AssetDetailActivity;
import com.cyrobex.track.BaseActivity;
import com.cyrobex.track.R;
import com.cyrobex.track.api.listeners.OnItemClickListener;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.dialog.ImageViewer;
import com.cyrobex.track.helper.Constants;
import com.cyrobex.track.model.HeaderFooter;
import com.cyrobex.track.model.Layout;
import com.cyrobex.track.model.LayoutDetails;
import com.cyrobex.track.util.RoundedTransformation;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.FontBoldTextView;
import com.cyrobex.track.views.FontTextView;
import com.androidaudiorecorder.AndroidAudioRecorder;
import com.squareup.picasso.Picasso;

import java.util.List;

public class LayoutAdapter extends BaseAdapter implements OnItemClickListener {

    /**
     * Rows shown by the adapter. clickView also searches this list to find the full record for a
     * LEAVE_PROFILE tap, so it must be the same list getView draws from.
     */
    private List<Layout> objectList;
    /**
     * Chooses the row XML, the views MyViewHolder looks up and the layoutN renderer. Values 1 to 7
     * are mapped; any other value falls back to layout 1 in all three places.
     */
    private int layoutType;
    /**
     * Category string that clickView and clickAction switch on. When it is null, neither method
     * opens anything.
     */
    private String type;
    /**
     * Source of the UI colour config read on every getView call.
     */
    private TrackApplication application;
    /**
     * Hosting activity. It is used for inflation, image loading, starting ImageViewer and, after
     * an instanceof check, for calling dialog methods on BaseActivity or AssetDetailActivity.
     */
    private Activity context;
    /**
     * Passed on only to showDocumentDialog for LAYOUT_DOCUMENTS. It stays null when the
     * four-argument constructor is used, and actionId below works the same way.
     */
    private String actionType;
    private String actionId;

    /**
     * The activity's application context must be a TrackApplication, or the cast throws
     * ClassCastException.
     */
    public LayoutAdapter(List<Layout> objectList, Activity context, int layoutType, String type) {
        this.objectList = objectList;
        application = (TrackApplication) context.getApplicationContext();
        this.context = context;
        this.layoutType = layoutType;
        this.type = type;
    }

    /**
     * Same as the four-argument constructor, but also stores the action type and id that
     * LAYOUT_DOCUMENTS taps pass to showDocumentDialog.
     */
    public LayoutAdapter(List<Layout> objectList, Activity context, int layoutType, String type, String actionType, String actionId) {
        this.objectList = objectList;
        application = (TrackApplication) context.getApplicationContext();
        this.context = context;
        this.layoutType = layoutType;
        this.type = type;
        this.actionType = actionType;
        this.actionId = actionId;
    }

    /**
     * Swaps the data, row design and category together. BaseAdapter only redraws after
     * notifyDataSetChanged, so the caller has to trigger that. When the layout type changes,
     * recycled rows are inflated again in getView because their stored inflatedType no longer
     * matches.
     */
    public void updateList(List<Layout> objectList, int layoutType, String type) {
        this.objectList = objectList;
        this.layoutType = layoutType;
        this.type = type;
    }

    @Override
    public long getItemId(int position) {
        // Uses the position as the id, so an id refers to a slot in the list rather than to a
        // record.
        return position;
    }

    @Override
    public int getCount() {
        // objectList must not be null, because its size is read directly.
        return objectList.size();
    }

    @Override
    public Layout getItem(int position) {
        return objectList.get(position);
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {

        final Layout layout = getItem(position);
        MyViewHolder holder;
        // Reads the holder from the recycled view's tag, which is set below on every inflation.
        // Example: a row inflated while layoutType was 2 has detailsLayout but no recyclerView, so
        // after a switch to type 1 it is replaced with a new row rather than reused.
        if (convertView == null || ((MyViewHolder) convertView.getTag()).inflatedType != layoutType) {
            // Starts from layout_1 so that a layoutType outside 1 to 7 still inflates a row, in
            // line with the default branches in the render switch and in MyViewHolder.
            int id = R.layout.layout_1;

            switch (layoutType) {
                case 1:
                    id = R.layout.layout_1;
                    break;
                case 2:
                    id = R.layout.layout_2;
                    break;
                case 3:
                    id = R.layout.layout_3;
                    break;
                case 4:
                    id = R.layout.layout_4;
                    break;
                case 5:
                    id = R.layout.layout_5;
                    break;
                case 6:
                    id = R.layout.layout_6;
                    break;
                case 7:
                    id = R.layout.layout_7;
                    break;
            }

            // The layout is picked only when a new row is inflated; a recycled convertView is
            // reused only if it was inflated for the current layoutType.
            convertView = LayoutInflater.from(parent.getContext()).inflate(id, parent, false);
            // The holder reads the adapter's current layoutType both to decide which ids to look
            // up and to record inflatedType, so it must be built after the layout above.
            holder = new MyViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (MyViewHolder) convertView.getTag();
        }

        if (holder != null) {

            // The header and footer are rebuilt or hidden on every bind. Without the GONE branch,
            // a recycled row would keep the previous item's strip.
            if (layout.getHeader() != null && !layout.getHeader().isEmpty()) {
                headerFooterView(holder.headerLayout, layout.getHeader(), true);
            } else {
                holder.headerLayout.setVisibility(View.GONE);
            }

            if (layout.getFooter() != null && !layout.getFooter().isEmpty()) {
                headerFooterView(holder.footerLayout, layout.getFooter(), false);
            } else {
                holder.footerLayout.setVisibility(View.GONE);
            }

            String color;
            String borderColor;

            // When the UI bg flag is set, the header bg colour becomes the accent and the slider
            // colour becomes the border; otherwise the two are swapped. Both values are later
            // passed to Color.parseColor, so the config must hold parseable colour strings.
            if (application.getConfig().getUi().isBg()) {
                color = application.getConfig().getUi().getColors().getHeader().getBg();
                borderColor = application.getConfig().getUi().getColors().getHeader().getSlider();
            } else {
                color = application.getConfig().getUi().getColors().getHeader().getSlider();
                borderColor = application.getConfig().getUi().getColors().getHeader().getBg();
            }

            // Each case renders the row and then sets a tap listener on the view that covers the
            // whole row in that design. That view is containerLayout for types 1, 3, 4 and the
            // default, rootContainer for types 2, 6 and 7, and cardView for type 5. The listener
            // is replaced on every bind, so a recycled row always points to its current item. A
            // tap does nothing when details is null.
            switch (layoutType) {

                case 1:
                    layout1(color, borderColor, layout, holder);
                    holder.containerLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (layout.getDetails() != null) {
                                clickView(layout.getDetails().getId(), layout.getDetails().getEdit());
                            }
                        }
                    });
                    break;

                case 2:
                    layout2(color, borderColor, layout, holder);
                    holder.rootContainer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (layout.getDetails() != null) {
                                clickView(layout.getDetails().getId(), layout.getDetails().getEdit());
                            }
                        }
                    });
                    break;

                case 3:
                    layout3(color, borderColor, layout, holder);
                    holder.containerLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (layout.getDetails() != null) {
                                clickView(layout.getDetails().getId(), layout.getDetails().getEdit());
                            }
                        }
                    });
                    break;

                case 4:
                    layout4(color, borderColor, layout, holder);
                    holder.containerLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (layout.getDetails() != null) {
                                clickView(layout.getDetails().getId(), layout.getDetails().getEdit());
                            }
                        }
                    });
                    break;

                case 5:
                    layout5(color, borderColor, layout, holder);
                    holder.cardView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (layout.getDetails() != null) {
                                clickView(layout.getDetails().getId(), layout.getDetails().getEdit());
                            }
                        }
                    });
                    break;

                case 6:
                    layout6(color, borderColor, layout, holder);
                    holder.rootContainer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (layout.getDetails() != null) {
                                clickView(layout.getDetails().getId(), layout.getDetails().getEdit());
                            }
                        }
                    });
                    break;

                case 7:
                    layout7(color, borderColor, layout, holder);
                    holder.rootContainer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (layout.getDetails() != null) {
                                clickView(layout.getDetails().getId(), layout.getDetails().getEdit());
                            }
                        }
                    });
                    break;

                default:
                    layout1(color, borderColor, layout, holder);
                    holder.containerLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (layout.getDetails() != null) {
                                clickView(layout.getDetails().getId(), layout.getDetails().getEdit());
                            }
                        }
                    });
                    break;
            }

        }

        return convertView;
    }

    /**
     * Handles the edit and delete controls that action() sets up. When isEdit is true, it opens
     * the edit dialog for the current type; when it is false, it asks the activity for a delete
     * dialog. Each branch needs details and the matching edit or delete flag to be non-null. An
     * unlisted type does nothing.
     */
    private void clickAction(Layout layout, boolean isEdit) {

        if (isEdit) {

            if (layout.getDetails() != null
                    && layout.getDetails().getEdit() != null
                    && type != null) {

                switch (type) {

                    // The record's id and edit flag are passed on, and the flag is known to be
                    // non-null from the check above.
                    case "SHIFT":
                        if (context instanceof BaseActivity) {
                            ((BaseActivity) context).showWorkingShiftDialog(layout.getDetails().getId(), layout.getDetails().getEdit());
                        }
                        break;

                    // Leave profiles are handed over as the whole Layout record rather than as an
                    // id.
                    case "LEAVE_PROFILE":
                        if (context instanceof BaseActivity) {
                            ((BaseActivity) context).showLeaveProfileDialog(layout);
                        }
                        break;

                    // From the edit control, customers open the customer dialog with a final false
                    // argument. A tap on the row instead opens showEmpCustDetails in clickView.
                    case "LAYOUT_CUSTOMER":
                        if (context instanceof BaseActivity) {
                            ((BaseActivity) context).showEmpCustomerDialog(layout.getDetails().getId(), layout.getDetails().getEdit(), false);
                        }
                        break;

                    case "LAYOUT_SUPPORT":
                        // The support dialog opens only when Utils.getPermissionVisibility reports
                        // VISIBLE for the customer_user_support_view string and the host is a
                        // BaseActivity.
                        if (Utils.getPermissionVisibility(context,
                                context.getResources().getString(R.string.customer_user_support_view)) == View.VISIBLE
                                && context instanceof BaseActivity) {
                            ((BaseActivity) context).createSupportDialog(layout.getDetails().getId());
                        }
                        break;

                    case "LAYOUT_DRIVER":
                        ((BaseActivity) context).showDriverDialog(layout.getDetails().getId(), layout.getDetails().getEdit());
                        break;

                    // Documents can be opened from either activity type. They receive the action
                    // type and id that the six-argument constructor stored.
                    case "LAYOUT_DOCUMENTS":
                        if (context instanceof BaseActivity) {
                            ((BaseActivity) context).showDocumentDialog(layout.getDetails().getId(), actionType, actionId, layout.getDetails().getEdit());
                        } else if (context instanceof AssetDetailActivity) {
                            ((AssetDetailActivity) context).showDocumentDialog(layout.getDetails().getId(), actionType, actionId, layout.getDetails().getEdit());
                        }
                        break;

                    case "LAYOUT_ROUTE":
                        if (context instanceof BaseActivity) {
                            ((BaseActivity) context).showRouteTabDetails(layout.getDetails().getId(), layout.getDetails().getEdit());
                        }
                        break;

                    case "LAYOUT_NOTI_GROUP":
                        if (context instanceof BaseActivity) {
                            ((BaseActivity) context).showNotificationGroupDialog(layout.getDetails().getId(), layout.getDetails().getEdit());
                        }
                        break;

                    case "LAYOUT_ENTITY":
                        if (context instanceof BaseActivity) {
                            ((BaseActivity) context).showEntityDialog(layout.getDetails().getId(), layout.getDetails().getEdit());
                        }
                        break;
                    case "LAYOUT_CUST_USER_LEAVE":
                        if (context instanceof BaseActivity) {
                            ((BaseActivity) context).showCustUserLeaveDialog(layout.getDetails().getId(), layout.getDetails().getEdit());
                        }
                        break;
                }
            }
        } else {

            // Delete does not branch on type. It passes the record id and the type string to
            // deleteDialog on a BaseActivity host.
            if (layout.getDetails() != null
                    && layout.getDetails().getDelete() != null
                    && type != null) {

                if (context instanceof BaseActivity) {
                    ((BaseActivity) context).deleteDialog(layout.getDetails().getId(), type);
                }
            }
        }
    }

    /**
     * Shared by row taps and onItemClick. Here isEdit is the record's edit permission passed
     * through, not a sign of which control was tapped. The method returns early when id, isEdit or
     * type is null.
     */
    private void clickView(String id, Boolean isEdit) {

        if (id == null || isEdit == null || type == null)
            return;

        switch (type) {

            case "SHIFT":
                if (context instanceof BaseActivity) {
                    ((BaseActivity) context).showWorkingShiftDialog(id, isEdit);
                }
                break;

            case "LEAVE_PROFILE":
                // The full Layout is needed, so this finds the first entry whose details id equals
                // the tapped id. The inner break leaves the loop and the outer break leaves the
                // switch. If no entry matches, nothing opens.
                for (Layout layout : objectList) {
                    if (layout.getDetails() != null && id.equals(layout.getDetails().getId())) {
                        if (context instanceof BaseActivity) {
                            ((BaseActivity) context).showLeaveProfileDialog(layout);
                        }
                        break;
                    }
                }
                break;

            // A row tap on a customer opens its details view, not the edit dialog that clickAction
            // uses.
            case "LAYOUT_CUSTOMER":
                if (context instanceof BaseActivity) {
                    ((BaseActivity) context).showEmpCustDetails(id);
                }
                break;

            // Uses the same permission-visibility gate as the edit path in clickAction.
            case "LAYOUT_SUPPORT":
                if (Utils.getPermissionVisibility(context,
                        context.getResources().getString(R.string.customer_user_support_view)) == View.VISIBLE
                        && context instanceof BaseActivity) {
                    ((BaseActivity) context).createSupportDialog(id);
                }
                break;

            case "LAYOUT_DRIVER":
                ((BaseActivity) context).showDriverDialog(id, isEdit);
                break;

            // Documents open on whichever host type is present, with the stored action type and
            // id.
            case "LAYOUT_DOCUMENTS":
                if (context instanceof BaseActivity) {
                    ((BaseActivity) context).showDocumentDialog(id, actionType, actionId, isEdit);
                } else if (context instanceof AssetDetailActivity) {
                    ((AssetDetailActivity) context).showDocumentDialog(id, actionType, actionId, isEdit);
                }
                break;

            case "LAYOUT_ROUTE":
                if (context instanceof BaseActivity) {
                    ((BaseActivity) context).showRouteTabDetails(id, isEdit);
                }
                break;

            case "LAYOUT_NOTI_GROUP":
                if (context instanceof BaseActivity) {
                    ((BaseActivity) context).showNotificationGroupDialog(id, isEdit);
                }
                break;

            case "LAYOUT_ENTITY":
                if (context instanceof BaseActivity) {
                    ((BaseActivity) context).showEntityDialog(id, isEdit);
                }
                break;
            case "LAYOUT_CUST_USER_LEAVE":
                if (context instanceof BaseActivity) {
                    ((BaseActivity) context).showCustUserLeaveDialog(id, isEdit);
                }
                break;
        }
    }

    /**
     * details() passes this adapter, together with the record's id and edit flag, to
     * SolventRecyclerViewAdapter as its listener. Any callback arriving here is handled exactly
     * like a row tap.
     */
    @Override
    public void onItemClick(String id, Boolean isEdit) {
        clickView(id, isEdit);
    }

    /**
     * Rebuilds a header or footer strip. It adds one layout_footer_item per HeaderFooter entry,
     * and each item has independent left and right halves.
     */
    private void headerFooterView(LinearLayout parent, List<HeaderFooter> list, boolean isHeader) {

        // Clears all children first so that a recycled row does not pile up items from earlier
        // binds.
        parent.removeAllViews();

        if (list != null && !list.isEmpty()) {

            parent.setVisibility(View.VISIBLE);

            for (HeaderFooter data : list) {

                View view = LayoutInflater.from(context).inflate(R.layout.layout_footer_item, null);

//                Left
                RelativeLayout leftLayout = (RelativeLayout) view.findViewById(R.id.rl_left);
                ImageView leftIcon = (ImageView) view.findViewById(R.id.iv_left_icon);
                LinearLayout leftTextLayout = (LinearLayout) view.findViewById(R.id.ll_left_text);
                FontTextView leftKey = (FontTextView) view.findViewById(R.id.tv_left_key);
                FontTextView leftValue = (FontTextView) view.findViewById(R.id.tv_left_value);
                FontTextView leftDot = (FontTextView) view.findViewById(R.id.tv_left_dot);

//                Right
                RelativeLayout rightLayout = (RelativeLayout) view.findViewById(R.id.rl_right);
                ImageView rightIcon = (ImageView) view.findViewById(R.id.iv_right_icon);
                LinearLayout rightTextLayout = (LinearLayout) view.findViewById(R.id.ll_right_text);
                FontTextView rightKey = (FontTextView) view.findViewById(R.id.tv_right_key);
                FontTextView rightValue = (FontTextView) view.findViewById(R.id.tv_right_value);
                FontTextView rightDot = (FontTextView) view.findViewById(R.id.tv_right_dot);

                // Header values are cut to one ellipsized line. Footer values may take up to two
                // lines before the ellipsis.
                if (isHeader) {
                    leftValue.setSingleLine(true);
                    leftValue.setEllipsize(TextUtils.TruncateAt.END);
                    leftValue.setMaxLines(1);

                    rightValue.setSingleLine(true);
                    rightValue.setEllipsize(TextUtils.TruncateAt.END);
                    rightValue.setMaxLines(1);
                } else {
                    leftValue.setSingleLine(false);
                    leftValue.setEllipsize(TextUtils.TruncateAt.END);
                    leftValue.setMaxLines(2);

                    rightValue.setSingleLine(false);
                    rightValue.setEllipsize(TextUtils.TruncateAt.END);
                    rightValue.setMaxLines(2);
                }

                // Each half starts with both its text block and its icon hidden, and only the
                // parts that have data are shown again. A null half hides that whole side.
                if (data.getLeft() != null) {
                    leftLayout.setVisibility(View.VISIBLE);
                    leftTextLayout.setVisibility(View.GONE);
                    leftIcon.setVisibility(View.GONE);

                    // The icon appears only when the icon URL is non-empty. Picasso fits and
                    // centre-crops it into the view.
                    if (Utils.isNotEmpty(data.getLeft().getIcon())) {
                        leftIcon.setVisibility(View.VISIBLE);
                        Picasso.with(context)
                                .load(data.getLeft().getIcon())
                                .fit()
                                .centerCrop()
                                .into(leftIcon);
                    }

                    // The key's text block appears only for a non-empty key. The value text is set
                    // in every case, including null.
                    if (Utils.isNotEmpty(data.getLeft().getKey())) {
                        leftTextLayout.setVisibility(View.VISIBLE);
                        leftKey.setText(data.getLeft().getKey());
                    }

                    leftValue.setText(data.getLeft().getValue());

                    // One colour string tints the dot, value, key and icon together.
                    // Color.parseColor throws IllegalArgumentException for strings it cannot read,
                    // such as a missing leading '#'.
                    if (Utils.isNotEmpty(data.getLeft().getColor())) {
                        leftDot.setTextColor(Color.parseColor(data.getLeft().getColor()));
                        leftValue.setTextColor(Color.parseColor(data.getLeft().getColor()));
                        leftKey.setTextColor(Color.parseColor(data.getLeft().getColor()));
                        leftIcon.setColorFilter(Color.parseColor(data.getLeft().getColor()));
                    }

                } else {
                    leftLayout.setVisibility(View.GONE);
                }

                // The right half follows the same rules as the left half.
                if (data.getRight() != null) {
                    rightLayout.setVisibility(View.VISIBLE);
                    rightTextLayout.setVisibility(View.GONE);
                    rightIcon.setVisibility(View.GONE);

                    if (Utils.isNotEmpty(data.getRight().getIcon())) {
                        rightIcon.setVisibility(View.VISIBLE);
                        Picasso.with(context)
                                .load(data.getRight().getIcon())
                                .fit()
                                .centerCrop()
                                .into(rightIcon);
                    }

                    if (Utils.isNotEmpty(data.getRight().getKey())) {
                        rightTextLayout.setVisibility(View.VISIBLE);
                        rightKey.setText(data.getRight().getKey());
                    }

                    rightValue.setText(data.getRight().getValue());

                    if (Utils.isNotEmpty(data.getRight().getColor())) {
                        rightDot.setTextColor(Color.parseColor(data.getRight().getColor()));
                        rightValue.setTextColor(Color.parseColor(data.getRight().getColor()));
                        rightKey.setTextColor(Color.parseColor(data.getRight().getColor()));
                        rightIcon.setColorFilter(Color.parseColor(data.getRight().getColor()));
                    }

                } else {
                    rightLayout.setVisibility(View.GONE);
                }

                // Each item is added to the strip in list order.
                parent.addView(view);
            }
        } else {
            // A null or empty list hides the strip, after its children have already been removed
            // above.
            parent.setVisibility(View.GONE);
        }
    }

    /**
     * Fills a row's detail entries. isGrid puts them in a two-column staggered grid inside
     * recyclerView. Otherwise they are stacked in detailsLayout, with isVerticle choosing the
     * vertical or horizontal item XML. The caller must have already checked that getDetails() is
     * non-null.
     */
    private void details(Layout layout, MyViewHolder holder, boolean isGrid, boolean isVerticle) {

        // Nothing is drawn for null or empty data, and the previous content of a recycled row is
        // cleared.
        if (layout.getDetails().getData() == null || layout.getDetails().getData().isEmpty()) {
            if (isGrid) {
                // Only the view that matches isGrid is touched, because the holder for a given
                // type holds recyclerView or detailsLayout, not both.
                holder.recyclerView.setAdapter(null);
            } else {
                holder.detailsLayout.removeAllViews();
                holder.detailsLayout.setVisibility(View.GONE);
            }
            return;
        }

        if (isGrid) {
            // A new layout manager and grid adapter are built on every bind. Each one receives
            // this adapter as listener, along with the record's id and edit flag.
            holder.recyclerView.setHasFixedSize(true);
            StaggeredGridLayoutManager manager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
            holder.recyclerView.setLayoutManager(manager);

            SolventRecyclerViewAdapter adapter = new SolventRecyclerViewAdapter(context,
                    layout.getDetails().getData(), this, layout.getDetails().getId(), layout.getDetails().getEdit());
            holder.recyclerView.setAdapter(adapter);
        } else {
            holder.detailsLayout.removeAllViews();

            if (layout.getDetails().getData() != null && !layout.getDetails().getData().isEmpty()) {

                holder.detailsLayout.setVisibility(View.VISIBLE);

                // Each entry is inflated into its own item view. All children were removed just
                // before, so the stack matches the current data exactly.
                for (final LayoutDetails data : layout.getDetails().getData()) {

                    View view;

                    if (isVerticle) {
                        view = LayoutInflater.from(context).inflate(R.layout.layout_vertical_item, null);
                    } else {
                        view = LayoutInflater.from(context).inflate(R.layout.layout_horizontal_item, null);
                    }

                    FontTextView key = (FontTextView) view.findViewById(R.id.tv_key);
                    FontTextView value = (FontTextView) view.findViewById(R.id.tv_value);
                    ImageView icon = (ImageView) view.findViewById(R.id.iv_image);
                    RelativeLayout imageLayout = (RelativeLayout) view.findViewById(R.id.rl_image);

                    // The key text is always set. How the value is shown depends on the entry
                    // type.
                    key.setText(data.getKey());

                    // Only the exact types "picture" and "sound" show the image area instead of
                    // text. A null or any other type shows the value as plain text.
                    if (data.getType() != null
                            && (data.getType().equals("picture") || data.getType().equals("sound"))) {
                        value.setVisibility(View.GONE);
                        imageLayout.setVisibility(View.VISIBLE);

                        // For "sound" entries, the value is treated as an audio URL and a play
                        // icon is shown in place of a picture.
                        if (data.getType().equals("sound")) {
                            icon.setImageDrawable(context.getResources().getDrawable(R.drawable.play));
                            imageLayout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Activity activity = context;
                                    // Playback starts only when both RECORD_AUDIO and
                                    // WRITE_EXTERNAL_STORAGE are granted. It opens
                                    // AndroidAudioRecorder with the value as its URL, auto-start
                                    // enabled and request code RECORD_AUDIO. Otherwise both
                                    // permissions are requested, and the user must tap again after
                                    // granting them.
                                    if (PermissionChecker.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO)
                                            == PackageManager.PERMISSION_GRANTED &&
                                            PermissionChecker.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                                    == PackageManager.PERMISSION_GRANTED) {

                                        AndroidAudioRecorder.with(activity)
                                                .setFilePath(null)
                                                .setRequestCode(Constants.RECORD_AUDIO)
                                                .setUrl(data.getValue())
                                                .setDisable(true)
                                                .setAutoStart(true)
                                                .setKeepDisplayOn(true)
                                                .record();
                                    } else {
                                        // The result arrives at the activity's
                                        // onRequestPermissionsResult with request code REQUEST_PERMISSION_RECORD.
                                        ActivityCompat.requestPermissions(activity,
                                                new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                Constants.REQUEST_PERMISSION_RECORD);
                                    }
                                }
                            });
                        } else {
                            // For "picture" entries, the value is loaded as an image URL, with a
                            // placeholder shown while it loads.
                            Picasso.with(context)
                                    .load(data.getValue())
                                    .fit()
                                    .centerCrop()
                                    .placeholder(context.getResources().getDrawable(R.drawable.chat_image_box))
                                    .into(icon);
                            imageLayout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // A tap opens ImageViewer full-screen. The same URL is passed
                                    // under the "data" extra.
                                    Intent intent = new Intent(context, ImageViewer.class);
                                    intent.putExtra("data", data.getValue());
                                    context.startActivity(intent);
                                }
                            });
                        }
                    } else {
                        // Text entries hide the image area, so a recycled item never shows a stale
                        // picture.
                        value.setVisibility(View.VISIBLE);
                        imageLayout.setVisibility(View.GONE);
                        value.setText(data.getValue());
                    }

                    holder.detailsLayout.addView(view);
                }
            } else {
                holder.detailsLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Sets up edit and delete controls. isIcon true uses the icon strip, which every layout except
     * type 4 uses. isIcon false uses the labelled edit and delete buttons of type 4. A null flag
     * and a false flag both hide the control, and each shown control calls clickAction with true
     * for edit or false for delete.
     */
    private void action(final Layout layout, MyViewHolder holder, String color, String borderColor, boolean isIcon) {

        if (isIcon) {
            // The strip is hidden only when both flags are null or both are explicitly false.
            // Example: edit is null and delete is false. Neither condition matches, so the else
            // branch makes the strip visible, and then both icons are hidden.
            if (layout.getDetails().getEdit() == null && layout.getDetails().getDelete() == null) {
                holder.iconsLayout.setVisibility(View.GONE);
            } else if ((layout.getDetails().getEdit() != null && !layout.getDetails().getEdit())
                    && (layout.getDetails().getDelete() != null && !layout.getDetails().getDelete())) {
                holder.iconsLayout.setVisibility(View.GONE);
            } else {
                holder.iconsLayout.setVisibility(View.VISIBLE);

                if (layout.getDetails().getEdit() != null && layout.getDetails().getEdit()) {
                    holder.editIcon.setVisibility(View.VISIBLE);
                    // The icon is tinted with the accent colour picked in getView.
                    holder.editIcon.setColorFilter(Color.parseColor(color));

                    holder.editIcon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            clickAction(layout, true);
                        }
                    });
                } else {
                    holder.editIcon.setVisibility(View.GONE);
                }

                // The delete icon follows the same rule as the edit icon and is tinted with the
                // same accent colour.
                if (layout.getDetails().getDelete() != null && layout.getDetails().getDelete()) {
                    holder.deleteIcon.setColorFilter(Color.parseColor(color));
                    holder.deleteIcon.setVisibility(View.VISIBLE);

                    holder.deleteIcon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            clickAction(layout, false);
                        }
                    });
                } else {
                    holder.deleteIcon.setVisibility(View.GONE);
                }
            }
        } else {
            // In button mode, iconsLayout is left as it is. Each button gets a rounded background
            // from Utils.roundedBox using the accent and border colours, and its icon and label
            // are tinted with the accent colour.
            if (layout.getDetails().getEdit() != null && layout.getDetails().getEdit()) {
                holder.editLayout.setVisibility(View.VISIBLE);
                holder.editLayout.setBackground(Utils.roundedBox(Color.parseColor(color), 8, 2, Color.parseColor(borderColor)));
                holder.editIcon.setColorFilter(Color.parseColor(color));
                holder.editText.setTextColor(Color.parseColor(color));

                holder.editLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        clickAction(layout, true);
                    }
                });
            } else {
                holder.editLayout.setVisibility(View.GONE);
            }

            // The delete button is styled like the edit button and is shown only when the delete
            // flag is true.
            if (layout.getDetails().getDelete() != null && layout.getDetails().getDelete()) {
                holder.deleteLayout.setBackground(Utils.roundedBox(Color.parseColor(color), 8, 2, Color.parseColor(borderColor)));
                holder.deleteIcon.setColorFilter(Color.parseColor(color));
                holder.deleteText.setTextColor(Color.parseColor(color));

                holder.deleteLayout.setVisibility(View.VISIBLE);

                holder.deleteLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        clickAction(layout, false);
                    }
                });
            } else {
                holder.deleteLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Loads the thumbnail when a thumb URL is set, with a default user image while it loads;
     * otherwise shows the default user image.
     */
    private void thumb(final Layout layout, MyViewHolder holder) {
        if (layout.getDetails().getThumb() != null) {
            Picasso.with(context)
                    .load(layout.getDetails().getThumb())
                    .fit()
                    .centerCrop()
                    .placeholder(context.getResources().getDrawable(R.drawable.default_user))
                    .transform(new RoundedTransformation(300, 1))
                    .into(holder.icon);
        } else {
            // Cancelling the pending load stops an image request made for an earlier item of a
            // recycled row from replacing the default picture later.
            Picasso.with(context).cancelRequest(holder.icon);
            holder.icon.setImageResource(R.drawable.default_user);
        }
    }

    /**
     * The title is shown only when it is non-empty, and it is always drawn in black whatever the
     * theme colours are.
     */
    private void title(final Layout layout, MyViewHolder holder) {
        if (Utils.isNotEmpty(layout.getDetails().getTitle())) {
            holder.title.setVisibility(View.VISIBLE);
            holder.title.setText(layout.getDetails().getTitle());
            holder.title.setTextColor(Color.BLACK);
        } else {
            holder.title.setVisibility(View.GONE);
        }
    }

    /**
     * A null status hides the chip, but the colouring below still runs. In card mode, that
     * colouring also sets the card background.
     */
    private void status(final Layout layout, MyViewHolder holder, boolean isCard, String color, String borderColor) {
        if (layout.getDetails().getStatus() != null) {
            holder.status.setText(layout.getDetails().getStatus());
            holder.status.setVisibility(View.VISIBLE);
        } else {
            holder.status.setVisibility(View.GONE);
        }

        if (isCard) {
            // The background is reset to rounded_corner_tciket on each bind and then cast to
            // GradientDrawable, so that resource must inflate as a shape drawable.
            holder.status.setBackgroundResource(R.drawable.rounded_corner_tciket);
            GradientDrawable gradientDrawable = (GradientDrawable) holder.status.getBackground();

            // A status colour fills both the chip and the card. Utils.isColorDark picks white or
            // black text so the label contrasts with that fill.
            if (Utils.isNotEmpty(layout.getDetails().getStatusColor())) {
                gradientDrawable.setColor(Color.parseColor(layout.getDetails().getStatusColor()));
                holder.cardView.setBackgroundColor(Color.parseColor(layout.getDetails().getStatusColor()));

                if (Utils.isColorDark(Color.parseColor(layout.getDetails().getStatusColor()))) {
                    holder.status.setTextColor(Color.WHITE);
                } else {
                    holder.status.setTextColor(Color.BLACK);
                }

            } else {
                // With no status colour, the chip and card use the theme accent and the text uses
                // the border colour.
                gradientDrawable.setColor(Color.parseColor(color));
                holder.cardView.setBackgroundColor(Color.parseColor(color));
                holder.status.setTextColor(Color.parseColor(borderColor));
            }
        } else {
            // Outside card mode, only the text colour changes, and only when a status colour is
            // set; otherwise the text keeps its current colour.
            if (Utils.isNotEmpty(layout.getDetails().getStatusColor())) {
                holder.status.setTextColor(Color.parseColor(layout.getDetails().getStatusColor()));
            }
        }
    }

    /**
     * Type 7 shows the thumbnail, title, plain status and icon actions, with details stacked
     * vertically in detailsLayout.
     */
    private void layout7(String color, String borderColor, final Layout layout, MyViewHolder holder) {
        if (layout.getDetails() != null) {
            thumb(layout, holder);
            title(layout, holder);
            status(layout, holder, false, color, borderColor);
            action(layout, holder, color, borderColor, true);
            details(layout, holder, false, true);
        }
    }

    /**
     * Type 6 calls the same helpers as type 1, so it differs only in its XML and in using
     * rootContainer as the tap target.
     */
    private void layout6(String color, String borderColor, final Layout layout, MyViewHolder holder) {
        if (layout.getDetails() != null) {
            thumb(layout, holder);
            title(layout, holder);
            status(layout, holder, false, color, borderColor);
            action(layout, holder, color, borderColor, true);
            details(layout, holder, true, false);
        }
    }

    /**
     * Type 5 is the only design that uses card mode for status, so the status colour also colours
     * cardView. Its details appear in the grid.
     */
    private void layout5(String color, String borderColor, final Layout layout, MyViewHolder holder) {
        if (layout.getDetails() != null) {
            thumb(layout, holder);
            title(layout, holder);
            status(layout, holder, true, color, borderColor);
            action(layout, holder, color, borderColor, true);
            details(layout, holder, true, false);
        }
    }

    /**
     * Type 4 has no thumbnail or status, which matches its holder looking up neither view. It uses
     * labelled edit and delete buttons and grid details.
     */
    private void layout4(String color, String borderColor, final Layout layout, MyViewHolder holder) {
        if (layout.getDetails() != null) {
            title(layout, holder);
            action(layout, holder, color, borderColor, false);
            details(layout, holder, true, false);
        }
    }

    /**
     * Type 3 has no thumbnail or status. It uses icon actions and horizontal items stacked in
     * detailsLayout.
     */
    private void layout3(String color, String borderColor, final Layout layout, MyViewHolder holder) {
        if (layout.getDetails() != null) {
            title(layout, holder);
            action(layout, holder, color, borderColor, true);
            details(layout, holder, false, false);
        }
    }

    /**
     * Type 2 matches type 7, except that its detail items use the horizontal XML.
     */
    private void layout2(String color, String borderColor, final Layout layout, MyViewHolder holder) {
        if (layout.getDetails() != null) {
            thumb(layout, holder);
            title(layout, holder);
            status(layout, holder, false, color, borderColor);
            action(layout, holder, color, borderColor, true);
            details(layout, holder, false, false);
        }
    }

    /**
     * Type 1 is also the fallback design. It shows the thumbnail, title, plain status and icon
     * actions, with grid details in recyclerView.
     */
    private void layout1(String color, String borderColor, final Layout layout, MyViewHolder holder) {
        if (layout.getDetails() != null) {
            thumb(layout, holder);
            title(layout, holder);
            status(layout, holder, false, color, borderColor);
            action(layout, holder, color, borderColor, true);
            details(layout, holder, true, false);
        }
    }

    /**
     * Holds the views of one row, found once when the row is inflated. Fields not looked up for a
     * given type stay null, so each layoutN method may only use the helpers whose views that type
     * provides.
     */
    private class MyViewHolder {

        FontBoldTextView title;
        FontTextView status;
        ImageView icon;
        RecyclerView recyclerView;
        LinearLayout detailsLayout;
        LinearLayout iconsLayout;
        ImageView editIcon;
        ImageView deleteIcon;
        LinearLayout editLayout;
        LinearLayout deleteLayout;
        FontTextView editText;
        FontTextView deleteText;
        RelativeLayout rootContainer;
        LinearLayout containerLayout;
        CardView cardView;
        LinearLayout headerLayout;
        LinearLayout footerLayout;
        /**
         * Layout type the row was inflated for. getView compares it with the current layoutType
         * before reusing the row.
         */
        int inflatedType;

        MyViewHolder(View view) {

            // Copies the adapter's layoutType at construction, which is the same value getView
            // just used to pick the XML.
            inflatedType = layoutType;
            // These views are looked up for every design. In any row XML that lacks one of these
            // ids, the field stays null.
            headerLayout = (LinearLayout) view.findViewById(R.id.ll_header);
            footerLayout = (LinearLayout) view.findViewById(R.id.rl_footer);
            title = (FontBoldTextView) view.findViewById(R.id.tv_title);
            editIcon = (ImageView) view.findViewById(R.id.iv_edit);
            deleteIcon = (ImageView) view.findViewById(R.id.iv_delete);
            iconsLayout = (LinearLayout) view.findViewById(R.id.ll_icons);

            // Each type looks up only the views its renderer uses. For example, type 4 gets the
            // edit and delete button views, and only types 2, 3 and 7 get detailsLayout.
            switch (layoutType) {
                case 1:
                    icon = (ImageView) view.findViewById(R.id.icon);
                    status = (FontTextView) view.findViewById(R.id.tv_status);
                    recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
                    containerLayout = (LinearLayout) view.findViewById(R.id.ll_container);
                    break;
                case 2:
                    icon = (ImageView) view.findViewById(R.id.icon);
                    status = (FontTextView) view.findViewById(R.id.tv_status);
                    detailsLayout = (LinearLayout) view.findViewById(R.id.ll_details);
                    rootContainer = (RelativeLayout) view.findViewById(R.id.rl_container);
                    break;
                case 3:
                    detailsLayout = (LinearLayout) view.findViewById(R.id.ll_details);
                    containerLayout = (LinearLayout) view.findViewById(R.id.ll_container);
                    break;
                case 4:
                    recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
                    editLayout = (LinearLayout) view.findViewById(R.id.ll_edit);
                    deleteLayout = (LinearLayout) view.findViewById(R.id.ll_delete);
                    deleteText = (FontTextView) view.findViewById(R.id.tv_delete);
                    editText = (FontTextView) view.findViewById(R.id.tv_edit);
                    containerLayout = (LinearLayout) view.findViewById(R.id.ll_container);
                    break;
                case 5:
                    cardView = (CardView) view.findViewById(R.id.card_view);
                    status = (FontTextView) view.findViewById(R.id.tv_status);
                    recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
                    icon = (ImageView) view.findViewById(R.id.icon);
                    break;
                case 6:
                    icon = (ImageView) view.findViewById(R.id.icon);
                    status = (FontTextView) view.findViewById(R.id.tv_status);
                    recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
                    rootContainer = (RelativeLayout) view.findViewById(R.id.rl_container);
                    break;
                case 7:
                    icon = (ImageView) view.findViewById(R.id.icon);
                    status = (FontTextView) view.findViewById(R.id.tv_status);
                    detailsLayout = (LinearLayout) view.findViewById(R.id.ll_details);
                    rootContainer = (RelativeLayout) view.findViewById(R.id.rl_container);
                    break;
                default:
                    icon = (ImageView) view.findViewById(R.id.icon);
                    status = (FontTextView) view.findViewById(R.id.tv_status);
                    recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
                    containerLayout = (LinearLayout) view.findViewById(R.id.ll_container);
                    break;
            }
        }
    }
}
