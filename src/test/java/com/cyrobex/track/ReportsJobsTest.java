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

import trackserver.TrackServer;

/**
 * Reports: the own/shared lists with their filter, create and delete, the detail table, and the
 * V2/V3 report tables, each run from the drawer against the server stand-in.
 */
public class ReportsJobsTest extends TrackTestBase {

    private static int rowCount(ListView list, String text) {
        int n = 0;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (texts(list.getAdapter().getView(i, null, list)).contains(text)) {
                n++;
            }
        }
        return n;
    }

    private static ListView ownList(ReportsFragment reports) {
        ViewPager pager = reports.getView().findViewById(R.id.pager);
        waitUntil(() -> pager.getAdapter() != null && ((ReportPageAdapter) pager.getAdapter()).getCurrentFragment() != null);
        return ((ReportPageAdapter) pager.getAdapter()).getCurrentFragment().getView().findViewById(R.id.lv_reports);
    }

    @Test
    public void reportsListFilterCreateAndDelete() {
        BaseActivity base = loginAs("admin", "admin123");
        ReportsFragment reports = (ReportsFragment) open(base, ChannelType.report);
        ListView own = ownList(reports);
        waitUntil(() -> own.getAdapter().getCount() == 3);
        row(own, "Weekly trips");

        // filter by type and sub-type
        base.findViewById(R.id.iv_header_filter).performClick();
        Dialog filter = ShadowDialog.getLatestDialog();
        filter.findViewById(R.id.btn_apply).performClick();
        assertEquals("Please select min one filter", ShadowToast.getTextOfLatestToast());
        waitUntil(() -> ((Spinner) filter.findViewById(R.id.spn_type)).getAdapter().getCount() > 1);
        ((Spinner) filter.findViewById(R.id.spn_type)).setSelection(1);
        idle();
        ((Spinner) filter.findViewById(R.id.spn_sub_type)).setSelection(2);
        idle();
        filter.findViewById(R.id.btn_apply).performClick();
        idle();
        waitUntil(() -> ownList(reports).getAdapter().getCount() == 1);
        ListView filtered = ownList(reports);
        row(filtered, "Trip details December");
        assertTrue(joined(reports.getView().findViewById(R.id.ll_filters)).contains("Trip detail"));

        // create: the title is checked first; a saved report opens its detail screen
        base.findViewById(R.id.iv_header_add).performClick();
        Dialog create = ShadowDialog.getLatestDialog();
        create.findViewById(R.id.iv_done).performClick();
        assertEquals(text(base, R.string.rp_title_empty), ShadowToast.getTextOfLatestToast());
        ((EditText) create.findViewById(R.id.et_title)).setText("Fuel this week");
        create.findViewById(R.id.rl_date_range).performClick();
        Dialog range = ShadowDialog.getLatestDialog();
        ((Spinner) range.findViewById(R.id.spn_quick_filter)).setSelection(2);
        idle();
        range.findViewById(R.id.btn_apply).performClick();
        ((Spinner) create.findViewById(R.id.spn_type)).setSelection(2);
        idle();
        ((Spinner) create.findViewById(R.id.spn_sub_type)).setSelection(1);
        idle();
        create.findViewById(R.id.iv_done).performClick();
        waitUntil(() -> TrackServer.store().find("reports", "title", "Fuel this week") != null);
        JsonObject saved = TrackServer.store().find("reports", "title", "Fuel this week");
        assertEquals("FUEL", saved.get("type").getAsString());
        assertEquals("FUEL_FILL", saved.get("subType").getAsString());
        Intent[] started = new Intent[1];
        waitUntil(() -> (started[0] = shadowOf(base).getNextStartedActivity()) != null);
        Intent detail = started[0];
        assertEquals(ReportDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(saved.get("id").getAsString(), detail.getStringExtra("id"));

        // delete, confirmed (the filter is reset first)
        reports.getView().findViewById(R.id.iv_filter_reset).performClick();
        idle();
        waitUntil(() -> rowCount(ownList(reports), "Weekly trips") == 1);
        ListView all = ownList(reports);
        row(all, "Weekly trips").findViewById(R.id.iv_delete).performClick();
        idle();
        ConfirmDialog confirm = null;
        for (Fragment f : base.getSupportFragmentManager().getFragments()) {
            if (f instanceof ConfirmDialog) {
                confirm = (ConfirmDialog) f;
            }
        }
        assertNotNull(confirm);
        confirm.getView().findViewById(R.id.btn_cancel).performClick();
        waitUntil(() -> TrackServer.store().find("reports", "id", "rp1") == null);
        waitUntil(() -> rowCount(ownList(reports), "Weekly trips") == 0);
    }

    @Test
    public void reportDetailShowsRowsAndDownloads() throws java.io.IOException {
        BaseActivity base = loginAs("admin", "admin123");
        Intent intent = new Intent(base, ReportDetailActivity.class).putExtra("id", "rp1").putExtra("title", "Weekly trips");
        ReportDetailActivity detail = Robolectric.buildActivity(ReportDetailActivity.class, intent).setup().get();
        waitForText(detail, "Truck 12");
        String shown = String.join("\n", texts(detail));
        assertTrue(shown.contains("Distance (km)"));
        assertTrue(shown.contains("512"));

        // download as PDF from the export menu: the file lands in Downloads and is opened
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // as on a device, Downloads lies inside the external storage that the file provider shares
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageDirectory(android.os.Environment
                .getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DOWNLOADS).getParentFile().toPath());
        detail.findViewById(R.id.iv_settings).performClick();
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        View pdf = null;
        for (View v : menu.getTouchables()) {
            if (v instanceof android.widget.TextView && text(detail, R.string.rp_exp_pdf).contentEquals(((android.widget.TextView) v).getText())) {
                pdf = v;
            }
        }
        assertNotNull(pdf);
        pdf.performClick();
        waitUntil(detail::isFinishing);
        java.io.File file = new java.io.File(android.os.Environment.getExternalStoragePublicDirectory(
                android.os.Environment.DIRECTORY_DOWNLOADS), "rp1.pdf");
        assertTrue(file.exists());
        assertTrue(new String(java.nio.file.Files.readAllBytes(file.toPath())).contains("Weekly trips"));
        Intent view = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());

        // a report without rows shows the screen's own message
        Intent empty = new Intent(base, ReportDetailActivity.class).putExtra("id", "rp3");
        ReportDetailActivity none = Robolectric.buildActivity(ReportDetailActivity.class, empty).setup().get();
        waitForText(none, text(none, R.string.no_record_found));
    }

    @Test
    public void reportsV2AndV3ShowTheTableOfTheChosenType() {
        BaseActivity base = loginAs("admin", "admin123");
        Fragment v2 = open(base, ChannelType.reportV2);
        waitUntil(() -> joined(v2.getView().findViewById(R.id.tb_body)).contains("Truck 12"));
        assertTrue(joined(v2.getView().findViewById(R.id.tb_header)).contains("Trips"));
        assertTrue(joined(v2.getView().findViewById(R.id.tb_footer)).contains("742"));

        ((Spinner) v2.getView().findViewById(R.id.spn_type)).setSelection(1);
        idle();
        waitUntil(() -> joined(v2.getView().findViewById(R.id.tb_body)).contains("12.5"));
        // the spinner may ask twice; both answers are in before the channel changes
        long settled = System.currentTimeMillis() + 1500;
        waitUntil(() -> System.currentTimeMillis() > settled);

        Fragment v3 = open(base, ChannelType.reportV3);
        waitUntil(() -> joined(v3.getView().findViewById(R.id.tb_body)).contains("Van 7"));
        assertFalse(joined(v3.getView().findViewById(R.id.tb_body)).contains("12.5"));
    }
}
