/*
 * Drives the report screens through their UI under Robolectric and checks both what they show and
 * the records that reach TrackServer.store(). Each test logs in through loginAs, opens a drawer
 * channel with open, and then works on views and dialogs. Dialogs are found through
 * ShadowDialog.getLatestDialog, so every step relies on the dialog opened by the click just before
 * it being the latest one. Server answers come on background threads, so checks go through
 * waitUntil and idle rather than asserting right after a click. The private helpers read the
 * current page's list out of the ViewPager, count matching rows, and fill the range and picker
 * dialogs.
 */
package com.cyrobex.track;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.cyrobex.track.adapter.ReportPageAdapter;
import com.cyrobex.track.dialog.ConfirmDialog;
import com.cyrobex.track.fragment.ReportsFragment;
import com.cyrobex.track.response.ChannelType;
import com.cyrobex.track.util.Utils;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import trackserver.TrackServer;

/**
 * Reports: the own/shared lists with their filter, create and delete, the detail table, and the
 * V2/V3 report tables, each run from the drawer against the server stand-in.
 */
public class ReportsJobsTest extends TrackTestBase {

    /**
     * Counts the rows whose texts contain the text. Each row is built with getView(i, null, list),
     * so rows scrolled off screen are counted too. A name that shows on two rows counts twice,
     * which lets the tests catch a list that was filled twice.
     */
    private static int rowCount(ListView list, String text) {
        int n = 0;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (texts(list.getAdapter().getView(i, null, list)).contains(text)) {
                n++;
            }
        }
        return n;
    }

    /**
     * Looks the list up again on every call, which is why the waits below call it inside their
     * condition instead of reusing an earlier ListView.
     */
    private static ListView ownList(ReportsFragment reports) {
        ViewPager pager = reports.getView().findViewById(R.id.pager);
        // The pager's adapter and its current page fragment are set after the fragment's view
        // exists, so without this wait the lookup below would throw a NullPointerException.
        waitUntil(() -> pager.getAdapter() != null && ((ReportPageAdapter) pager.getAdapter()).getCurrentFragment() != null);
        return ((ReportPageAdapter) pager.getAdapter()).getCurrentFragment().getView().findViewById(R.id.lv_reports);
    }

    /** In the open range dialog, takes a custom range of 1-30 June 2026 and applies it. */
    private static void pickJune() {
        // Must run right after the click that opens the range dialog, because it takes whatever
        // dialog is latest.
        Dialog range = ShadowDialog.getLatestDialog();
        ((Spinner) range.findViewById(R.id.spn_quick_filter)).setSelection(6);
        idle();
        // DatePickerDialog months start at zero, so 5 is June: the range runs from 1 to 30 June
        // 2026, which the saved report later holds as startDate 2026-06-01.
        pickDay(range.findViewById(R.id.iv_fromDate), 2026, 5, 1);
        pickDay(range.findViewById(R.id.iv_toDate), 2026, 5, 30);
        range.findViewById(R.id.btn_apply).performClick();
    }

    /** Opens the date picker of the view, picks the day and confirms it (and the time, when one is asked). */
    private static void pickDay(View opener, int year, int month, int day) {
        opener.performClick();
        // The click is expected to show a DatePickerDialog; any other latest dialog fails this
        // cast.
        android.app.DatePickerDialog picker = (android.app.DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        picker.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // getLatestDialog still returns a dialog after it has been dismissed, so isShowing tells a
        // newly opened time picker from one already confirmed; for a picker that asks for no time,
        // this branch is skipped.
        if (ShadowDialog.getLatestDialog() instanceof android.app.TimePickerDialog && ShadowDialog.getLatestDialog().isShowing()) {
            ((android.app.TimePickerDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
        }
    }

    @Test
    public void reportsListFilterCreateAndDelete() {
        BaseActivity base = loginAs("admin", "admin123");
        ReportsFragment reports = (ReportsFragment) open(base, ChannelType.report);
        ListView own = ownList(reports);
        // The list starts with exactly the three seeded reports.
        waitUntil(() -> own.getAdapter().getCount() == 3);
        assertTrue(texts(row(own, "June trips")).contains("01 Jun 2026 - 30 Jun 2026"));

        // filter by type and sub-type
        base.findViewById(R.id.iv_header_filter).performClick();
        Dialog filter = ShadowDialog.getLatestDialog();
        // Apply with neither type nor sub-type chosen is refused with a toast and leaves the
        // dialog open, so the same dialog is used for the next steps.
        filter.findViewById(R.id.btn_apply).performClick();
        assertEquals("Please select min one filter", ShadowToast.getTextOfLatestToast());
        // The type spinner fills only after its options arrive; until then it holds a single
        // entry, and setSelection(1) would have nothing to select.
        waitUntil(() -> ((Spinner) filter.findViewById(R.id.spn_type)).getAdapter().getCount() > 1);
        ((Spinner) filter.findViewById(R.id.spn_type)).setSelection(1);
        idle();
        ((Spinner) filter.findViewById(R.id.spn_sub_type)).setSelection(2);
        idle();
        filter.findViewById(R.id.btn_apply).performClick();
        idle();
        // After the filter reloads the page, one report is left.
        waitUntil(() -> ownList(reports).getAdapter().getCount() == 1);
        ListView filtered = ownList(reports);
        row(filtered, "Trip details June");
        // The applied filter shows as a chip row above the list, labelled with the chosen
        // sub-type.
        assertTrue(joined(reports.getView().findViewById(R.id.ll_filters)).contains("Trip detail"));

        // create: the title is checked first; a saved report opens its detail screen
        base.findViewById(R.id.iv_header_add).performClick();
        Dialog create = ShadowDialog.getLatestDialog();
        // A save with an empty title is stopped before anything is sent, with the rp_title_empty
        // message.
        create.findViewById(R.id.iv_done).performClick();
        assertEquals(text(base, R.string.rp_title_empty), ShadowToast.getTextOfLatestToast());
        ((EditText) create.findViewById(R.id.et_title)).setText("Truck 12 in June");
        // a custom range, its days picked in the pickers
        create.findViewById(R.id.rl_date_range).performClick();
        // pickJune relies on the range dialog that rl_date_range just opened being the latest
        // dialog.
        pickJune();
        ((Spinner) create.findViewById(R.id.spn_type)).setSelection(1);
        idle();
        ((Spinner) create.findViewById(R.id.spn_sub_type)).setSelection(1);
        idle();

        // scheduled daily at 6:00 to one address
        ((android.widget.CheckBox) create.findViewById(R.id.cb_schedule)).setChecked(true);
        idle();
        // With scheduling on, a save without a frequency is refused with rp_sl_freq.
        create.findViewById(R.id.iv_done).performClick();
        assertEquals(text(base, R.string.rp_sl_freq), ShadowToast.getTextOfLatestToast());
        ((Spinner) create.findViewById(R.id.spn_report_freq)).setSelection(1);
        ((Spinner) create.findViewById(R.id.spn_hr_of_day)).setSelection(7);
        // Frequency position 1 and hour position 7 are expected in the store as DAILY and
        // hourOfDay 6, as checked below.
        idle();
        create.findViewById(R.id.rl_add_email).performClick();
        // The address dialog is the latest one here; the address typed into it ends up as the
        // report's emails.
        Dialog email = ShadowDialog.getLatestDialog();
        ((EditText) email.findViewById(R.id.et_list_data)).setText("fleet@example.com");
        email.findViewById(R.id.ll_add).performClick();

        // for one vehicle: the filter offers the vehicles
        create.findViewById(R.id.rl_filters).performClick();
        Dialog addFilter = ShadowDialog.getLatestDialog();
        ((Spinner) addFilter.findViewById(R.id.spn_filters)).setSelection(1);
        idle();
        ((Spinner) addFilter.findViewById(R.id.spn_condition)).setSelection(1);
        idle();
        // The click is repeated inside the wait: a click that comes before the values chooser can
        // open leaves addFilter as the latest dialog, and the loop ends once a newer dialog has
        // replaced it.
        waitUntil(() -> {
            addFilter.findViewById(R.id.rl_add_filter).performClick();
            return ShadowDialog.getLatestDialog() != addFilter;
        });
        Dialog values = ShadowDialog.getLatestDialog();
        ListView vehicles = values.findViewById(R.id.lv_session);
        // The values chooser lists three vehicles to pick from.
        assertEquals(3, vehicles.getAdapter().getCount());
        row(vehicles, "Truck 12").performClick();
        values.findViewById(R.id.iv_done).performClick();
        addFilter.findViewById(R.id.iv_done).performClick();
        // iv_done on the create dialog sends the report; the store is polled because the save
        // answers on a background thread.
        create.findViewById(R.id.iv_done).performClick();
        waitUntil(() -> TrackServer.store().find("reports", "title", "Truck 12 in June") != null);
        JsonObject saved = TrackServer.store().find("reports", "title", "Truck 12 in June");
        assertEquals("TRIP_SUMMARY", saved.get("subType").getAsString());
        // dateType custom comes from the quick-filter position that pickJune chose.
        assertEquals("custom", saved.get("dateType").getAsString());
        assertEquals("2026-06-01", saved.getAsJsonObject("dateFilter").get("startDate").getAsString());
        assertEquals("DAILY", saved.get("frequency").getAsString());
        assertEquals(6, saved.get("hourOfDay").getAsInt());
        assertEquals("fleet@example.com", saved.get("emails").getAsString());
        assertTrue(saved.getAsJsonArray("conditions").toString().contains("a1"));
        // A lambda can only capture effectively final locals, so a one-element array carries the
        // result out. getNextStartedActivity removes the intent from the queue, so it has to be
        // kept in the same call that finds it.
        Intent[] started = new Intent[1];
        waitUntil(() -> (started[0] = shadowOf(base).getNextStartedActivity()) != null);
        Intent detail = started[0];
        assertEquals(ReportDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(saved.get("id").getAsString(), detail.getStringExtra("id"));
        // the new report's detail: the vehicle's trips in its range
        ReportDetailActivity made = Robolectric.buildActivity(ReportDetailActivity.class, detail).setup().get();
        waitForText(made, "40.1");

        // delete, confirmed (the filter is reset first)
        reports.getView().findViewById(R.id.iv_filter_reset).performClick();
        idle();
        // Exactly one June trips row: the list put up after the reset must not keep the old rows
        // and add the new ones to them.
        waitUntil(() -> rowCount(ownList(reports), "June trips") == 1);
        ListView all = ownList(reports);
        assertTrue(texts(row(all, "Truck 12 in June")).contains("01 Jun 2026 - 30 Jun 2026"));
        // reopened for edit, the new report shows the vehicle of its filter
        row(all, "Truck 12 in June").findViewById(R.id.iv_edit).performClick();
        // Reopening for edit loads the saved condition; the wait covers the vehicle name arriving
        // after the dialog shows.
        Dialog reopened = ShadowDialog.getLatestDialog();
        waitUntil(() -> joined(reopened.findViewById(R.id.ll_select_filter)).contains("Truck 12"));
        reopened.dismiss();
        // June trips is the seeded report with id rp1, which the store check below relies on.
        row(all, "June trips").findViewById(R.id.iv_delete).performClick();
        idle();
        ConfirmDialog confirm = null;
        // The confirmation is a dialog fragment rather than a Dialog, so it is looked for among
        // the activity's fragments; the last ConfirmDialog in the list wins.
        for (Fragment f : base.getSupportFragmentManager().getFragments()) {
            if (f instanceof ConfirmDialog) {
                confirm = (ConfirmDialog) f;
            }
        }
        assertNotNull(confirm);
        // btn_cancel is the button whose press leads to the deletion awaited next.
        confirm.getView().findViewById(R.id.btn_cancel).performClick();
        waitUntil(() -> TrackServer.store().find("reports", "id", "rp1") == null);
        // The row must leave the list as well as the store.
        waitUntil(() -> rowCount(ownList(reports), "June trips") == 0);

        // turned, the screen is made anew with the report lists in it
        base.recreate();
        // The test passes if the rebuilt screen comes up without an exception; nothing is asserted
        // on it.
        idle();
    }

    @Test
    public void reportsFilterTakenWhileAPageLoads() {
        // twenty fuel reports come first; the seeded three are on the second page
        for (int i = 1; i <= 20; i++) {
            JsonObject report = new JsonObject();
            report.addProperty("title", "Fuel week " + i);
            report.addProperty("edit", true);
            report.addProperty("shared", false);
            report.addProperty("type", "FUEL");
            report.addProperty("subType", "FUEL_USAGE");
            TrackServer.store().insert("reports", report);
        }
        BaseActivity base = loginAs("admin", "admin123");
        ReportsFragment reports = (ReportsFragment) open(base, ChannelType.report);
        ListView own = ownList(reports);
        // A full first page of twenty rows means the three seeded reports are not yet loaded, so
        // reaching the end below asks for the next page.
        waitUntil(() -> own.getAdapter().getCount() == 20);
        waitForText(base, "Fuel week 20");

        // the trip-detail filter is made ready; the list is scrolled to its end, and the filter
        // applied before the next page answers: the list shows the one trip-detail report
        base.findViewById(R.id.iv_header_filter).performClick();
        Dialog filter = ShadowDialog.getLatestDialog();
        waitUntil(() -> ((Spinner) filter.findViewById(R.id.spn_type)).getAdapter().getCount() > 1);
        ((Spinner) filter.findViewById(R.id.spn_type)).setSelection(1);
        idle();
        ((Spinner) filter.findViewById(R.id.spn_sub_type)).setSelection(2);
        idle();
        // Scrolls one screen at a time, at most 50 times, and stops once the last row is visible;
        // reaching the end starts the next-page request that the filter then races.
        for (int i = 0; i < 50 && own.getLastVisiblePosition() < own.getCount() - 1; i++) {
            own.scrollListBy(own.getHeight());
        }
        filter.findViewById(R.id.btn_apply).performClick();
        // AsyncTask.THREAD_POOL_EXECUTOR is a ThreadPoolExecutor, so its active count and queue
        // show whether any request is still out.
        java.util.concurrent.ThreadPoolExecutor requests = (java.util.concurrent.ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR;
        // The wait also needs an idle pool, so a late next-page answer has landed before the count
        // is checked.
        waitUntil(() -> requests.getActiveCount() == 0 && requests.getQueue().isEmpty() && rowCount(own, "Trip details June") > 0);
        // One row: the late page's fuel reports must not be added to the filtered list.
        assertEquals(1, own.getAdapter().getCount());
    }

    @Test
    public void reportDetailShowsRowsAndDownloads() throws java.io.IOException {
        BaseActivity base = loginAs("admin", "admin123");
        // The same title appears inside the exported PDF checked below.
        Intent intent = new Intent(base, ReportDetailActivity.class).putExtra("id", "rp1").putExtra("title", "June trips");
        ReportDetailActivity detail = Robolectric.buildActivity(ReportDetailActivity.class, intent).setup().get();
        waitForText(detail, "Truck 12");
        String shown = String.join("\n", texts(detail));
        // The header label and Truck 12's distance are both on screen.
        assertTrue(shown.contains("Distance (km)"));
        assertTrue(shown.contains("40.1"));

        // download as PDF from the export menu: the file lands in Downloads and is opened
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // as on a device, Downloads lies inside the external storage that the file provider shares
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageDirectory(android.os.Environment
                .getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DOWNLOADS).getParentFile().toPath());
        // iv_settings opens the export menu as a popup window, read back through the application's
        // shadow.
        detail.findViewById(R.id.iv_settings).performClick();
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        View pdf = null;
        // getTouchables lists the menu's clickable items; the one whose whole text equals
        // rp_exp_pdf is kept.
        for (View v : menu.getTouchables()) {
            if (v instanceof android.widget.TextView && text(detail, R.string.rp_exp_pdf).contentEquals(((android.widget.TextView) v).getText())) {
                pdf = v;
            }
        }
        assertNotNull(pdf);
        pdf.performClick();
        // The activity finishes once the export is done, so isFinishing marks the file as written.
        waitUntil(detail::isFinishing);
        java.io.File file = new java.io.File(android.os.Environment.getExternalStoragePublicDirectory(
                android.os.Environment.DIRECTORY_DOWNLOADS), "rp1.pdf");
        assertTrue(file.exists());
        // ISO-8859-1 maps each byte to one char, so the PDF's binary parts read without decoding
        // errors and its text strings can be searched.
        String saved = new String(java.nio.file.Files.readAllBytes(file.toPath()), java.nio.charset.StandardCharsets.ISO_8859_1);
        // PDF text strings sit in parentheses; the row shows its cells joined by ' | ': vehicle, 2
        // trips, 40.1 km.
        assertTrue(saved.startsWith("%PDF-") && saved.contains("(June trips)") && saved.contains("(Truck 12 | 2 | 40.1)"));
        // The next started activity is the viewer for the new file.
        Intent view = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        // a fuel report: the fuel Truck 12's 40.1 km took at 8 km a litre, at the diesel rate
        Intent fuelIntent = new Intent(base, ReportDetailActivity.class).putExtra("id", "rp3").putExtra("title", "Fuel used in June");
        ReportDetailActivity fuel = Robolectric.buildActivity(ReportDetailActivity.class, fuelIntent).setup().get();
        // 40.1 km at 8 km a litre is 5.0125 litres, shown as 5.0; the cost carries the INR unit.
        waitForText(fuel, "449.1 INR");
        assertTrue(texts(fuel).contains("5.0"));
    }

    @Test
    public void reportsV2AndV3ShowTheTableOfTheChosenType() {
        // Truck 12's trips ran today, Van 7's in June: the last seven days hold Truck 12's alone
        JsonObject today = new JsonObject();
        // 7200000 ms is two hours, so both trips now start two hours before the test runs.
        today.addProperty("start", System.currentTimeMillis() - 7200000);
        TrackServer.store().update("trips", "t1", today);
        TrackServer.store().update("trips", "t2", today);
        BaseActivity base = loginAs("admin", "admin123");
        Fragment v2 = open(base, ChannelType.reportV2);
        // The body, header and footer are separate table views, and the body fills after its
        // request answers.
        waitUntil(() -> joined(v2.getView().findViewById(R.id.tb_body)).contains("Truck 12"));
        assertTrue(joined(v2.getView().findViewById(R.id.tb_header)).contains("Trips"));
        // Footer cells: the label, the trip count and the summed distance.
        assertEquals(Arrays.asList("Total", "2", "40.1"), texts(v2.getView().findViewById(R.id.tb_footer)));

        // idle time, of 6 and 4 minutes
        ((Spinner) v2.getView().findViewById(R.id.spn_type)).setSelection(1);
        idle();
        waitUntil(() -> joined(v2.getView().findViewById(R.id.tb_header)).contains("Idle (h)"));
        // 6 + 4 = 10 idle minutes is 0.1667 hours, shown to one decimal as 0.2.
        assertEquals(Arrays.asList("Total", "2", "0.2"), texts(v2.getView().findViewById(R.id.tb_footer)));
        // the spinner may ask twice; both answers are in before the channel changes
        long settled = System.currentTimeMillis() + 1500;
        waitUntil(() -> System.currentTimeMillis() > settled);
        // the header's filter takes a range: 1-30 June holds Van 7's one trip of 2 minutes idle
        base.findViewById(R.id.iv_header_filter).performClick();
        pickJune();
        // Van 7's 2 idle minutes are 0.033 hours, shown as 0.0, and the footer counts its one
        // trip.
        waitUntil(() -> texts(v2.getView().findViewById(R.id.tb_footer)).equals(Arrays.asList("Total", "1", "0.0")));

        // The V3 table lists Van 7 and, unlike V2 on its idle type, has no Idle (h) column.
        Fragment v3 = open(base, ChannelType.reportV3);
        waitUntil(() -> joined(v3.getView().findViewById(R.id.tb_body)).contains("Van 7"));
        assertFalse(joined(v3.getView().findViewById(R.id.tb_header)).contains("Idle (h)"));
    }
}
