/*
 * Robolectric tests that drive the employee screens through their views and check both what the
 * screen shows and what the TrackServer store holds afterwards. Each test logs in as admin, opens
 * one channel, then clicks views, fills dialogs and waits for a toast, a new dialog or a store
 * change. A new dialog is found by comparing the latest dialog with the one seen before, so each
 * step hands the previous dialog to nextDialog. Some tests edit store records before opening a
 * channel, so the screen loads the edited data.
 */
package com.cyrobex.track;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.cyrobex.track.response.ChannelType;
import com.cyrobex.track.util.Utils;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import trackserver.TrackServer;

/**
 * Employee jobs: attendance, leave, holidays and customer user leave, employee settings, feed,
 * insights, sign-up requests and entities, each run from StartActivity against the server
 * stand-in.
 */
public class EmployeeJobsTest extends TrackTestBase {

    /**
     * Only the most recent toast counts, and only an exact match of the whole string, so a longer
     * message, or an earlier toast that a newer one has replaced, never satisfies the wait.
     */
    private static void waitForToast(String text) {
        waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Waits for a new dialog (not the given one) to show and returns it. */
    private static Dialog nextDialog(Dialog before) {
        // The dialog must differ from before by identity and must be showing. Passing null accepts
        // any showing dialog. Passing the dialog that is still the latest makes the wait hold
        // until another dialog appears.
        waitUntil(() -> latestDialog() != null && latestDialog() != before && latestDialog().isShowing());
        return latestDialog();
    }

    /** Takes the header filter's Date range with the picker's quick range; returns the picker. */
    private static Dialog headerRange(BaseActivity base, Dialog before, int quick) {
        // The header filter first shows a choice list; its second entry opens the range picker,
        // whose quick spinner picks the range. The callers use 0 for today and 7 for All dates, so
        // headerRange(base, range, 7) lists everything again.
        base.findViewById(R.id.iv_header_filter).performClick();
        Dialog choice = nextDialog(before);
        ((android.app.AlertDialog) choice).getListView().performItemClick(null, 1, 1);
        Dialog range = nextDialog(choice);
        ((Spinner) range.findViewById(R.id.spn_quick_filter)).setSelection(quick);
        // Idling lets the spinner's selection reach its listener before Apply reads the range;
        // without it the picker could apply the previous quick range.
        idle();
        range.findViewById(R.id.btn_apply).performClick();
        // The range dialog is returned so the caller can pass it as before to the next nextDialog,
        // which keeps the identity chain unbroken.
        return range;
    }

    /** Taps the request's action that reads the word. */
    private static void tapAction(Dialog request, String word) {
        // Waiting for the word first makes sure the buttons exist before the search. Then every
        // TextView under ll_actions whose text equals the word exactly is clicked, so "Reject"
        // does not match a longer label.
        waitForText(request, word);
        for (TextView button : findAll(request.findViewById(R.id.ll_actions), TextView.class)) {
            if (word.equals(button.getText().toString())) {
                button.performClick();
            }
        }
    }

    private static List<String> texts(Dialog dialog) {
        // Texts are read from the window's decor view, so the whole dialog window is searched and
        // not just its content layout.
        return texts(dialog.getWindow().getDecorView());
    }

    private static void waitForText(Dialog dialog, String text) {
        // Texts are joined with newlines, so the search can span neighbouring views: for example
        // "16.7\n(h)" in the insights test matches a value view followed by its unit view.
        waitUntil(() -> String.join("\n", texts(dialog)).contains(text));
    }

    /** Every view under root of the class. */
    private static <T extends View> List<T> findAll(View root, Class<T> cls) {
        // The tree is walked depth first with the root before its children, in child index order.
        // So get(0) in the tests is the first matching view in layout order.
        List<T> out = new ArrayList<>();
        if (cls.isInstance(root)) {
            out.add(cls.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                out.addAll(findAll(((ViewGroup) root).getChildAt(i), cls));
            }
        }
        return out;
    }

    /** Clicks the row of the list whose texts contain the text. */
    private static void clickRow(ListView list, String text) {
        // The adapter overload reads getCount on each check, so it needs an adapter that is
        // present and non-empty before it starts.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        clickRow(list.getAdapter(), list, text);
    }

    private static void clickRow(Adapter adapter, ViewGroup parent, String text) {
        // A one-element array carries the found row out of the lambda, because a local variable
        // captured by a lambda must stay effectively final.
        View[] found = new View[1];
        waitUntil(() -> {
            for (int i = 0; i < adapter.getCount(); i++) {
                // Each row is bound fresh with a null convertView, so it is detached from the
                // list. Clicks on it reach only listeners that the adapter set on the row or its
                // children, never the list's item-click listener.
                View row = adapter.getView(i, null, parent);
                if (String.join("\n", texts(row)).contains(text)) {
                    found[0] = row;
                    return true;
                }
            }
            return false;
        });
        // tap's result is ignored here: if no clickable view in the row shows the text, nothing is
        // clicked and the test only fails at its next wait.
        tap(found[0], text);
    }

    /** Clicks the outermost view under root that takes clicks and shows the text. */
    private static boolean tap(View root, String text) {
        // The root is checked before its children, so a clickable row wins over a clickable label
        // inside it. The method returns what performClick reports, which is true when a listener
        // ran.
        if (root.hasOnClickListeners() && String.join("\n", texts(root)).contains(text)) {
            return root.performClick();
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (tap(((ViewGroup) root).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        // false means no view under root both has click listeners and shows the text.
        return false;
    }

    /** Picks the date on the date picker on screen, then the time on the time picker it opens. */
    private static void pickDateTime(Calendar when) {
        // The caller's click is assumed to have just opened this date picker. Calendar.MONTH is
        // zero-based, as updateDate expects, so the value passes through unchanged.
        DatePickerDialog date = (DatePickerDialog) latestDialog();
        date.updateDate(when.get(Calendar.YEAR), when.get(Calendar.MONTH), when.get(Calendar.DAY_OF_MONTH));
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the date opens the time picker, so the wait looks for a dialog other than the
        // date picker.
        Dialog time = nextDialog(date);
        ((TimePickerDialog) time).updateTime(when.get(Calendar.HOUR_OF_DAY), when.get(Calendar.MINUTE));
        ((TimePickerDialog) time).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> true);
    }

    private static JsonObject item(String collection, String id) {
        // Reads the record straight from the store, so assertions see what the server kept rather
        // than what the screen shows.
        return TrackServer.store().find(collection, "id", id);
    }

    @Test
    public void attendanceListAddAndUpdate() {
        BaseActivity base = loginAs("admin", "admin123");
        open(base, ChannelType.employee_attendance);
        waitForText(base, "Maya Singh");

        // add: no employee chosen is refused with the dialog's own message
        base.findViewById(R.id.iv_header_add).performClick();
        // The add dialog is the first dialog this test opens, so any showing dialog will do.
        Dialog add = nextDialog(null);
        add.findViewById(R.id.btn_add).performClick();
        // Adding with no employee chosen must only show the toast taken from
        // R.string.pl_select_emp.
        waitForToast(text(base, R.string.pl_select_emp));

        add.findViewById(R.id.rl_emp).performClick();
        Dialog employees = nextDialog(add);
        // The employee picker needs both the row click and iv_done before the name is copied into
        // tv_emp.
        clickRow((ListView) employees.findViewById(R.id.lv_place), "Ravi Kumar");
        employees.findViewById(R.id.iv_done).performClick();
        assertEquals("Ravi Kumar", ((TextView) add.findViewById(R.id.tv_emp)).getText().toString());

        Calendar in = Calendar.getInstance();
        // Punch in is yesterday at 09:00. Punch out clones it and changes only the hour to 17, so
        // both fall on the same day and the new row must show 17 − 9 = 8.0 hours.
        in.add(Calendar.DAY_OF_MONTH, -1);
        in.set(Calendar.HOUR_OF_DAY, 9);
        in.set(Calendar.MINUTE, 0);
        add.findViewById(R.id.rl_punch_in_time).performClick();
        pickDateTime(in);
        Calendar out = (Calendar) in.clone();
        out.set(Calendar.HOUR_OF_DAY, 17);
        add.findViewById(R.id.rl_punch_out_time).performClick();
        pickDateTime(out);
        // Counting the attendance records before the add lets the wait detect exactly one new
        // record. The assertion then reads index 0 of the list as that new record.
        int before = TrackServer.store().list("attendance").size();
        add.findViewById(R.id.btn_add).performClick();
        waitUntil(() -> TrackServer.store().list("attendance").size() == before + 1);
        JsonObject added = TrackServer.store().list("attendance").get(0);
        // The picked name must arrive at the server as asset id a4.
        assertEquals("a4", added.get("assetId").getAsString());
        waitUntil(() -> !add.isShowing());
        StickyListHeadersListView rows = base.findViewById(R.id.lv_attendance);
        waitUntil(() -> rows.getAdapter().getCount() == before + 1);
        // the new row shows the employee's name and the hours worked
        waitUntil(() -> texts(rows.getAdapter().getView(0, null, rows)).containsAll(List.of("Ravi Kumar", "8.0")));

        // details: a record is opened from its row and its punch times sent back
        clickRow(rows.getAdapter(), rows, "Maya Singh");
        // The add dialog is passed as before so that only the detail dialog opened by the row
        // click counts.
        Dialog detail = nextDialog(add);
        waitForText(detail, "Maya Singh");
        detail.findViewById(R.id.rl_btn).performClick();
        // Sending the punch times back must leave att2's punchIn stored as a string of digits
        // only.
        waitUntil(() -> item("attendance", "att2").has("punchIn")
                && item("attendance", "att2").get("punchIn").getAsString().matches("\\d+"));

        // the date range keeps yesterday's punch only
        waitUntil(() -> !detail.isShowing());
        // On this screen the header filter opens the range picker straight away, with no choice
        // list, so latestDialog is taken without a wait. Quick option 1 keeps only yesterday's
        // punch, which is Ravi Kumar's.
        base.findViewById(R.id.iv_header_filter).performClick();
        Dialog picker = latestDialog();
        ((Spinner) picker.findViewById(R.id.spn_quick_filter)).setSelection(1);
        idle();
        picker.findViewById(R.id.btn_apply).performClick();
        waitUntil(() -> rows.getAdapter().getCount() == 1
                && texts(rows.getAdapter().getView(0, null, rows)).contains("Ravi Kumar"));
    }

    @Test
    public void leaveListFilterAndApprove() {
        BaseActivity base = loginAs("admin", "admin123");
        // the pending casual leave runs from yesterday to tomorrow, so a range of today holds it whatever the day
        java.text.SimpleDateFormat day = new java.text.SimpleDateFormat("dd MMM yyyy", java.util.Locale.ENGLISH);
        // 86400000 ms is 24 × 60 × 60 × 1000, one day. The pattern must match the way the store
        // writes fromS and toS for the leave to parse.
        JsonObject around = new JsonObject();
        around.addProperty("fromS", day.format(new java.util.Date(System.currentTimeMillis() - 86400000L)));
        around.addProperty("toS", day.format(new java.util.Date(System.currentTimeMillis() + 86400000L)));
        // The store is edited before the channel opens, so the first load already reads the moved
        // dates.
        TrackServer.store().update("leaves", "lv1", around);
        open(base, ChannelType.employee_leave);
        waitForText(base, "Casual leave");

        // the header's Date range of today leaves out 10 Dec's sick leave, and All dates lists it again
        Dialog range = null;
        // Each pass hands the previous range dialog to headerRange. The wait compares whether Sick
        // leave is listed with quick == 7: absent for today (0), present for All dates (7).
        for (int quick : new int[]{0, 7}) {
            range = headerRange(base, range, quick);
            waitUntil(() -> texts(base).contains("Casual leave") && texts(base).contains("Sick leave") == (quick == 7));
        }

        // a status ticked and then cancelled is not applied: All dates still lists the approved sick leave, with no status chip
        base.findViewById(R.id.iv_header_filter).performClick();
        ((android.app.AlertDialog) nextDialog(range)).getListView().performItemClick(null, 0, 0);
        // The status filter is taken without waiting, because it is expected to be showing as soon
        // as the list item is clicked.
        Dialog cancelled = latestDialog();
        for (CheckBox box : findAll(cancelled.findViewById(R.id.ll_filter), CheckBox.class)) {
            // Boxes that are already ticked stay ticked and the Pending box is added; Cancel must
            // then throw all of this away.
            box.setChecked(box.isChecked() || texts((View) box.getParent()).contains("Pending"));
        }
        cancelled.findViewById(R.id.btn_cancel).performClick();
        range = headerRange(base, cancelled, 7);
        // Waiting until pb_attendance is no longer visible makes sure the reload has finished.
        // Otherwise the earlier list could still satisfy the check that follows.
        waitUntil(() -> base.findViewById(R.id.pb_attendance).getVisibility() != View.VISIBLE && texts(base).contains("Casual leave"));
        assertTrue(texts(base).contains("Sick leave"));
        // rl_status_filter shows an applied status, so GONE means the cancelled status was not
        // applied.
        assertEquals(View.GONE, base.findViewById(R.id.rl_status_filter).getVisibility());

        // the status filter keeps only pending leaves
        base.findViewById(R.id.iv_header_filter).performClick();
        ((android.app.AlertDialog) nextDialog(range)).getListView().performItemClick(null, 0, 0);
        Dialog filter = latestDialog();
        // A CheckBox's label sits in its parent, so the parent's texts decide which box gets
        // ticked.
        for (View row : findAll(filter.findViewById(R.id.ll_filter), CheckBox.class)) {
            View item = (View) row.getParent();
            if (texts(item).contains("Pending")) {
                ((CheckBox) row).setChecked(true);
            }
        }
        filter.findViewById(R.id.btn_apply).performClick();
        waitUntil(() -> texts(base).contains("Casual leave") && !texts(base).contains("Sick leave"));

        // a pending leave is approved from its detail dialog, and then no longer listed as pending
        clickRow((ListView) base.findViewById(R.id.lv_leave), "Casual leave");
        Dialog detail = nextDialog(filter);
        // rl_btn_schedule is the approve action of the leave detail dialog.
        detail.findViewById(R.id.rl_btn_schedule).performClick();
        // Approving must change both fields: enumStatus to "approved" and the shown status to
        // "Approved".
        waitUntil(() -> "approved".equals(item("leaves", "lv1").get("enumStatus").getAsString()));
        assertEquals("Approved", item("leaves", "lv1").get("status").getAsString());
        // The Pending filter is still applied, so the approved leave must drop out of the list.
        waitUntil(() -> !texts(base).contains("Casual leave"));
    }

    @Test
    public void holidaysAndCustomerUserLeave() {
        BaseActivity base = loginAs("admin", "admin123");

        // customer user leave: listed, and a new one applied for
        open(base, ChannelType.customer_user_leave);
        waitForText(base, "Christmas break");
        base.findViewById(R.id.iv_header_add).performClick();
        Dialog leave = nextDialog(null);
        ((EditText) leave.findViewById(R.id.et_desc)).setText("Dentist");
        // Only the description is typed, so the saved type VACATION must come from the dialog's
        // own default.
        leave.findViewById(R.id.btn_apply).performClick();
        waitUntil(() -> TrackServer.store().find("cust_user_leaves", "desc", "Dentist") != null);
        assertEquals("VACATION", TrackServer.store().find("cust_user_leaves", "desc", "Dentist").get("type").getAsString());

        // a seeded leave opens for update with its own dates, which saving keeps
        ListView leaves = base.findViewById(R.id.list_view);
        waitForText(base, "Dentist");
        clickRow(leaves, "Christmas break");
        Dialog edit = nextDialog(leave);
        waitForText(edit, text(base, R.string.update_leave));
        edit.findViewById(R.id.btn_apply).performClick();
        waitUntil(() -> !edit.isShowing());
        // cl1's from field must be unchanged after saving, which shows the update dialog loaded
        // the stored dates.
        assertEquals("24/12/2026", item("cust_user_leaves", "cl1").get("from").getAsString());

        // the new leave is deleted from its row, once confirmed
        waitForText(base, "Dentist");
        row(leaves, "Dentist").findViewById(R.id.iv_delete).performClick();
        // The confirm dialog is a fragment, which ShadowDialog does not track, so it is found
        // through the support fragment manager. Idling first lets the fragment transaction commit.
        idle();
        for (androidx.fragment.app.Fragment f : base.getSupportFragmentManager().getFragments()) {
            if (f instanceof com.cyrobex.track.dialog.ConfirmDialog) {
                f.getView().findViewById(R.id.btn_cancel).performClick();
            }
        }
        // Both conditions must hold: the record is gone from the store and the row is gone from
        // the screen.
        waitUntil(() -> TrackServer.store().find("cust_user_leaves", "desc", "Dentist") == null && !texts(base).contains("Dentist"));

        // holidays and leave types: listed; a new leave type needs its profile first
        open(base, ChannelType.employee_settings);
        ViewPager pager = base.findViewById(R.id.pager);
        pager.setCurrentItem(1);
        waitForText(base, "Casual leave");
        // another leave profile lists its own leave types, and the list settles on them
        View leaveTab = pager.getChildAt(0);
        // The pager's child order need not match page order, so children are scanned until one
        // shows Casual leave.
        for (int i = 0; !String.join("\n", texts(leaveTab)).contains("Casual leave"); i++) {
            leaveTab = pager.getChildAt(i);
        }
        Spinner profile = leaveTab.findViewById(R.id.spn_leave_profile);
        // Profile 1 must list Casual leave without Sick leave. Going back to profile 0 brings Sick
        // leave back.
        profile.setSelection(1);
        // The view is copied into a final local so that the lambda can use it.
        View shown = leaveTab;
        waitUntil(() -> !String.join("\n", texts(shown)).contains("Sick leave") && String.join("\n", texts(shown)).contains("Casual leave"));
        profile.setSelection(0);
        waitForText(base, "Sick leave");
        base.findViewById(R.id.iv_header_add).performClick();
        Dialog create = nextDialog(leave);
        create.findViewById(R.id.iv_done).performClick();
        waitForToast("Please select a leave profile");
        // The first spinner in ll_container is the profile, and position 1 must link the new type
        // to profile lp1.
        findAll(create.findViewById(R.id.ll_container), Spinner.class).get(0).setSelection(1);
        List<EditText> fields = findAll(create.findViewById(R.id.ll_container), EditText.class);
        fields.get(0).setText("Paternity leave");
        fields.get(1).setText("5");
        waitUntil(() -> true);
        create.findViewById(R.id.iv_done).performClick();
        waitUntil(() -> TrackServer.store().find("leave_types", "name", "Paternity leave") != null);
        assertEquals("lp1", TrackServer.store().find("leave_types", "name", "Paternity leave").get("leave_profile_id").getAsString());
        waitForText(base, "Paternity leave");

        // holidays: listed, one made, then renamed from its row
        ((Spinner) base.findViewById(R.id.spn_type)).setSelection(1);
        waitForText(base, "New Year");
        base.findViewById(R.id.iv_header_add).performClick();
        Dialog holiday = nextDialog(create);
        waitForText(holiday, "Create Holidays");
        findAll(holiday.findViewById(R.id.ll_container), Spinner.class).get(0).setSelection(1);
        findAll(holiday.findViewById(R.id.ll_container), EditText.class).get(0).setText("Diwali");
        holiday.findViewById(R.id.rl_date).performClick();
        DatePickerDialog date = (DatePickerDialog) nextDialog(holiday);
        // Calendar.NOVEMBER is zero-based like updateDate expects. The store keeps the date as
        // day/month/year with slashes, and the list shows it with the month's abbreviation.
        date.updateDate(2027, Calendar.NOVEMBER, 8);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        holiday.findViewById(R.id.iv_done).performClick();
        waitUntil(() -> TrackServer.store().find("holidays", "name", "Diwali") != null);
        assertEquals("08/11/2027", TrackServer.store().find("holidays", "name", "Diwali").get("date").getAsString());
        waitForText(base, "08 Nov 2027");
        // tap walks the pager for the outermost clickable view showing the holiday's name.
        tap(pager, "Diwali");
        Dialog update = nextDialog(holiday);
        findAll(update.findViewById(R.id.ll_container), EditText.class).get(0).setText("Deepavali");
        update.findViewById(R.id.iv_done).performClick();
        waitForText(base, "Deepavali");
    }

    @Test
    public void settingsGeneralShiftsAndTags() {
        BaseActivity base = loginAs("admin", "admin123");
        open(base, ChannelType.employee_settings);
        // The organisation field is filled by a load, so the test waits for the seeded name before
        // editing it.
        waitUntil(() -> "Cyrobex Field Team".equals(((TextView) base.findViewById(R.id.et_organization)).getText().toString()));

        ((EditText) base.findViewById(R.id.et_organization)).setText("Cyrobex South");
        base.findViewById(R.id.rl_session).performClick();
        clickRow((ListView) nextDialog(null).findViewById(R.id.lv_session), "APR_MAR");
        base.findViewById(R.id.btn_apply).performClick();
        waitUntil(() -> "Cyrobex South".equals(item("emp_settings", "u1").get("orgName").getAsString()));
        // Opening the channel again reloads the settings from the server, which proves the session
        // choice was saved and not just left on screen.
        open(base, ChannelType.employee_settings);
        waitUntil(() -> "APR_MAR".equals(((TextView) base.findViewById(R.id.tv_session_list)).getText().toString()));

        // a new leave profile shows in the open profile list
        base.findViewById(R.id.rl_leave_profile).performClick();
        Dialog profiles = nextDialog(null);
        waitForText(profiles, "Probation");
        profiles.findViewById(R.id.iv_add).performClick();
        Dialog profile = nextDialog(profiles);
        ((EditText) profile.findViewById(R.id.et_title)).setText("Interns");
        profile.findViewById(R.id.btn_add).performClick();
        // The new profile must appear in the profile list that is still open, without reopening
        // it.
        waitForText(profiles, "Interns");
        profiles.dismiss();

        // a non-working day opens from its row and saves
        ViewPager pager = base.findViewById(R.id.pager);
        pager.setCurrentItem(2);
        waitForText(base, "Every week");
        tap(pager, "Every week");
        Dialog day = nextDialog(null);
        // The third spinner in the dialog sets the week. Position 2 must be saved as FIRST on nw1
        // and listed as "First".
        findAll(day.findViewById(R.id.ll_container), Spinner.class).get(2).setSelection(2);
        idle();
        day.findViewById(R.id.iv_done).performClick();
        waitUntil(() -> "FIRST".equals(item("nonworking_days", "nw1").get("week").getAsString()));
        waitForText(base, "First");

        // shifts: listed, a shift without a title is refused, then added
        pager.setCurrentItem(4);
        waitForText(base, "Morning shift");
        base.findViewById(R.id.iv_header_add).performClick();
        Dialog shift = nextDialog(null);
        // Saving with an empty title must raise only the plz_enter_valid_title toast.
        shift.findViewById(R.id.btn_apply).performClick();
        waitForToast(text(base, R.string.plz_enter_valid_title));
        ((EditText) shift.findViewById(R.id.et_title)).setText("Weekend shift");
        ((EditText) shift.findViewById(R.id.et_working_hour)).setText("6");
        shift.findViewById(R.id.btn_apply).performClick();
        waitUntil(() -> TrackServer.store().find("shifts", "title", "Weekend shift") != null);
        waitForText(base, "Weekend shift");

        // tags are listed
        pager.setCurrentItem(3);
        waitForText(base, "Region");
    }

    @Test
    public void feedListAndTypeFilter() {
        BaseActivity base = loginAs("admin", "admin123");
        open(base, ChannelType.employee_feed);
        waitForText(base, "Punched in at the office");

        base.findViewById(R.id.iv_header_filter).performClick();
        ((android.app.AlertDialog) nextDialog(null)).getListView().performItemClick(null, 0, 0);
        Dialog filter = latestDialog();
        for (CheckBox box : findAll(filter.findViewById(R.id.ll_filter), CheckBox.class)) {
            // The box tagged TASK is ticked and every other box is unticked, so only task items
            // stay in the feed.
            box.setChecked("TASK".equals(box.getTag()));
        }
        filter.findViewById(R.id.tv_apply).performClick();
        waitUntil(() -> texts(base).contains("Delivery to Green Mart") && !texts(base).contains("Punched in at the office"));

        // the header's Date range of yesterday leaves out the 15 Dec task, and All dates lists it again
        for (int quick : new int[]{1, 7}) {
            // Quick option 1 (yesterday) hides the task and option 7 lists it again. The filter
            // variable carries the last dialog so nextDialog can tell the new one apart.
            filter = headerRange(base, filter, quick);
            waitUntil(() -> texts(base).contains("Delivery to Green Mart") == (quick == 7));
        }

        // the task's form data opens in the check-in form
        base.findViewById(R.id.iv_check_in_details).performClick();
        waitForText(nextDialog(filter), "Delivered 12 cartons");
    }

    @Test
    public void employeeInsightsFollowTheDateFilter() {
        BaseActivity base = loginAs("admin", "admin123");
        open(base, ChannelType.emp_insights);

        // the header's date filter, each date confirmed with its time: a chosen day holds that
        // day's punches only (the default week holds 25.4 h), yesterday none
        base.findViewById(R.id.iv_header_filter).performClick();
        Dialog picker = latestDialog();
        ((Spinner) picker.findViewById(R.id.spn_quick_filter)).setSelection(6);
        idle();
        // Each entry holds a view id, an hour and a minute: from the start of the day at 00:00 to
        // 23:59 on the same day, so the range covers that one whole day.
        int[][] range = {{R.id.iv_fromDate, 0, 0}, {R.id.iv_toDate, 23, 59}};
        for (int[] end : range) {
            picker.findViewById(end[0]).performClick();
            DatePickerDialog date = (DatePickerDialog) nextDialog(picker);
            date.updateDate(2026, Calendar.DECEMBER, 15);
            date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            TimePickerDialog time = (TimePickerDialog) nextDialog(date);
            time.updateTime(end[1], end[2]);
            time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
        }
        picker.findViewById(R.id.btn_apply).performClick();
        waitForText(base, "16.7\n(h)");

        base.findViewById(R.id.iv_header_filter).performClick();
        Dialog yesterday = nextDialog(picker);
        ((Spinner) yesterday.findViewById(R.id.spn_quick_filter)).setSelection(1);
        idle();
        yesterday.findViewById(R.id.btn_apply).performClick();
        // Label, value and unit are neighbouring views, so the joined text shows 0 hours for
        // yesterday.
        waitUntil(() -> String.join("\n", texts(base)).contains("Hours\n0\n(h)") && !texts(base).contains("16.7"));
    }

    @Test
    public void signUpRequestsFilterAndReject() {
        BaseActivity base = loginAs("admin", "admin123");
        open(base, ChannelType.employee_customer_signup_request);
        waitForText(base, "Priya Nair");

        base.findViewById(R.id.iv_header_filter).performClick();
        Dialog filter = nextDialog(null);
        ((EditText) filter.findViewById(R.id.et_search)).setText("anil");
        filter.findViewById(R.id.tv_apply).performClick();
        waitUntil(() -> texts(base).contains("Anil Mehta") && !texts(base).contains("Priya Nair"));

        clickRow((ListView) base.findViewById(R.id.list_view), "Anil Mehta");
        Dialog request = nextDialog(filter);
        tapAction(request, "Reject");
        Dialog status = nextDialog(request);
        // The first Yes, with an empty comment, must be refused with the enter_comment toast.
        status.findViewById(R.id.btn_yes).performClick();
        waitForToast(text(base, R.string.enter_comment));
        ((EditText) status.findViewById(R.id.et_comment)).setText("Duplicate request");
        status.findViewById(R.id.btn_yes).performClick();
        waitUntil(() -> "REJECTED".equals(item("signups", "sr1").get("status").getAsString()));
        assertEquals("Duplicate request", item("signups", "sr1").get("rejectMsg").getAsString());
        // A rejected request must keep no actions.
        assertEquals(0, item("signups", "sr1").getAsJsonArray("actions").size());

        // approved, a request makes its person a user of the chosen customer with the chosen role
        open(base, ChannelType.employee_customer_signup_request);
        clickRow((ListView) base.findViewById(R.id.list_view), "Priya Nair");
        Dialog priya = nextDialog(status);
        tapAction(priya, "Approve");
        Dialog approve = nextDialog(priya);
        Spinner roles = approve.findViewById(R.id.spn_emp_role);
        // The roles load from the server; position 1 exists only once the adapter holds more than
        // one entry.
        waitUntil(() -> roles.getAdapter() != null && roles.getAdapter().getCount() > 1);
        approve.findViewById(R.id.rl_customer).performClick();
        Dialog customers = nextDialog(approve);
        clickRow((ListView) customers.findViewById(R.id.lv_session), "Blue River Traders");
        customers.findViewById(R.id.iv_done).performClick();
        roles.setSelection(1);
        approve.findViewById(R.id.btn_yes).performClick();
        waitUntil(() -> TrackServer.store().find("emp_customer_users", "email", "priya@example.com") != null);
        // The chosen customer must arrive as empCustomerId ec2.
        assertEquals("ec2", TrackServer.store().find("emp_customer_users", "email", "priya@example.com").get("empCustomerId").getAsString());
    }

    @Test
    public void entitiesListAndUpload() {
        BaseActivity base = loginAs("admin", "admin123");
        open(base, ChannelType.emp_entity);
        waitForText(base, "Central Warehouse");

        base.findViewById(R.id.iv_header_add).performClick();
        Dialog entity = nextDialog(null);
        // The entity's fields are built after the dialog opens, so the test waits for the "City"
        // label. The first EditText is the field saved as data.name.
        waitForText(entity, "City");
        List<EditText> fields = findAll(entity.findViewById(R.id.ll_details), EditText.class);
        fields.get(0).setText("East Yard");
        entity.findViewById(R.id.iv_done).performClick();
        // The first entry whose data.name is East Yard decides the result, and its entityId must
        // be emp_entity.
        waitUntil(() -> {
            for (JsonObject o : TrackServer.store().list("entity_entries")) {
                if (o.has("data") && o.getAsJsonObject("data").has("name")
                        && "East Yard".equals(o.getAsJsonObject("data").get("name").getAsString())) {
                    return "emp_entity".equals(o.get("entityId").getAsString());
                }
            }
            return false;
        });

        // the new entry lists, opens with its values and saves a change
        waitUntil(() -> !entity.isShowing());
        clickRow((ListView) base.findViewById(R.id.list_view), "East Yard");
        Dialog entry = nextDialog(entity);
        // Waiting for more than one field, with the first one filled, shows the entry loaded its
        // stored values before the second field is changed.
        waitUntil(() -> findAll(entry.findViewById(R.id.ll_details), EditText.class).size() > 1
                && "East Yard".equals(findAll(entry.findViewById(R.id.ll_details), EditText.class).get(0).getText().toString()));
        findAll(entry.findViewById(R.id.ll_details), EditText.class).get(1).setText("Mumbai");
        entry.findViewById(R.id.iv_done).performClick();
        waitForText(base, "Mumbai");
    }
}
