/*
 * A full-screen dialog for creating or editing an order. It loads order types, then the customer,
 * employee and product lists for the chosen type, then that type's extra form fields. Each request
 * goes through process(requestCode), and its answer arrives in onResponse under the same code.
 * Product rows are inflated per entry of productList and tracked in two maps keyed by product id:
 * one holds the row views, the other the last saved price, discount and quantity texts, which
 * changeBottomValue refreshes while it sums the totals. Saving runs validate, then the form
 * helper's validation and upload, and getFormFields finally fills the request and sends a create
 * or an update.
 */
package com.cyrobex.track.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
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
import com.cyrobex.track.api.listeners.OnFormFields;
import com.cyrobex.track.api.listeners.OnSelectedValue;
import com.cyrobex.track.commons.APIError;
import com.cyrobex.track.commons.Constants;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.helper.FormFieldsHelper;
import com.cyrobex.track.model.GetProductsData;
import com.cyrobex.track.model.KeyValue;
import com.cyrobex.track.model.OrderFormOp;
import com.cyrobex.track.model.Product;
import com.cyrobex.track.model.Products;
import com.cyrobex.track.request.OrderRequest;
import com.cyrobex.track.response.EmpGetFormResponse;
import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.response.OrderFormOpResponse;
import com.cyrobex.track.response.OrderGetResponse;
import com.cyrobex.track.response.TicketCustEmpResponse;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.FontButton;
import com.cyrobex.track.views.FontEditTextView;
import com.cyrobex.track.views.FontTextView;
import com.cyrobex.track.views.GenericToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The dialog acts as its own click listener, API callback, form-field callback and selection
 * callback, so the same instance is handed out as the receiver everywhere.
 */
public class OrderDialog extends GenericDialog implements View.OnClickListener, APICallBack, OnFormFields, OnSelectedValue {

    /**
     * Cast from the constructor's context, so a context that is not a FragmentActivity makes the
     * constructor throw ClassCastException. Picker dialogs and the host loader are reached only
     * when it is also a BaseActivity.
     */
    private FragmentActivity baseActivity;
    private TrackApplication application;
    /*Header*/
    private ImageView iv_done;
    /**
     * Built fresh by each validate call. validateProducts gives it its products and getFormFields
     * the remaining fields; while it is null, getFormFields only closes the loader.
     */
    private OrderRequest orderRequest;
    /**
     * Accent colour chosen in onCreate and reused for every product row, so productsView must not
     * run before onCreate.
     */
    private String color;

    private FontEditTextView et_title;
    private FontTextView tv_order_type;
    private FontEditTextView et_description;


    private ScrollView sv_container;
    private LinearLayout ll_type_details;
    private FontTextView tv_type_title;
    private ProgressBar pb_loader;
    private LinearLayout ll_products, ll_add_products, ll_actions;
    private FontTextView tv_sub_total, tv_discount, tv_total;
    private LinearLayout ll_sl_type_after;
    private FontTextView tv_customer, tv_assign_to;
    private LinearLayout ll_type_details_header, rl_bottom_view;

    private FormFieldsHelper formFieldsHelper;
    private TicketCustEmpResponse custEmpProducts;

    /**
     * Product id to inflated row view. Entries are added by productsView and are not removed when
     * a row is deleted, so lookups always go through productList. Two list entries with the same
     * id resolve to the last row inflated for that id.
     */
    private Map<String, View> bitViewProducts = new HashMap<>();
    /**
     * Product id to the last saved sale price, discount and quantity texts. changeBottomValue
     * rebuilds it from the visible rows, and productsView reads it back, so typed values survive a
     * rebuild of the rows.
     */
    private Map<String, GetProductsData> productsValues = new HashMap<>();
    private List<Product> productList = new ArrayList<>();

    /**
     * Null means a new order is created on save. A non-null id, given here or taken from the
     * passed order in autoFillData, sends an update instead.
     */
    private String orderId = null;
    /**
     * Key of the stage action confirmed in actionView, sent by the stage update request (code 3).
     */
    private String actionKey = null;
    /**
     * Whether a products response (code 6) should go on to fetch the type's form (code 4). It is
     * cleared when an existing order is filled in, so the form response cannot wipe the filled
     * values, and set again when a new type is picked.
     */
    private boolean enable = true;

