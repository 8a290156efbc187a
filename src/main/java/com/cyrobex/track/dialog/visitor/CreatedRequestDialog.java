/*
 * Shows a full-screen list of visitor requests for one visitor type at a time, with one tab per
 * type, and lets the user change a request's status from buttons on each row. On open, the tabs
 * are built and getVisitorList clears the rows and calls process(0) to fetch visitors for the type
 * held in visitorOutRequest. onResponse switches on the same codes, 0 and 1, that process passes
 * to TrackAPIManager. An action with no reasons asks for a yes/no confirmation, while an action
 * with reasons opens a reason picker. Both paths write status, reason and visitor id into
 * visitorOutRequest and call process(1); a successful reply closes the reason dialog and reloads
 * the list. visitorOutRequest is shared state: it holds both the selected tab and the pending
 * status update, so process(1) sends whatever the last action wrote.
 */
package com.cyrobex.track.dialog.visitor;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cyrobex.track.BaseActivity;
import com.cyrobex.track.R;
import com.cyrobex.track.adapter.ObjectSpinnerAdapter;
import com.cyrobex.track.api.TrackAPIManager;
import com.cyrobex.track.api.callbacks.ConfirmDialogCallBack;
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.commons.APIError;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.dialog.ConfirmDialog;
import com.cyrobex.track.dialog.ImageViewer;
import com.cyrobex.track.helper.CustomImageView;
import com.cyrobex.track.model.visitor.VisitorAction;
import com.cyrobex.track.model.visitor.VisitorType;
import com.cyrobex.track.request.VisitorOutRequest;
import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.response.visitor.VisitorOutResponse;
import com.cyrobex.track.response.visitor.VisitorRequestResponse;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.FontBoldTextView;
import com.cyrobex.track.views.FontTextView;
import com.cyrobex.track.views.GenericToast;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements APICallBack so the dialog itself can be handed to TrackAPIManager as the receiver of
 * both the list and the status-update results.
 */
public class CreatedRequestDialog extends Dialog implements APICallBack {

    /**
     * Source of the tab strip. The constructor reads element 0, so this list must be non-null and
     * non-empty.
     */
    private List<VisitorType> visitorTypes;
    private TrackApplication application;
    private VisitorOutRequest visitorOutRequest;
    private BaseActivity baseActivity;
    /**
     * Backing list of VisitorsAdaptor. It is cleared and refilled in place, never replaced, so the
     * adapter keeps reading the same object.
     */
    private List<VisitorRequestResponse> visitors = new ArrayList<>();
    private VisitorsAdaptor visitorsAdaptor;
    private ProgressBar pb_loader;
    private View error_layout;
    private TextView error_message;
    private SwipeRefreshLayout swipe_refresh_layout;
    /**
     * Same object as this. process passes it to TrackAPIManager as the callback.
     */
    private CreatedRequestDialog instance = this;

    /**
     * Reason picker, created lazily and reused between opens. It is set back to null only after a
     * successful status update in onResponse.
     */
    private Dialog dialogReason;

