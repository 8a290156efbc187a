package com.cyrobex.track;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.cyrobex.track.response.ChannelType;
import com.cyrobex.track.util.Utils;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import trackserver.TrackServer;

/**
 * Vendors (domestic help) and visitors, each run from the drawer against the server stand-in.
 */
public class VendorsJobsTest extends TrackTestBase {

    private static String text(Context context, int res) {
        return Utils.getLocaleValue(context, context.getString(res));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Rows of a list (header rows left out), as the adapter binds them. */
    private static int rows(ListView list) {
        return list.getAdapter() == null ? -1 : list.getAdapter().getCount() - list.getHeaderViewsCount();
    }

    private static View row(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (texts(row).contains(text)) {
                return row;
            }
        }
        throw new AssertionError("no row " + text);
    }

    /** The first view in the tree that shows the text and reacts to a click. */
    private static View clickableWith(View view, String text) {
        if (view.hasOnClickListeners() && texts(view).contains(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View v = clickableWith(((ViewGroup) view).getChildAt(i), text);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }

    @Test
    public void vendorListSummaryFilterAndCreate() {
        BaseActivity base = loginAs("admin", "admin123");
        Fragment vendors = open(base, ChannelType.domestic_help);
        ListView list = vendors.getView().findViewById(R.id.list_view);
        waitUntil(() -> rows(list) == 3);
        assertTrue(texts(row(list, "Sunita Devi")).contains("Maid, Cook"));

        // the summary box filters the list
        View active = clickableWith(list, "Inactive");
        active.performClick();
        waitUntil(() -> rows(list) == 1);
        row(list, "Meena Bai");

        // create: the picture is asked for first
        base.findViewById(R.id.iv_header_add).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        waitUntil(() -> dialog.findViewById(R.id.iv_done).getVisibility() == View.VISIBLE);
        ((EditText) dialog.findViewById(R.id.et_name)).setText("Kamla");
        dialog.findViewById(R.id.iv_done).performClick();
        assertEquals(text(base, R.string.plz_sl_profile_picture), ShadowToast.getTextOfLatestToast());
    }
    @Test
    public void vendorDetailTabsEditGatePassAndReviews() {
        BaseActivity base = loginAs("admin", "admin123");
        Fragment vendors = open(base, ChannelType.domestic_help);
        ListView list = vendors.getView().findViewById(R.id.list_view);
        waitUntil(() -> rows(list) == 3);
        row(list, "Sunita Devi").findViewById(R.id.ll_container).performClick();
        VendorDetailActivity detail = next(base);
        androidx.viewpager.widget.ViewPager pager = detail.findViewById(R.id.pager);
        waitUntil(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 7);
        assertEquals("Gate Pass", pager.getAdapter().getPageTitle(1).toString());

        // detail: the name is checked, then the edit is saved
        waitUntil(() -> "Sunita Devi".equals(((EditText) detail.findViewById(R.id.et_name)).getText().toString()));
        EditText name = detail.findViewById(R.id.et_name);
        name.setText("");
        detail.findViewById(R.id.btn_update).performClick();
        assertEquals(text(detail, R.string.name_can_empty), ShadowToast.getTextOfLatestToast());
        name.setText("Sunita Sharma");
        detail.findViewById(R.id.btn_update).performClick();
        waitUntil(() -> "Sunita Sharma".equals(TrackServer.store().find("vendor_details", "id", "v1").get("name").getAsString()));
        waitForText(detail, "Sunita Sharma");

        // gate passes: the vendor's passes, and a new one issued from the header
        pager.setCurrentItem(1);
        idle();
        waitForText(detail, "GP-5001");
        assertTrue(texts(detail).contains("GP-4870"));
        detail.findViewById(R.id.iv_add).performClick();
        Dialog issue = ShadowDialog.getLatestDialog();
        issue.findViewById(R.id.btn_add).performClick();
        waitUntil(() -> TrackServer.store().list("vendor_gatepasses").size() == 4);
        com.google.gson.JsonObject pass = TrackServer.store().list("vendor_gatepasses").stream()
                .filter(p -> !p.has("iden")).findFirst().get();
        assertEquals("v1", pass.get("domesticHelpId").getAsString());
        assertTrue(pass.get("expired").getAsLong() > pass.get("started").getAsLong());

        // reviews of this vendor only
        pager.setCurrentItem(3);
        idle();
        waitForText(detail, "Always on time");
        assertTrue(String.join("\n", texts(detail)), String.join("\n", texts(detail)).contains("Good cook"));
        assertTrue(String.join("\n", texts(detail)), !String.join("\n", texts(detail)).contains("Careful driver"));
    }
}