    private OrderDialog instance = this;
    private OrderGetResponse orderGetResponse;
    /**
     * Current picker selections. typeOrder and customer must be non-null with ids before
     * getFormFields runs, which validate checks. employee may stay null and is then sent as no
     * assignee.
     */
    private OrderFormOp employee, customer, typeOrder;
    /**
     * Order types from the type list response (code 5), offered by the type picker; null until
     * that response arrives.
     */
    private List<OrderFormOp> typeLst;

    /**
     * Tests the text already in the field (dest), not the text the edit would produce. If the
     * current text matches the pattern, the edit is accepted (null); otherwise the inserted
     * characters are dropped (empty string). With (5, 2), "12.3" matches, so one more digit is
     * accepted and gives "12.34". That text no longer matches, so further typed characters are
     * refused.
     */
    public class DecimalDigitsInputFilter implements InputFilter {
        Pattern mPattern;

        DecimalDigitsInputFilter(int digitsBeforeZero, int digitsAfterZero) {
            // digitsBeforeZero - 1 and digitsAfterZero - 1 become the repetition limits, so (5, 2)
            // gives {0,4} digits and {0,1} decimals. The empty alternative and the optional lone
            // dot also let an empty field or a single "." match.
            mPattern = Pattern.compile("[0-9]{0," + (digitsBeforeZero - 1) + "}+((\\.[0-9]{0," + (digitsAfterZero - 1) + "})?)||(\\.)?");
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            Matcher matcher = mPattern.matcher(dest);
            if (!matcher.matches()) {
                return "";
            }
            return null;
        }
    }

    /**
     * Only stores the arguments and prepares the window. Title removal has to be requested before
     * onCreate sets the content view, or the framework rejects it. productList is emptied so the
     * dialog starts with no product rows.
     */
    public OrderDialog(@NonNull Context context, String orderId, OrderGetResponse orderGetResponse) {
        super(context);
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        baseActivity = (FragmentActivity) context;

        application = (TrackApplication) baseActivity.getApplication();


        this.orderId = orderId;

        formFieldsHelper = new FormFieldsHelper(baseActivity);

        productList.clear();

        this.orderGetResponse = orderGetResponse;

    }

    /**
     * Binds views, colours them from the app configuration and wires the pickers. It then starts
     * the load chain with the order type request (code 5); nothing else is fetched until that
     * answer arrives.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.dialog_order);

        View rlHeader = findViewById(R.id.header_layout);
        ImageView btnHome = findViewById(R.id.btnHome);
        iv_done = findViewById(R.id.iv_done);

        Utils.setBackground(application.getConfig().getUi().getColors().getHeader().getBg(), rlHeader);

        TextView tvTitle = findViewById(R.id.title);
        Utils.setTextColor(application.getConfig().getUi().getColors().getHeader().getTitle(), tvTitle);

        findViewById(R.id.header_home_logo).setOnClickListener(instance);
        btnHome.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));

        iv_done.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));


        sv_container = findViewById(R.id.sv_container);
        pb_loader = findViewById(R.id.pb_loader);

        et_title = findViewById(R.id.et_title);
        RelativeLayout rl_form_type = findViewById(R.id.rl_form_type);
        ImageView iv_form_type_arrow = findViewById(R.id.iv_form_type_arrow);
        tv_order_type = findViewById(R.id.tv_form_type);

        et_description = findViewById(R.id.et_description);
        RelativeLayout rl_description_box = findViewById(R.id.rl_description_box);
        FontTextView tv_description = findViewById(R.id.tv_description);

        ll_type_details_header = findViewById(R.id.ll_type_details_header);
        ll_type_details = findViewById(R.id.ll_type_details);
        tv_type_title = findViewById(R.id.tv_type_title);

        ll_products = findViewById(R.id.ll_products);
        ImageView iv_product_add = findViewById(R.id.iv_product_add);
        ll_add_products = findViewById(R.id.ll_add_products);

        tv_sub_total = findViewById(R.id.tv_sub_total);
        tv_discount = findViewById(R.id.tv_discount);
        tv_total = findViewById(R.id.tv_total);
        rl_bottom_view = findViewById(R.id.rl_bottom_view);

        ll_actions = findViewById(R.id.ll_actions);

        ImageView iv_customer_arrow = findViewById(R.id.iv_customer_arrow);
        RelativeLayout rl_customer = findViewById(R.id.rl_customer);
        tv_customer = findViewById(R.id.tv_customer);

        ll_sl_type_after = findViewById(R.id.ll_sl_type_after);

        RelativeLayout rl_assign_to = findViewById(R.id.rl_assign_to);
        ImageView iv_assign_arrow = findViewById(R.id.iv_assign_arrow);
        tv_assign_to = findViewById(R.id.tv_assign_to);


        /*Implement to UI*/
        String bg_hex, fg_hex;
        // isBg swaps the roles of the two header colours. The chosen background becomes the accent
        // for fields and arrows, and the other colour tints the add-product icon. Color.parseColor
        // throws IllegalArgumentException if a configured value is not a valid colour string.
        if (application.getConfig().getUi().isBg()) {
            bg_hex = application.getConfig().getUi().getColors().getHeader().getBg();
            fg_hex = application.getConfig().getUi().getColors().getHeader().getSlider();
        } else {
            bg_hex = application.getConfig().getUi().getColors().getHeader().getSlider();
            fg_hex = application.getConfig().getUi().getColors().getHeader().getBg();
        }

