/*
 * Runs a full-screen flow for finding visitors and changing their status, with one of three search
 * modes picked from the visitor type: a 4-character identifier, a company chosen from suggestions,
 * or a flat chosen from suggestions. Every server call goes through process(int) with a request
 * code from 0 to 3, and the answer comes back to onResponse with the same code, where codes 0 and
 * 1 fill the autocomplete adapters, 2 fills the visitor list and 3 confirms a status change. The
 * single visitorOutRequest object gathers the type id, the chosen search key and, for updates, the
 * status and visitor id, so it is shared by the search, validation and update steps. The inner
 * VisitorsAdaptor draws rows from the shared visitors list and builds one action button per
 * server-supplied action, each of which leads through a confirmation to request 3 and then to
 * reset().
 */
package com.cyrobex.track.dialog.visitor;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.cyrobex.track.BaseActivity;
import com.cyrobex.track.R;
import com.cyrobex.track.adapter.CompanyAdapter;
import com.cyrobex.track.adapter.FlatAdapter;
import com.cyrobex.track.api.TrackAPIManager;
import com.cyrobex.track.api.callbacks.ConfirmDialogCallBack;
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.api.listeners.OnNoSearchFound;
import com.cyrobex.track.commons.APIError;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.dialog.ConfirmDialog;
import com.cyrobex.track.dialog.ImageViewer;
import com.cyrobex.track.helper.CustomImageView;
import com.cyrobex.track.model.KeyValue;
import com.cyrobex.track.model.visitor.VisitorAction;
import com.cyrobex.track.model.visitor.VisitorCompany;
import com.cyrobex.track.model.visitor.VisitorType;
import com.cyrobex.track.request.VisitorOutRequest;
import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.response.vendor.KeyValueResponse;
import com.cyrobex.track.response.visitor.VisitorCompanyResponse;
import com.cyrobex.track.response.visitor.VisitorOutResponse;
import com.cyrobex.track.response.visitor.VisitorRequestResponse;
import com.cyrobex.track.util.RoundedTransformation;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.FontBoldTextView;
import com.cyrobex.track.views.FontButton;
import com.cyrobex.track.views.FontTextView;
import com.cyrobex.track.views.GenericToast;
import com.cyrobex.track.views.NestedListView;
import com.otpview.OtpView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own click listener, API callback and no-match listener; the same object is handed to
 * the API manager and the suggestion adapters, so their results and no-match reports all return to
 * the methods below.
 */
public class VisitorOutDialog extends Dialog implements View.OnClickListener, APICallBack, OnNoSearchFound {

    /**
     * Its isIden and isCompany flags choose the search mode; onCreate skips setup when it is null,
     * but reset, validate and process(0) read it without a check.
     */
    private VisitorType item;
    /**
     * Header accent color string resolved in onCreate; rows also fall back to it for status text,
     * so it has to be set before any row is bound.
     */
    private String color = null;
    /**
     * The constructor casts the passed context to this type, so the dialog must be built with a
     * BaseActivity or it throws ClassCastException.
     */
    private BaseActivity baseActivity;
    private TrackApplication application;
    private ScrollView sv_container;
    private RelativeLayout rl_header;
    private ImageView iv_dismiss, iv_circle_outline, iv_type;
    private LinearLayout ll_flat, ll_cab_no, ll_company;
    private FontButton button;
    private ProgressBar pb_loader;
    private NestedListView nlv_listing;
    private FontTextView tv_type_name, tv_reset, tv_no_search, tv_message;
    private OtpView et_cab_no;
    private AutoCompleteTextView et_flat, et_company;
    /**
     * Always refers to this dialog; passed wherever a listener or callback is needed.
     */
    private VisitorOutDialog instance;
    private VisitorsAdaptor visitorsAdaptor;
    /**
     * Created once per dialog and reused for every search and update, so fields set in one step
     * stay set until something overwrites or nulls them.
     */
    private VisitorOutRequest visitorOutRequest;
    /**
     * Backing list for the results adapter; its contents are replaced on each successful list
     * response and emptied by reset.
     */
    private List<VisitorRequestResponse> visitors = new ArrayList<>();

