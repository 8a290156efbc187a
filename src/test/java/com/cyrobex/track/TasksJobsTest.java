/*
 * Exercises the employee screens (tasks, forms, customers and workflows) through their UI under
 * Robolectric, checking what they show and the records written to TrackServer.store(). Tests reach
 * each step through the newest dialog. newDialog waits for a dialog other than the one passed in,
 * so callers keep the dialog that was latest before a click and pass it on. find, first and
 * clickText walk view trees by shown text or by type and climb to the labelled or clickable row,
 * so rows are found by what they show. Answers come on AsyncTask threads, so the checks poll for
 * text, for store records, or for an idle thread pool instead of asserting right after a click.
 */
package com.cyrobex.track;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.cyrobex.track.adapter.FormFieldAdapter;
import com.cyrobex.track.dialog.ConfirmDialog;
import com.cyrobex.track.dialog.TaskFormFilterDialog;
import com.cyrobex.track.fragment.UserListFragment;
import com.cyrobex.track.fragment.employee.CustomerNotesFragment;
import com.cyrobex.track.fragment.employee.CustomerTaskFragment;
import com.cyrobex.track.fragment.employee.EmpCustomerDetailFragment;
import com.cyrobex.track.fragment.employee.EmpTaskListFragment;
import com.cyrobex.track.fragment.employee.OrderListFragment;
import com.cyrobex.track.model.FormFieldType;
import com.cyrobex.track.response.ChannelType;
import com.cyrobex.track.util.Utils;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.ThreadPoolExecutor;

import trackserver.TrackServer;

/**
 * Employee jobs: tasks, forms, customers (detail tabs, notes) and workflows, each opened from the
 * drawer and run against the server stand-in.
 */
public class TasksJobsTest extends TrackTestBase {

