package com.cyrobex.track;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;

import com.cyrobex.track.dialog.ConfirmDialog;
import com.cyrobex.track.dialog.PaymentDialog;
import com.cyrobex.track.model.Asset;
import com.cyrobex.track.model.KeyValue;
import com.cyrobex.track.response.ChannelType;
import com.cyrobex.track.util.Utils;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import trackserver.TrackServer;

/**
 * Employee jobs of expenses, payment types, advance payments, products, orders, service requests
 * and customer support, each run from StartActivity against the server stand-in.
 */
public class ExpenseJobsTest extends TrackTestBase {

    private static String text(Context context, int res) {
        return Utils.getLocaleValue(context, context.getString(res));
    }

    private static void waitForToast(String text) {
        waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Waits for a new dialog (not the given one) to show and returns it. */
    private static Dialog nextDialog(Dialog before) {
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog() != before
                && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    private static void waitForText(Dialog dialog, String text) {
        waitUntil(() -> String.join("\n", texts(dialog.getWindow().getDecorView())).contains(text));
    }

    /** The row of the adapter whose texts contain the text, bound fresh. */
    private static View row(Adapter adapter, ViewGroup parent, String text) {
        waitUntil(() -> adapter.getCount() > 0);
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, parent);
            if (String.join("\n", texts(row)).contains(text)) {
                return row;
            }
        }
        throw new AssertionError("no row " + text);
    }

    /** Opens the picker from the host's view and picks the row with the title. */
    private static void pick(Dialog host, int id, String title) {
        host.findViewById(id).performClick();
        Dialog picker = nextDialog(host);
        ListView list = picker.findViewById(R.id.lv_place);
        row(list.getAdapter(), list, title).performClick();
        picker.findViewById(R.id.iv_done).performClick();
        waitUntil(() -> !picker.isShowing());
    }

    private static JsonObject item(String collection, String id) {
        return TrackServer.store().find(collection, "id", id);
    }

    @Test
    public void expensesByStatusApproveAndReject() {
        BaseActivity base = loginAs("admin", "admin123");
        open(base, ChannelType.employee_expense);
        // the first tab holds the pending expenses only
        waitForText(base, "Taxi fare");
        StickyListHeadersListView pending = base.findViewById(R.id.lv_task);
        assertEquals(2, pending.getAdapter().getCount());

        // the form filter keeps the expenses of the chosen form, and its chip clears it
        base.findViewById(R.id.iv_header_filter).performClick();
        Dialog filter = nextDialog(null);
        ListView forms = filter.findViewById(R.id.lv_task_type);
        row(forms.getAdapter(), forms, "Food").findViewById(R.id.ll_parent_item).performClick();
        filter.findViewById(R.id.tv_apply).performClick();
        waitUntil(() -> pending.getAdapter().getCount() == 1);
        row(pending.getAdapter(), pending, "Team lunch");
        base.findViewById(R.id.iv_task_type_close).performClick();
        waitUntil(() -> pending.getAdapter().getCount() == 2);
        row(pending.getAdapter(), pending, "Taxi fare").performClick();
        Dialog detail = nextDialog(filter);
        waitForText(detail, "Airport to client office");

        // rejecting needs a comment
        detail.findViewById(R.id.ll_reject).performClick();
        Dialog reject = nextDialog(detail);
        reject.findViewById(R.id.ll_submit).performClick();
        waitForToast(text(base, R.string.enter_comment));
        reject.findViewById(R.id.ll_cancel).performClick();

        // approving sends the amount
        detail.findViewById(R.id.ll_approve).performClick();
        Dialog approve = nextDialog(detail);
        ((EditText) approve.findViewById(R.id.el_approved_amount)).setText("400");
        ((EditText) approve.findViewById(R.id.et_comment)).setText("Within policy");
        approve.findViewById(R.id.ll_submit).performClick();
        waitUntil(() -> "APPROVED".equals(item("expenses", "ex1").get("status").getAsString()));
        assertEquals(400.0, item("expenses", "ex1").get("approved").getAsDouble(), 0.001);
        assertEquals("Within policy", item("expenses", "ex1").get("comments").getAsString());
    }