    /**
     * Window features are set here, before onCreate calls setContentView, because requestFeature
     * throws once content has been added.
     */
    public VisitorOutDialog(@NonNull Context context, VisitorType item) {
        super(context, R.style.full_screen_dialog);
        this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // Keeps the soft keyboard shown when the dialog opens so the first search field can be
        // typed into at once.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        this.getWindow().getAttributes().windowAnimations = R.style.CalenderAnimation;
        // A transparent window background keeps the default dialog frame from showing around the
        // full-screen layout.
        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.instance = this;
        this.baseActivity = (BaseActivity) context;
        this.application = (TrackApplication) baseActivity.getApplicationContext();
        this.item = item;
        this.visitorOutRequest = new VisitorOutRequest();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.dialog_visitor_out);
        // Applied after setContentView so the window fills the whole screen rather than wrapping
        // the content.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        rl_header = findViewById(R.id.rl_header);
        iv_dismiss = findViewById(R.id.iv_dismiss);
        iv_circle_outline = findViewById(R.id.iv_circle_outline);
        iv_type = findViewById(R.id.iv_type);
        tv_type_name = findViewById(R.id.tv_type_name);
        tv_reset = findViewById(R.id.tv_reset);
        pb_loader = findViewById(R.id.pb_loader);
        ll_flat = findViewById(R.id.ll_flat);
        ImageView iv_flat_search = findViewById(R.id.iv_flat_search);
        ll_cab_no = findViewById(R.id.ll_cab_no);
        et_cab_no = findViewById(R.id.et_cab_no);
        // Four cells here match the length check in the identifier text watcher, which treats
        // exactly four characters as a complete entry.
        et_cab_no.setItemCount(4);
        ll_company = findViewById(R.id.ll_company);
        et_company = findViewById(R.id.et_company);
        ImageView iv_company_search = findViewById(R.id.iv_company_search);
        button = findViewById(R.id.button);
        // Hidden until a complete identifier is typed or a suggestion is picked, so the search
        // can't be started from an empty form through the button.
        button.setVisibility(View.GONE);
        nlv_listing = findViewById(R.id.nlv_listing);
        visitorsAdaptor = new VisitorsAdaptor();
        nlv_listing.setAdapter(visitorsAdaptor);
        sv_container = findViewById(R.id.sv_container);
        tv_message = findViewById(R.id.tv_message);
        tv_message.setTextColor(baseActivity.getResources().getColor(R.color.red));
        et_flat = findViewById(R.id.et_flat);
        tv_no_search = findViewById(R.id.tv_no_search);
        String textColor = null;
        // The config flag swaps the two header colors: when true the header fill uses getBg and
        // text and icons use getSlider, otherwise the roles are reversed; both strings must parse,
        // since Color.parseColor throws on an unreadable value.
        if (application.getConfig().getUi().isBg()) {
            color = application.getConfig().getUi().getColors().getHeader().getBg();
            textColor = application.getConfig().getUi().getColors().getHeader().getSlider();
        } else {
            color = application.getConfig().getUi().getColors().getHeader().getSlider();
            textColor = application.getConfig().getUi().getColors().getHeader().getBg();
        }
        tv_reset.setTextColor(Color.parseColor(textColor));
        iv_dismiss.setColorFilter(Color.parseColor(textColor));
        iv_circle_outline.setColorFilter(Color.parseColor(textColor));
        tv_type_name.setTextColor(Color.parseColor(textColor));
        rl_header.setBackgroundColor(Color.parseColor(color));
        // Input boxes get a white fill outlined in the header text color; search icons and the OTP
        // line use the accent color.
        et_flat.setBackground(Utils.roundedBox(Color.parseColor(textColor), 10, 2,
                Color.WHITE));
        iv_flat_search.setColorFilter(Color.parseColor(color));
        et_cab_no.setLineColor(Color.parseColor(color));
        et_cab_no.setCursorColor(Color.parseColor(color));
        et_company.setBackground(Utils.roundedBox(Color.parseColor(textColor), 10, 2,
                Color.WHITE));
        iv_company_search.setColorFilter(Color.parseColor(color));
        button.setBackground(Utils.roundedBox(Color.parseColor(color), 10, 0,
                Color.parseColor(color)));
        button.setTextColor(Color.parseColor(textColor));
        // Both the search button and the close icon route to onClick, which tells them apart by
        // view id.
        button.setOnClickListener(instance);
        iv_dismiss.setOnClickListener(instance);
        // With no type, no search mode is prepared and the type id is never set, so APICall does
        // nothing and only closing works.
        if (item != null) {
            setUpView();
            // A server icon is loaded round; without one the default visitor drawable is tinted
            // with the same color the header text uses in each branch of the config flag.
            if (Utils.isNotEmpty(item.getIcon())) {
                Picasso.with(baseActivity)
                        .load(item.getIcon())
                        .fit()
                        .centerCrop()
                        .transform(new RoundedTransformation(300, 1))
                        .into(iv_type);
            } else {
                iv_type.setImageDrawable(baseActivity.getResources()
                        .getDrawable(R.drawable.ic_visitor));
                if (application.getConfig().getUi().isBg()) {
                    iv_type.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
                } else {
                    iv_type.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
                }
            }
            tv_type_name.setText(item.getTitle());
        }
    }

    /**
     * Exactly one mode is set up, tested in the order identifier, company, flat, so a type flagged
     * both isIden and isCompany uses the identifier mode; the company and flat modes start a
     * suggestion load, and their scroll container becomes visible only when that load succeeds.
     */
    private void setUpView() {
        // Set first because APICall sends nothing while the type id is null.
        visitorOutRequest.setVisitor_type_id(item.getId());
        if (item.isIden()) {
            sv_container.setVisibility(View.VISIBLE);
            ll_cab_no.setVisibility(View.VISIBLE);
            et_cab_no.requestFocus();
            tv_no_search.setVisibility(View.GONE);
            et_cab_no.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Only a full entry counts: typing "AB1" keeps the identifier null and the
                    // button hidden, and the fourth character stores "AB12" and shows the button;
                    // dropping below four also hides any earlier "no visitor found" message.
                    if (s.length() == 4) {
                        visitorOutRequest.setVisitor_iden(s.toString());
                        button.setVisibility(View.VISIBLE);
                    } else {
                        visitorOutRequest.setVisitor_iden(null);
                        button.setVisibility(View.GONE);
                        tv_message.setVisibility(View.GONE);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
            // The keyboard's Go key hides the keyboard and starts the same search as the button;
            // returning false lets the default editor handling continue.
            et_cab_no.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (actionId == EditorInfo.IME_ACTION_GO) {
                        hideKeyboard(et_cab_no);
                        APICall();
                    }
                    return false;
                }
            });
        } else if (item.isCompany()) {
            ll_company.setVisibility(View.VISIBLE);
            et_company.requestFocus();
            et_company.setHint(Utils.getLocaleValue(baseActivity, baseActivity.getResources()
                    .getString(R.string.enter_company)));
            // Loads the companies for this visitor type as request 0; suggestions only work once
            // onResponse installs the adapter.
            process(0);
            et_company.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // This local shadows the dialog's item field; only the picked company's id is
                    // kept in the request.
                    VisitorCompany item = (VisitorCompany) parent.getAdapter().getItem(position);
                    visitorOutRequest.setVisitor_company_id(item.getId());
                    button.setVisibility(View.VISIBLE);
                }
            });
            et_company.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (actionId == EditorInfo.IME_ACTION_GO) {
                        hideKeyboard(et_company);
                        APICall();
                    }
                    return false;
                }
            });
            // Only the text is set here; the message is shown and hidden by noSearchFound, which
            // the suggestion adapter calls.
            tv_no_search.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources()
                    .getString(R.string.visitor_no_company_found)));
        } else {
            ll_flat.setVisibility(View.VISIBLE);
            et_flat.requestFocus();
            et_flat.setHint(Utils.getLocaleValue(baseActivity, baseActivity.getResources()
                    .getString(R.string.visitor_enter_flat)));
            // Loads the flat list as request 1; unlike companies it is not filtered by the visitor
            // type.
            process(1);
            et_flat.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    KeyValue item = (KeyValue) parent.getAdapter().getItem(position);
                    // The picked flat's key is stored as the customer id that validate and the
                    // list search use.
                    visitorOutRequest.setEmp_customer_id(item.getKey());
                    button.setVisibility(View.VISIBLE);
                }
            });
            et_flat.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (actionId == EditorInfo.IME_ACTION_GO) {
                        hideKeyboard(et_flat);
                        APICall();
                    }
                    return false;
                }
            });
            tv_no_search.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources()
                    .getString(R.string.visitor_no_flat_found)));
        }
    }

    /**
     * Runs after a successful status update so the user starts a new search: results and button go
     * away, the keyboard is forced back and the active field is cleared and refocused; in
     * identifier mode the cleared text also reaches the text watcher, which nulls the stored
     * identifier.
     */
    private void reset() {
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        visitors.clear();
        visitorsAdaptor.notifyDataSetChanged();
        nlv_listing.setVisibility(View.GONE);
        button.setVisibility(View.GONE);
        if (item.isIden()) {
            et_cab_no.setText("");
            et_cab_no.requestFocus();
        } else if (item.isCompany()) {
            et_company.setText("");
            et_company.requestFocus();
            et_company.setHint(Utils.getLocaleValue(baseActivity, baseActivity.getResources()
                    .getString(R.string.enter_company)));
        } else {
            et_flat.setText("");
            et_flat.requestFocus();
            et_flat.setHint(Utils.getLocaleValue(baseActivity, baseActivity.getResources()
                    .getString(R.string.visitor_enter_flat)));
        }
    }

    /**
     * A null view does nothing; the literal flag 2 equals InputMethodManager.HIDE_NOT_ALWAYS.
     */
    protected void hideKeyboard(EditText this_search) {
        if (this_search != null) {
            InputMethodManager imm = (InputMethodManager) baseActivity.getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(this_search.getApplicationWindowToken(), 2);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the search button and the close icon register this listener, so other ids are
        // ignored.
        int i = v.getId();
        if (i == R.id.button) {
            APICall();
        } else if (i == R.id.iv_dismiss) {
            dismiss();
        }
    }

    /**
     * Request 2 is sent only when a type id exists and the form for the current mode validates;
     * with a null type the call silently does nothing.
     */
    private void APICall() {
        if (visitorOutRequest != null && visitorOutRequest.getVisitor_type_id() != null) {
            if (validate()) {
                process(2);
            }
        }
    }

    /**
     * Checks both the stored id and the visible text, in the same mode order as setUpView; a user
     * who picks a flat and then erases the field still has an id stored but is rejected because
     * the text is empty, and each failure shows a mode-specific toast.
     */
    private boolean validate() {
        if (item.isIden()) {
            if (visitorOutRequest.getVisitor_iden() == null ||
                    et_cab_no.getText().toString().isEmpty()) {
                GenericToast.getInstance(baseActivity).show(
                        Utils.getLocaleValue(baseActivity, baseActivity.getResources()
                                .getString(R.string.visitor_enter_valid_cab_no)),
                        Toast.LENGTH_SHORT);
                return false;
            } else {
                return true;
            }
        } else if (item.isCompany()) {
            if (visitorOutRequest.getVisitor_company_id() == null ||
                    et_company.getText().toString().isEmpty()) {
                GenericToast.getInstance(baseActivity).show(
                        Utils.getLocaleValue(baseActivity, baseActivity.getResources()
                                .getString(R.string.visitor_enter_valid_company)),
                        Toast.LENGTH_SHORT);
                return false;
            } else {
                return true;
            }
        } else {
            if (visitorOutRequest.getEmp_customer_id() == null ||
                    et_flat.getText().toString().isEmpty()) {
                GenericToast.getInstance(baseActivity).show(
                        Utils.getLocaleValue(baseActivity, baseActivity.getResources()
                                .getString(R.string.visitor_enter_valid_flat_number)),
                        Toast.LENGTH_SHORT);
                return false;
            } else {
                return true;
            }
        }
    }

    /**
     * Both loaders are hidden first whatever the request code, because codes 0 and 1 show the
     * inline spinner and codes 2 and 3 show the modal progress, and an error must clear either
     * one.
     */
    @Override
    public void onResponse(GenericResponse response, APIError error, int requestType) {
        pb_loader.setVisibility(View.GONE);
        Utils.hideProgress(baseActivity);
        switch (requestType) {
            case 0:
                // Each branch acts only when Utils.handleResponse accepts the error and response
                // pair, and then casts the response to the type that matches its request code.
                if (Utils.handleResponse(baseActivity, error, response, baseActivity, requestType)) {
                    VisitorCompanyResponse visitorCompanyResponse = (VisitorCompanyResponse) response;
                    sv_container.setVisibility(View.VISIBLE);
                    // A threshold of 1 makes suggestions appear after the first typed character.
                    et_company.setThreshold(1);
                    // The adapter gets this dialog so it can report through noSearchFound when
                    // typing matches no company.
                    CompanyAdapter companyAdapter = new CompanyAdapter(baseActivity,
                            R.layout.dialog_visitor,
                            R.id.tv_company,
                            visitorCompanyResponse.getData(),
                            item, instance);
                    et_company.setAdapter(companyAdapter);
                }
                break;
            case 1:
                // Unlike the other branches, this handleResponse call receives the dialog itself
                // as its first argument.
                if (Utils.handleResponse(instance, error, response, baseActivity, requestType)) {
                    KeyValueResponse keyValueResponse = (KeyValueResponse) response;
                    sv_container.setVisibility(View.VISIBLE);
                    // Same one-character threshold as the company field; the flat adapter also
                    // gets this dialog for no-match reports.
                    et_flat.setThreshold(1);
                    FlatAdapter flatAdapter = new FlatAdapter(baseActivity,
                            R.layout.dialog_visitor_out,
                            R.id.tv_title,
                            keyValueResponse.getData(),
                            instance);
                    et_flat.setAdapter(flatAdapter);
                }
                break;
            case 2:
                if (Utils.handleResponse(baseActivity, error, response, baseActivity, requestType)) {
                    VisitorOutResponse visitorOutResponse = (VisitorOutResponse) response;
                    // The list is replaced, not appended, so each search shows only its own
                    // results.
                    visitors.clear();
                    visitors.addAll(visitorOutResponse.getData());
                    // An empty result shows the message and keeps the keyboard up for a new entry;
                    // a non-empty one hides the keyboard so the list has room.
                    if (visitors.isEmpty()) {
                        nlv_listing.setVisibility(View.GONE);
                        tv_message.setVisibility(View.VISIBLE);
                        tv_message.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources()
                                .getString(R.string.no_visitor_found)));
                        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                    } else {
                        tv_message.setVisibility(View.GONE);
                        nlv_listing.setVisibility(View.VISIBLE);
                        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                    }
                    // Notified after both branches so an empty result also removes rows left from
                    // an earlier search.
                    visitorsAdaptor.notifyDataSetChanged();
                }
                break;
            case 3:
                // Besides the usual check this branch also needs a non-null response before
                // resetting the form.
                if (Utils.handleResponse(baseActivity, error, response, baseActivity, requestType) && response != null) {
                    reset();
                }
                break;
        }
    }

    @Override
    public boolean isAvailable() {
        // Reports the dialog as ready to receive callbacks in every state.
        return true;
    }

    @Override
    public void onLogOut(int what) {

    }

    /**
     * Request codes must match the cases in onResponse: 0 loads companies for the type, 1 loads
     * flats, 2 searches with visitorOutRequest, and 3 sends the status and visitor id stored by an
     * action's confirmation; the first two show the inline spinner, the last two the modal
     * progress.
     */
    @Override
    public void process(int requestType) {
        switch (requestType) {
            case 0:
                pb_loader.setVisibility(View.VISIBLE);
                TrackAPIManager.getInstance().visitorsCompany(instance, application.getCurrentUser()
                        , item.getId(), requestType, null);
                break;
            case 1:
                pb_loader.setVisibility(View.VISIBLE);
                TrackAPIManager.getInstance().getFlatList(instance, application.getCurrentUser(), requestType);
                break;
            case 2:
                Utils.showProgress(Utils.getLocaleValue(baseActivity, baseActivity.getResources()
                        .getString(R.string.loading)), false, baseActivity);
                TrackAPIManager.getInstance().visitorOutList(instance, visitorOutRequest, application.getCurrentUser()
                        , requestType);
                break;
            case 3:
                Utils.showProgress(Utils.getLocaleValue(baseActivity, baseActivity.getResources()
                        .getString(R.string.loading)), false, baseActivity);
                // Reads the status and visitor id set in the confirmation's onYes just before this
                // call.
                TrackAPIManager.getInstance().updateStatus(instance, application.getCurrentUser()
                        , visitorOutRequest.getVisitorId(), visitorOutRequest.getStatus()
                        , null, requestType);
                break;
        }
    }

    @Override
    public Object getEntity(int requestType) {
        // No request body is supplied through this hook for any request code.
        return null;
    }

    @Override
    public void onNetworkErrorClose() {

    }

    @Override
    public void onRequestTimeOut() {

    }

    /**
     * A true flag means the typed text matched no suggestion, so the button is hidden and both the
     * company and customer ids are cleared, which makes validate reject a stale pick; the message
     * is then hidden again when the field named by the type is empty, so a "FLAT" report with an
     * empty flat field shows no message, while any other type string leaves it showing.
     */
    @Override
    public void noSearchFound(boolean response, String type) {
        if (response) {
            tv_no_search.setVisibility(View.VISIBLE);
            button.setVisibility(View.GONE);
            visitorOutRequest.setEmp_customer_id(null);
            visitorOutRequest.setVisitor_company_id(null);
            tv_message.setVisibility(View.GONE);
            if (type != null && type.equals("FLAT") && et_flat.getText().length() == 0) {
                tv_no_search.setVisibility(View.GONE);
            } else if (type != null && type.equals("COMPANY") && et_company.getText().length() == 0) {
                tv_no_search.setVisibility(View.GONE);
            }
        } else {
            tv_no_search.setVisibility(View.GONE);
        }
    }

    /**
     * Inner class reading the dialog's visitors list and color directly, so it needs no data of
     * its own; rows use the view-holder pattern.
     */
    public class VisitorsAdaptor extends BaseAdapter {

        /**
         * Replaced on every getView call, either with a fresh holder or with the recycled view's
         * tag, so this first instance is only a placeholder.
         */
        InfoHolder holder = new InfoHolder();

        @Override
        public int getCount() {
            return visitors.size();
        }

        @Override
        public VisitorRequestResponse getItem(int i) {
            return visitors.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, final ViewGroup viewGroup) {
            final VisitorRequestResponse visitor = getItem(i);
            // A new row is inflated and its child views looked up once, then stored in the tag; a
            // recycled row reuses that tag and skips the lookups.
            if (view == null) {
                LayoutInflater inflater = baseActivity.getLayoutInflater();
                view = inflater.inflate(R.layout.visitor_out_item, null);
                holder = new InfoHolder();
                holder.typeIcon = view.findViewById(R.id.iv_type_icon);
                holder.companyIcon = view.findViewById(R.id.iv_company);
                holder.flatLayout = view.findViewById(R.id.ll_flat);
                holder.companyDataLayout = view.findViewById(R.id.ll_company_data);
                holder.typeTitle = view.findViewById(R.id.tv_type_title);
                holder.flatNumber = view.findViewById(R.id.tv_flat_number);
                holder.status = view.findViewById(R.id.tv_status);
                holder.companyName = view.findViewById(R.id.tv_company_name);
                holder.actionLayout = view.findViewById(R.id.ll_action_view);
                view.setTag(holder);
            } else {
                holder = (InfoHolder) view.getTag();
            }

            // Clicking a loaded icon opens it full-screen; the else branch cancels any earlier
            // load still bound to a recycled row and clears its click listener, so an old image
            // neither appears late nor opens.
            if (visitor.getTypeIcon() != null) {
                Picasso.with(baseActivity)
                        .load(visitor.getTypeIcon())
                        .fit()
                        .centerCrop()
                        .placeholder(baseActivity.getResources().getDrawable(R.drawable.ic_visitor))
                        .into(holder.typeIcon);
                holder.typeIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showImageDialog(visitor.getTypeIcon());
                    }
                });
            } else {
                Picasso.with(baseActivity).cancelRequest(holder.typeIcon);
                holder.typeIcon.setImageDrawable(baseActivity.getResources().getDrawable(R.drawable.ic_visitor));
                holder.typeIcon.setOnClickListener(null);
            }

            // Plain title first, replaced when an identifier exists: title "Cab" with identifier
            // "1234" becomes "Cab (<localized number label> : 1234)".
            holder.typeTitle.setText(visitor.getTitle());
            if (visitor.getIden() != null) {
                holder.typeTitle.setText(visitor.getTitle() + " (" +
                        Utils.getLocaleValue(baseActivity, baseActivity.getResources()
                                .getString(R.string.visitor_no))
                        + " : " + visitor.getIden() + ")");
            }

            // The flat and company sections are each shown or hidden explicitly because a recycled
            // row keeps the visibility from its last binding.
            if (visitor.getFlat() != null) {
                holder.flatLayout.setVisibility(View.VISIBLE);
                holder.flatNumber.setText(visitor.getFlat());
            } else {
                holder.flatLayout.setVisibility(View.GONE);
            }

            if (visitor.getCompany() != null) {
                holder.companyDataLayout.setVisibility(View.VISIBLE);
                holder.companyName.setText(visitor.getCompany());
                // Same rule as the type icon: cancel any pending load and show the default company
                // drawable when no icon URL is present.
                if (visitor.getCompanyIcon() != null) {
                    Picasso.with(baseActivity)
                            .load(visitor.getCompanyIcon())
                            .fit()
                            .centerCrop()
                            .placeholder(baseActivity.getResources().getDrawable(R.drawable.ic_company))
                            .into(holder.companyIcon);
                } else {
                    Picasso.with(baseActivity).cancelRequest(holder.companyIcon);
                    holder.companyIcon.setImageDrawable(baseActivity.getResources().getDrawable(R.drawable.ic_company));
                }
            } else {
                holder.companyDataLayout.setVisibility(View.GONE);
            }

            holder.status.setText(visitor.getStatus());
            // A server color wins; otherwise the header accent color is used, and either must be a
            // parseable color string.
            if (visitor.getStatusColor() != null) {
                holder.status.setTextColor(Color.parseColor(visitor.getStatusColor()));
            } else {
                holder.status.setTextColor(Color.parseColor(color));
            }

            // The action buttons are rebuilt on every bind and capture this visitor's id for the
            // update request.
            action(visitor.getActions(), visitor.getId(), holder.actionLayout);

            return view;
        }
    }

    /// *** Visitor Actions ** ///
    private void showImageDialog(String icon) {
        // Opens the image viewer screen with the icon URL passed under the extra key "data".
        Intent intent = new Intent(baseActivity, ImageViewer.class);
        intent.putExtra("data", icon);
        baseActivity.startActivity(intent);
    }

    private void action(List<VisitorAction> actions, final String visitorId,
                        LinearLayout actionLayout) {
        // Old buttons are removed first since the layout belongs to a recycled row; no actions
        // hides the whole area.
        actionLayout.removeAllViews();
        if (actions == null || actions.isEmpty()) {
            actionLayout.setVisibility(View.GONE);
        } else {
            actionLayout.setVisibility(View.VISIBLE);
            for (final VisitorAction visitorAction : actions) {
                final View visitorActionView = LayoutInflater.from(baseActivity).inflate(R.layout.visitor_out_action_item, null);
                FontBoldTextView actionView = visitorActionView.findViewById(R.id.tv_action);
                actionView.setText(visitorAction.getValue());
                // With a background color the text turns white on dark fills and black on light
                // ones; without one the item keeps its layout defaults.
                if (visitorAction.getBgColor() != null) {
                    actionView.setBackground(Utils.roundedBox(
                            Color.parseColor(visitorAction.getBgColor()),
                            0,
                            2,
                            Color.parseColor(visitorAction.getBgColor())));
                    if (Utils.isColorDark(Color.parseColor(visitorAction.getBgColor()))) {
                        actionView.setTextColor(Color.WHITE);
                    } else {
                        actionView.setTextColor(Color.BLACK);
                    }
                }
                // Weight 1 gives every action an equal share of the row, so two actions take half
                // the width each.
                actionLayout.addView(visitorActionView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, 1));
                visitorActionView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The prompt reads as the localized "do you want to", the action name in
                        // quotes, the localized "this" and a question mark, and a yes stores the
                        // choice and starts the update.
                        ConfirmDialog.newInstance(new ConfirmDialogCallBack() {
                                    @Override
                                    public void onYes() {
                                        // Status and id must be stored before process(3), which
                                        // reads them from the shared request; a successful update
                                        // then leads to reset.
                                        visitorOutRequest.setStatus(visitorAction.getKey());
                                        visitorOutRequest.setVisitorId(visitorId);
                                        process(3);
                                    }

                                    @Override
                                    public void onNo() {

                                    }
                                }, Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.are_sure)),
                                Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.do_you_want_to)) + " \"" +
                                        visitorAction.getValue() + "\" " + Utils.getLocaleValue(baseActivity, baseActivity
                                        .getResources()
                                        .getString(R.string.visitor_this))
                                        + " ?", null)
                                .show(baseActivity.getSupportFragmentManager(), Utils.getLocaleValue(baseActivity, baseActivity.getResources()
                                        .getString(R.string.confirm)));
                    }
                });
            }
        }
    }
    /// *** Visitor Actions ** ///

    class InfoHolder {
        /**
         * Cached child views of one row, looked up once when the row is inflated and carried in
         * the view tag for reuse.
         */
        CustomImageView typeIcon;
        ImageView companyIcon;
        FontTextView typeTitle, flatNumber, status, companyName;
        LinearLayout flatLayout, companyDataLayout, actionLayout;
    }
}