    /**
     * Waits until the latest toast has exactly this text. An earlier toast with the same text also
     * passes, so two failures with the same message look alike.
     */
    private static void waitForToast(String text) {
        waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The first shown view in the tree that shows the text. */
    private static View find(View root, String text) {
        // Matches the whole text rather than a part of it, and only views that are shown, so a
        // hidden copy of a label is skipped; the search is depth-first with children in order.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText()) && root.isShown()) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = find(((ViewGroup) root).getChildAt(i), text);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }

    /** The first view of the type in the tree, or null. */
    private static View first(View root, Class<?> type) {
        // Checks the root before its children, so a root of the type is returned itself.
        if (type.isInstance(root)) {
            return root;
        }
        // The loop condition also guards the cast: for a view that is not a ViewGroup the loop
        // ends at once.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View v = first(((ViewGroup) root).getChildAt(i), type);
            if (v != null) {
                return v;
            }
        }
        return null;
    }

    /** Clicks the nearest clickable view around the text (a list row, a chooser row). */
    private static void clickText(View root, String text) {
        waitUntil(() -> find(root, text) != null);
        View v = find(root, text);
        // Climbs from the label to the first ancestor with a click listener, such as its list row.
        // If no ancestor has one, the climb stops at the topmost View and clicks that.
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performClick();
        idle();
    }

    private static View root(Dialog dialog) {
        return dialog.getWindow().getDecorView();
    }

    /** A dialog newer than the given one. */
    private static Dialog newDialog(Dialog than) {
        // Polls until some dialog other than than is the latest. If than is already not the latest
        // when this is called, the current latest is returned at once, so callers must pass the
        // dialog that was latest before their click.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog() != than);
        return ShadowDialog.getLatestDialog();
    }

    /** Takes the header filter's Date range with the picker's quick range; returns the picker. */
    private static Dialog headerRange(BaseActivity base, Dialog before, int quick) {
        base.findViewById(R.id.iv_header_filter).performClick();
        // Item 1 of the choice list, clicked just above, is the Date range entry; performItemClick
        // with a null view still runs the list's item listener.
        Dialog choice = newDialog(before);
        ((android.app.AlertDialog) choice).getListView().performItemClick(null, 1, 1);
        Dialog range = newDialog(choice);
        choose(range.findViewById(R.id.spn_quick_filter), quick);
        range.findViewById(R.id.btn_apply).performClick();
        return range;
    }

    private static void choose(Spinner spinner, int position) {
        spinner.setSelection(position);
        // AdapterView tells its listener about a selection later, and not at all when the position
        // is unchanged, so the listener is also called directly here. It can therefore see the
        // same position twice once idle() runs.
        if (spinner.getOnItemSelectedListener() != null) {
            spinner.getOnItemSelectedListener().onItemSelected(spinner, null, position, position);
        }
        idle();
    }

    /** Presses the confirming button of the ConfirmDialog the activity shows. */
    private static void confirm(BaseActivity base) {
        // Lets the dialog fragment's transaction commit so that it is among the fragments.
        idle();
        ConfirmDialog dialog = null;
        for (Fragment f : base.getSupportFragmentManager().getFragments()) {
            if (f instanceof ConfirmDialog) {
                dialog = (ConfirmDialog) f;
            }
        }
        assertNotNull(dialog);
        dialog.getView().findViewById(R.id.btn_cancel).performClick();
        idle();
    }

    /** Waits until the screen's loader is hidden and no request is out. */
    private static void settled(View screen) {
        // The loader check alone can pass before a queued request starts, so the executor's active
        // count and its queue must both be empty too.
        ThreadPoolExecutor requests = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        View loader = screen.findViewById(R.id.pb_loader);
        waitUntil(() -> loader.getVisibility() != View.VISIBLE && requests.getActiveCount() == 0 && requests.getQueue().isEmpty());
    }

    private static JsonObject stored(String collection, String field, String value) {
        return TrackServer.store().find(collection, field, value);
    }

    @Test
    public void tasksListByStatusAndCreateOne() {
        BaseActivity base = loginAs("admin", "admin123");
        Fragment tasks = open(base, ChannelType.employee_task);
        // Deliver invoice copies is a seeded pending task, listed on the first tab.
        waitForText(base, "Deliver invoice copies");
        // the map view puts the pending tasks with a place on the map
        tasks.getView().findViewById(R.id.fab_add).performClick();
        idle();
        // On the tasks screen fab_add switches the Pending page to its map instead of adding.
        // Several pages are EmpTaskListFragment, and the one whose rl_task_map is visible is taken
        // as Pending.
        Fragment pending = base.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof EmpTaskListFragment && f.getView() != null
                        && f.getView().findViewById(R.id.rl_task_map).getVisibility() == View.VISIBLE)
                .findFirst().get();
        SupportMapFragment map = (SupportMapFragment) pending.getChildFragmentManager().findFragmentById(R.id.map);
        // getMap is polled because the map is set up asynchronously; the two markers are the
        // pending tasks that have a place.
        waitUntil(() -> map.getMap() != null && map.getMap().getMarkers().size() == 2);
        // A second press switches the map off again.
        tasks.getView().findViewById(R.id.fab_add).performClick();
        idle();
        assertEquals(View.GONE, pending.getView().findViewById(R.id.rl_task_map).getVisibility());

        TabLayout tabs = tasks.getView().findViewById(R.id.tabLayout);
        assertEquals(3, tabs.getTabCount());
        assertEquals("Completed", tabs.getTabAt(2).getText().toString());
        // Index 2 is the Completed tab, as the assert above checks.
        tabs.getTabAt(2).select();
        idle();
        waitForText(base, "Quarterly audit");
        // Back to Pending before filtering, since the checks below read that page.
        tabs.getTabAt(0).select();
        idle();

        // filter by form: only the pending task of "Payment collection" stays
        base.findViewById(R.id.iv_header_filter).performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        idle();
        // Item 0 of the header choice list opened the form filter dialog, which is now the latest.
        Dialog filter = ShadowDialog.getLatestDialog();
        filter.findViewById(R.id.iv_add_form).performClick();
        Dialog listing = newDialog(filter);
        // clickText ticks the form's row in the listing, and tv_apply hands the choice back to the
        // filter.
        clickText(root(listing), "Payment collection");
        listing.findViewById(R.id.tv_apply).performClick();
        idle();
        waitUntil(() -> joined(root(filter)).contains("Payment collection"));
        // the chosen form is left out of the next choice
        filter.findViewById(R.id.iv_add_form).performClick();
        // listing was the latest dialog before this click, so newDialog waits for the new listing.
        Dialog more = newDialog(listing);
        waitUntil(() -> joined(root(more)).contains("Site visit"));
        assertFalse(joined(root(more)).contains("Payment collection"));
        more.dismiss();
        filter.findViewById(R.id.tv_apply).performClick();
        idle();
        // The filter keeps only Payment collection's pending task, so the other task must leave
        // the list before the remaining one is looked for.
        waitUntil(() -> !String.join("\n", texts(base)).contains("Deliver invoice copies"));
        waitForText(base, "Collect payment");

        // check in: the task's form opens filled with what was sent before; a new value is saved
        clickText(base.getWindow().getDecorView(), "Collect payment");
        // The click on the task opened its check-in dialog with the task's form.
        Dialog checkIn = ShadowDialog.getLatestDialog();
        waitUntil(() -> joined(root(checkIn)).contains("Receipt number"));
        // 1200 is the answer sent earlier, loaded back into the form.
        assertTrue(joined(root(checkIn)).contains("1200"));
        View receipt = find(root(checkIn), "Receipt number");
        // Climbs from the label until its parent holds the field's et_right_text, which is the
        // label's own row.
        while (((ViewGroup) receipt.getParent()).findViewById(R.id.et_right_text) == null) {
            receipt = (View) receipt.getParent();
        }
        ((EditText) ((ViewGroup) receipt.getParent()).findViewById(R.id.et_right_text)).setText("R-77");
        checkIn.findViewById(R.id.ll_btn_fields).performClick();
        // The record already exists from the earlier answer (a missing one would throw inside the
        // wait), so the wait is for ff5 to appear in it rather than for the record itself.
        waitUntil(() -> stored("task_form_data", "taskId", "tk2").getAsJsonObject("data").has("ff5"));
        JsonObject sent = stored("task_form_data", "taskId", "tk2").getAsJsonObject("data");
        assertEquals("R-77", sent.get("ff5").getAsString());
        // The earlier ff4 answer stays next to the new one.
        assertEquals("1200", sent.get("ff4").getAsString());
        checkIn.dismiss();
        idle();
        // the reload the check-in started comes back before the next one is asked
        waitUntil(() -> pending.getView().findViewById(R.id.pb_task).getVisibility() == View.GONE);

        // removing the form chip hides its row and lists every task again
        View chips = tasks.getView().findViewById(R.id.ll_group_container);
        // iv_remove_geo is the form chip's remove cross; it clears the form filter.
        chips.findViewById(R.id.iv_remove_geo).performClick();
        idle();
        // The chip row hides once it is empty.
        assertFalse(chips.isShown());
        waitForText(base, "Deliver invoice copies");

        // a filter's Clear then Apply lists every task again (the list holds more rows than it shows)
        ListView pendingList = pending.getView().findViewById(R.id.lv_task);
        base.findViewById(R.id.iv_header_filter).performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        // checkIn is passed because the filter dialog opened here is newer than it.
        Dialog siteFilter = newDialog(checkIn);
        siteFilter.findViewById(R.id.iv_add_form).performClick();
        Dialog sites = newDialog(siteFilter);
        clickText(root(sites), "Site visit");
        sites.findViewById(R.id.tv_apply).performClick();
        idle();
        siteFilter.findViewById(R.id.tv_apply).performClick();
        // Site visit keeps one pending task.
        waitUntil(() -> pendingList.getAdapter().getCount() == 1);
        base.findViewById(R.id.iv_header_filter).performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        // sites was the latest dialog before this filter opened.
        Dialog cleared = newDialog(sites);
        // tv_clear empties the chosen forms, and applying with none reloads every pending task.
        cleared.findViewById(R.id.tv_clear).performClick();
        cleared.findViewById(R.id.tv_apply).performClick();
        // The adapter holds both rows even if fewer are on screen; row() then finds Collect
        // payment among them.
        waitUntil(() -> pendingList.getAdapter().getCount() == 2);
        row(pendingList, "Collect payment");

        base.findViewById(R.id.iv_header_add).performClick();
        idle();
        Dialog create = ShadowDialog.getLatestDialog();
        // The checks run in order: with no title the save shows enter_title, and with a title but
        // no type it shows select_task_type_name.
        create.findViewById(R.id.ll_btn).performClick();
        waitForToast(text(base, R.string.enter_title));
        ((EditText) create.findViewById(R.id.et_title)).setText("Restock shelves");
        create.findViewById(R.id.ll_btn).performClick();
        waitForToast(text(base, R.string.select_task_type_name));

        // The type is picked from the forms, and Site visit's form becomes the task's formId.
        create.findViewById(R.id.rl_task_type).performClick();
        Dialog types = newDialog(create);
        clickText(root(types), "Site visit");
        types.findViewById(R.id.iv_done).performClick();
        idle();
        // tv_task_type shows the choice once the chooser has closed.
        waitUntil(() -> "Site visit".contentEquals(((TextView) create.findViewById(R.id.tv_task_type)).getText()));
        create.findViewById(R.id.rl_assign_to).performClick();
        Dialog employees = newDialog(create);
        clickText(root(employees), "Ravi Kumar");
        employees.findViewById(R.id.iv_done).performClick();
        idle();
        // Priority position 1 is stored as High, checked below.
        choose((Spinner) create.findViewById(R.id.spn_priority), 1);
        create.findViewById(R.id.rl_start).performClick();
        DatePickerDialog date = (DatePickerDialog) newDialog(create);
        // Accepting the date picker unchanged opens a time picker; accepting that too sets the
        // start, so startTime is stored.
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        TimePickerDialog time = (TimePickerDialog) newDialog(date);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        create.findViewById(R.id.rl_add_reminder).performClick();
        Dialog reminder = newDialog(create);
        // A reminder without a type is refused with rp_pl_sl_type and its dialog stays open.
        reminder.findViewById(R.id.iv_done).performClick();
        waitForToast(text(base, R.string.rp_pl_sl_type));
        // Type position 1 and channel position 1 are expected in the stored reminder as
        // BEFORE_START and PUSH.
        choose((Spinner) reminder.findViewById(R.id.spn_type), 1);
        ((EditText) reminder.findViewById(R.id.et_freq)).setText("30");
        ((EditText) reminder.findViewById(R.id.et_repeat)).setText("2");
        choose((Spinner) reminder.findViewById(R.id.spn_channels), 1);
        choose((Spinner) reminder.findViewById(R.id.spn_audience), 1);
        reminder.findViewById(R.id.iv_done).performClick();
        idle();
        // A complete reminder closes its dialog.
        assertFalse(reminder.isShowing());

        create.findViewById(R.id.ll_btn).performClick();
        // The task is saved asynchronously, so the store is polled by title.
        waitUntil(() -> stored("tasks", "title", "Restock shelves") != null);
        JsonObject task = stored("tasks", "title", "Restock shelves");
        assertEquals("fm1", task.get("formId").getAsString());
        assertEquals("a4", task.get("assetId").getAsString());
        assertTrue(task.has("startTime"));
        // The reminder is the first element of the task's reminders array.
        JsonObject saved = task.getAsJsonArray("reminders").get(0).getAsJsonObject();
        assertEquals("BEFORE_START", saved.get("type").getAsString());
        assertEquals("PUSH", saved.getAsJsonArray("channels").get(0).getAsString());
        assertEquals("High", task.get("priority").getAsString());

        // the new task lists under Pending and opens with its form's fields
        clickText(base.getWindow().getDecorView(), "Restock shelves");
        // The new task is pending, so it shows without a tab change, and the click opens its form.
        Dialog opened = ShadowDialog.getLatestDialog();
        // Person met is a field of Site visit, the form chosen as the task's type.
        waitUntil(() -> joined(root(opened)).contains("Person met"));

        // its form is filled in, a customer among it, and sent; opened again it shows what was sent
        View met = find(root(opened), "Person met *");
        // The label reads 'Person met *' and find matches the whole text; the climb stops at the
        // row that holds the text field.
        while (((ViewGroup) met.getParent()).findViewById(R.id.et_right_text) == null) {
            met = (View) met.getParent();
        }
        ((EditText) ((ViewGroup) met.getParent()).findViewById(R.id.et_right_text)).setText("Mr. Shah");
        View outcome = find(root(opened), "Outcome *");
        // Climbs until the row contains the choice's Spinner, which first finds by type.
        while (first(outcome, Spinner.class) == null) {
            outcome = (View) outcome.getParent();
        }
        // choose also calls the listener, so the answer is recorded before the form is sent.
        choose((Spinner) first(outcome, Spinner.class), 2);
        View shop = find(root(opened), "Shop");
        while (shop.findViewById(R.id.rl_right_view) == null) {
            shop = (View) shop.getParent();
        }
        // rl_right_view opens the customer chooser for the Shop field.
        shop.findViewById(R.id.rl_right_view).performClick();
        Dialog shops = newDialog(opened);
        clickText(root(shops), "Blue River Traders");
        shops.findViewById(R.id.iv_done).performClick();
        idle();
        // ll_btn_fields sends the filled form.
        opened.findViewById(R.id.ll_btn_fields).performClick();
        String id = task.get("id").getAsString();
        waitUntil(() -> stored("task_form_data", "taskId", id) != null);
        // The customer field is stored as ec2, not as the name shown.
        assertEquals("ec2", stored("task_form_data", "taskId", id).getAsJsonObject("data").get("ff8").getAsString());
        opened.dismiss();
        idle();
        clickText(base.getWindow().getDecorView(), "Restock shelves");
        // opened, though dismissed, is still the latest dialog until the reopened one shows.
        Dialog again = newDialog(opened);
        // All three answers come back into the reopened form.
        waitUntil(() -> joined(root(again)).contains("Blue River Traders"));
        assertTrue(joined(root(again)).contains("Mr. Shah"));
        assertTrue(joined(root(again)).contains("Follow up"));
    }