        color = bg_hex;

        et_title.setBackground(Utils.getSelectorDrawable(bg_hex));
        rl_form_type.setBackground(Utils.getSelectorDrawable(bg_hex));
        rl_customer.setBackground(Utils.getSelectorDrawable(bg_hex));

        iv_form_type_arrow.setColorFilter(Color.parseColor(bg_hex));
        iv_customer_arrow.setColorFilter(Color.parseColor(bg_hex));
        rl_description_box.setBackground(Utils.getSelectorDrawable(bg_hex));

        tv_description.setTextColor(Color.parseColor(bg_hex));

        iv_product_add.setColorFilter(Color.parseColor(fg_hex));
        rl_assign_to.setBackground(Utils.getSelectorDrawable(bg_hex));
        iv_assign_arrow.setColorFilter(Color.parseColor(bg_hex));


        /*OnClickListener*/
        rl_form_type.setOnClickListener(instance);

        rl_assign_to.setOnClickListener(instance);

        iv_product_add.setOnClickListener(instance);
        iv_done.setOnClickListener(instance);

        rl_customer.setOnClickListener(instance);

        // The heading follows only the orderId given to the constructor; an id taken later from
        // the passed order does not change it.
        if (orderId != null) {
            tvTitle.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.order_update)));
        } else {
            tvTitle.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.create_order)));
        }

        process(5);

    }

    /**
     * Each picker opens the host's selection dialog with the list for that field, a tag naming it,
     * the current choice and this dialog as receiver, but only when the host is a BaseActivity.
     * Before the products response arrives, the customer, product and employee lists are passed as
     * null.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_customer:
                if (baseActivity instanceof BaseActivity) {
                    ((BaseActivity) baseActivity).showOrderSelectValueDialog(custEmpProducts != null ? custEmpProducts.getCustomers() : null, "CUSTOMER", customer, instance);
                }
                break;
            // No current choice is passed for products, because each pick adds another row instead
            // of replacing one.
            case R.id.iv_product_add:
                if (baseActivity instanceof BaseActivity) {
                    ((BaseActivity) baseActivity).showOrderSelectValueDialog(custEmpProducts != null ? custEmpProducts.getProducts() : null, "PRODUCT", null, instance);
                }
                break;
            case R.id.header_home_logo:
                instance.dismiss();
                break;
            case R.id.rl_assign_to:
                if (baseActivity instanceof BaseActivity) {
                    ((BaseActivity) baseActivity).showOrderSelectValueDialog(custEmpProducts != null ? custEmpProducts.getEmployees() : null, "EMPLOYEE", employee, instance);
                }
                break;
            // Done starts the save chain. It is made visible when the type list arrives and hidden
            // again for orders that are not editable.
            case R.id.iv_done:
                validate();
                break;
            case R.id.rl_form_type:
                if (baseActivity instanceof BaseActivity) {
                    ((BaseActivity) baseActivity).showOrderSelectValueDialog(typeLst, "TYPE", typeOrder, instance);
                }
                break;
        }
    }


    /**
     * Checks title, type, customer and products in that order and toasts only the first failure.
     * validateProducts runs only after the first three checks pass, and it also copies the rows
     * into the new orderRequest.
     */
    private void validate() {
        orderRequest = new OrderRequest();
        if (et_title == null || et_title.getText().toString().trim().isEmpty()) {
            GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.plz_enter_valid_title)), Toast.LENGTH_SHORT);
        } else if (typeOrder == null || typeOrder.getId() == null) {
            GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.select_Order_type)), Toast.LENGTH_SHORT);
        } else if (customer == null || customer.getId() == null) {
            GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.pl_sl_customer)), Toast.LENGTH_SHORT);
        } else if (!validateProducts(orderRequest)) {
            GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.please_select_at_least_one_product)), Toast.LENGTH_SHORT);
        } else {
            validateFormFields();
        }
    }

    /**
     * Closes the host's generic loader; it does nothing when the host is not a BaseActivity.
     */
    private void dismissLoader() {
        if (baseActivity instanceof BaseActivity) {
            ((BaseActivity) baseActivity).genericLoaderClose();
        }
    }

    /**
     * The save goes on only if the helper exists and its validate passes. The loader is closed
     * before the upload. A failed validation leaves orderRequest built but sends nothing.
     */
    private void validateFormFields() {
        if (formFieldsHelper != null && formFieldsHelper.validate()) {
            dismissLoader();
            formFieldsHelper.uploadS3();
        }
    }

    /**
     * Every answer first hides the inline progress bar, the host loader and the blocking progress.
     * It then acts only when Utils.handleResponse returns true, branching on the request code it
     * answers.
     */
    @SuppressLint("SetTextI18n")
    @Override
    public void onResponse(GenericResponse genericResponse, APIError error, int requestCode) {
        pb_loader.setVisibility(View.GONE);
        dismissLoader();
        Utils.hideProgress(baseActivity);
        if (Utils.handleResponse(instance, error, genericResponse, null, true, requestCode)) {
            switch (requestCode) {
                // Create, stage change and update all flag that lists should be reloaded and close
                // the dialog.
                case 0://Create Order
                case 3:
                case 2://Update Order
                    Constants.REFRESH_DATA = true;
                    dismiss();
                    break;
                // For a newly picked type, enable is true and the form is fetched next. For a
                // filled-in order, only the container and totals are revealed, which keeps the
                // filled values.
                case 6://get Products
                    custEmpProducts = (TicketCustEmpResponse) genericResponse;
                    if (enable) {
                        process(4);//get Form
                    } else {
                        sv_container.setVisibility(View.VISIBLE);
                        rl_bottom_view.setVisibility(View.VISIBLE);
                    }
                    break;
                // A new form resets the product rows: with productList empty, productsView hides
                // the row list and changeBottomValue writes 0.0 to all three totals. Picking
                // another type therefore discards the products already added.
                case 4://get Form
                    EmpGetFormResponse formResponse = (EmpGetFormResponse) genericResponse;

                    ll_sl_type_after.setVisibility(View.VISIBLE);

                    productList.clear();
                    bitViewProducts.clear();
                    productsValues.clear();
                    productsView();
                    changeBottomValue();

                    rl_bottom_view.setVisibility(View.VISIBLE);

                    tv_type_title.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.field)) + " ( " + formResponse.getTitle() + " )");
                    ll_type_details.removeAllViews();
                    // drawn even with no fields, so that the helper hands the save on to getFormFields
                    ll_type_details.addView(formFieldsHelper.formFieldsView(formResponse.getData(), true, "order", instance));
                    if (formResponse.getData() != null && !formResponse.getData().isEmpty()) {
                        ll_type_details_header.setVisibility(View.VISIBLE);
                    } else {
                        ll_type_details_header.setVisibility(View.GONE);
                    }

                    break;
                // The types are copied into a new list. For an existing order, enable is cleared
                // before autoFillData so that its products request does not lead to a form fetch.
                case 5://order Type
                    OrderFormOpResponse orderFormOpResponse = (OrderFormOpResponse) genericResponse;
                    typeLst = new ArrayList<>();
                    typeLst.addAll(orderFormOpResponse.getData());

                    sv_container.setVisibility(View.VISIBLE);
                    iv_done.setVisibility(View.VISIBLE);

                    if (orderGetResponse != null) {
                        enable = false;
                        autoFillData(orderGetResponse);
                    }

                    break;
            }
        }
    }

    @SuppressLint("SetTextI18n")
    private void autoFillData(OrderGetResponse response) {
        if (response != null) {
            orderId = response.getId();
            typeOrder = new OrderFormOp(response.getOrderformTitle(), response.getOrderFormId());
            customer = new OrderFormOp(response.getEmpCustomerTitle(), response.getEmpCustomerId());
            // Without an assignee id, the employee choice stays as it was, which is null on a
            // fresh dialog.
            if (response.getEmpId() != null) {
                employee = new OrderFormOp(response.getEmpName(), response.getEmpId());
            }

            process(6);

            ll_sl_type_after.setVisibility(View.VISIBLE);

            et_title.setText(response.getTitle());
            et_title.setSelection(et_title.getText().length());

            tv_order_type.setText(typeOrder != null ? typeOrder.getName() : null);
            tv_type_title.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.field)) + " ( " + typeOrder.getName() + " )");
            tv_order_type.setTextColor(Color.BLACK);

            tv_customer.setText(customer != null ? customer.getName() : null);
            tv_customer.setTextColor(Color.BLACK);

            tv_assign_to.setText(employee != null ? employee.getName() : null);
            tv_assign_to.setTextColor(Color.BLACK);

            et_description.setText(response.getDesc());
            et_description.setSelection(et_description.getText().length());

            ll_type_details.removeAllViews();
            ll_type_details_header.setVisibility(View.GONE);
            // Whether these fields are editable follows response.isEdit(), which also decides
            // below whether the save button is hidden. Drawn even with no fields, so that the
            // helper hands the save on to getFormFields.
            ll_type_details.addView(formFieldsHelper.formFieldsView(response.getData(), response.isEdit(), "order", instance));
            if (response.getData() != null && !response.getData().isEmpty()) {
                ll_type_details_header.setVisibility(View.VISIBLE);
            }

            if (response.getProducts() != null && !response.getProducts().isEmpty()) {
                ll_products.setVisibility(View.VISIBLE);

                // Saved values are stored before productsView so the rows show the order's
                // quantity, price and discount rather than only the default sale price. A missing
                // price or discount becomes an empty field.
                for (Product product : response.getProducts()) {
                    productList.add(product);
                    productsValues.put(product.getId(), new GetProductsData(product.getSalePrice() != null ? String.valueOf(product.getSalePrice()) : "", product.getDiscount() != null ? String.valueOf(product.getDiscount()) : "", String.valueOf(product.getQuantity())));
                }

                productsView();

                // Recomputes the totals from the rows just drawn and re-saves productsValues from
                // them.
                changeBottomValue();
            }

            actionView(response.getAction());


            if (!response.isEdit()) {
                iv_done.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Codes 4, 5 and 6 show the inline progress bar and 3 shows a blocking progress. Codes 0, 2
     * and 3 clear Constants.REFRESH_DATA, which onResponse sets again only when the answer is
     * handled. Unknown codes do nothing.
     */
    @Override
    public void process(int requestCode) {
        switch (requestCode) {
            case 0://Create Order
                Constants.REFRESH_DATA = false;
                TrackAPIManager.getInstance().createOrder(instance, orderRequest, application.getCurrentUser(), requestCode);
                break;
            case 2://Update
                Constants.REFRESH_DATA = false;
                TrackAPIManager.getInstance().updateOrder(instance, orderRequest, application.getCurrentUser(), orderId, requestCode);
                break;
            case 3://Order Stage update
                Constants.REFRESH_DATA = false;
                Utils.showProgress(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.loading)), false, baseActivity);
                TrackAPIManager.getInstance().orderUpdateStage(instance, application.getCurrentUser(), orderId, actionKey, requestCode);
                break;
            case 4://get Form
                pb_loader.setVisibility(View.VISIBLE);
                // Both the form and products requests send the selected type id, or null before
                // any type is chosen.
                TrackAPIManager.getInstance().empGetForm(instance, application.getCurrentUser(), typeOrder != null ? typeOrder.getId() : null, requestCode);
                break;
            case 5://Order Type list
                pb_loader.setVisibility(View.VISIBLE);
                TrackAPIManager.getInstance().orderTypeList(instance, application.getCurrentUser(), requestCode);
                break;
            case 6://get Products
                pb_loader.setVisibility(View.VISIBLE);
                TrackAPIManager.getInstance().ticketCustEmp(instance, application.getCurrentUser(), typeOrder != null ? typeOrder.getId() : null, requestCode);
                break;
        }
    }

    /**
     * Clears the container and inflates one row per product in a copy of productList, registering
     * each row in bitViewProducts. Each row is filled from the product's sale price, then from any
     * saved values, and gets delete and Done handling. An empty or null list hides the container
     * instead.
     */
    private void productsView() {
        ll_add_products.removeAllViews();
        if (productList != null && !productList.isEmpty()) {
            ll_add_products.setVisibility(View.VISIBLE);
            List<Product> existList;
            existList = new ArrayList<>();
            existList.addAll(productList);
            for (final Product product : existList) {

                View view = LayoutInflater.from(baseActivity).inflate(R.layout.products_view, null);

                FontTextView tv_title = view.findViewById(R.id.tv_title);
                ImageView iv_delete = view.findViewById(R.id.iv_delete);
                final FontEditTextView et_quantity = view.findViewById(R.id.et_quantity);
                final FontEditTextView et_discount = view.findViewById(R.id.et_discount);
                final FontEditTextView et_sale_price = view.findViewById(R.id.et_sale_price);
                LinearLayout ll_product_container = view.findViewById(R.id.ll_product_container);

                View view_divider = view.findViewById(R.id.view_divider);

                bitViewProducts.put(product.getId(), view);

                tv_title.setText(product.getTitle());

                // Default price from the product, replaced just below when saved values exist, so
                // a rebuild keeps what was typed before the last save.
                et_sale_price.setText(product.getSalePrice() != null ? String.valueOf(product.getSalePrice()) : "");

                // Only price and discount get the decimal filter; quantity keeps whatever input
                // the layout allows.
                et_sale_price.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(5, 2)});
                et_discount.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(5, 2)});

                if (productsValues != null && !productsValues.isEmpty()) {
                    GetProductsData data = productsValues.get(product.getId());
                    if (data != null) {
                        et_sale_price.setText(data.getSalePrice());
                        et_sale_price.setSelection(et_sale_price.getText().length());
                        et_discount.setText(data.getDiscount());
                        et_discount.setSelection(et_discount.getText().length());

                        et_quantity.setText(data.getQuantity());
                        et_quantity.setSelection(et_quantity.getText().length());
                    }
                }

                ll_product_container.setBackground(Utils.getSelectorDrawable(color));
                view_divider.setBackgroundColor(Color.parseColor(color));
                et_quantity.setBackground(Utils.getSelectorDrawable(color));
                et_discount.setBackground(Utils.getSelectorDrawable(color));
                et_sale_price.setBackground(Utils.getSelectorDrawable(color));

                iv_delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // After confirmation, the product and its saved values are removed and all
                        // rows are rebuilt. The remaining rows show the values last saved by
                        // changeBottomValue, and totals are recomputed from them.
                        ConfirmDialog.newInstance(new ConfirmDialogCallBack() {
                            @Override
                            public void onYes() {
                                productList.remove(product);
                                productsValues.remove(product.getId());
                                productsView();
                                changeBottomValue();
                            }

                            @Override
                            public void onNo() {

                            }
                        }, Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.are_sure)), Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.confirm_delete)) + " " + product.getTitle(), null).show(baseActivity.getSupportFragmentManager(), Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.confirm)));
                    }
                });


                // Totals are recomputed only here on Done, when a row is added or deleted, and when rows
                // are filled from a form or an existing order. Editing quantity or price alone
                // does not update them.
                et_discount.setImeOptions(EditorInfo.IME_ACTION_DONE);
                et_discount.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView textView, int action, KeyEvent keyEvent) {
                        if (action == EditorInfo.IME_ACTION_DONE) {
                            changeBottomValue();
                            hideKeypad(et_discount);
                            return true;
                        }
                        return false;
                    }

                });


                ll_add_products.addView(view);
            }
        } else {
            ll_add_products.setVisibility(View.GONE);
        }

    }

    /**
     * Hides the soft keyboard for the field's window. A missing service or any exception leaves
     * the keyboard as it is.
     */
    private void hideKeypad(FontEditTextView editText) {
        try {
            InputMethodManager imm = (InputMethodManager) baseActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
            }
        } catch (Exception ignored) {

        }
    }

    /**
     * Sums the rows into three totals and saves each row's trimmed texts into productsValues. The
     * map is cleared first, so it only holds listed products that have a row. Subtotal adds price
     * times quantity, and discount adds quantity times the per-unit discount: price 10, quantity 3
     * and discount 2 give 30.0, 6.0 and 24.0. A row without a quantity adds nothing, and with no
     * products or rows all three totals show 0.0.
     */
    private void changeBottomValue() {
        double total_amount = 0;
        double discount = 0;
        double total = 0;
        productsValues.clear();
        if (productList != null && !productList.isEmpty() && bitViewProducts != null && bitViewProducts.size() > 0) {
            for (Product product : productList) {
                View view = bitViewProducts.get(product.getId());
                if (view != null) {

                    FontEditTextView et_quantity = view.findViewById(R.id.et_quantity);
                    FontEditTextView et_discount = view.findViewById(R.id.et_discount);
                    FontEditTextView et_sale_price = view.findViewById(R.id.et_sale_price);

                    if (et_sale_price != null && et_sale_price.getText().toString().trim().length() > 0) {
                        if (et_quantity != null && et_quantity.getText().toString().trim().length() > 0) {
                            total_amount = total_amount + parseAmount(et_sale_price.getText().toString()) * parseAmount(et_quantity.getText().toString());
                        }
                    }
                    if (et_quantity != null && et_quantity.getText().toString().trim().length() > 0) {
                        if (et_discount != null && et_discount.getText().toString().trim().length() > 0) {
                            discount = discount + parseAmount(et_quantity.getText().toString()) * parseAmount(et_discount.getText().toString());
                        }
                    }
                    // Reassigned on every row, so after the loop it equals the final subtotal
                    // minus the final discount.
                    total = total_amount - discount;

                    // Expects all three fields in the row layout, since their text is read here
                    // without the null checks used above.
                    productsValues.put(product.getId(), new GetProductsData(et_sale_price.getText().toString().trim(), et_discount.getText().toString().trim(), et_quantity.getText().toString().trim()));
                }
            }
            tv_sub_total.setText(String.valueOf(total_amount));
            tv_discount.setText(String.valueOf(discount));
            tv_total.setText(String.valueOf(total));
        } else {
            tv_sub_total.setText("0.0");
            tv_discount.setText("0.0");
            tv_total.setText("0.0");
        }
    }


    /**
     * Non-numeric text such as "abc" or a lone "." counts as 0 instead of throwing; surrounding
     * spaces are trimmed first.
     */
    private double parseAmount(String text) {
        try {
            return Double.parseDouble(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Draws one button per stage action, labelled with its value. Confirming sets actionKey to its
     * key and sends the stage update (code 3), which closes the dialog when handled. With no
     * actions, the bar is hidden.
     */
    private void actionView(List<KeyValue> actions) {
        ll_actions.removeAllViews();
        if (actions != null && !actions.isEmpty()) {
            ll_actions.setVisibility(View.VISIBLE);
            for (final KeyValue keyValue : actions) {

                View view = LayoutInflater.from(baseActivity).inflate(R.layout.order_action_view, null);

                FontButton btn_action = view.findViewById(R.id.btn_action);

                btn_action.setText(keyValue.getValue());

                btn_action.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        ConfirmDialog.newInstance(new ConfirmDialogCallBack() {
                            @Override
                            public void onYes() {
                                actionKey = keyValue.getKey();
                                process(3);
                            }

                            @Override
                            public void onNo() {

                            }
                        }, Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.are_sure)), Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.order_change_status)), null).show(baseActivity.getSupportFragmentManager(), Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.confirm)));

                    }
                });

                ll_actions.addView(view);
            }
        } else {
            ll_actions.setVisibility(View.GONE);
        }
    }


    /**
     * Valid only when at least one product has a drawn row and every drawn row has a quantity; the
     * first row without one makes the result invalid and stops the scan. Each accepted row becomes
     * a Products entry with id, quantity and, when given, a discount, all parsed through
     * parseAmount. Products without a row are skipped and do not affect validity.
     */
    private boolean validateProducts(OrderRequest orderRequest) {
        boolean valid = false;
        List<Products> value_lst = new ArrayList<>();
        if (productList != null && !productList.isEmpty() && bitViewProducts != null && bitViewProducts.size() > 0) {
            value_lst.clear();
            valid = true;
            for (Product product : productList) {
                View view = bitViewProducts.get(product.getId());
                if (view != null) {
                    FontEditTextView et_quantity = view.findViewById(R.id.et_quantity);
                    FontEditTextView et_discount = view.findViewById(R.id.et_discount);
                    if (et_quantity != null && et_quantity.getText().toString().trim().length() > 0) {
                        Products products = new Products();
                        products.setProductId(product.getId());
                        if (et_discount != null && et_discount.getText().toString().trim().length() > 0) {
                            products.setDiscount(Double.valueOf(parseAmount(et_discount.getText().toString())));
                        }

                        products.setQuantity(Double.valueOf(parseAmount(et_quantity.getText().toString())));

                        value_lst.add(products);
                    } else {
                        valid = false;
                        break;
                    }
                }
            }
            // Even on failure, the entries gathered so far are set on the request, but validate
            // then stops before anything is sent.
            if (!value_lst.isEmpty() && orderRequest != null) {
                orderRequest.setProducts(value_lst);
            }
            return valid;
        } else {
            return valid;
        }

    }

    /**
     * Update (code 2) is sent when orderId is set, including an id taken from a filled-in order;
     * otherwise create (code 0) is sent. typeOrder and customer are read without null checks,
     * relying on validate having passed. An empty description is sent as null.
     */
    @Override
    public void getFormFields() {
        if (orderRequest != null) {
            orderRequest.setTitle(et_title.getText().toString().trim());
            orderRequest.setOrderFormId(typeOrder.getId());
            orderRequest.setEmpCustomerId(customer.getId());
            orderRequest.setAssignTo(employee != null ? employee.getId() : null);
            orderRequest.setDescription(!et_description.getText().toString().trim().isEmpty() ? et_description.getText().toString().trim() : null);
            orderRequest.setData(formFieldsHelper != null ? formFieldsHelper.getValuesMap() : null);
            if (orderId != null) {
                process(2);//update
            } else {
                process(0);//create
            }
        } else {
            dismissLoader();
        }
    }

    /**
     * Replaces the type, re-enables the form fetch and requests that type's products. The answer
     * then fetches the form, which resets the product rows.
     */
    @Override
    public void getType(OrderFormOp op) {
        typeOrder = op;
        tv_order_type.setText(typeOrder.getName());
        tv_order_type.setTextColor(Color.BLACK);
        enable = true;
        process(6);
    }

    /**
     * Only records and shows the customer; nothing is fetched.
     */
    @Override
    public void getCustomer(OrderFormOp op) {
        customer = op;
        tv_customer.setText(customer.getName());
        tv_customer.setTextColor(Color.BLACK);
    }

    /**
     * Records and shows the assignee, which getFormFields sends as assignTo.
     */
    @Override
    public void getEmployee(OrderFormOp op) {
        employee = op;
        tv_assign_to.setText(employee.getName());
        tv_assign_to.setTextColor(Color.BLACK);
    }

    /**
     * Totals run once before adding, so the values typed so far are saved first; otherwise the
     * rebuild would show only values saved earlier. The new row starts from the picked product's
     * sale price, and totals run again to include it.
     */
    @Override
    public void getProduct(OrderFormOp op) {
        changeBottomValue();
        productList.add(new Product(op.getId(), op.getTitle(), op.getSalePrice()));
        productsView();
        changeBottomValue();
    }

    /**
     * No extra handling on logout; the network-error and timeout hooks below are empty as well.
     */
    @Override
    public void onLogOut(int requestCode) {

    }

    @Override
    public void onNetworkErrorClose() {

    }

    @Override
    public void onRequestTimeOut() {

    }

    /**
     * No entity is supplied through this hook, because process passes the request data straight to
     * the API manager.
     */
    @Override
    public Object getEntity(int requestCode) {
        return null;
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

}