    @Test
    public void paymentTypesListCreateAndUpdate() {
        BaseActivity base = loginAs("admin", "admin123");
        open(base, ChannelType.employee_expense_type);
        waitForText(base, "Bank transfer");

        base.findViewById(R.id.iv_header_add).performClick();
        Dialog create = nextDialog(null);
        create.findViewById(R.id.btn_add).performClick();
        waitForToast(text(base, R.string.plz_enter_valid_title));
        ((EditText) create.findViewById(R.id.et_title)).setText("Card");
        create.findViewById(R.id.btn_add).performClick();
        waitUntil(() -> TrackServer.store().find("exp_payment_types", "title", "Card") != null);
        waitForText(base, "Card");

        // an existing type is renamed and deactivated from its row
        ListView list = base.findViewById(R.id.list_view);
        row(list.getAdapter(), list, "Cheque").performClick();
        Dialog edit = nextDialog(create);
        waitUntil(() -> "Cheque".equals(((EditText) edit.findViewById(R.id.et_title)).getText().toString()));
        ((EditText) edit.findViewById(R.id.et_title)).setText("Cheque deposit");
        ((Spinner) edit.findViewById(R.id.spn_status)).setSelection(2);
        edit.findViewById(R.id.btn_add).performClick();
        waitUntil(() -> "Cheque deposit".equals(item("exp_payment_types", "pt3").get("title").getAsString()));
        assertEquals("ACTIVE", item("exp_payment_types", "pt3").get("status").getAsString());
    }

    @Test
    public void advancePaymentsListAndAdd() {
        BaseActivity base = loginAs("admin", "admin123");
        open(base, ChannelType.employee_advance_payment);
        waitForText(base, "TXN-1002");

        base.findViewById(R.id.iv_header_add).performClick();
        PaymentDialog add = (PaymentDialog) nextDialog(null);
        add.findViewById(R.id.btn_add).performClick();
        waitForToast(text(base, R.string.plz_select_valid_employee));

        // the pickers answer through the dialog's callbacks
        Asset ravi = new Asset();
        ravi.setId("a4");
        ravi.setTitle("Ravi Kumar");
        add.getToAssign(ravi);
        add.getDate(Calendar.getInstance(), null);
        ((EditText) add.findViewById(R.id.et_amount)).setText("750");
        add.getKeyValue(new KeyValue("pt1", "Cash"), 0);
        ((EditText) add.findViewById(R.id.et_reference_id)).setText("TXN-2001");
        add.findViewById(R.id.btn_add).performClick();
        waitUntil(() -> TrackServer.store().find("advance_payments", "referenceId", "TXN-2001") != null);
        JsonObject saved = TrackServer.store().find("advance_payments", "referenceId", "TXN-2001");
        assertEquals("a4", saved.get("assetId").getAsString());
        assertEquals("pt1", saved.get("expPayTypeId").getAsString());
        assertEquals("INR", saved.get("currency").getAsString());
        waitForText(base, "TXN-2001");
    }

    @Test
    public void productsListCreateAndStatusFilter() {
        BaseActivity base = loginAs("admin", "admin123");
        open(base, ChannelType.employee_products);
        waitForText(base, "Filter cartridge");

        base.findViewById(R.id.iv_header_add).performClick();
        Dialog create = nextDialog(null);
        ((EditText) create.findViewById(R.id.et_title)).setText("Tap adapter");
        create.findViewById(R.id.iv_done).performClick();
        waitForToast(text(base, R.string.sku_empty));
        ((EditText) create.findViewById(R.id.et_sku)).setText("TA-1");
        ((EditText) create.findViewById(R.id.et_sale_price)).setText("120");
        ((EditText) create.findViewById(R.id.et_opc_stock)).setText("15");
        create.findViewById(R.id.iv_done).performClick();
        waitUntil(() -> TrackServer.store().find("products", "sku", "TA-1") != null);
        assertEquals("Tap adapter", TrackServer.store().find("products", "sku", "TA-1").get("title").getAsString());
        waitForText(base, "Tap adapter");
    }