    @Test
    public void formsListCreateWithFieldsAndPreview() {
        BaseActivity base = loginAs("admin", "admin123");
        Fragment forms = open(base, ChannelType.employee_form);
        waitForText(base, "Payment collection");
        assertTrue(joined(forms.getView()).contains("Site visit"));

        base.findViewById(R.id.iv_header_add).performClick();
        idle();
        Dialog create = ShadowDialog.getLatestDialog();
        // A form is checked for a title first (enter_title) and for fields next
        // (please_add_form_field).
        create.findViewById(R.id.iv_done).performClick();
        waitForToast(text(base, R.string.enter_title));
        ((EditText) create.findViewById(R.id.et_title)).setText("Delivery proof");
        ((Spinner) create.findViewById(R.id.spn_type)).setSelection(1);
        // Type position 1, set just above, is stored as TASK.
        create.findViewById(R.id.iv_done).performClick();
        // With a title and a type but no field, the save is still refused.
        waitForToast(text(base, R.string.please_add_form_field));

        // Each pair is a label and the FormFieldType value that picks its type.
        String[][] fields = {{"Receiver name", "Text"}, {"Parcels", "Number"}, {"Signed by", "Signature"}, {"Shop", "Customer"}};
        for (String[] field : fields) {
            create.findViewById(R.id.iv_add_form_field).performClick();
            idle();
            Dialog add = ShadowDialog.getLatestDialog();
            ((EditText) add.findViewById(R.id.et_form_title)).setText(field[0]);
            Spinner type = add.findViewById(R.id.spinner_field_type);
            int position = -1;
            // Scans every entry, and the last one with a matching value wins.
            for (int i = 0; i < type.getAdapter().getCount(); i++) {
                if (field[1].equals(((FormFieldType) type.getAdapter().getItem(i)).getValue())) {
                    position = i;
                }
            }
            // Position 0 is not accepted, so a missing type fails with the type's name as the
            // message.
            assertTrue(field[1], position > 0);
            choose(type, position);
            add.findViewById(R.id.iv_done).performClick();
            idle();
            // Waits for the label to show in the create dialog before the next field is added.
            waitUntil(() -> joined(root(create)).contains(field[0]));
        }

        create.findViewById(R.id.iv_done).performClick();
        waitUntil(() -> stored("emp_forms", "title", "Delivery proof") != null);
        JsonObject form = stored("emp_forms", "title", "Delivery proof");
        assertEquals("TASK", form.get("type").getAsString());
        // Four fields are stored in the order they were added.
        assertEquals("NONE", form.get("dataType").getAsString());
        assertEquals(4, form.getAsJsonArray("data").size());
        // The third field, Signed by, is stored with the lowercase type signature.
        assertEquals("signature", form.getAsJsonArray("data").get(2).getAsJsonObject().get("type").getAsString());
        waitForText(base, "Delivery proof");

        // the new form lists with its field count, opens, and its preview shows the fields to fill in
        Fragment list = base.getSupportFragmentManager().findFragmentById(R.id.container);
        // A time of zero would show as a 1970 date, so the new form's row must show some other
        // date.
        assertFalse(joined(list.getView()).contains("1970"));
        // The search is kept within lv_form, so text elsewhere on screen is not clicked.
        clickText(list.getView().findViewById(R.id.lv_form), "Delivery proof");
        Dialog opened = ShadowDialog.getLatestDialog();
        waitUntil(() -> joined(root(opened)).contains("Parcels"));
        // a field dragged to another place and then deleted leaves the list on screen
        ((FormFieldAdapter) ((RecyclerView) opened.findViewById(R.id.lv_added_fields)).getAdapter()).onItemMove(0, 1);
        // The adapter's onItemMove, called just above in place of a drag, moved the first field
        // down; the Parcels row is then deleted.
        View parcels = find(root(opened), "Parcels");
        while (parcels.findViewById(R.id.rl_delete_form) == null) {
            parcels = (View) parcels.getParent();
        }
        // Deleting a field asks for confirmation first.
        parcels.findViewById(R.id.rl_delete_form).performClick();
        confirm(base);
        assertFalse(joined(root(opened)).contains("Parcels"));
        // Taken before the click so newDialog waits for the groups chooser.
        Dialog asked = ShadowDialog.getLatestDialog();
        opened.findViewById(R.id.rl_add_ng).performClick();
        Dialog groups = newDialog(asked);
        // The chooser lists the notification groups, Depot managers among them.
        waitUntil(() -> joined(root(groups)).contains("Depot managers"));
        groups.dismiss();
        opened.findViewById(R.id.iv_form_preview).performClick();
        // groups was the latest dialog before the preview opened.
        Dialog preview = newDialog(groups);
        waitUntil(() -> joined(root(preview)).contains("Receiver name"));
        // The preview labels the field as 'Shop *', and find needs the whole text.
        View shop = find(root(preview), "Shop *");
        while (shop.findViewById(R.id.rl_right_view) == null) {
            shop = (View) shop.getParent();
        }
        shop.findViewById(R.id.rl_right_view).performClick();
        Dialog shops = newDialog(preview);
        // The Shop field's chooser lists the customers.
        waitUntil(() -> joined(root(shops)).contains("Greenleaf Stores"));
        shops.dismiss();

        // the signature field opens the signature pad, and the drawn signature comes back to it
        View signature = find(root(preview), "Signed by *");
        while (signature.findViewById(R.id.rl_middle_container) == null) {
            signature = (View) signature.getParent();
        }
        signature.findViewById(R.id.rl_middle_container).performClick();
        idle();
        // The pad is started for a result; the shadow hands back its intent.
        ShadowActivity.IntentForResult pad = shadowOf(base).getNextStartedActivityForResult();
        assertEquals(CaptureSignatureActivity.class.getName(), pad.intent.getComponent().getClassName());
        // The pad is built from that intent, so it runs with what the preview sent.
        CaptureSignatureActivity padActivity = Robolectric.buildActivity(CaptureSignatureActivity.class, pad.intent).setup().get();
        View sheet = ((ViewGroup) padActivity.findViewById(R.id.ll_sign_container)).getChildAt(0);
        // A down, a move and an up at 0, 10 and 20 ms draw one stroke from (5,5) to (40,30), so
        // the save has a signature to keep.
        sheet.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        sheet.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 40, 30, 0));
        sheet.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 40, 30, 0));
        padActivity.findViewById(R.id.btn_save).performClick();
        // Save finishes the pad with a result.
        assertTrue(padActivity.isFinishing());
        // Robolectric does not pass the pad's result back to base on its own, so it is handed over
        // with the pad's result code and intent.
        shadowOf(base).receiveResult(pad.intent, shadowOf(padActivity).getResultCode(), shadowOf(padActivity).getResultIntent());
        idle();
        // The signature image takes the place of the tap area.
        assertEquals(View.VISIBLE, signature.findViewById(R.id.iv_sign).getVisibility());
        assertEquals(View.GONE, signature.findViewById(R.id.rl_middle_container).getVisibility());
        preview.dismiss();
        idle();

        // publishing it turns its action into Unpublish
        clickText(root(opened), "Publish");
        // The Publish click just above asks for confirmation.
        confirm(base);
        waitUntil(() -> "PUBLISHED".equals(stored("emp_forms", "title", "Delivery proof").get("status").getAsString()));
        waitUntil(() -> joined(root(opened)).contains("Unpublish"));

        // given two notification groups and saved, it reopens with both chips and saves again
        Dialog beforeGroups = ShadowDialog.getLatestDialog();
        opened.findViewById(R.id.rl_add_ng).performClick();
        Dialog chooser = newDialog(beforeGroups);
        clickText(root(chooser), "Night shift");
        clickText(root(chooser), "Finance");
        chooser.findViewById(R.id.iv_done).performClick();
        idle();
        // iv_done saves the form and closes it, and the wait ends once it is no longer showing.
        opened.findViewById(R.id.iv_done).performClick();
        waitUntil(() -> !opened.isShowing());
        // The compare is against the JSON text, so both the ids and their order are checked.
        assertEquals("[\"ng2\",\"ng3\"]", stored("emp_forms", "title", "Delivery proof").get("notificationGroups").toString());
        // Read after saving, because the list may have been put up again.
        Fragment saved = base.getSupportFragmentManager().findFragmentById(R.id.container);
        // Waits for that list's view and its Delivery proof row.
        waitUntil(() -> saved.getView() != null && find(saved.getView().findViewById(R.id.lv_form), "Delivery proof") != null);
        clickText(saved.getView().findViewById(R.id.lv_form), "Delivery proof");
        Dialog reopened = ShadowDialog.getLatestDialog();
        View chips = reopened.findViewById(R.id.ll_added_n_group);
        // The chips load with the form, and both groups must appear.
        waitUntil(() -> texts(chips).contains("Night shift") && texts(chips).contains("Finance"));
        // its chooser offers the other groups too, and a third one is added
        Dialog beforeMore = ShadowDialog.getLatestDialog();
        reopened.findViewById(R.id.rl_add_ng).performClick();
        Dialog more = newDialog(beforeMore);
        clickText(root(more), "Depot managers");
        more.findViewById(R.id.iv_done).performClick();
        idle();
        // The third group joins without dropping the first two.
        assertTrue(texts(chips).containsAll(java.util.Arrays.asList("Night shift", "Finance", "Depot managers")));
        reopened.findViewById(R.id.iv_done).performClick();
        waitUntil(() -> !reopened.isShowing());
        // The store holds all three groups after the second save.
        assertEquals(3, stored("emp_forms", "title", "Delivery proof").getAsJsonArray("notificationGroups").size());
    }

    @Test
    public void customersSearchCreateDetailAndNotes() throws Exception {
        BaseActivity base = loginAs("admin", "admin123");
        Fragment customers = open(base, ChannelType.employee_customer);
        waitForText(base, "Greenleaf Stores");
        assertTrue(joined(customers.getView()).contains("Blue River Traders"));
        assertFalse(joined(customers.getView()).contains("Sunrise Pharmacy"));

        base.findViewById(R.id.iv_header_filter).performClick();
        idle();
        EditText search = customers.getView().findViewById(R.id.et_search);
        // On the customers screen the header filter shows the search bar.
        assertTrue(search.isShown());
        // The lowercase 'blue' still finds Blue River Traders.
        search.setText("blue");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // searched again before the reply: the match is listed once
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Once Greenleaf Stores has left, the search answer has replaced the list.
        waitUntil(() -> !joined(customers.getView()).contains("Greenleaf Stores"));
        waitForText(base, "Blue River Traders");
        settled(customers.getView());
        // One row: the two answers must not both be added.
        assertEquals(1, ((ListView) customers.getView().findViewById(R.id.lv_emp_customer)).getAdapter().getCount());

        base.findViewById(R.id.iv_header_add).performClick();
        idle();
        Dialog create = ShadowDialog.getLatestDialog();
        create.findViewById(R.id.iv_done).performClick();
        // A save without a company name is refused with valid_empty_company.
        waitForToast(text(base, R.string.valid_empty_company));
        ((EditText) create.findViewById(R.id.et_emp_cust_name)).setText("Hilltop Bakery");
        ((EditText) create.findViewById(R.id.et_mobile)).setText("5550299");
        create.findViewById(R.id.iv_done).performClick();
        waitUntil(() -> stored("emp_customers", "name", "Hilltop Bakery") != null);
        assertEquals("5550299", stored("emp_customers", "name", "Hilltop Bakery").get("mobile").getAsString());
        // the header filter opens the search bar of the list put up anew
        waitUntil(() -> base.getSupportFragmentManager().findFragmentById(R.id.container) != customers);
        base.findViewById(R.id.iv_header_filter).performClick();
        idle();
        assertTrue(base.getSupportFragmentManager().findFragmentById(R.id.container).getView().findViewById(R.id.et_search).isShown());

        // Opened again so the list includes Hilltop Bakery.
        Fragment list = open(base, ChannelType.employee_customer);
        waitForText(base, "Hilltop Bakery");
        clickText(list.getView().findViewById(R.id.lv_emp_customer), "Greenleaf Stores");
        waitUntil(() -> base.getSupportFragmentManager().findFragmentById(R.id.container) instanceof EmpCustomerDetailFragment);
        EmpCustomerDetailFragment detail = (EmpCustomerDetailFragment) base.getSupportFragmentManager().findFragmentById(R.id.container);
        // The detail's first tab lists this customer's tasks: Deliver invoice copies, not Collect
        // payment.
        waitForText(base, "Deliver invoice copies");
        assertFalse(joined(detail.getView()).contains("Collect payment"));

        // the Users tab lists the customer's users and adds one
        TabLayout tabs = detail.getView().findViewById(R.id.tabLayout);
        // The tab is found by its users label, and the pager is moved without animation.
        for (int i = 0; i < tabs.getTabCount(); i++) {
            if (text(base, R.string.users).contentEquals(tabs.getTabAt(i).getText())) {
                ((ViewPager) detail.getView().findViewById(R.id.pager)).setCurrentItem(i, false);
            }
        }
        idle();
        waitForText(base, "Neha Gupta (Store manager)");
        // Only this customer's users are listed, so Kiran Rao is absent.
        assertFalse(joined(detail.getView()).contains("Kiran Rao"));
        // On the Users tab iv_header_add opens the user dialog.
        base.findViewById(R.id.iv_header_add).performClick();
        // create was the latest dialog before this click, since no dialog has opened since.
        Dialog user = newDialog(create);
        ((EditText) user.findViewById(R.id.et_email)).setText("sam@greenleaf.example.com");
        // A first tv_create with only the email set is followed by a wait for the role spinner to
        // fill before the name and password are set.
        user.findViewById(R.id.tv_create).performClick();
        waitUntil(() -> ((Spinner) user.findViewById(R.id.spinner_role)).getCount() > 1);
        ((EditText) user.findViewById(R.id.et_first_name)).setText("Sam Paul");
        ((EditText) user.findViewById(R.id.et_pass)).setText("sam12345");
        // Role position 2 shows as Buyer in the user's label.
        choose((Spinner) user.findViewById(R.id.spinner_role), 2);
        user.findViewById(R.id.tv_create).performClick();
        waitForText(base, "Sam Paul (Buyer)");

        // The last tab is Notes.
        tabs.getTabAt(tabs.getTabCount() - 1).select();
        idle();
        waitForText(base, "Prefers morning visits");
        // Note times show as dd MMM yyyy, hh:mm a.
        assertTrue(joined(detail.getView()).contains("03 Mar 2024, 09:06 PM"));
        // Another customer's note is absent.
        assertFalse(joined(detail.getView()).contains("Payment due on the 5th"));

        base.findViewById(R.id.fab_add_notes).performClick();
        idle();
        Dialog note = ShadowDialog.getLatestDialog();
        // An empty note is refused with plz_enter_message.
        note.findViewById(R.id.tv_add).performClick();
        waitForToast(text(base, R.string.plz_enter_message));
        ((EditText) note.findViewById(R.id.et_message)).setText("Call before visiting");
        // with a PDF: the picker answers the activity, which hands the file to the dialog
        shadowOf(base.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        // Choosing PDF starts a picker activity for a result.
        clickText(note.findViewById(R.id.ll_attach), "PDF");
        java.io.File pdf = new java.io.File(base.getCacheDir(), "visit.pdf");
        java.nio.file.Files.write(pdf.toPath(), "%PDF-1.4 visit".getBytes());
        // The picker's answer is a file Uri to a small file in the cache directory, delivered to
        // base, which passes it on to the note dialog.
        shadowOf(base).receiveResult(shadowOf(base).getNextStartedActivityForResult().intent, android.app.Activity.RESULT_OK, new android.content.Intent().setData(android.net.Uri.fromFile(pdf)));
        idle();
        note.findViewById(R.id.tv_add).performClick();
        waitUntil(() -> stored("customer_notes", "note", "Call before visiting") != null);
        assertEquals("ec1", stored("customer_notes", "note", "Call before visiting").get("empCustomerId").getAsString());
        // The note is stored as type PDF with this customer's id.
        assertEquals("PDF", stored("customer_notes", "note", "Call before visiting").get("type").getAsString());
        waitForText(base, "Call before visiting");
        // its row opens the file
        View notes = base.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof CustomerNotesFragment).findFirst().get().getView();
        // iv_file on the note's row starts a viewer for the attachment.
        row(notes.findViewById(R.id.listView), "Call before visiting").findViewById(R.id.iv_file).performClick();
        android.content.Intent file = shadowOf(base).getNextStartedActivity();
        assertEquals("application/pdf", file.getType());
        assertTrue(file.getDataString().endsWith(".pdf"));
        // The data string must be a URL that java.net.URL can open, and its bytes must equal those
        // written above, so the file went up and came back unchanged.
        try (java.io.InputStream in = new java.net.URL(file.getDataString()).openStream()) {
            assertEquals("%PDF-1.4 visit", new String(in.readAllBytes()));
        }

        // the customer's own form opens from its screen and saves a new name, which the header then shows
        assertTrue(base.findViewById(R.id.iv_header_edit).isShown());
        // The edit icon, checked just above, is shown on the customer detail.
        base.findViewById(R.id.iv_header_edit).performClick();
        // note was the latest dialog before this click.
        Dialog edit = newDialog(note);
        EditText name = edit.findViewById(R.id.et_emp_cust_name);
        // The form fills with the current name after it opens.
        waitUntil(() -> "Greenleaf Stores".equals(name.getText().toString()));
        name.setText("Greenleaf Stores Ltd");
        edit.findViewById(R.id.iv_done).performClick();
        waitUntil(() -> stored("emp_customers", "name", "Greenleaf Stores Ltd") != null);
        waitForText(base, "Greenleaf Stores Ltd");

        // the Notes tab's header filter takes a range: today's keeps only the note made today; its reset cross brings all back
        Dialog range = headerRange(base, edit, 0);
        waitUntil(() -> !joined(notes).contains("Prefers morning visits") && joined(notes).contains("Call before visiting"));
        assertTrue(joined(notes.findViewById(R.id.rl_date_filter)).contains("(Today)"));
        // iv_date_close drops the range.
        notes.findViewById(R.id.iv_date_close).performClick();
        waitUntil(() -> joined(notes).contains("Prefers morning visits"));
        // its Type lists the note types; PDF keeps only the note with the file
        base.findViewById(R.id.iv_header_filter).performClick();
        // range was the latest dialog before the choice list opened.
        Dialog choice = newDialog(range);
        ((android.app.AlertDialog) choice).getListView().performItemClick(null, 0, 0);
        Dialog types = newDialog(choice);
        ((android.widget.CheckBox) ((View) find(root(types), "PDF").getParent()).findViewById(R.id.cb_filter)).setChecked(true);
        // The PDF row's cb_filter box was ticked just above.
        types.findViewById(R.id.tv_apply).performClick();
        waitUntil(() -> !joined(notes).contains("Prefers morning visits") && joined(notes).contains("Call before visiting"));

        // on the Tasks tab its Type opens the task form filter
        tabs.getTabAt(0).select();
        // Tab 0, selected just above, is Tasks.
        idle();
        // On this tab, item 0 of the choice list opens the task form filter.
        base.findViewById(R.id.iv_header_filter).performClick();
        ((android.app.AlertDialog) newDialog(types)).getListView().performItemClick(null, 0, 0);
        Dialog filter = ShadowDialog.getLatestDialog();
        assertTrue(filter instanceof TaskFormFilterDialog);
        filter.dismiss();

        // its Date range of today leaves out the March task, and All dates lists it again
        View tasks = base.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof CustomerTaskFragment).findFirst().get().getView();
        // Quick 0 is today and 7 is all dates, so the March task shows only for 7. filter carries
        // the latest dialog into each headerRange call.
        for (int quick : new int[]{0, 7}) {
            filter = headerRange(base, filter, quick);
            boolean all = quick == 7;
            waitUntil(() -> joined(tasks).contains("Deliver invoice copies") == all);
        }

        // turned on the Users tab, the users page brought back lists this customer's users, not all users
        for (int i = 0; i < tabs.getTabCount(); i++) {
            // The Users tab is selected again by its label before the activity is recreated.
            if (text(base, R.string.users).contentEquals(tabs.getTabAt(i).getText())) {
                tabs.getTabAt(i).select();
            }
        }
        waitForText(base, "Sam Paul (Buyer)");
        // The fragments below are read from the activity that recreated returns.
        BaseActivity turned = recreated(base);
        ListView users = turned.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof UserListFragment).findFirst().get().getView().findViewById(R.id.lv_user);
        waitUntil(() -> users.getAdapter().getCount() > 0);
        row(users, "Neha Gupta (Store manager)");
        // and the orders page beside it lists this customer's one order, not all three
        ListView orders = turned.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof OrderListFragment).findFirst().get().getView().findViewById(R.id.lv_orders);
        waitUntil(() -> orders.getAdapter().getCount() > 0);
        // One order for this customer.
        assertEquals(1, orders.getAdapter().getCount());
    }

    @Test
    public void customerNotesPageOnScrollAndTakeARangeWhileAPageLoads() {
        // twenty notes from February come first; the two older ones are on the second page
        for (int i = 1; i <= 20; i++) {
            JsonObject note = new JsonObject();
            note.addProperty("empCustomerId", "ec1");
            note.addProperty("note", "February note " + i);
            note.addProperty("type", "TEXT");
            // All twenty share one creation time in February, older than the seeded notes are not.
            note.addProperty("created", "01 Feb 2024, 10:00 AM");
            TrackServer.store().insert("customer_notes", note);
        }
        BaseActivity base = loginAs("admin", "admin123");
        Fragment list = open(base, ChannelType.employee_customer);
        clickText(list.getView().findViewById(R.id.lv_emp_customer), "Greenleaf Stores");
        waitUntil(() -> base.getSupportFragmentManager().findFragmentById(R.id.container) instanceof EmpCustomerDetailFragment);
        TabLayout tabs = base.getSupportFragmentManager().findFragmentById(R.id.container).getView().findViewById(R.id.tabLayout);
        // The tabs appear once the detail has loaded.
        waitUntil(() -> tabs.getTabCount() > 0);
        tabs.getTabAt(tabs.getTabCount() - 1).select();
        idle();
        // Twenty rows make up the first page; the seeded notes are not loaded yet.
        waitForText(base, "February note 20");
        View notes = base.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof CustomerNotesFragment).findFirst().get().getView();
        ListView rows = notes.findViewById(R.id.listView);

        // today's range is made ready; the list is scrolled to its end, and the range applied
        // before the next page answers: the list shows today's notes (none), not that page
        Dialog before = ShadowDialog.getLatestDialog();
        // Taken just before as before, so newDialog returns the choice list.
        base.findViewById(R.id.iv_header_filter).performClick();
        Dialog choice = newDialog(before);
        ((android.app.AlertDialog) choice).getListView().performItemClick(null, 1, 1);
        // Item 1, clicked just above, is the date range.
        Dialog range = newDialog(choice);
        choose(range.findViewById(R.id.spn_quick_filter), 0);
        // Scrolls to the end at most 50 times, and reaching it asks for the next page.
        for (int i = 0; i < 50 && rows.getLastVisiblePosition() < rows.getCount() - 1; i++) {
            rows.scrollListBy(rows.getHeight());
        }
        range.findViewById(R.id.btn_apply).performClick();
        ThreadPoolExecutor requests = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // error_layout shows for an empty list; the pool must also be idle, so a late page answer
        // is in before the count.
        waitUntil(() -> notes.findViewById(R.id.error_layout).isShown() && requests.getActiveCount() == 0 && requests.getQueue().isEmpty());
        assertEquals(0, rows.getAdapter().getCount());

        // the range taken off, the end of the list brings the older notes
        notes.findViewById(R.id.iv_date_close).performClick();
        // iv_date_close, clicked just above, drops the range and lists the first page again.
        waitForText(base, "February note 20");
        for (int i = 0; i < 50 && rows.getLastVisiblePosition() < rows.getCount() - 1; i++) {
            rows.scrollListBy(rows.getHeight());
        }
        // More than twenty rows means the second page has come.
        waitUntil(() -> rows.getAdapter().getCount() > 20);
        row(rows, "Prefers morning visits");

        // turned, the screen is made anew with the notes tab in it
        base.recreate();
        // The test passes if the rebuilt screen comes up without an exception.
        idle();
    }

    @Test
    public void workflowsSearchCreateAndOrderStages() {
        BaseActivity base = loginAs("admin", "admin123");
        Fragment workflows = open(base, ChannelType.employee_workflow);
        waitForText(base, "Order approval");
        assertTrue(joined(workflows.getView()).contains("Service ticket"));

        base.findViewById(R.id.iv_header_filter).performClick();
        idle();
        EditText search = workflows.getView().findViewById(R.id.et_search);
        // 'ret' matches Returns alone among the three workflows.
        search.setText("ret");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // searched again before the reply: the match is listed once
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Once Order approval has left, the search answer has replaced the list.
        waitUntil(() -> !joined(workflows.getView()).contains("Order approval"));
        waitForText(base, "Returns");
        // One row: the two answers must not both be added.
        settled(workflows.getView());
        assertEquals(1, ((ListView) workflows.getView().findViewById(R.id.lv_work_flow)).getAdapter().getCount());
        // reset clears the search and lists every workflow again.
        workflows.getView().findViewById(R.id.reset).performClick();
        waitForText(base, "Order approval");

        base.findViewById(R.id.iv_header_add).performClick();
        idle();
        Dialog flow = ShadowDialog.getLatestDialog();
        flow.findViewById(R.id.iv_done).performClick();
        // A workflow without a title is refused with rp_title_empty.
        waitForToast(text(base, R.string.rp_title_empty));
        ((EditText) flow.findViewById(R.id.et_title)).setText("Installations");
        // With a title the save creates the workflow and keeps the dialog open as the draft.
        flow.findViewById(R.id.iv_done).performClick();

        // the new workflow opens as a draft and takes two stages, each with a colour
        waitUntil(() -> joined(root(flow)).contains("DRAFT"));
        // last holds the newest dialog for newDialog: first the flow, then the colour grid left
        // from the stage before.
        Dialog last = flow;
        for (String title : new String[]{"Survey", "Fitting"}) {
            flow.findViewById(R.id.btn_add_stage).performClick();
            Dialog stage = newDialog(last);
            ((EditText) stage.findViewById(R.id.et_title)).setText(title);
            stage.findViewById(R.id.tv_color).performClick();
            Dialog colors = newDialog(stage);
            ((GridView) first(root(colors), GridView.class)).performItemClick(null, 0, 0);
            // The first colour cell in the grid was picked just above.
            stage.findViewById(R.id.iv_done).performClick();
            waitUntil(() -> joined(root(flow)).contains(title));
            last = colors;
        }

        // moving the first stage later swaps the two on the screen and on the server
        View row = find(root(flow), "Survey");
        // Climbs from the title to the stage row that holds the arrow.
        while (row.findViewById(R.id.iv_top_arrow) == null) {
            row = (View) row.getParent();
        }
        // The first stage's arrow is shown, and clicking it moves that stage later.
        assertTrue(row.findViewById(R.id.iv_top_arrow).isShown());
        row.findViewById(R.id.iv_top_arrow).performClick();
        confirm(base);
        // The order is read from where each title first appears in the dialog's text.
        waitUntil(() -> joined(root(flow)).indexOf("Fitting") < joined(root(flow)).indexOf("Survey"));
        JsonObject stored = stored("workflows", "title", "Installations");
        // The store holds the new order, with Fitting first.
        assertEquals("Fitting", stored.getAsJsonArray("stages").get(0).getAsJsonObject().get("title").getAsString());
        // closed, the list behind is asked again and holds the new workflow
        flow.dismiss();
        // Closing the dialog reloads the list behind it.
        waitUntil(() -> joined(workflows.getView()).contains("Installations"));
        ListView list = workflows.getView().findViewById(R.id.lv_work_flow);
        // Four rows, with Installations counted once.
        assertEquals(4, list.getAdapter().getCount());

        // reopened, a stage moved back and the draft published: the list put up anew holds each workflow once
        Dialog before = ShadowDialog.getLatestDialog();
        // before was taken just above so newDialog waits for the draft.
        row(list, "Installations").performClick();
        Dialog draft = newDialog(before);
        waitUntil(() -> find(root(draft), "Fitting") != null);
        row = find(root(draft), "Fitting");
        while (row.findViewById(R.id.iv_top_arrow) == null) {
            row = (View) row.getParent();
        }
        // Now Fitting's arrow moves it later, putting Survey first again.
        row.findViewById(R.id.iv_top_arrow).performClick();
        confirm(base);
        waitUntil(() -> joined(root(draft)).indexOf("Survey") < joined(root(draft)).indexOf("Fitting"));
        // Publishing asks for confirmation.
        clickText(root(draft), "Publish");
        confirm(base);
        // Publishing puts up a new list fragment.
        waitUntil(() -> base.getSupportFragmentManager().findFragmentById(R.id.container) != workflows);
        ListView published = base.getSupportFragmentManager().findFragmentById(R.id.container).getView().findViewById(R.id.lv_work_flow);
        ThreadPoolExecutor requests = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        waitUntil(() -> published.getAdapter().getCount() > 0 && requests.getActiveCount() == 0 && requests.getQueue().isEmpty());
        // Each workflow is listed once in the new list.
        assertEquals(4, published.getAdapter().getCount());
        assertEquals("PUBLISHED", stored("workflows", "title", "Installations").get("status").getAsString());
        // the header filter opens the search bar of that list
        base.findViewById(R.id.iv_header_filter).performClick();
        idle();
        assertTrue(base.getSupportFragmentManager().findFragmentById(R.id.container).getView().findViewById(R.id.rl_search).isShown());

        // more than a page (20 a page): a search sent while the next page is on its way lists the match alone
        for (int i = 0; i < 20; i++) {
            // Each of the twenty copies of Service ticket is inserted without its id field, which
            // brings the total past one page.
            JsonObject copy = stored("workflows", "title", "Service ticket");
            copy.remove("id");
            TrackServer.store().insert("workflows", copy);
        }
        Fragment paged = open(base, ChannelType.employee_workflow);
        ListView rows = paged.getView().findViewById(R.id.lv_work_flow);
        // The first page holds twenty rows.
        waitUntil(() -> rows.getAdapter().getCount() == 20);
        // Scrolls until row 19, the page's last, is visible, which starts the next-page request.
        for (int i = 0; i < 20 && rows.getLastVisiblePosition() < 19; i++) {
            rows.scrollListBy(rows.getHeight());
        }
        EditText find = paged.getView().findViewById(R.id.et_search);
        find.setText("ret");
        // The search is sent while that request may still be out.
        find.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        settled(paged.getView());
        // One row: only Returns matches, and the late page must not be added.
        assertEquals(1, rows.getAdapter().getCount());
    }
}
