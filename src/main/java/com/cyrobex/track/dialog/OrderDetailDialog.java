/*
 * Shows one order in a full-window dialog: it fetches the order by id, then renders its summary,
 * timeline, products, form fields, actions and notes, and lets an editable order change stage or
 * gain a note. Every server call goes through process with an action id (0 loads, 1 changes stage,
 * 2 saves a note). The answer comes back to onResponse with that id as callId, which routes the
 * result. A load ends in refreshData, which rebuilds each section from the response and hides
 * sections with nothing to show. Stage changes and note saves both reload the order on success,
 * and the values they need, actionKey and orderNotes, are stored in fields before process reads
 * them.
 */
package com.cyrobex.track.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.cyrobex.track.BaseActivity;
import com.cyrobex.track.R;
import com.cyrobex.track.api.TrackAPIManager;
import com.cyrobex.track.api.callbacks.ConfirmDialogCallBack;
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.commons.APIError;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.helper.Constants;
import com.cyrobex.track.helper.FormFieldsHelper;
import com.cyrobex.track.helper.MovableFloatingActionButton;
import com.cyrobex.track.model.ExpenseComment;
import com.cyrobex.track.model.KeyValue;
import com.cyrobex.track.model.Notes;
import com.cyrobex.track.model.OrderAuditHistory;
import com.cyrobex.track.model.OrderTimeline;
import com.cyrobex.track.model.Product;
import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.response.OrderGetResponse;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.FontBoldTextView;
import com.cyrobex.track.views.FontButton;
import com.cyrobex.track.views.FontEditTextView;
import com.cyrobex.track.views.FontTextView;
import com.cyrobex.track.views.GenericToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The constructor's context must be a FragmentActivity, since it is cast to one and its support
 * fragment manager hosts the confirm dialog. Its application must be a TrackApplication.
 */
public class OrderDetailDialog extends GenericDialog implements View.OnClickListener, APICallBack {

    private FragmentActivity baseActivity;
    private TrackApplication application;
    /**
     * Request arguments keyed by action id. Only key 0, the order id, is stored, and process reads
     * it for both the load and the stage change.
     */
    private Map<Integer, Object> requestData = new HashMap<>();
    /**
     * Reference to this dialog, used as click listener and API callback, including from inside
     * anonymous listeners.
     */
    private OrderDetailDialog instance;
    private ScrollView sv_container;
    /**
     * Last successfully loaded order. It is null until the first load returns and is handed to the
     * edit screen as it stands.
     */
    private OrderGetResponse orderGetResponse;
    private LinearLayout ll_top_container,ll_order_product,ll_order_details;
    private ProgressBar progressBar;
    private ImageView iv_edit,iv_stage_history;
    private TextView header_title;
    private String orderId;
    private LinearLayout ll_timeline;
    private LinearLayout ll_order_comments,ll_actions;
    private MovableFloatingActionButton fab_notes;
    private Dialog notesDialog;
    /**
     * actionKey holds the key of the last confirmed action and is read by process(1). color is the
     * accent color string chosen in onCreate and parsed with Color.parseColor throughout, so it
     * must be a valid color string.
     */
    private String actionKey = null,color;
    /**
     * Note built by the submit button and sent by process(2).
     */
    private Notes orderNotes;
    /**
     * Set after a successful stage change or note save so the next notes rebuild scrolls to the
     * bottom. It is cleared by that scroll or by any stage or note response.
     */
    private boolean noteUpdate;
    private View view_divider;
    private Dialog stageHistoryDialog;
    /**
     * Copy of the last loaded order's audit history, read by the stage history dialog; refreshData
     * clears and refills it on every load.
     */
    private List<OrderAuditHistory> auditHistories =new ArrayList<>();
    private FormFieldsHelper formFieldsHelper;