    /**
     * The context is cast to BaseActivity, so any other Context type throws ClassCastException
     * here. The first visitor type becomes the selected tab before any view exists.
     */
    public CreatedRequestDialog(Context context, List<VisitorType> visitorTypes) {
        super(context, com.cyrobex.track.R.style.full_screen_dialog);

        baseActivity = (BaseActivity) context;
        // Keeps the keyboard hidden when the dialog opens and resizes the window if it later
        // appears.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        getWindow().getAttributes().windowAnimations = com.cyrobex.track.R.style.CalenderAnimation;
        // Colour 0 is fully transparent, so only the layout's own background is drawn.
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        application = (TrackApplication) baseActivity.getApplication();
        this.visitorTypes = visitorTypes;
        visitorOutRequest = new VisitorOutRequest();
        // buildReportHeader highlights whichever tab's id equals this value, so the first type
        // starts highlighted.
        visitorOutRequest.setVisitor_type_id(visitorTypes.get(0).getId());

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Every view field used by getVisitorList, showError and onResponse is looked up here.
        // None of those methods can run before onCreate.
        setContentView(com.cyrobex.track.R.layout.dialog_created_request_dialog);

        // Set after setContentView so the full-screen size applies to the inflated content.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        LinearLayout ll_tabs = (LinearLayout) findViewById(com.cyrobex.track.R.id.ll_tabs);
        pb_loader = (ProgressBar) findViewById(com.cyrobex.track.R.id.pb_loader);
        error_layout = findViewById(com.cyrobex.track.R.id.error_layout);
        error_message = ((FontTextView) findViewById(com.cyrobex.track.R.id.error_message));
        error_message.setTextColor(TrackApplication.primary);
        View view_divider_top = findViewById(com.cyrobex.track.R.id.view_divider_top);
        View view_divider_bottom = findViewById(com.cyrobex.track.R.id.view_divider_bottom);
        swipe_refresh_layout = (SwipeRefreshLayout) findViewById(com.cyrobex.track.R.id.swipe_refresh_layout);
        ImageView imageView = (ImageView) findViewById(com.cyrobex.track.R.id.iv_dismiss);
        imageView.setColorFilter(Color.WHITE);
        swipe_refresh_layout.setColorSchemeColors(TrackApplication.primary, TrackApplication.background);

        // Pull-to-refresh reloads the currently selected type. onResponse turns the spinner off
        // again.
        swipe_refresh_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh()  {
                getVisitorList();
            }
        });

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        // Dividers use the header "bg" colour when isBg is true, otherwise the "slider" colour.
        // Color.parseColor throws IllegalArgumentException on a string it cannot parse.
        if(application.getConfig().getUi().isBg()){
            view_divider_top.setBackgroundColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
            view_divider_bottom.setBackgroundColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
        }else {
            view_divider_top.setBackgroundColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
            view_divider_bottom.setBackgroundColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
        }
        ListView lv_list = (ListView) findViewById(com.cyrobex.track.R.id.list_view);
        visitorsAdaptor = new VisitorsAdaptor();
        lv_list.setAdapter(visitorsAdaptor);
        buildReportHeader(visitorTypes, ll_tabs);
        // First load for the preselected type.
        getVisitorList();
    }

    /**
     * The list is emptied and the adapter notified before the request is sent. This way rows from
     * the previous tab disappear at once instead of staying visible while the new tab loads. Any
     * earlier "no visitors" message is also hidden.
     */
    private void getVisitorList() {
        if (isAvailable()) {
            visitors.clear();
            error_layout.setVisibility(View.GONE);
            visitorsAdaptor.notifyDataSetChanged();
            process(0);
        }
    }

    private void showError(String detail) {
        error_layout.setVisibility(View.VISIBLE);
        error_message.setText(detail);
    }

    /**
     * Removes and recreates every tab on each call, which is how a tab click moves the highlight.
     * The header colour is chosen by the same isBg rule used for the dividers.
     */
    private void buildReportHeader(final List<VisitorType> visitorTypeList, final LinearLayout ll_tabs) {
        ll_tabs.removeAllViews();
        String primary = "";
        if(application.getConfig().getUi().isBg()){
            primary = application.getConfig().getUi().getColors().getHeader().getBg();
        }else {
            primary = application.getConfig().getUi().getColors().getHeader().getSlider();
        }
        // Both gradient stops use the same colour, so the drawable is a solid fill with a 1px
        // white border.
        GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {Color.parseColor(primary),Color.parseColor(primary)});
        gd.setCornerRadius(0f);
        gd.setStroke(1, Color.WHITE);
        // A null or empty list leaves the tab strip empty.
        if (visitorTypeList != null && visitorTypeList.size() > 0) {
            int index = 0;
            for (final VisitorType menuItem : visitorTypeList) {
                final FontBoldTextView textView = new FontBoldTextView(baseActivity);

                // Ids are compared with equals after null checks. Every tab whose id matches is
                // highlighted, and all highlighted tabs share the one gd drawable.
                if (visitorOutRequest != null && visitorOutRequest.getVisitor_type_id() != null && visitorOutRequest.getVisitor_type_id().equals(menuItem.getId())) {
                    textView.setTextColor(Color.WHITE);
                    textView.setBackground(gd);
                } else {
                    textView.setTextColor(Color.BLACK);
                    textView.setBackgroundColor(Color.WHITE);
                }
                // setMinWidth and setPadding take pixels, while setTextSize(14) is in sp.
                textView.setMinWidth(300);
                textView.setText(menuItem.getTitle());
                textView.setAllCaps(true);
                textView.setTextSize(14);
                textView.setTag(new Integer(index));

                textView.setPadding(25, 35, 25, 35);
                textView.setGravity(Gravity.CENTER);

                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Order matters: the id is stored first so the rebuilt header highlights
                        // this tab and getVisitorList requests this type.
                        visitorOutRequest.setVisitor_type_id(menuItem.getId());
                        buildReportHeader(visitorTypeList, ll_tabs);
                        getVisitorList();
                    }
                });

                ll_tabs.addView(textView);
                index++;

            }
        }

    }

    /**
     * Loader, refresh spinner and blocking progress are cleared before the switch, so every
     * response ends the loading state whether or not Utils.handleResponse accepts it.
     */
    @Override
    public void onResponse(GenericResponse genericResponse, APIError error, int status) {
        pb_loader.setVisibility(View.GONE);
        swipe_refresh_layout.setRefreshing(false);
        Utils.hideProgress(baseActivity);
        switch (status) {
            case 0:
                // Rows are only replaced when Utils.handleResponse returns true. Otherwise the
                // list stays as getVisitorList left it, that is, empty.
                if (Utils.handleResponse(baseActivity, error, genericResponse, baseActivity, status)) {
                    VisitorOutResponse visitorOutResponse = (VisitorOutResponse) genericResponse;
                    visitors.clear();
                    visitors.addAll(visitorOutResponse.getData());

                    // When the list is empty, the server's getEd text is shown if it is non-empty.
                    // Otherwise the localized no_visitor_found string is shown.
                    if (visitors.isEmpty()) {
                        String detail = genericResponse.getEd();
                        if (!Utils.isNotEmpty(detail)) {
                            detail = baseActivity.getResources().getString(R.string.no_visitor_found);
                            detail = Utils.getLocaleValue(baseActivity, detail);
                        }
                        showError(detail);
                    }
                    // Notified after both clear and addAll, so the adapter sees only the final
                    // contents.
                    visitorsAdaptor.notifyDataSetChanged();

                }
                break;
            // A successful status update dismisses the reason dialog and sets it to null, so the
            // next reasonDialog call builds a new Dialog. The list is then reloaded to show the
            // new status.
            case 1:
                if (Utils.handleResponse(baseActivity, error, genericResponse, baseActivity, status)) {
                    if (genericResponse != null) {
                        if (dialogReason != null && dialogReason.isShowing()){
                            dialogReason.dismiss();
                            dialogReason = null;
                        }
                        getVisitorList();
                    }
                }

                break;
        }

    }

    /**
     * The network-error, timeout and log-out callbacks take no action here.
     */
    @Override
    public void onNetworkErrorClose() {

    }

    @Override
    public void onRequestTimeOut() {

    }

    /**
     * Status 0 shows the inline loader and fetches visitors for the selected type. Status 1 shows
     * a blocking progress and sends the id, status and reason that the last action stored in
     * visitorOutRequest. Any other status does nothing.
     */
    @Override
    public void process(int status) {
        switch (status) {
            case 0:
                pb_loader.setVisibility(View.VISIBLE);
                TrackAPIManager.getInstance().visitorInList(instance,
                        application.getCurrentUser(),
                        visitorOutRequest.getVisitor_type_id(), status);
                break;
            case 1:
                String statusMessage = baseActivity.getResources().getString(R.string.loading);
                statusMessage = Utils.getLocaleValue(baseActivity, statusMessage);
                Utils.showProgress(statusMessage, false, baseActivity);

                TrackAPIManager.getInstance().updateStatus(instance,
                        application.getCurrentUser(),
                        visitorOutRequest.getVisitorId(),
                        visitorOutRequest.getStatus(),
                        visitorOutRequest.getReason(), status);
                break;

        }

    }

    /**
     * Reads the outer visitors list directly, and uses the row position as the item id.
     */
    public class VisitorsAdaptor extends BaseAdapter {
        /**
         * Reassigned on every getView call, so this first instance is only a placeholder. Click
         * listeners capture the row's data, not this field.
         */
        InfoHolder holder = new InfoHolder();

        @Override
        public int getCount() {
            return visitors.size();
        }

        @Override
        public VisitorRequestResponse getItem(int position) {
            return visitors.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final VisitorRequestResponse visitorRequest = getItem(position);

            // A new row is inflated and its views cached in an InfoHolder stored as the tag.
            // Recycled rows fetch that holder back, so every field below must be reset for each
            // position.
            if (convertView == null) {
                convertView = baseActivity.getLayoutInflater().inflate(R.layout.visitor_out_item, null);
                holder = new InfoHolder();
                holder.typeIcon = (CustomImageView) convertView.findViewById(R.id.iv_type_icon);
                holder.companyImage = (ImageView) convertView.findViewById(R.id.iv_company);
                holder.flatLayout = (LinearLayout) convertView.findViewById(R.id.ll_flat);
                holder.companyLayout = (LinearLayout) convertView.findViewById(R.id.ll_company_data);
                holder.typeTitle = (FontTextView) convertView.findViewById(R.id.tv_type_title);
                holder.flatNumber = (FontTextView) convertView.findViewById(R.id.tv_flat_number);
                holder.status = (FontTextView) convertView.findViewById(R.id.tv_status);
                // The layout's original status colour is captured once per inflated row. Rows
                // without a statusColor can then return to it instead of keeping the previous
                // row's colour.
                holder.defaultStatusColor = holder.status.getTextColors();
                holder.companyName = (FontTextView) convertView.findViewById(R.id.tv_company_name);
                holder.actionLayout = (LinearLayout) convertView.findViewById(R.id.ll_action_view);
                holder.flatImage = (ImageView) convertView.findViewById(R.id.iv_flat);
                convertView.setTag(holder);
            } else {
                holder = (InfoHolder) convertView.getTag();
            }
            // With an icon URL, Picasso loads it and a tap opens it full screen. Without one, any
            // pending load for the recycled view is cancelled, so it cannot later overwrite the
            // default icon. The old click listener is removed as well.
            if (visitorRequest.getTypeIcon() != null) {
                Picasso.with(baseActivity).load(visitorRequest.getTypeIcon()).fit().centerCrop().placeholder(baseActivity.getResources().getDrawable(R.drawable.ic_visitor)).into(holder.typeIcon);
                holder.typeIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showImageDialog(visitorRequest.getTypeIcon());
                    }
                });
            } else {
                Picasso.with(baseActivity).cancelRequest(holder.typeIcon);
                holder.typeIcon.setImageDrawable(baseActivity.getResources().getDrawable(R.drawable.ic_visitor));
                holder.typeIcon.setOnClickListener(null);
            }

            holder.typeTitle.setText(visitorRequest.getTitle());
            // Title is set first and overwritten when an iden exists. For example, title "Guest",
            // iden "42" and localized label L give "Guest (L : 42)".
            if(visitorRequest.getIden()!=null){
                holder.typeTitle.setText(visitorRequest.getTitle()+" ("+Utils.getLocaleValue(baseActivity,baseActivity.getResources().getString(R.string.visitor_no))+
                        " : "+visitorRequest.getIden()+")");
            }
            // Flat and company sections are shown or hidden per row, because a recycled view may
            // still show the previous row's state.
            if (visitorRequest.getFlat() != null) {
                holder.flatLayout.setVisibility(View.VISIBLE);
                holder.flatNumber.setText(visitorRequest.getFlat());
            } else {
                holder.flatLayout.setVisibility(View.GONE);
            }

            if (visitorRequest.getCompany() != null) {
                holder.companyLayout.setVisibility(View.VISIBLE);
                holder.companyName.setText(visitorRequest.getCompany());
                // Same cancel-then-default pattern as the type icon, so the company logo of a
                // previous row cannot appear on this one.
                if (visitorRequest.getCompanyIcon() != null) {
                    Picasso.with(baseActivity).load(visitorRequest.getCompanyIcon()).fit().centerCrop().placeholder(baseActivity.getResources().getDrawable(R.drawable.ic_company)).into(holder.companyImage);
                } else {
                    Picasso.with(baseActivity).cancelRequest(holder.companyImage);
                    holder.companyImage.setImageDrawable(baseActivity.getResources().getDrawable(R.drawable.ic_company));
                }
            } else {
                holder.companyLayout.setVisibility(View.GONE);
            }

            holder.status.setText(visitorRequest.getStatus());
            // A server colour string must be parseable by Color.parseColor. A null string restores
            // the colour captured at inflate time.
            if (visitorRequest.getStatusColor() != null) {
                holder.status.setTextColor(Color.parseColor(visitorRequest.getStatusColor()));
            } else {
                holder.status.setTextColor(holder.defaultStatusColor);
            }
            // The action buttons are rebuilt on every getView call, passing this row's id and
            // dialog message to action.
            action(visitorRequest.getActions(), visitorRequest.getId(), holder.actionLayout, visitorRequest.getDialogMsg());
            return convertView;
        }
    }

    /**
     * Opens the image in the ImageViewer activity. The URL goes under the extra key "data".
     */
    private void showImageDialog(String typeIcon) {
        Intent intent = new Intent(baseActivity, ImageViewer.class);
        intent.putExtra("data", typeIcon);
        baseActivity.startActivity(intent);
    }

    /**
     * Clears the container first because a recycled row still holds the previous row's buttons. It
     * then adds one button per action, or hides the container when there are none.
     */
    private void action(List<VisitorAction> actionList, String id, LinearLayout ll_action_view, String dialogMsg) {
        ll_action_view.removeAllViews();
        if (actionList != null && !actionList.isEmpty()) {
            ll_action_view.setVisibility(View.VISIBLE);
            for (final VisitorAction action : actionList) {
                final View view = LayoutInflater.from(baseActivity).inflate(R.layout.visitor_out_action_item, null);

                FontBoldTextView tv_action = (FontBoldTextView) view.findViewById(R.id.tv_action);
                tv_action.setText(action.getValue());

                // With a bgColor, the same colour is used for fill and border, and text is white
                // on dark colours, black on light ones. Without one, the button keeps its layout
                // defaults.
                if (action.getBgColor() != null) {
                    tv_action.setBackground(Utils.roundedBox(Color.parseColor(action.getBgColor()), 0, 2, Color.parseColor(action.getBgColor())));
                    boolean darkColor = Utils.isColorDark(Color.parseColor(action.getBgColor()));
                    if (darkColor)
                        tv_action.setTextColor(Color.WHITE);
                    else
                        tv_action.setTextColor(Color.BLACK);
                }

                // Width is WRAP_CONTENT with weight 1, so leftover width is shared equally among
                // the buttons.
                ll_action_view.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Null or empty reasons lead to a yes/no confirmation. Otherwise the
                        // reason picker opens.
                        if (action.getReasons() == null || action.getReasons().isEmpty()) {
                            ConfirmDialog confirmDialog = ConfirmDialog.newInstance(new ConfirmDialogCallBack() {
                                @Override
                                public void onYes() {
                                    // The reason is set to null explicitly so that a reason left
                                    // over from an earlier reason-based action is not sent with
                                    // this one.
                                    visitorOutRequest.setStatus(action.getKey());
                                    visitorOutRequest.setReason(null);
                                    visitorOutRequest.setVisitorId(id);
                                    process(1);
                                }

                                @Override
                                public void onNo() {

                                }
                            }, Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.are_sure)),
                                    Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.do_you_want_to))+" \"" + action.getValue() + "\" "+
                                            Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.visitor_this))+" ?", null);
                            // The localized "confirm" string is used as the fragment tag.
                            confirmDialog.show(baseActivity.getSupportFragmentManager(), Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.confirm)));

                        } else {
                            reasonDialog(action, id, dialogMsg);
                        }

                    }
                });
            }
        } else {
            ll_action_view.setVisibility(View.GONE);
        }

    }

    /**
     * Per-row cache of child views, plus the status colour the row was inflated with.
     */
    class InfoHolder {

        CustomImageView typeIcon;
        ImageView companyImage;
        ImageView flatImage;
        LinearLayout flatLayout;
        LinearLayout companyLayout;
        LinearLayout actionLayout;
        FontTextView typeTitle;
        FontTextView flatNumber;
        FontTextView status;
        FontTextView companyName;
        ColorStateList defaultStatusColor;
    }

    /**
     * Does nothing while the reason dialog is already showing, so a double tap cannot stack two
     * pickers. setContentView runs on every open, so each open gets fresh views and listeners for
     * the current action. The window size is set after show().
     */
    private void reasonDialog(final VisitorAction visitorAction, final String id, String dialogMsg) {

        if (dialogReason == null || !dialogReason.isShowing()) {
            if (dialogReason == null) {
                dialogReason = new Dialog(baseActivity);
                dialogReason.requestWindowFeature(Window.FEATURE_NO_TITLE);
            }
            dialogReason.setContentView(R.layout.dialog_visitor_reason);

            dialogReason.show();

            dialogReason.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            dialogReason.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            final Spinner reason = (Spinner) dialogReason.findViewById(R.id.spn_reason);
            FontTextView tv_dialogMessage = (FontTextView) dialogReason.findViewById(R.id.tv_dialogMessage);
            if(Utils.isNotEmpty(dialogMsg)){
                tv_dialogMessage.setText(dialogMsg);
            }else {
                tv_dialogMessage.setText(Utils.getLocaleValue(baseActivity,baseActivity.getResources().getString(R.string.visitor_plz_select_reason)));
            }
            ImageView iv_arrow = (ImageView) dialogReason.findViewById(R.id.iv_arrow);
            final LinearLayout ll_button = (LinearLayout) dialogReason.findViewById(R.id.ll_button);
            ImageView iv_action_icon = (ImageView) dialogReason.findViewById(R.id.iv_action_icon);
            FontTextView tv_button = (FontTextView) dialogReason.findViewById(R.id.tv_button);
            // Position 0 holds a localized "select reason" prompt and the real reasons follow, so
            // a spinner position maps directly to a list index. For example, reasons [Late, Wrong
            // flat] give [prompt, Late, Wrong flat], and position 2 sends "Wrong flat".
            final List<String> reasonList = new ArrayList<>();
            reasonList.add(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.visitor_select_reason)));
            reasonList.addAll(visitorAction.getReasons());

            FontBoldTextView tv_header_title = (FontBoldTextView) dialogReason.findViewById(R.id.tv_header_title);
            ImageView iv_icon = (ImageView) dialogReason.findViewById(R.id.iv_icon);
            ImageView iv_close = (ImageView) dialogReason.findViewById(R.id.iv_close);
            tv_header_title.setTextColor(baseActivity.getResources().getColor(R.color.black_light));
            iv_icon.setColorFilter(baseActivity.getResources().getColor(R.color.black_light));
            iv_close.setColorFilter(baseActivity.getResources().getColor(R.color.black_light));

            if (!reasonList.isEmpty()) {
                ObjectSpinnerAdapter statusSpinnerAdapter = new ObjectSpinnerAdapter(new ArrayList<Object>(reasonList), baseActivity, 6, true);
                reason.setAdapter(statusSpinnerAdapter);
                statusSpinnerAdapter.notifyDataSetChanged();
            }

            tv_button.setText(visitorAction.getValue());

            // Only the key "CANCELED" gets the cancel icon. Every other key gets the visitor-in
            // icon.
            if (visitorAction.getKey().equals("CANCELED")) {
                iv_action_icon.setImageDrawable(baseActivity.getResources().getDrawable(R.drawable.visitor_cancel));
            } else {
                iv_action_icon.setImageDrawable(baseActivity.getResources().getDrawable(R.drawable.visitor_in));
            }
            // On this path getBgColor is parsed without a null check, so actions that carry
            // reasons need a parseable bgColor. Text and icon then turn white or black by the same
            // dark-colour test used for the row buttons.
            ll_button.setBackground(Utils.roundedBox(Color.parseColor(visitorAction.getBgColor()), 10, 0, Color.parseColor(visitorAction.getBgColor())));

            boolean darkColor = Utils.isColorDark(Color.parseColor(visitorAction.getBgColor()));
            if (darkColor) {
                tv_button.setTextColor(Color.WHITE);
                iv_action_icon.setColorFilter(Color.WHITE);
            } else {
                tv_button.setTextColor(Color.BLACK);
                iv_action_icon.setColorFilter(Color.BLACK);
            }
            reason.setBackground(Utils.roundedBox(baseActivity.getResources().getColor(R.color.black_light), 10, 2, Color.WHITE));
            iv_arrow.setColorFilter(baseActivity.getResources().getColor(R.color.black_light));

            // Close only dismisses and keeps dialogReason, so the next open reuses the same Dialog
            // object.
            dialogReason.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogReason.dismiss();
                }
            });

            ll_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Nothing is sent while the prompt at position 0 is selected; a toast asks for
                    // a reason instead. After sending, the dialog stays open until onResponse
                    // status 1 succeeds and dismisses it.
                    if (reason.getSelectedItemPosition() != 0 && !reasonList.isEmpty()) {
                        visitorOutRequest.setStatus(visitorAction.getKey());
                        visitorOutRequest.setReason(reasonList.get(reason.getSelectedItemPosition()));
                        visitorOutRequest.setVisitorId(id);
                        process(1);
                    } else {
                        GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.visitor_plz_select_reason)) + " " + visitorAction.getValue(), Toast.LENGTH_SHORT);
                    }
                }
            });

        }
    }

    /**
     * Returns no entity for any status.
     */
    @Override
    public Object getEntity(int status) {
        return null;
    }

    /**
     * Always true, so getVisitorList never skips a load.
     */
    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public void onLogOut(int status) {

    }
}
