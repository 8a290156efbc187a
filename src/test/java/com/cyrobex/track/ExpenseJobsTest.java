/*
 * Robolectric tests for the expense, payment type, document type, advance payment, product, order,
 * service request and customer support screens, driven through their views and checked against the
 * TrackServer store. nextDialog tells new dialogs from old ones by identity, and row and hasRow
 * bind list rows fresh from the adapter to read or click them. pick opens a list picker, chooses a
 * row and confirms it, and confirm presses the confirm fragment's button. Several tests insert or
 * change store records before opening a channel, to page through more than 20 rows or to change a
 * form. One test removes a route so that the server refuses a call.
 */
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
        // The dialog must differ from before by identity and must be showing; with null, any
        // showing dialog qualifies.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog() != before
                && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    private static void waitForText(Dialog dialog, String text) {
        waitUntil(() -> String.join("\n", texts(dialog.getWindow().getDecorView())).contains(text));
    }

    /**
     * Binds every row with a null convertView and returns false on an empty adapter. It does not
     * wait, so callers run it inside waitUntil when rows may still be loading.
     */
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
        // The method waits only for the adapter to be non-empty, then searches once. If the text
        // is missing it throws AssertionError, so callers first wait with hasRow when the row can
        // come late. The returned row is detached, so its clicks reach only listeners the adapter
        // set on it.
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
        // Most pickers here list their rows in lv_place.
        pick(host, id, R.id.lv_place, title);
    }

    /** As above, with the picker's list id; the click is repeated until the picker's data has come. */
    private static void pick(Dialog host, int id, int listId, String title) {
        // While the latest dialog is still before, the host view is clicked again on each check.
        // Once a new showing dialog appears, no more clicks are made.
        Dialog before = ShadowDialog.getLatestDialog();
        waitUntil(() -> {
            if (ShadowDialog.getLatestDialog() == before) {
                host.findViewById(id).performClick();
            }
            return ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing();
        });
        Dialog picker = ShadowDialog.getLatestDialog();
        ListView list = picker.findViewById(listId);
        // The picker fills its list after it opens, so the row is looked for only once hasRow
        // finds it. Waiting for the picker to close keeps it from being taken as the latest dialog
        // by the next step.
        waitUntil(() -> list.getAdapter() != null && hasRow(list.getAdapter(), list, title));
        row(list.getAdapter(), list, title).performClick();
        picker.findViewById(R.id.iv_done).performClick();
        waitUntil(() -> !picker.isShowing());
    }

    /** Says yes to the confirm dialog that the action opened. */
    private static void confirm(BaseActivity base) {
        final ConfirmDialog[] confirm = new ConfirmDialog[1];
        waitUntil(() -> {
            // Every fragment is checked, and the last added ConfirmDialog found is kept.
            for (Fragment f : base.getSupportFragmentManager().getFragments()) {
                if (f instanceof ConfirmDialog && f.isAdded()) {
                    confirm[0] = (ConfirmDialog) f;
                }
            }
            return confirm[0] != null;
        });
        confirm[0].getView().findViewById(R.id.btn_cancel).performClick();
        // Idling lets the action that the confirmation started run before the caller waits on its
        // result.
        idle();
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
        // The pending tab must hold exactly the 2 seeded pending expenses.
        assertEquals(2, pending.getAdapter().getCount());

        // a range of today holds none of them; its reset brings them back
        base.findViewById(R.id.iv_header_filter).performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        Dialog picker = ShadowDialog.getLatestDialog();
        ((Spinner) picker.findViewById(R.id.spn_quick_filter)).setSelection(0);
        idle();
        picker.findViewById(R.id.btn_apply).performClick();
        waitUntil(() -> pending.getAdapter().getCount() == 0);
        base.findViewById(R.id.iv_reset_filter).performClick();
        waitUntil(() -> pending.getAdapter().getCount() == 2);

        // the form filter keeps the expenses of the chosen form, and its chip clears it
        base.findViewById(R.id.iv_header_filter).performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        Dialog filter = nextDialog(picker);
        ListView forms = filter.findViewById(R.id.lv_task_type);
        // The Food row is clicked on ll_parent_item, the child that carries the row's listener.
        row(forms.getAdapter(), forms, "Food").findViewById(R.id.ll_parent_item).performClick();
        filter.findViewById(R.id.tv_apply).performClick();
        waitUntil(() -> pending.getAdapter().getCount() == 1);
        row(pending.getAdapter(), pending, "Team lunch");
        // iv_task_type_close is the form chip's close button. Clicking it must bring the count
        // back to 2.
        base.findViewById(R.id.iv_task_type_close).performClick();
        waitUntil(() -> pending.getAdapter().getCount() == 2);
        row(pending.getAdapter(), pending, "Taxi fare").performClick();
        Dialog detail = nextDialog(filter);
        waitForText(detail, "Airport to client office");
        waitForText(detail, "Taxi from airport to client office");
        // on the day the list files it under
        waitForText(detail, "2026-12-15");

        // rejecting needs a comment
        detail.findViewById(R.id.ll_reject).performClick();
        Dialog reject = nextDialog(detail);
        // Submitting a rejection with no comment must only raise the enter_comment toast.
        // ll_cancel then closes the reject dialog without rejecting.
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
        // The approved amount is compared as a double within 0.001.
        assertEquals(400.0, item("expenses", "ex1").get("approved").getAsDouble(), 0.001);
        // the detail reloads with the comment in its thread and no actions; the pending tab
        // reloads once it closes
        waitForText(detail, "Within policy");
        waitUntil(() -> detail.findViewById(R.id.ll_approve).getVisibility() == View.GONE);
        detail.dismiss();
        // lv_task is looked up again after the detail closes. The count must drop to 1, because
        // ex1 is no longer pending.
        waitUntil(() -> ((StickyListHeadersListView) base.findViewById(R.id.lv_task)).getAdapter().getCount() == 1);

        // more than a page (20 a page): a range taken while the next page is on its way lists none of the old rows
        for (int i = 0; i < 20; i++) {
            // Each copy of ex2 loses its id before insert, so the store treats it as a new record.
            // The wait for exactly 20 shows that only the first page has loaded.
            JsonObject copy = item("expenses", "ex2");
            copy.remove("id");
            TrackServer.store().insert("expenses", copy);
        }
        open(base, ChannelType.employee_expense);
        StickyListHeadersListView paged = base.findViewById(R.id.lv_task);
        waitUntil(() -> paged.getAdapter().getCount() == 20);
        base.findViewById(R.id.iv_header_filter).performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        Dialog today = ShadowDialog.getLatestDialog();
        ((Spinner) today.findViewById(R.id.spn_quick_filter)).setSelection(0);
        idle();
        ListView rows = paged.getWrappedList();
        // The list is scrolled by its own height at most 20 times until position 19, the last of
        // the first page, is visible. This makes the list ask for the next page while the range
        // picker is still open.
        for (int i = 0; i < 20 && rows.getLastVisiblePosition() < 19; i++) {
            rows.scrollListBy(rows.getHeight());
        }
        today.findViewById(R.id.btn_apply).performClick();
        // AsyncTask.THREAD_POOL_EXECUTOR is a ThreadPoolExecutor. Waiting until it has no active
        // task and an empty queue means the late page reply has arrived, and the list must still
        // hold 0 rows after it.
        java.util.concurrent.ThreadPoolExecutor requests = (java.util.concurrent.ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR;
        waitUntil(() -> paged.getAdapter().getCount() == 0 && requests.getActiveCount() == 0 && requests.getQueue().isEmpty());
        assertEquals(0, paged.getAdapter().getCount());
    }

    @Test
    public void expensesTurnedKeepTheirStatus() {
        BaseActivity base = loginAs("admin", "admin123");
        open(base, ChannelType.employee_expense);
        waitForText(base, "Taxi fare");
        // turned, the system makes the tab lists anew, the pending one first, and it lists the pending expenses only
        BaseActivity turned = recreated(base);
        // After recreation, fragment 0 of the new activity must be the pending tab.
        StickyListHeadersListView pending = turned.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.lv_task);
        waitUntil(() -> pending.getAdapter().getCount() > 0);
        assertEquals(2, pending.getAdapter().getCount());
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
        // The new type's id is kept because the title changes below and can no longer be used to
        // find the record.
        String card = TrackServer.store().find("exp_payment_types", "title", "Card").get("id").getAsString();
        waitForText(base, "Card");

        // the new type opens, is renamed and deactivated, and reopens as saved
        ListView list = base.findViewById(R.id.list_view);
        row(list.getAdapter(), list, "Card").performClick();
        Dialog edit = nextDialog(create);
        waitUntil(() -> "Card".equals(((EditText) edit.findViewById(R.id.et_title)).getText().toString()));
        ((EditText) edit.findViewById(R.id.et_title)).setText("Card payment");
        ((Spinner) edit.findViewById(R.id.spn_status)).setSelection(2);
        edit.findViewById(R.id.btn_add).performClick();
        waitUntil(() -> "INACTIVE".equals(item("exp_payment_types", card).get("status").getAsString()));
        // The list reloads after saving, so the renamed row is waited for before it is reopened.
        waitUntil(() -> hasRow(list.getAdapter(), list, "Card payment"));
        row(list.getAdapter(), list, "Card payment").performClick();
        Dialog reopened = nextDialog(edit);
        waitUntil(() -> "Card payment".equals(((EditText) reopened.findViewById(R.id.et_title)).getText().toString()));
        reopened.dismiss();

        // document types sit in the employee settings' tab: one needs an entity
        open(base, ChannelType.employee_settings);
        ((ViewPager) base.findViewById(R.id.pager)).setCurrentItem(5);
        waitForText(base, "Driving licence");
        base.findViewById(R.id.iv_header_add).performClick();
        Dialog doc = nextDialog(reopened);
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

        // the new document type lists in its tab and opens with its entity
        ViewPager pager = base.findViewById(R.id.pager);
        ListView[] docs = new ListView[1];
        // Each pager child is searched for a list_view holding the new type, since several pages
        // may each have their own list_view.
        waitUntil(() -> {
            for (int i = 0; i < pager.getChildCount(); i++) {
                ListView l = pager.getChildAt(i).findViewById(R.id.list_view);
                if (l != null && l.getAdapter() != null && hasRow(l.getAdapter(), l, "Vehicle permit")) {
                    docs[0] = l;
                }
            }
            return docs[0] != null;
        });
        row(docs[0].getAdapter(), docs[0], "Vehicle permit").performClick();
        Dialog permitType = nextDialog(doc);
        waitUntil(() -> "Vehicle permit".equals(((EditText) permitType.findViewById(R.id.et_title)).getText().toString()));
        // Reopened, the spinner must be back at position 2, the entity that was saved.
        assertEquals(2, ((Spinner) permitType.findViewById(R.id.spn_status)).getSelectedItemPosition());
        permitType.dismiss();

        // the screen built anew (a turn of the device) puts the payment types up again
        open(base, ChannelType.employee_expense_type);
        waitForText(base, "Bank transfer");
        // No assertion follows: the test passes if recreating the activity and idling throw
        // nothing.
        base.recreate();
        idle();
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
        // The date picker is confirmed unchanged, keeping the date it opened with.
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ((EditText) add.findViewById(R.id.et_amount)).setText("99.75");
        pick(add, R.id.rl_paid, "Cash");
        ((EditText) add.findViewById(R.id.et_reference_id)).setText("TXN-2001");
        add.findViewById(R.id.btn_add).performClick();
        waitUntil(() -> TrackServer.store().find("advance_payments", "referenceId", "TXN-2001") != null);
        JsonObject saved = TrackServer.store().find("advance_payments", "referenceId", "TXN-2001");
        assertEquals("a4", saved.get("assetId").getAsString());
        assertEquals("pt1", saved.get("expPayTypeId").getAsString());
        // The currency is never typed, so INR must come from the app itself.
        assertEquals("INR", saved.get("currency").getAsString());

        // the list shows it with its employee and payment type, and it reopens
        ListView payments = base.findViewById(R.id.list_view);
        waitUntil(() -> hasRow(payments.getAdapter(), payments, "TXN-2001"));
        // joined gives the row's texts as one string, so amount, employee and payment type are
        // checked in one row.
        String shown = joined(row(payments.getAdapter(), payments, "TXN-2001"));
        assertTrue(shown, shown.contains("99.75") && shown.contains("Ravi Kumar") && shown.contains("Cash"));
        row(payments.getAdapter(), payments, "TXN-2001").performClick();
        Dialog open = nextDialog(add);
        waitUntil(() -> "99.75".equals(((EditText) open.findViewById(R.id.et_amount)).getText().toString()));
    }

    @Test
    public void productsListCreateAndStatusFilter() throws Exception {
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
        // a photo: the gallery and the cropper answer the activity, which hands them to the dialog
        org.robolectric.Shadows.shadowOf(base.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        create.findViewById(R.id.iv_add_image).performClick();
        // A 40×30 PNG is written to the cache so the returned Uri points at a real image file.
        java.io.File picture = new java.io.File(base.getCacheDir(), "picture.png");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(picture)) {
            android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        // The replies are given in order: the gallery gets a data Uri, then the cropper gets the
        // same file under CropImage.EXTRA_OUTPUT. Each getNextStartedActivityForResult takes the
        // next started request, so the order matters.
        for (android.content.Intent reply : new android.content.Intent[]{new android.content.Intent().setData(android.net.Uri.fromFile(picture)),
                new android.content.Intent().putExtra(com.cropper.CropImage.EXTRA_OUTPUT, android.net.Uri.fromFile(picture))}) {
            org.robolectric.Shadows.shadowOf(base).receiveResult(org.robolectric.Shadows.shadowOf(base).getNextStartedActivityForResult().intent, android.app.Activity.RESULT_OK, reply);
            idle();
        }
        create.findViewById(R.id.iv_done).performClick();
        waitUntil(() -> TrackServer.store().find("products", "sku", "TA-1") != null);
        assertEquals("Tap adapter", TrackServer.store().find("products", "sku", "TA-1").get("title").getAsString());
        waitForText(base, "Tap adapter");

        // the status filter keeps the active products, the new one among them
        base.findViewById(R.id.iv_header_filter).performClick();
        Dialog filter = nextDialog(create);
        // The ACTIVE option is found by its tag inside ll_filter.
        filter.findViewById(R.id.ll_filter).findViewWithTag("ACTIVE").performClick();
        filter.findViewById(R.id.tv_apply).performClick();
        ListView products = base.findViewById(R.id.lv_product);
        // Three active products must remain, the new one among them, and Wall bracket must be left
        // out.
        waitUntil(() -> products.getAdapter().getCount() == 3 && !hasRow(products.getAdapter(), products, "Wall bracket"));

        // the new product opens and is marked inactive
        row(products.getAdapter(), products, "Tap adapter").performClick();
        Dialog detail = nextDialog(filter);
        waitUntil(() -> detail.findViewById(R.id.btn_status) != null);
        // it reopens with its photo
        waitUntil(() -> detail.findViewById(R.id.iv_uploaded_file) != null && ((android.widget.ImageView) detail.findViewById(R.id.iv_uploaded_file)).getDrawable() != null);
        detail.findViewById(R.id.btn_status).performClick();
        confirm(base);
        waitUntil(() -> "INACTIVE".equals(TrackServer.store().find("products", "sku", "TA-1").get("status").getAsString()));
    }

    @Test
    public void ordersListStageAndNotes() {
        BaseActivity base = loginAs("admin", "admin123");
        // the order forms channel lists the forms of the ORDER kind
        open(base, ChannelType.employee_order_form);
        waitForText(base, "Retail order");
        // Site visit is a form but not of the ORDER kind, so it must not be listed.
        assertFalse(String.join("\n", texts(base)).contains("Site visit"));
        open(base, ChannelType.employee_orders);
        waitForText(base, "Greenleaf monthly stock");

        ListView list = base.findViewById(R.id.lv_orders);
        // The order opens from its ll_top_container child, which carries the row's listener.
        row(list.getAdapter(), list, "Greenleaf monthly stock").findViewById(R.id.ll_top_container).performClick();
        Dialog detail = nextDialog(null);
        waitForText(detail, "Dispatch");
        waitForText(detail, "Leave at the gate");

        // a note must have text
        detail.findViewById(R.id.fab_notes).performClick();
        Dialog notes = nextDialog(detail);
        notes.findViewById(R.id.ll_submit).performClick();
        waitForToast(text(base, R.string.plz_enter_note));
        ((EditText) notes.findViewById(R.id.et_comment)).setText("Customer asked for morning delivery");
        notes.findViewById(R.id.ll_submit).performClick();
        waitUntil(() -> TrackServer.store().find("order_notes", "notes", "Customer asked for morning delivery") != null);
        assertEquals("or1", TrackServer.store().find("order_notes", "notes", "Customer asked for morning delivery").get("orderId").getAsString());
        waitForText(detail, "Customer asked for morning delivery");
        detail.dismiss();

        // the product picker lists the store's active products, one added since among them
        JsonObject adapter = new JsonObject();
        adapter.addProperty("title", "Tap adapter");
        adapter.addProperty("status", "ACTIVE");
        adapter.addProperty("salePrice", 120);
        TrackServer.store().insert("products", adapter);

        // a new order: the title is checked first, then type, customer and products are picked
        base.findViewById(R.id.fab_add).performClick();
        Dialog order = nextDialog(detail);
        waitUntil(() -> order.findViewById(R.id.iv_done).getVisibility() == View.VISIBLE);
        order.findViewById(R.id.iv_done).performClick();
        waitForToast(text(base, R.string.plz_enter_valid_title));
        ((EditText) order.findViewById(R.id.et_title)).setText("Blue River cartridges");
        // Retail order has fields, so its type section must show with "Delivery note". Distributor
        // order, which has none, must hide ll_type_details_header.
        pick(order, R.id.rl_form_type, "Retail order");
        waitUntil(() -> order.findViewById(R.id.ll_sl_type_after).getVisibility() == View.VISIBLE);
        waitForText(order, "Delivery note");
        // a form with no fields
        pick(order, R.id.rl_form_type, "Distributor order");
        waitUntil(() -> order.findViewById(R.id.ll_type_details_header).getVisibility() == View.GONE);
        pick(order, R.id.rl_customer, "Blue River Traders");
        pick(order, R.id.iv_product_add, "Tap adapter");
        ((EditText) order.findViewById(R.id.ll_add_products).findViewById(R.id.et_quantity)).setText("3");
        order.findViewById(R.id.iv_done).performClick();
        waitUntil(() -> TrackServer.store().find("orders", "title", "Blue River cartridges") != null);
        JsonObject saved = TrackServer.store().find("orders", "title", "Blue River cartridges");
        assertEquals("of2", saved.get("orderFormId").getAsString());
        assertEquals("ec2", saved.get("empCustomerId").getAsString());
        // The test reads the id the store assigned to the inserted product from that same object,
        // and the saved order line must point at it.
        assertEquals(adapter.get("id").getAsString(), saved.getAsJsonArray("products").get(0).getAsJsonObject().get("productId").getAsString());
        String id = saved.get("id").getAsString();

        // it lists with its total, opens, and is edited and saved
        waitUntil(() -> hasRow(list.getAdapter(), list, "Blue River cartridges"));
        // 3 × 120 gives the listed total of 360.0.
        assertTrue(joined(row(list.getAdapter(), list, "Blue River cartridges")).contains("360.0"));
        row(list.getAdapter(), list, "Blue River cartridges").findViewById(R.id.ll_top_container).performClick();
        Dialog opened = nextDialog(order);
        waitForText(opened, "Tap adapter");
        opened.findViewById(R.id.iv_veh_edit).performClick();
        Dialog edit = nextDialog(opened);
        EditText title = edit.findViewById(R.id.et_title);
        waitUntil(() -> "Blue River cartridges".equals(title.getText().toString()));
        title.setText("Blue River cartridges, urgent");
        edit.findViewById(R.id.iv_done).performClick();
        waitUntil(() -> "Blue River cartridges, urgent".equals(item("orders", id).get("title").getAsString()));

        // its stage moves on, and once delivered Deliver is gone
        waitUntil(() -> hasRow(list.getAdapter(), list, "urgent"));
        row(list.getAdapter(), list, "urgent").findViewById(R.id.ll_top_container).performClick();
        Dialog stage = nextDialog(edit);
        waitForText(stage, "Dispatch");
        // Each stage action needs confirmation: the first moves the order on from Dispatch, and
        // the second, Deliver, must end at DELIVERED with no actions left.
        stage.findViewById(R.id.btn_action).performClick();
        confirm(base);
        waitForText(stage, "Deliver");
        stage.findViewById(R.id.btn_action).performClick();
        confirm(base);
        waitUntil(() -> "DELIVERED".equals(item("orders", id).get("stageId").getAsString()));
        waitUntil(() -> stage.findViewById(R.id.ll_actions).getVisibility() == View.GONE);
        waitForText(stage, "Delivered");
        // closed, the list behind is asked again and shows the new stage
        stage.dismiss();
        idle();
        waitUntil(() -> hasRow(list.getAdapter(), list, "urgent"));
        // The list is read again after the dialog closes, so the row must show the new stage.
        assertTrue(joined(row(list.getAdapter(), list, "urgent")).contains("Delivered"));

        // the header filter takes a range: today's order alone, and reset brings back the rest
        base.findViewById(R.id.iv_header_filter).performClick();
        Dialog picker = nextDialog(stage);
        ((Spinner) picker.findViewById(R.id.spn_quick_filter)).setSelection(0);
        idle();
        picker.findViewById(R.id.btn_apply).performClick();
        // Today's range keeps only the order made in this test and leaves out Greenleaf monthly
        // stock.
        waitUntil(() -> hasRow(list.getAdapter(), list, "urgent") && !hasRow(list.getAdapter(), list, "Greenleaf monthly stock"));
        base.findViewById(R.id.iv_reset_filter).performClick();
        waitUntil(() -> hasRow(list.getAdapter(), list, "Greenleaf monthly stock"));

        // more than a page of orders (20 a page): scrolled to its end, the list loads the rest
        for (int i = 0; i < 20; i++) {
            // Twenty copies of or2 are inserted without ids. The first page stops at 20; selecting
            // position 19 reaches its end and loads the rest, which must bring the list to 24.
            JsonObject copy = item("orders", "or2");
            copy.remove("id");
            TrackServer.store().insert("orders", copy);
        }
        ListView all = open(base, ChannelType.employee_orders).getView().findViewById(R.id.lv_orders);
        waitUntil(() -> all.getAdapter().getCount() == 20);
        all.setSelection(19);
        idle();
        waitUntil(() -> all.getAdapter().getCount() == 24);
    }

    @Test
    public void serviceRequestsAndCustomerSupport() {
        BaseActivity base = loginAs("admin", "admin123");
        open(base, ChannelType.employee_service_request_form);
        waitForText(base, "Installation");
        // a service type made with a workflow opens again with that workflow
        base.findViewById(R.id.iv_header_add).performClick();
        Dialog type = nextDialog(null);
        ((EditText) type.findViewById(R.id.et_title)).setText("Repair call");
        type.findViewById(R.id.iv_add_form_field).performClick();
        Dialog field = nextDialog(type);
        ((EditText) field.findViewById(R.id.et_form_title)).setText("Fault");
        Spinner kind = field.findViewById(R.id.spinner_field_type);
        kind.setSelection(1);
        // The listener is also called directly, so the field kind's handler runs before Done is
        // pressed and not after.
        kind.getOnItemSelectedListener().onItemSelected(kind, null, 1, 1);
        field.findViewById(R.id.iv_done).performClick();
        waitForText(type, "Fault");
        type.findViewById(R.id.rl_select_workflow).performClick();
        Dialog flows = nextDialog(field);
        ListView flowList = flows.findViewById(R.id.lv_asset);
        row(flowList.getAdapter(), flowList, "Service ticket").performClick();
        // tv_selected confirms the chosen workflow in the list dialog.
        flows.findViewById(R.id.tv_selected).performClick();
        type.findViewById(R.id.iv_done).performClick();
        waitForText(base, "Repair call");
        ListView types = base.findViewById(R.id.lv_form);
        row(types.getAdapter(), types, "Repair call").performClick();
        Dialog made = nextDialog(flows);
        waitForText(made, "Fault");
        // Reopened, the type must show both its field and its workflow.
        assertTrue(String.join("\n", texts(made.getWindow().getDecorView())).contains("Service ticket"));
        made.dismiss();
        open(base, ChannelType.employee_service_request);
        waitForText(base, "Purifier leaking");

        // a new request needs its details
        base.findViewById(R.id.iv_header_add).performClick();
        Dialog ticket = nextDialog(null);
        ticket.findViewById(R.id.btn_create).performClick();
        // The checks run in order: missing details give pl_enter_details, and with a title typed,
        // the missing type gives select_type.
        waitForToast(text(base, R.string.pl_enter_details));
        ((EditText) ticket.findViewById(R.id.et_title)).setText("Noisy pump");
        ticket.findViewById(R.id.btn_create).performClick();
        waitForToast(text(base, R.string.select_type));
        // The service type and customer pickers use lv_task_type and lv_session instead of
        // lv_place.
        pick(ticket, R.id.rl_service_type, R.id.lv_task_type, "Installation");
        pick(ticket, R.id.rl_customer, R.id.lv_session, "Blue River Traders");
        ticket.findViewById(R.id.btn_create).performClick();
        waitUntil(() -> TrackServer.store().find("service_requests", "title", "Noisy pump") != null);
        JsonObject request = TrackServer.store().find("service_requests", "title", "Noisy pump");
        assertEquals("sf1", request.get("serviceTypeId").getAsString());
        assertEquals("ec2", request.get("empCustomerId").getAsString());
        waitUntil(() -> !ticket.isShowing());

        // it opens with its type and the field its form has since; Update saves the value typed in
        JsonObject form = new JsonObject();
        // sf1's form gets a single text field with id sff1 after the request was made. The opened
        // request must show it, and the typed value must be saved under data.sff1.
        form.add("data", com.google.gson.JsonParser.parseString("[{\"id\": \"sff1\", \"title\": \"Serial number\", \"type\": \"text\", \"o\": true, \"order\": 1,"
                + " \"fieldType\": {\"key\": \"text\", \"value\": \"Text\", \"type\": \"text\"}}]"));
        TrackServer.store().update("emp_forms", "sf1", form);
        ListView requests = base.findViewById(R.id.lv_serReq);
        waitUntil(() -> hasRow(requests.getAdapter(), requests, "Noisy pump"));
        row(requests.getAdapter(), requests, "Noisy pump").findViewById(R.id.ll_top_container).performClick();
        Dialog opened = nextDialog(ticket);
        waitForText(opened, "Installation");
        waitForText(opened, "Serial number");
        ((EditText) opened.findViewById(R.id.ll_form_details).findViewById(R.id.et_right_text)).setText("SN-4471");
        opened.findViewById(R.id.btn_create).performClick();
        waitUntil(() -> TrackServer.store().find("service_requests", "title", "Noisy pump").has("data"));
        assertEquals("SN-4471", TrackServer.store().find("service_requests", "title", "Noisy pump").getAsJsonObject("data").get("sff1").getAsString());
        waitUntil(() -> !opened.isShowing());
        idle();

        // an open request moves to its next stage
        ListView listed = base.findViewById(R.id.lv_serReq);
        waitUntil(() -> hasRow(listed.getAdapter(), listed, "Filter replacement"));
        row(listed.getAdapter(), listed, "Filter replacement").findViewById(R.id.ll_top_container).performClick();
        Dialog request2 = nextDialog(opened);
        waitUntil(() -> request2.findViewById(R.id.btn_action).getVisibility() == View.VISIBLE);
        request2.findViewById(R.id.btn_action).performClick();
        Dialog stage = nextDialog(request2);
        Spinner stages = stage.findViewById(R.id.spn_status);
        waitUntil(() -> stages.getAdapter().getCount() > 1);
        // Position 1 of the stage spinner must move sr2 to st3, which is Closed.
        stages.setSelection(1);
        stage.findViewById(R.id.btn_yes).performClick();
        waitUntil(() -> "st3".equals(item("service_requests", "sr2").get("stageId").getAsString()));
        // it reloads as closed, with no stage left to move to
        waitUntil(() -> request2.findViewById(R.id.btn_action).getVisibility() == View.GONE);
        waitForText(request2, "Closed");
        // its audit history lists the move and who made it
        waitUntil(() -> request2.findViewById(R.id.iv_stage_history).getVisibility() == View.VISIBLE);
        // rl_timeline_box opens the audit history, which must name the stage and the user who
        // moved it.
        request2.findViewById(R.id.rl_timeline_box).performClick();
        Dialog history = nextDialog(stage);
        waitForText(history, "Closed");
        waitForText(history, "Asha Admin");
        history.dismiss();
        request2.dismiss();
        // the list behind is asked again and shows it closed
        idle();
        // lv_serReq is looked up again, since the list is rebuilt after the dialogs close.
        ListView afterStage = base.findViewById(R.id.lv_serReq);
        waitUntil(() -> hasRow(afterStage.getAdapter(), afterStage, "Filter replacement"));
        assertTrue(joined(row(afterStage.getAdapter(), afterStage, "Filter replacement")).contains("Closed"));

        // a range of today's updates keeps the new request and leaves out one updated before
        base.findViewById(R.id.iv_header_filter).performClick();
        Dialog filter = nextDialog(history);
        filter.findViewById(R.id.rl_date).performClick();
        Dialog range = nextDialog(filter);
        idle();
        // Both date pickers are confirmed unchanged, giving a range of the day they open on.
        for (int end : new int[]{R.id.iv_fromDate, R.id.iv_toDate}) {
            range.findViewById(end).performClick();
            ((DatePickerDialog) nextDialog(range)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
        }
        range.findViewById(R.id.btn_apply).performClick();
        filter.findViewById(R.id.tv_apply).performClick();
        ListView ranged = base.findViewById(R.id.lv_serReq);
        waitUntil(() -> hasRow(ranged.getAdapter(), ranged, "Noisy pump") && !hasRow(ranged.getAdapter(), ranged, "Purifier leaking"));
        // none has been reopened
        base.findViewById(R.id.iv_header_filter).performClick();
        Dialog reopened = nextDialog(filter);
        ((Spinner) reopened.findViewById(R.id.spn_reopen)).setSelection(2);
        idle();
        reopened.findViewById(R.id.tv_apply).performClick();
        waitForText(base, text(base, R.string.no_ticket_found));
        assertEquals(0, ((ListView) base.findViewById(R.id.lv_serReq)).getAdapter().getCount());

        // customer support: listed, and a query raised
        open(base, ChannelType.customer_user_support);
        waitForText(base, "Anil Mehta");
        ListView supports = base.findViewById(R.id.lv_data);
        row(supports.getAdapter(), supports, "Priya Nair");
        base.findViewById(R.id.iv_header_add).performClick();
        // An older dialog is passed as before; any dialog newer than it qualifies.
        Dialog support = nextDialog(range);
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

        // it lists once the channel reloads, opens, and is closed with a remark
        open(base, ChannelType.customer_user_support);
        ListView reloaded = base.findViewById(R.id.lv_data);
        waitUntil(() -> reloaded.getAdapter() != null && hasRow(reloaded.getAdapter(), reloaded, "Kiran Rao"));
        row(reloaded.getAdapter(), reloaded, "Kiran Rao").findViewById(R.id.ll_container).performClick();
        Dialog query = nextDialog(support);
        waitUntil(() -> query.findViewById(R.id.btn_close).getVisibility() == View.VISIBLE);
        query.findViewById(R.id.btn_close).performClick();
        Dialog remark = nextDialog(query);
        ((EditText) remark.findViewById(R.id.et_message)).setText("Password reset link sent");
        remark.findViewById(R.id.btn_update).performClick();
        // The remark closes the query, and the open dialog must reload with status Closed.
        waitUntil(() -> "Closed".equals(((EditText) query.findViewById(R.id.et_status)).getText().toString()));
        query.dismiss();
        idle();

        // a query the server refuses keeps its dialog open; cancelled then, the list is not asked again
        ListView closed = base.findViewById(R.id.lv_data);
        waitUntil(() -> hasRow(closed.getAdapter(), closed, "Kiran Rao"));
        // Removing support/create from the routes document makes the server answer "Unknown API:
        // support/create". The dialog must stay open, and after it is dismissed the list must
        // still hold the earlier row without being reloaded.
        TrackServer.store().doc("routes").remove("support/create");
        base.findViewById(R.id.iv_header_add).performClick();
        Dialog refused = nextDialog(remark);
        ((Spinner) refused.findViewById(R.id.spn_query)).setSelection(2);
        ((EditText) refused.findViewById(R.id.et_name)).setText("Kiran Rao");
        ((EditText) refused.findViewById(R.id.et_mobile)).setText("9876543210");
        ((EditText) refused.findViewById(R.id.et_comment)).setText("Still locked out");
        ((EditText) refused.findViewById(R.id.et_email)).setText("kiran@example.com");
        refused.findViewById(R.id.iv_done).performClick();
        waitForToast("Unknown API: support/create");
        refused.dismiss();
        idle();
        assertTrue(hasRow(closed.getAdapter(), closed, "Kiran Rao"));
    }
}