    /**
     * Throws ClassCastException unless context is a FragmentActivity whose application is a
     * TrackApplication. A null id makes onCreate close the dialog at once.
     */
    public OrderDetailDialog(@NonNull Context context, String id) {
        super(context);
        instance=this;
        // Android accepts requestFeature only before content is set, so the no-title feature is
        // requested here, ahead of setContentView in onCreate.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        baseActivity = (FragmentActivity) context;
        application= (TrackApplication) baseActivity.getApplication();
        orderId = id;
        formFieldsHelper = new FormFieldsHelper(baseActivity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.dialog_detail_order);
        // Without an order id there is nothing to load, so the dialog dismisses itself.
        if (orderId!=null) {

            View header_layout = findViewById(R.id.header_layout);
            ImageView btnHome = (ImageView) findViewById(R.id.btnHome);
            Utils.setBackground(application.getConfig().getUi().getColors().getHeader().getBg(),header_layout);
            header_title = (TextView) findViewById(R.id.title);
            Utils.setTextColor(application.getConfig().getUi().getColors().getHeader().getTitle(),header_title);
            findViewById(R.id.header_home_logo).setOnClickListener(instance);
            btnHome.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));

            iv_edit = findViewById(R.id.iv_veh_edit);
            iv_edit.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
            ll_top_container = findViewById(R.id.ll_top_container);
            ll_order_comments = findViewById(R.id.ll_order_comments);
            fab_notes = findViewById(R.id.fab_notes);
            view_divider = findViewById(R.id.view_divider);
            ll_timeline = findViewById(R.id.ll_timeline);
            sv_container = (ScrollView) findViewById(R.id.sv_container);
            progressBar = (ProgressBar) findViewById(R.id.pb_loader);
            ll_order_details = findViewById(R.id.ll_order_details);
            ll_order_product = findViewById(R.id.ll_order_product);
            ll_actions = findViewById(R.id.ll_actions);
            iv_stage_history = findViewById(R.id.iv_stage_history);

            String fg;

