package com.cyrobex.track;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.cyrobex.track.dialog.ConfirmDialog;
import com.cyrobex.track.response.ChannelType;
import com.cyrobex.track.util.Utils;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import trackserver.TrackServer;

/**
 * Employee jobs of expenses, payment types, advance payments, products, orders, service requests
 * and customer support, each run from StartActivity against the server stand-in.
 */
public class ExpenseJobsTest extends TrackTestBase {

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

    private static boolean hasRow(Adapter adapter, ViewGroup parent, String text) {
        for (int i = 0; i < adapter.getCount(); i++) {
            if (String.join("\n", texts(adapter.getView(i, null, parent))).contains(text)) {
                return true;
            }
        }
        return false;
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
        pick(host, id, R.id.lv_place, title);
    }

    /** As above, with the picker's list id; the click is repeated until the picker's data has come. */
    private static void pick(Dialog host, int id, int listId, String title) {
        Dialog before = ShadowDialog.getLatestDialog();
        waitUntil(() -> {
            if (ShadowDialog.getLatestDialog() == before) {
                host.findViewById(id).performClick();
            }
            return ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing();
        });
        Dialog picker = ShadowDialog.getLatestDialog();
        ListView list = picker.findViewById(listId);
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
        waitForText(detail, "Taxi from airport to client office");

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

        // document types sit in the employee settings' tab: one needs an entity
        open(base, ChannelType.employee_settings);
        ((ViewPager) base.findViewById(R.id.pager)).setCurrentItem(5);
        waitForText(base, "Driving licence");
        base.findViewById(R.id.iv_header_add).performClick();
        Dialog doc = nextDialog(edit);
        ((EditText) doc.findViewById(R.id.et_title)).setText("Vehicle permit");
        doc.findViewById(R.id.btn_add).performClick();
        waitForToast(text(base, R.string.plz_select_valid_entity));
        ((Spinner) doc.findViewById(R.id.spn_status)).setSelection(2);
        ((CheckBox) doc.findViewById(R.id.cb_expire_date)).setChecked(true);
        doc.findViewById(R.id.btn_add).performClick();
        waitUntil(() -> TrackServer.store().find("expense_doc_types", "title", "Vehicle permit") != null);
        JsonObject permit = TrackServer.store().find("expense_doc_types", "title", "Vehicle permit");
        assertEquals("VEHICLE", permit.get("entity").getAsString());
        assertTrue(permit.get("expire").getAsBoolean());
    }

    @Test
    public void advancePaymentsListAndAdd() {
        BaseActivity base = loginAs("admin", "admin123");
        open(base, ChannelType.employee_advance_payment);
        waitForText(base, "TXN-1002");

        base.findViewById(R.id.iv_header_add).performClick();
        Dialog add = nextDialog(null);
        add.findViewById(R.id.btn_add).performClick();
        waitForToast(text(base, R.string.plz_select_valid_employee));

        pick(add, R.id.rl_employee, "Ravi Kumar");
        add.findViewById(R.id.rl_date).performClick();
        DatePickerDialog date = (DatePickerDialog) nextDialog(add);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ((EditText) add.findViewById(R.id.et_amount)).setText("750");
        pick(add, R.id.rl_paid, "Cash");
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

        // the status filter keeps the inactive products only
        base.findViewById(R.id.iv_header_filter).performClick();
        Dialog filter = nextDialog(create);
        filter.findViewById(R.id.ll_filter).findViewWithTag("INACTIVE").performClick();
        filter.findViewById(R.id.tv_apply).performClick();
        ListView products = base.findViewById(R.id.lv_product);
        waitUntil(() -> products.getAdapter().getCount() == 1);
        row(products.getAdapter(), products, "Wall bracket");
    }

    @Test
    public void ordersListStageAndNotes() {
        BaseActivity base = loginAs("admin", "admin123");
        // the order forms channel lists the forms of the ORDER kind
        open(base, ChannelType.employee_order_form);
        waitForText(base, "Retail order");
        assertFalse(String.join("\n", texts(base)).contains("Site visit"));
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
        waitUntil(() -> hasRow(list.getAdapter(), list, "Blue River cartridges"));
    }

    @Test
    public void serviceRequestsAndCustomerSupport() {
        BaseActivity base = loginAs("admin", "admin123");
        open(base, ChannelType.employee_service_request_form);
        waitForText(base, "Installation");
        open(base, ChannelType.employee_service_request);
        waitForText(base, "Purifier leaking");

        // a new request needs its details
        base.findViewById(R.id.iv_header_add).performClick();
        Dialog ticket = nextDialog(null);
        ticket.findViewById(R.id.btn_create).performClick();
        waitForToast(text(base, R.string.pl_enter_details));
        ((EditText) ticket.findViewById(R.id.et_title)).setText("Noisy pump");
        ticket.findViewById(R.id.btn_create).performClick();
        waitForToast(text(base, R.string.select_type));
        pick(ticket, R.id.rl_service_type, R.id.lv_task_type, "Installation");
        pick(ticket, R.id.rl_customer, R.id.lv_session, "Blue River Traders");
        ticket.findViewById(R.id.btn_create).performClick();
        waitUntil(() -> TrackServer.store().find("service_requests", "title", "Noisy pump") != null);
        JsonObject request = TrackServer.store().find("service_requests", "title", "Noisy pump");
        assertEquals("sf1", request.get("serviceTypeId").getAsString());
        assertEquals("ec2", request.get("empCustomerId").getAsString());
        waitUntil(() -> !ticket.isShowing());

        // an open request moves to its next stage
        ListView requests = base.findViewById(R.id.lv_serReq);
        waitUntil(() -> hasRow(requests.getAdapter(), requests, "Filter replacement"));
        row(requests.getAdapter(), requests, "Filter replacement").findViewById(R.id.ll_top_container).performClick();
        Dialog request2 = nextDialog(ticket);
        waitUntil(() -> request2.findViewById(R.id.btn_action).getVisibility() == View.VISIBLE);
        request2.findViewById(R.id.btn_action).performClick();
        Dialog stage = nextDialog(request2);
        Spinner stages = stage.findViewById(R.id.spn_status);
        waitUntil(() -> stages.getAdapter().getCount() > 1);
        stages.setSelection(1);
        stage.findViewById(R.id.btn_yes).performClick();
        waitUntil(() -> item("service_requests", "sr2").has("stageId"));
        assertEquals("st3", item("service_requests", "sr2").get("stageId").getAsString());
        request2.dismiss();

        // customer support: listed, and a query raised
        open(base, ChannelType.customer_user_support);
        waitForText(base, "Anil Mehta");
        ListView supports = base.findViewById(R.id.lv_data);
        row(supports.getAdapter(), supports, "Priya Nair");
        base.findViewById(R.id.iv_header_add).performClick();
        Dialog support = nextDialog(stage);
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