    @Test
    public void ordersListStageAndNotes() {
        BaseActivity base = loginAs("admin", "admin123");
        open(base, ChannelType.employee_orders);
        waitForText(base, "Greenleaf monthly stock");

        ListView list = base.findViewById(R.id.lv_orders);
        row(list.getAdapter(), list, "Greenleaf monthly stock").findViewById(R.id.ll_top_container).performClick();
        Dialog detail = nextDialog(null);
        waitForText(detail, "Dispatch");

        // a note must have text
        detail.findViewById(R.id.fab_notes).performClick();
        Dialog notes = nextDialog(detail);
        notes.findViewById(R.id.ll_submit).performClick();
        waitForToast(text(base, R.string.plz_enter_note));
        ((EditText) notes.findViewById(R.id.et_comment)).setText("Customer asked for morning delivery");
        notes.findViewById(R.id.ll_submit).performClick();
        waitUntil(() -> TrackServer.store().find("order_notes", "notes", "Customer asked for morning delivery") != null);
        assertEquals("or1", TrackServer.store().find("order_notes", "notes", "Customer asked for morning delivery").get("orderId").getAsString());

        // the stage moves on once confirmed
        detail.findViewById(R.id.ll_actions).findViewById(R.id.btn_action).performClick();
        final ConfirmDialog[] confirm = new ConfirmDialog[1];
        waitUntil(() -> {
            for (Fragment f : base.getSupportFragmentManager().getFragments()) {
                if (f instanceof ConfirmDialog) {
                    confirm[0] = (ConfirmDialog) f;
                }
            }
            return confirm[0] != null;
        });
        confirm[0].getView().findViewById(R.id.btn_cancel).performClick();
        waitUntil(() -> "DISPATCHED".equals(item("orders", "or1").get("stage").getAsString()));

        // a new order: the title is checked first, then type, customer and products are picked
        base.findViewById(R.id.fab_add).performClick();
        Dialog order = nextDialog(detail);
        waitUntil(() -> order.findViewById(R.id.iv_done).getVisibility() == View.VISIBLE);
        order.findViewById(R.id.iv_done).performClick();
        waitForToast(text(base, R.string.plz_enter_valid_title));
        ((EditText) order.findViewById(R.id.et_title)).setText("Blue River cartridges");
        pick(order, R.id.rl_form_type, "Retail order");
        waitUntil(() -> order.findViewById(R.id.ll_sl_type_after).getVisibility() == View.VISIBLE);
        waitForText(order, "Delivery note");
        pick(order, R.id.rl_customer, "Blue River Traders");
        pick(order, R.id.iv_product_add, "Filter cartridge");
        ((EditText) order.findViewById(R.id.ll_add_products).findViewById(R.id.et_quantity)).setText("3");
        order.findViewById(R.id.iv_done).performClick();
        waitUntil(() -> TrackServer.store().find("orders", "title", "Blue River cartridges") != null);
        JsonObject saved = TrackServer.store().find("orders", "title", "Blue River cartridges");
        assertEquals("of1", saved.get("orderFormId").getAsString());
        assertEquals("ec2", saved.get("empCustomerId").getAsString());
        assertEquals("pr2", saved.getAsJsonArray("products").get(0).getAsJsonObject().get("productId").getAsString());
    }

    @Test
    public void serviceRequestsAndCustomerSupport() {
        BaseActivity base = loginAs("admin", "admin123");
        open(base, ChannelType.employee_service_request);
        waitForText(base, "Purifier leaking");

        // a new request needs its details
        base.findViewById(R.id.iv_header_add).performClick();
        Dialog ticket = nextDialog(null);
        ticket.findViewById(R.id.btn_create).performClick();
        waitForToast(text(base, R.string.pl_enter_details));
        ticket.dismiss();

        // customer support: listed, and a query raised
        open(base, ChannelType.customer_user_support);
        waitForText(base, "Anil Mehta");
        ListView supports = base.findViewById(R.id.lv_data);
        row(supports.getAdapter(), supports, "Priya Nair");
        base.findViewById(R.id.iv_header_add).performClick();
        Dialog support = nextDialog(ticket);
        support.findViewById(R.id.iv_done).performClick();
        waitForToast(text(base, R.string.plz_enter_valid_query));
        ((Spinner) support.findViewById(R.id.spn_query)).setSelection(2);
        ((EditText) support.findViewById(R.id.et_name)).setText("Kiran Rao");
        ((EditText) support.findViewById(R.id.et_mobile)).setText("9876543210");
        ((EditText) support.findViewById(R.id.et_comment)).setText("Please reset my password");
        ((EditText) support.findViewById(R.id.et_email)).setText("kiran@example.com");
        support.findViewById(R.id.iv_done).performClick();
        waitUntil(() -> TrackServer.store().find("supports", "name", "Kiran Rao") != null);
        JsonObject saved = TrackServer.store().find("supports", "name", "Kiran Rao");
        assertEquals("Password reset", saved.get("query").getAsString());
        assertTrue(saved.get("email").getAsString().contains("kiran"));
    }
}