            // The accent color and its foreground swap on the config's bg flag: when it is set,
            // the header background is the accent and the slider color is the foreground;
            // otherwise the reverse.
            if (application.getConfig().getUi().isBg()){
                color = application.getConfig().getUi().getColors().getHeader().getBg();
                fg = application.getConfig().getUi().getColors().getHeader().getSlider();
            }
            else {
                color = application.getConfig().getUi().getColors().getHeader().getSlider();
                fg = application.getConfig().getUi().getColors().getHeader().getBg();
            }
            iv_stage_history.setColorFilter(Color.parseColor(color));
            fab_notes.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(color)));
            fab_notes.setColorFilter(Color.parseColor(fg));
            requestData.put(0, orderId);
            // Starts the asynchronous load. The sections are filled only when onResponse calls
            // refreshData, which also makes the scroll container visible.
            process(0);
            fab_notes.setOnClickListener(instance);
            iv_stage_history.setOnClickListener(instance);
            iv_edit.setOnClickListener(instance);
        }
        else {
            instance.dismiss();
        }
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Edit hands the order, as last loaded, to the host activity's order dialog and closes
        // this one. If the host is not a BaseActivity, the tap only closes this dialog.
        if (id == R.id.iv_veh_edit) {
            if (baseActivity instanceof BaseActivity){
                ((BaseActivity) baseActivity).showOrderDialog(orderId,orderGetResponse);
            }
            instance.dismiss();
        } else if (id == R.id.header_home_logo) {
            instance.dismiss();
        } else if (id == R.id.fab_notes) {
            sendRequestDialog();
        } else if (id == R.id.iv_stage_history) {
            if (auditHistories !=null && auditHistories.size()>0)
                stageHistoryDialog();
        }
    }
    /**
     * Shows the note entry dialog and reuses the same Dialog object until a save succeeds and
     * onResponse discards it.
     */
    private void sendRequestDialog() {

        // A second tap while the dialog is open does nothing.
        if (notesDialog != null && notesDialog.isShowing())
            return;

        if (notesDialog == null) {
            notesDialog = new Dialog(baseActivity);
            notesDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        }

        // Content is set again on each open, so the text field starts empty every time.
        notesDialog.setContentView(R.layout.dialog_notes);
        // Window size is set after show, spanning the full width and fitting the content height.
        notesDialog.show();
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = notesDialog.getWindow();
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);

        FontTextView tv_comments= (FontTextView) notesDialog.findViewById(R.id.tv_comments);
        tv_comments.setText(Utils.getLocaleValue(baseActivity,baseActivity.getResources().getString(R.string.notes)));
        LinearLayout ll_cancel= (LinearLayout)notesDialog.findViewById(R.id.ll_cancel);
        LinearLayout ll_submit= notesDialog.findViewById(R.id.ll_submit);

        FontTextView tv_cancel= (FontTextView) notesDialog.findViewById(R.id.tv_cancel);
        FontTextView tv_submit= (FontTextView) notesDialog.findViewById(R.id.tv_submit);

        final FontEditTextView et_comment= (FontEditTextView) notesDialog.findViewById(R.id.et_comment);
        et_comment.setHint(Utils.getLocaleValue(baseActivity,baseActivity.getResources().getString(R.string.enter_notes)));
        et_comment.setBackground(Utils.getSelectorDrawable(color));

        ll_submit.setBackground(Utils.cornerBtn(color));
        ll_cancel.setBackground(Utils.cornerBtn(color));

        // Button text is white on a dark accent and black on a light one.
        if (Utils.isColorDark(Color.parseColor(color))) {
            tv_cancel.setTextColor(Color.WHITE);
            tv_submit.setTextColor(Color.WHITE);
        }
        else {
            tv_cancel.setTextColor(Color.BLACK);
            tv_submit.setTextColor(Color.BLACK);

        }


        ll_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notesDialog.dismiss();
            }
        });
        ll_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a trimmed, non-empty note is sent; input that is blank or only whitespace
                // shows a toast instead.
                if (!et_comment.getText().toString().trim().isEmpty()) {
                    orderNotes = new Notes();
                    orderNotes.setNotes(et_comment.getText().toString().trim());
                    // Hides the keyboard before the request. The note dialog stays open until
                    // onResponse reports a successful save.
                    InputMethodManager imm = (InputMethodManager) baseActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(et_comment.getWindowToken(), 0);
                    process(2);
                }
                else {
                    GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity,baseActivity.getResources().getString(R.string.plz_enter_note)), Toast.LENGTH_SHORT);
                }
            }
        });
    }

    /**
     * Shows the stage history in a lazily created dialog whose content is inflated again and whose
     * rows are rebuilt on each open.
     */
    private void stageHistoryDialog() {

        if (stageHistoryDialog != null && stageHistoryDialog.isShowing())
            return;

        if (stageHistoryDialog == null) {
            stageHistoryDialog = new Dialog(baseActivity);
            stageHistoryDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        }

        stageHistoryDialog.setContentView(R.layout.stage_history_view);
        stageHistoryDialog.show();
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = stageHistoryDialog.getWindow();
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        ImageView iv_back = stageHistoryDialog.findViewById(R.id.iv_back);
        FontBoldTextView tv_title = stageHistoryDialog.findViewById(R.id.tv_title);
        tv_title.setText(Utils.getLocaleValue(baseActivity,baseActivity.getResources().getString(R.string.stage_history)));
        LinearLayout ll_stages = stageHistoryDialog.findViewById(R.id.ll_stages);
        View divider = stageHistoryDialog.findViewById(R.id.view_divider);

        iv_back.setColorFilter(Color.parseColor(color));
        tv_title.setTextColor(Color.parseColor(color));
        divider.setBackgroundColor(Color.parseColor(color));

        // Rows come from the auditHistories stored by the last refreshData.
        stageHistory(ll_stages);

        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stageHistoryDialog.dismiss();
            }
        });
    }


    /**
     * Rebuilds the notes as chat-style bubbles and hides the notes section when there are none.
     * Clearing first keeps a reload from duplicating rows.
     */
    @SuppressLint("SetTextI18n")
    private void buildNotesView(List<ExpenseComment> comments, LinearLayout ll_order_comments) {
        ll_order_comments.removeAllViews();
        if (comments!=null && !comments.isEmpty()) {
            findViewById(R.id.ll_notes_container).setVisibility(View.VISIBLE);
            for (ExpenseComment orderComments : comments) {

                View view= LayoutInflater.from(baseActivity).inflate(R.layout.item_comment,null);
                LinearLayout ll_comment= view.findViewById(R.id.ll_reff_inner_box);
                FontTextView comment_time=view.findViewById(R.id.tv_comment_time);
                FontBoldTextView comment_desc=view.findViewById(R.id.tv_comment_desc);
                LinearLayout ll_comment_outer = (LinearLayout) view.findViewById(R.id.ll_reff_outer_box);


                LinearLayout.LayoutParams l1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // Left-side notes align left with a 50 px right margin; others align right with a
                // 50 px left margin. Both sit 20 px below the previous note, since LayoutParams
                // margins are in pixels.
                if (orderComments.isLeft()) {
                    l1.gravity = Gravity.LEFT|Gravity.CENTER_VERTICAL;
                    l1.rightMargin=50;
                    l1.topMargin=20;
                }
                else {
                    l1.gravity = Gravity.RIGHT|Gravity.CENTER_VERTICAL;
                    l1.leftMargin=50;
                    l1.topMargin=20;
                }
                ll_comment_outer.setLayoutParams(l1);

                // The header line is the author, two spaces, then the note's date-time read as
                // epoch milliseconds and formatted with the app's common date format.
                comment_time.setText(orderComments.getAuthor()+"  "+ TrackApplication.COMMON_DATE_FORMAT.format(new Date(orderComments.getDateTime())));
                comment_desc.setText(orderComments.getMessage());
                // Text and background colors are optional per note, and each is applied only when
                // the note carries it.
                if (orderComments.getTc()!=null) {
                    comment_desc.setTextColor(Color.parseColor(orderComments.getTc()));
                    comment_time.setTextColor(Color.parseColor(orderComments.getTc()));
                }
                if (orderComments.getBc()!=null) {
                    ll_comment.setBackgroundColor(Color.parseColor(orderComments.getBc()));
                }
                // The time is drawn 2 sizes smaller than the message, so a size of 14 gives 14 for
                // the message and 12 for the time.
                if (orderComments.getTs()!=null) {
                    comment_time.setTextSize(orderComments.getTs()-2);
                    comment_desc.setTextSize(orderComments.getTs());
                }

                ll_order_comments.addView(view);
            }
        }
        else
            findViewById(R.id.ll_notes_container).setVisibility(View.GONE);


        // After a save, the view scrolls to the bottom so the newest note is visible. Posting
        // defers the scroll until the new rows are laid out, and the flag is cleared only once the
        // scroll has run.
        if (noteUpdate){
            sv_container.post(new Runnable() {
                @Override
                public void run() {
                    sv_container.fullScroll(View.FOCUS_DOWN);
                    noteUpdate=false;
                }
            });
        }
    }

    /**
     * Inflates a label/value row with the localized text of string resource key as label. It
     * returns null when value is empty, so callers can skip the row.
     */
    private View getTopView(int key,String value){
        View view=null;
        if (Utils.isNotEmpty(value)) {
            view = LayoutInflater.from(baseActivity).inflate(R.layout.linear_vertical_ratio_view, null);
            FontTextView tv_key = view.findViewById(R.id.tv_key);
            FontTextView tv_value = view.findViewById(R.id.tv_value);
            tv_key.setText(Utils.getLocaleValue(baseActivity,baseActivity.getResources().getString(key)));
            tv_value.setText(value);
        }
        return view;
    }

    /**
     * Adds the row only when getTopView produced one.
     */
    private void addTopView(int key, String value) {
        View view = getTopView(key, value);
        if (view != null)
            ll_top_container.addView(view);
    }

    /**
     * Rebuilds every section from a loaded order. Each section builder clears its own container
     * first, so repeated loads never duplicate rows.
     */
    private void refreshData(OrderGetResponse response) {
        sv_container.setVisibility(View.VISIBLE);
        ll_top_container.removeAllViews();
        header_title.setText(response.getTitle());
        addTopView(R.string.no,response.getIden());
        addTopView(R.string.type,response.getOrderformTitle());
        addTopView(R.string.emp_customer,response.getEmpCustomerTitle());
        // The employee row is checked inline, and the three amount rows below are added without a
        // null check.
        if (Utils.isNotEmpty(response.getEmpName()))
            ll_top_container.addView(getTopView(R.string.employee,response.getEmpName()));
        addTopView(R.string.stage,response.getStage());
        ll_top_container.addView(getTopView(R.string.sub_total,String.valueOf(response.getSubTotal())));
        ll_top_container.addView(getTopView(R.string.discount,String.valueOf(response.getDiscount())));
        ll_top_container.addView(getTopView(R.string.total,String.valueOf(response.getTotal())));

        // The description row is added only for a non-null, non-empty description.
        if (response.getDesc()!=null && !response.getDesc().isEmpty())
            ll_top_container.addView(getTopView(R.string.description,response.getDesc()));

        timelineView(response.getTimeline());
        // The history copy is replaced on every load, and the history icon shows only when entries
        // exist.
        auditHistories.clear();
        if (response.getAuditHistory()!=null && response.getAuditHistory().size()>0){
            auditHistories.addAll(response.getAuditHistory());
            iv_stage_history.setVisibility(View.VISIBLE);
        }
        else iv_stage_history.setVisibility(View.GONE);
        buildOrderView(response.getProducts(),ll_order_product);

        ll_order_details.removeAllViews();
        // Custom form fields are rendered by FormFieldsHelper into one view, or their section is
        // hidden when there are none.
        if (response.getData()!=null && !response.getData().isEmpty()) {
            findViewById(R.id.ll_field_container).setVisibility(View.VISIBLE);
            ll_order_details.addView(formFieldsHelper.formFieldsView(response.getData(), false, "order", null));
        }
        else
            findViewById(R.id.ll_field_container).setVisibility(View.GONE);

        // Actions, the edit icon and the notes button all depend on the order's edit flag. Notes
        // are rebuilt last, after every other section.
        actionView(response.getAction(),response.isEdit());
        buildNotesView(response.getNotes(),ll_order_comments);
        if (!response.isEdit()){
            iv_edit.setVisibility(View.GONE);
            fab_notes.setVisibility(View.GONE);
        }
        else {
            iv_edit.setVisibility(View.VISIBLE);
            fab_notes.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fills the given container with one row per audit entry, each tinted with the accent color.
     * The container is hidden when the list is empty.
     */
    @SuppressLint("SetTextI18n")
    private void stageHistory(LinearLayout ll_stages) {
        ll_stages.removeAllViews();

        if (auditHistories != null && auditHistories.size() > 0) {
            ll_stages.setVisibility(View.VISIBLE);
            for (OrderAuditHistory history : auditHistories) {
                View view = LayoutInflater.from(baseActivity).inflate(R.layout.order_stages_item, null);
                FontBoldTextView tv_stage = view.findViewById(R.id.tv_stage);
                FontTextView tv_remark = view.findViewById(R.id.tv_remark);
                FontTextView tv_created_by = view.findViewById(R.id.tv_created_by);
                FontTextView tv_time = view.findViewById(R.id.tv_time);
                View view_line_top = view.findViewById(R.id.view_line_top);
                View view_line_bottom = view.findViewById(R.id.view_line_bottom);
                ImageView iv_circle = view.findViewById(R.id.iv_circle);
                ImageView iv_time = view.findViewById(R.id.iv_time);

                tv_stage.setText(history.getStage());
                // The remark is shown in parentheses only when present.
                if (history.getRemarks() != null) {
                    tv_remark.setText(" (" + history.getRemarks() + ")");
                }

                // Reads as the localized "updated by" text, a colon, the creator's name and, in
                // parentheses, the creator value.
                tv_created_by.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.updated_by)) + " : "+history.getCreatorName()+" (" + history.getCreator() + ")");
                // Time is parsed by Utils.getConvertDateFormat and reformatted with
                // Constants.date_time_new.
                Calendar calendar = Utils.getConvertDateFormat(history.getTime());
                tv_time.setText(Constants.date_time_new.format(calendar.getTime()));
                view_line_top.setBackgroundColor(Color.parseColor(color));
                view_line_bottom.setBackgroundColor(Color.parseColor(color));
                tv_stage.setTextColor(Color.parseColor(color));
                iv_circle.setColorFilter(Color.parseColor(color));
                iv_time.setColorFilter(Color.parseColor(color));

                ll_stages.addView(view);
            }
        }
        else ll_stages.setVisibility(View.GONE);
    }

    /**
     * Lists timeline entries in their given order and hides the timeline section when the list is
     * null or empty.
     */
    private void timelineView(List<OrderTimeline> timeline){
        ll_timeline.removeAllViews();
        if (timeline!=null && !timeline.isEmpty()) {
            findViewById(R.id.ll_timeline_container).setVisibility(View.VISIBLE);
            // size is the 1-based position of the current entry, and the connector line is hidden
            // on the last one so it ends at the final entry. With three entries, rows 1 and 2 show
            // the line and row 3 hides it.
            int size = 1;
            for (OrderTimeline timelines : timeline) {

                View view= LayoutInflater.from(baseActivity).inflate(R.layout.order_timeline_view,null);
                FontTextView tv_date=view.findViewById(R.id.tv_date);
                FontTextView tv_status=view.findViewById(R.id.tv_status);
                View view_line = view.findViewById(R.id.view_line);
                if (timeline.size()==size)
                    view_line.setVisibility(View.GONE);
                else view_line.setVisibility(View.VISIBLE);

                tv_date.setText(timelines.getTime());
                // Stage text is set only when present; otherwise the row keeps its layout default.
                if (timelines.getStage()!=null)
                    tv_status.setText(timelines.getStage());

                size++;


                ll_timeline.addView(view);
            }
        }
        else
            findViewById(R.id.ll_timeline_container).setVisibility(View.GONE);

    }

    /**
     * Builds one button per action, but only for an editable order that has actions. Otherwise the
     * action row and its divider are hidden.
     */
    private void actionView(List<KeyValue> action, boolean isEdit) {
        ll_actions.removeAllViews();
        if (action!=null && !action.isEmpty() && isEdit) {
            ll_actions.setVisibility(View.VISIBLE);
            view_divider.setVisibility(View.VISIBLE);
            for (final KeyValue keyValue : action) {
                View view= LayoutInflater.from(baseActivity).inflate(R.layout.order_action_view,null);
                FontButton btn_action = view.findViewById(R.id.btn_action);
                btn_action.setText(keyValue.getValue());
                btn_action.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Each press asks for confirmation. On yes, the action's key is stored in
                        // actionKey before process(1) reads it; on no, nothing happens.
                        ConfirmDialog.newInstance(new ConfirmDialogCallBack() {
                            @Override
                            public void onYes() {
                                actionKey = keyValue.getKey();
                                process(1);
                            }

                            @Override
                            public void onNo() {

                            }
                        },Utils.getLocaleValue(baseActivity,baseActivity.getResources().getString(R.string.are_sure)),
                                Utils.getLocaleValue(baseActivity,baseActivity.getResources().getString(R.string.order_change_status)),null)
                                .show(baseActivity.getSupportFragmentManager(),Utils.getLocaleValue(baseActivity,baseActivity.getResources().getString(R.string.confirm)));
                    }
                });
                ll_actions.addView(view);

            }

        }
        else {
            ll_actions.setVisibility(View.GONE);
            view_divider.setVisibility(View.GONE);
        }
    }

    /**
     * Shows products as read-only rows: the delete icon is hidden and the price, quantity and
     * discount fields cannot take focus.
     */
    private void buildOrderView(List<Product> products, LinearLayout ll_order_product) {

        ll_order_product.removeAllViews();
        if (products!=null && !products.isEmpty()) {
            findViewById(R.id.ll_product_container).setVisibility(View.VISIBLE);
            for (Product order : products) {

                View view= LayoutInflater.from(baseActivity).inflate(R.layout.products_view,null);
                FontTextView tv_title=view.findViewById(R.id.tv_title);
                ImageView iv_remove=view.findViewById(R.id.iv_delete);
                FontEditTextView et_sale_price=view.findViewById(R.id.et_sale_price);
                FontEditTextView et_quantity=view.findViewById(R.id.et_quantity);
                FontEditTextView et_discount=view.findViewById(R.id.et_discount);

                et_sale_price.setText(String.valueOf(order.getSalePrice()));
                et_quantity.setText(String.valueOf(order.getQuantity()));
                et_discount.setText(String.valueOf(order.getDiscount()));
                tv_title.setText(order.getTitle());
                iv_remove.setVisibility(View.GONE);
                et_sale_price.setFocusable(false);
                et_quantity.setFocusable(false);
                et_discount.setFocusable(false);

                ll_order_product.addView(view);

            }
        }
        else
            findViewById(R.id.ll_product_container).setVisibility(View.GONE);
    }

    /**
     * Routes each result by callId, which equals the action passed to process.
     */
    @Override
    public void onResponse(GenericResponse response, APIError error, int callId) {
        // The inline spinner and the global progress are both cleared first, whatever the call and
        // outcome.
        progressBar.setVisibility(View.GONE);
        Utils.hideProgress(baseActivity);
        // A stage or note response clears the scroll flag, so only a successful one, which sets it
        // again below, leads to a scroll. A load response leaves the flag for the rebuild that
        // reads it.
        if (callId != 0)
            noteUpdate=false;
        switch (callId) {
            case 0:
                if (Utils.handleResponse(this, error, response, null, false, callId)) {
                    orderGetResponse = (OrderGetResponse) response;
                    // A handled load with no order object closes the dialog.
                    if (orderGetResponse != null) {
                        refreshData(orderGetResponse);

                    } else
                        instance.dismiss();

                }

                break;
            // A successful stage change or note save reloads the order to show the new state, and
            // a stage change the list behind. The notes dialog is discarded so the next open
            // creates a new one.
            case 1:
            case 2:
                if (Utils.handleResponse(this, error, response, null, true, callId)) {
                    if (callId == 1) {
                        Constants.REFRESH_DATA = true;
                    }
                    // Set before the reload so that the reload's buildNotesView scrolls to the
                    // newest note.
                    noteUpdate=true;
                    process(0);
                    if (notesDialog !=null && notesDialog.isShowing()) {
                        notesDialog.dismiss();
                        notesDialog = null;
                    }
                }
                break;
        }
    }

    /**
     * Starts the API call for action and shows the inline spinner. The action id is passed on as
     * the call id so onResponse can route the answer.
     */
    @Override
    public void process(int action) {
        progressBar.setVisibility(View.VISIBLE);
        switch (action) {
            case 0: {
                // requestData is read with key action, which here is 0, the order id.
                TrackAPIManager.getInstance().getOrder(instance, (String) requestData.get(action), application.getCurrentUser(), action);
            }
            break;
            case 1:{
                // Cleared before the call and set again in onResponse only when the change succeeds.
                Constants.REFRESH_DATA = false;
                Utils.showProgress(Utils.getLocaleValue(baseActivity,baseActivity.getResources().getString(R.string.loading)), false,baseActivity);
                // The stage change also shows a global progress dialog and sends the confirmed
                // actionKey with the order id from requestData.
                TrackAPIManager.getInstance().orderUpdateStage(instance,application.getCurrentUser(), (String) requestData.get(0),actionKey,action);
            }
            break;
            case 2:{
                // Sends the note built by the submit button for this order id.
                TrackAPIManager.getInstance().updateOrderNotes(instance,orderNotes,application.getCurrentUser(),orderId,action);
            }
            break;
        }
    }

    /**
     * Remaining APICallBack hooks: no entity is supplied and the dialog always reports itself
     * available. Network error, timeout and logout take no action here.
     */
    @Override
    public Object getEntity(int action) {
        return null;
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public void onNetworkErrorClose() {

    }

    @Override
    public void onRequestTimeOut() {

    }

    @Override
    public void onLogOut(int action) {

    }
}
