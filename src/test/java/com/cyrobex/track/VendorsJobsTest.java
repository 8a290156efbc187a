/*
 * Drives the vendor and visitor screens through real clicks and checks both what they show and
 * what the local TrackServer stored. Each test logs in as the seeded admin, opens a channel
 * through the base class's drawer helper, and then waits with waitUntil for each asynchronous
 * reply. Dialogs are reached through ShadowDialog.getLatestDialog right after the click that opens
 * them, so every lookup depends on the click before it. Started activities are popped in start
 * order with getNextStartedActivity, and each call consumes one intent. TrackServer.store() is the
 * shared record that the assertions read after each save.
 */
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

    /** Rows of a list (header rows left out), as the adapter binds them. */
    private static int rows(ListView list) {
        // A null adapter gives -1, so a wait such as rows(list) == 3 stays false until the reply
        // has bound an adapter. Header rows are subtracted, so an adapter count of 4 with one
        // header gives 3.
        return list.getAdapter() == null ? -1 : list.getAdapter().getCount() - list.getHeaderViewsCount();
    }

    /** The first view in the tree that shows the text and reacts to a click. */
    private static View clickableWith(View view, String text) {
        // texts gathers the whole subtree, so a clickable container whose child shows the text
        // matches before that child does. The search is depth-first, and the first match wins.
        // List.contains compares whole strings, so "Active" does not match a view that shows
        // "Inactive".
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
        // No clickable view in this subtree shows the text; the caller then gets null, and its
        // performClick fails.
        return null;
    }

    /**
     * As on a device, the public folders (Downloads) lie in the external storage root, which
     * Robolectric keeps apart; and FileProvider's static cache of roots would still hold an
     * earlier test's folders.
     */
    @org.junit.Before
    public void deviceLikeStorage() throws ReflectiveOperationException {
        // Points Robolectric's external storage root at the public-directory root, so the
        // Downloads folder lies inside it as it does on a device.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageDirectory(
                android.os.Environment.getExternalStoragePublicDirectory(null).toPath());
        // sCache is private and static, so reflection is needed to empty it; after clearing,
        // FileProvider rebuilds its roots from this test's folders.
        java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
    }

    @Test
    public void vendorListSummaryFilterAndCreate() throws java.io.IOException {
        // Any account chooser that appears is answered with its first row, so the admin's first
        // account is the one used.
        BaseActivity base = loginAs("admin", "admin123");
        Fragment vendors = open(base, ChannelType.domestic_help);
        ListView list = vendors.getView().findViewById(R.id.list_view);
        // The three seeded vendors must arrive from the server before any row lookup; row() throws
        // at once if a row is not bound yet.
        waitUntil(() -> rows(list) == 3);
        assertTrue(texts(row(list, "Sunita Devi")).contains("Maid, Cook"));

        // call and rating from the row
        row(list, "Ramesh Kumar").findViewById(R.id.ll_calling).performClick();
        // getNextStartedActivity consumes the dial intent, so a later call in this test sees only
        // activities started after this point.
        assertEquals("tel:5550302", shadowOf(base).getNextStartedActivity().getData().toString());
        row(list, "Sunita Devi").findViewById(R.id.ll_rating).performClick();
        // The rating click opens a dialog, which is read back as the latest dialog and not by
        // type.
        Dialog ratings = ShadowDialog.getLatestDialog();
        // The reviews load by request after the dialog opens, so the test waits for one of them.
        waitUntil(() -> String.join("\n", texts(ratings.getWindow().getDecorView())).contains("Always on time"));
        // A review of a different vendor must not appear, so this dialog lists only the clicked
        // vendor's reviews.
        assertTrue(!String.join("\n", texts(ratings.getWindow().getDecorView())).contains("Careful driver"));
        ratings.dismiss();

        // the summary box filters the list
        View active = clickableWith(list, "Inactive");
        // The summary boxes sit in the list's header views, so clickableWith searches the ListView
        // itself, not its rows.
        active.performClick();
        // One vendor is inactive; row() then confirms which one it is.
        waitUntil(() -> rows(list) == 1);
        row(list, "Meena Bai");
        // and its All box brings every vendor back
        clickableWith(list, "All").performClick();
        // The All box clears the status filter and restores the three vendors.
        waitUntil(() -> rows(list) == 3);

        // the header filter: names containing "sun"
        clickableWith(list, "Active").performClick();
        // Two vendors are active. The name filter that follows narrows within this status.
        waitUntil(() -> rows(list) == 2);
        // The filter icon belongs to the activity's header, not to the fragment.
        base.findViewById(R.id.iv_header_filter).performClick();
        Dialog filter = ShadowDialog.getLatestDialog();
        ((EditText) filter.findViewById(R.id.et_search)).setText("sun");
        filter.findViewById(R.id.tv_apply).performClick();
        // Only one active vendor matches "sun", which shows the name and status filters applied
        // together.
        waitUntil(() -> rows(list) == 1);
        row(list, "Sunita Devi");
        // Clear, then a new name: the new one is applied
        base.findViewById(R.id.iv_header_filter).performClick();
        Dialog refilter = ShadowDialog.getLatestDialog();
        // tv_clear empties the previous search before the new text is typed. The single match for
        // "ram" proves that the earlier "sun" was replaced and not combined with it.
        refilter.findViewById(R.id.tv_clear).performClick();
        ((EditText) refilter.findViewById(R.id.et_search)).setText("ram");
        refilter.findViewById(R.id.tv_apply).performClick();
        waitUntil(() -> rows(list) == 1);
        row(list, "Ramesh Kumar");

        // create: the picture is asked for first
        base.findViewById(R.id.iv_header_add).performClick();
        // The add dialog is taken as the latest dialog right after the header click, before any
        // nested dialog can open.
        Dialog dialog = ShadowDialog.getLatestDialog();
        // iv_done becomes visible only once the dialog is ready, so clicking it earlier would test
        // nothing.
        waitUntil(() -> dialog.findViewById(R.id.iv_done).getVisibility() == View.VISIBLE);
        ((EditText) dialog.findViewById(R.id.et_name)).setText("Kamla");
        dialog.findViewById(R.id.iv_done).performClick();
        // With only a name entered, the dialog refuses to save and asks for the picture first.
        assertEquals(text(base, R.string.plz_sl_profile_picture), ShadowToast.getTextOfLatestToast());

        // a photo from the gallery, cropped, then a type and a date: the photo goes to S3 first
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE);
        // The camera area opens a source chooser, and its gallery option starts the pick activity.
        dialog.findViewById(R.id.rl_camera).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_gallery).performClick();
        // ImagePickHelper makes a Uri from a blank 20×20 bitmap, and the test returns that Uri as
        // the gallery's choice.
        android.net.Uri photo = com.cyrobex.track.helper.ImagePickHelper.getImageUri(base,
                android.graphics.Bitmap.createBitmap(20, 20, android.graphics.Bitmap.Config.ARGB_8888));
        // The first pending intent is the gallery pick. Answering it with the photo Uri makes the
        // screen start the cropper.
        shadowOf(base).receiveResult(shadowOf(base).getNextStartedActivity(), android.app.Activity.RESULT_OK,
                new android.content.Intent().setData(photo));
        // The second pending intent is the cropper, and its result carries the cropped output
        // under CropImage.EXTRA_OUTPUT. The two results must be delivered in this order.
        shadowOf(base).receiveResult(shadowOf(base).getNextStartedActivity(), android.app.Activity.RESULT_OK,
                new android.content.Intent().putExtra(com.cropper.CropImage.EXTRA_OUTPUT, photo));
        // The type picker opens as its own dialog; its choice takes effect only after iv_done is
        // pressed.
        dialog.findViewById(R.id.rl_add_types).performClick();
        Dialog types = ShadowDialog.getLatestDialog();
        ListView typeList = types.findViewById(R.id.lv_place);
        // Waits for three vendor types in the picker before choosing one.
        waitUntil(() -> rows(typeList) == 3);
        row(typeList, "Cook").findViewById(R.id.rl_container).performClick();
        types.findViewById(R.id.iv_done).performClick();
        pickDate(dialog.findViewById(R.id.rl_onboard_date));
        dialog.findViewById(R.id.iv_done).performClick();
        // Three seeded vendors plus the new one makes four, once the upload and the create call
        // have both finished.
        waitUntil(() -> TrackServer.store().list("vendors").size() == 4);
        com.google.gson.JsonObject kamla = TrackServer.store().find("vendors", "name", "Kamla");
        // The stored thumb is the uploaded object's path, which shows the photo went up before the
        // vendor was created.
        assertTrue(kamla.get("thumb").getAsString().startsWith("images/emp/domestic_help/profile/"));
        // The server keeps the chosen types as an array of ids, and the Cook row's id is the only
        // entry.
        assertEquals("dt2", kamla.get("domesticTypeId").getAsJsonArray().get(0).getAsString());

        // the new vendor lists with its type, status and start date, and opens
        waitUntil(() -> !dialog.isShowing());
        // The list is looked up again from the container rather than reusing list.
        ListView fresh = base.getSupportFragmentManager().findFragmentById(R.id.container).getView().findViewById(R.id.list_view);
        waitUntil(() -> rows(fresh) == 4);
        // The format is a two-digit day, an English short month and a four-digit year, which
        // matches the "working since" line.
        String today = new java.text.SimpleDateFormat("dd MMM yyyy", java.util.Locale.ENGLISH).format(new java.util.Date());
        assertTrue(texts(row(fresh, "Kamla")).containsAll(java.util.Arrays.asList("Cook", "Active",
                text(base, R.string.working_since) + " : " + today)));
        // Clicking a row's container opens the vendor's detail activity.
        row(fresh, "Kamla").findViewById(R.id.ll_container).performClick();
        VendorDetailActivity opened = next(base);
        // The name field may not be inflated yet, and the vendor loads by request, so both
        // conditions are awaited.
        waitUntil(() -> opened.findViewById(R.id.et_name) != null
                && "Kamla".equals(((EditText) opened.findViewById(R.id.et_name)).getText().toString()));
        // her photo comes back as a link that serves the uploaded file, and shows
        android.widget.ImageView pic = opened.findViewById(R.id.iv_profile_pic);
        // Tapping the picture starts a viewer whose "data" extra holds the image link.
        pic.performClick();
        String link = shadowOf(opened).getNextStartedActivity().getStringExtra("data");
        // The link is fetched over HTTP from the local server, and its bytes must equal the file
        // at ImagePickHelper.getPaths().
        try (java.io.InputStream in = new java.net.URL(link).openStream()) {
            org.junit.Assert.assertArrayEquals(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(
                    com.cyrobex.track.helper.ImagePickHelper.getPaths())), in.readAllBytes());
        }
        // The image view shows a BitmapDrawable only once the picture has loaded.
        waitUntil(() -> pic.getDrawable() instanceof android.graphics.drawable.BitmapDrawable);
    }
    @Test
    public void vendorDetailTabsEditGatePassAndReviews() {
        // This is the same admin login and vendor list as the first test, but the clicked vendor
        // is opened for detail.
        BaseActivity base = loginAs("admin", "admin123");
        Fragment vendors = open(base, ChannelType.domestic_help);
        ListView list = vendors.getView().findViewById(R.id.list_view);
        waitUntil(() -> rows(list) == 3);
        row(list, "Sunita Devi").findViewById(R.id.ll_container).performClick();
        VendorDetailActivity detail = next(base);
        androidx.viewpager.widget.ViewPager pager = detail.findViewById(R.id.pager);
        // The pager's adapter is set after the vendor loads, and it then holds seven tabs.
        waitUntil(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 7);
        assertEquals("Gate Pass", pager.getAdapter().getPageTitle(1).toString());

        // detail: the name is checked, then the edit is saved
        waitUntil(() -> "Sunita Devi".equals(((EditText) detail.findViewById(R.id.et_name)).getText().toString()));
        EditText name = detail.findViewById(R.id.et_name);
        // An empty name makes the update show a toast and skip the save.
        name.setText("");
        detail.findViewById(R.id.btn_update).performClick();
        assertEquals(text(detail, R.string.name_can_empty), ShadowToast.getTextOfLatestToast());
        name.setText("Sunita Sharma");
        detail.findViewById(R.id.btn_update).performClick();
        // v1 is the vendor whose row was clicked; the wait ends once the server has stored the new
        // name.
        waitUntil(() -> "Sunita Sharma".equals(TrackServer.store().find("vendors", "id", "v1").get("name").getAsString()));
        waitForText(detail, "Sunita Sharma");
        // The update keeps the vendor's existing picture link unchanged.
        assertTrue(TrackServer.store().find("vendors", "id", "v1").get("thumb").getAsString().endsWith("/files/sunita.png"));

        // she is inside: checked out from the detail with a note, the detail then offers Check in
        clickableWith(detail.getWindow().getDecorView(), "Check out").performClick();
        // The check-out control opens a dialog that shows how long she has been inside.
        Dialog force = ShadowDialog.getLatestDialog();
        // the days since she came in are counted out of the hours and minutes shown beside them
        String inside = joined(force.findViewById(R.id.tv_duration)).trim();
        // The text has whole days, then optional hours from 1 to 23, then optional minutes from 0
        // to 59. For example, "3 days 4 hours 5 minutes" and "3 days" match, but "3 days 0 hours"
        // does not, because zero hours is left out.
        assertTrue(inside, inside.matches("\\d+ days( ([1-9]|1\\d|2[0-3]) hours)?( [1-5]?\\d minutes)?"));
        ((EditText) force.findViewById(R.id.et_comment)).setText("Left early");
        // tv_action sends the check-out together with the typed note.
        force.findViewById(R.id.tv_action).performClick();
        waitUntil(() -> "OUT".equals(TrackServer.store().find("vendors", "id", "v1").get("entry").getAsString()));
        assertEquals("Left early", TrackServer.store().find("vendors", "id", "v1").get("entryNote").getAsString());
        // After the check-out, the detail's action label changes from Check out to Check in.
        waitForText(detail, "Check in");

        // gate passes: the vendor's passes, and a new one issued from the header
        pager.setCurrentItem(1);
        // Idling runs the page change so that the gate-pass fragment is created and can send its
        // request.
        idle();
        // Two seeded passes belong to this vendor.
        waitForText(detail, "GP-5001");
        assertTrue(texts(detail).contains("GP-4870"));
        // The add icon in the detail header issues a new pass on the current tab.
        detail.findViewById(R.id.iv_add).performClick();
        Dialog issue = ShadowDialog.getLatestDialog();
        // one that starts the day after tomorrow
        java.util.Calendar ahead = java.util.Calendar.getInstance();
        // Two days ahead makes a start that has not yet begun.
        ahead.add(java.util.Calendar.DATE, 2);
        issue.findViewById(R.id.rl_start_date).performClick();
        android.app.DatePickerDialog start = (android.app.DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar.MONTH is zero-based, as DatePickerDialog.updateDate expects, so no offset is
        // added.
        start.updateDate(ahead.get(java.util.Calendar.YEAR), ahead.get(java.util.Calendar.MONTH), ahead.get(java.util.Calendar.DAY_OF_MONTH));
        start.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        issue.findViewById(R.id.btn_add).performClick();
        // The store held three passes before, so the new one makes four.
        waitUntil(() -> TrackServer.store().list("vendor_gatepasses").size() == 4);
        // The test reads the new pass as the first entry of the store's list.
        com.google.gson.JsonObject pass = TrackServer.store().list("vendor_gatepasses").get(0);
        assertEquals("v1", pass.get("domesticHelpId").getAsString());
        // The server sets the pass's expiry after its start.
        assertTrue(pass.get("expired").getAsLong() > pass.get("started").getAsLong());
        waitForText(detail, pass.get("iden").getAsString());
        // The tab helper below returns the page fragment currently shown for that position.
        ListView passList = tab(pager, 1).getView().findViewById(R.id.list_view);
        java.util.List<String> issued = texts(row(passList, pass.get("iden").getAsString()));
        // The row shows the chosen start date in the same day-month-year format.
        assertTrue(issued.toString(), issued.contains(new java.text.SimpleDateFormat("dd MMM yyyy", java.util.Locale.ENGLISH).format(ahead.getTime())));
        // Because the start date is in the future, the pass is marked Upcoming.
        assertTrue(issued.toString(), issued.contains("Upcoming"));

        // each pass row gives that pass's file, the expired one too
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE);
        // The list is read again after the permission change so that its rows are current.
        ListView passes = tab(pager, 1).getView().findViewById(R.id.list_view);
        for (String iden : new String[]{"GP-5001", "GP-4870"}) {
            // A row click fetches that pass's PDF and then starts a viewer for it, so the intent
            // appears only after the download.
            row(passes, iden).performClick();
            android.content.Intent[] view = new android.content.Intent[1];
            waitUntil(() -> (view[0] = shadowOf(detail).getNextStartedActivity()) != null);
            assertEquals(android.content.Intent.ACTION_VIEW, view[0].getAction());
            // Each pass gets its own file, named after its number.
            assertTrue(view[0].getData().toString(), view[0].getData().toString().endsWith("gatepass_" + iden + ".pdf"));
            // The file lies in the public Downloads folder, which deviceLikeStorage placed under
            // the external storage root.
            assertTrue(new java.io.File(android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DOWNLOADS),
                    "gatepass_" + iden + ".pdf").length() > 0);
        }

        // the tab's filter: by its Gate Pass column, the new pass alone
        waitUntil(() -> detail.findViewById(R.id.iv_filter).getVisibility() == View.VISIBLE);
        detail.findViewById(R.id.iv_filter).performClick();
        Dialog filter = ShadowDialog.getLatestDialog();
        ((EditText) filter.findViewById(R.id.et_search)).setText(pass.get("iden").getAsString());
        filter.findViewById(R.id.tv_apply).performClick();
        // Searching for the new pass's number leaves that one row.
        waitUntil(() -> rows(passes) == 1);
        row(passes, pass.get("iden").getAsString());

        // reviews of this vendor only
        pager.setCurrentItem(3);
        // Idling lets the reviews page build and load.
        idle();
        waitForText(detail, "Always on time");
        ListView reviews = ((com.cyrobex.track.adapter.VendorDetailPagerAdapter) pager.getAdapter()).getCurrentFragment()
                .getView().findViewById(R.id.list_view);
        // Only this vendor's two reviews are listed; the other vendor's review seen earlier is
        // left out.
        assertEquals(2, reviews.getAdapter().getCount());
        // Each row names the rater and the rater's flat.
        assertTrue(texts(row(reviews, "Good cook")).contains("Rated by : Maya Singh (Flat B-204)"));
    }
    /** Presses the confirming button of the open confirm dialog. */
    private static void confirm(androidx.fragment.app.FragmentActivity activity) {
        // Idling first commits the dialog fragment so that the fragment manager lists it.
        idle();
        com.cyrobex.track.dialog.ConfirmDialog confirm = null;
        // The loop keeps going after a match, so the last ConfirmDialog in the list is the one
        // used.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof com.cyrobex.track.dialog.ConfirmDialog) {
                confirm = (com.cyrobex.track.dialog.ConfirmDialog) f;
            }
        }
        assertTrue(confirm != null);
        // The button with id btn_cancel is pressed, and callers then expect the action to have
        // taken effect.
        confirm.getView().findViewById(R.id.btn_cancel).performClick();
        // Idling delivers the click's work before the caller starts waiting.
        idle();
    }

    @Test
    public void vendorEntryByGatePassNumber() {
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.ACCESS_FINE_LOCATION);
        BaseActivity base = loginAs("admin", "admin123");
        Fragment entry = open(base, ChannelType.domestic_help_entry);
        View button = entry.getView().findViewById(R.id.button);
        button.performClick();
        // Searching with an empty field gives the "enter gate pass number" toast and sends no
        // request.
        assertEquals(text(base, R.string.pl_en_gate_pass_no), ShadowToast.getTextOfLatestToast());

        EditText field = entry.getView().findViewById(R.id.et_search_id);
        field.setText("GP-5001");
        // the keyboard's Go key gives no key event; the number stays for the search
        field.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_GO);
        assertEquals("GP-5001", field.getText().toString());
        button.performClick();
        // The search is asynchronous, so the test waits until the latest dialog is the pass
        // detail.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof com.cyrobex.track.dialog.vendor.GetPassDetailDialog);
        Dialog pass = ShadowDialog.getLatestDialog();
        assertTrue(texts(pass.getWindow().getDecorView()).contains("Sunita Devi"));
        clickableWith(pass.getWindow().getDecorView(), "Check out").performClick();
        idle();
        // The message is checked only if a ConfirmDialog is present; confirm() below then fails if
        // none is.
        for (Fragment f : base.getSupportFragmentManager().getFragments()) {
            if (f instanceof com.cyrobex.track.dialog.ConfirmDialog) {
                assertEquals(text(base, R.string.do_you_want_to) + " Check out?", ((android.widget.TextView) f.getView().findViewById(R.id.message)).getText().toString());
            }
        }
        // confirm presses btn_cancel, the button this test relies on to carry out the check-out.
        confirm(base);
        waitUntil(() -> "OUT".equals(TrackServer.store().find("vendors", "id", "v1").get("entry").getAsString()));
        // An exit made through the gate-pass search is recorded with the GATE_PASS type.
        assertEquals("GATE_PASS", TrackServer.store().find("vendors", "id", "v1").get("lastEntryQrType").getAsString());
        // The vendor's open attendance record gains an out time.
        assertTrue(TrackServer.store().find("vendor_attendance", "id", "va1").has("entryOut"));
        // The pass dialog stays open and changes its action to Check in.
        waitUntil(() -> texts(pass.getWindow().getDecorView()).contains("Check in"));
    }
    @Test
    public void visitorListStatusFilterAndSummary() {
        BaseActivity base = loginAs("admin", "admin123");
        Fragment visitors = open(base, ChannelType.visitor);
        ListView list = visitors.getView().findViewById(R.id.list_view);
        // Four seeded visitors; the one below is in the Waiting status.
        waitUntil(() -> rows(list) == 4);
        assertTrue(texts(row(list, "Fresh Foods")).contains("Waiting"));

        // filter by status from the header: Rejected only
        base.findViewById(R.id.iv_header_filter).performClick();
        Dialog filter = ShadowDialog.getLatestDialog();
        // The status picker opens on top of the filter dialog.
        filter.findViewById(R.id.iv_add_status).performClick();
        Dialog status = ShadowDialog.getLatestDialog();
        clickableWith(status.getWindow().getDecorView(), "Rejected").performClick();
        // The status is applied in its own dialog first, and then the outer filter is applied; the
        // latest-dialog reads depend on this order.
        status.findViewById(R.id.tv_apply).performClick();
        filter.findViewById(R.id.btn_apply).performClick();
        waitUntil(() -> rows(list) == 1);
        row(list, "Priya Nair");

        // the filter cleared, then the summary's Inside box
        visitors.getView().findViewById(R.id.iv_status_close).performClick();
        waitUntil(() -> rows(list) == 4);
        // The Inside summary box leaves the one visitor who is inside.
        clickableWith(list, "Inside").performClick();
        waitUntil(() -> rows(list) == 1);
        row(list, "Arjun Mehta");
        clickableWith(list, "All").performClick();
        waitUntil(() -> rows(list) == 4);
    }

    @Test
    public void visitorInForAFlat() {
        BaseActivity base = loginAs("admin", "admin123");
        Fragment entry = open(base, ChannelType.visitor_in);
        android.widget.GridView types = entry.getView().findViewById(R.id.gridview);
        // The grid lists three visitor types; row() accepts it because GridView is an AbsListView.
        waitUntil(() -> types.getAdapter() != null && types.getAdapter().getCount() == 3);
        // Choosing a type opens the check-in dialog, which is awaited by its class.
        row(types, "Guest").performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof com.cyrobex.track.dialog.visitor.VisitorInDialog);
        Dialog in = ShadowDialog.getLatestDialog();

        // a flat must be picked from the suggestions
        in.findViewById(R.id.button).performClick();
        // A flat must be chosen from the suggestions; typed text alone does not count.
        assertEquals(text(base, R.string.visitor_plz_select_flat), ShadowToast.getTextOfLatestToast());
        android.widget.AutoCompleteTextView flat = in.findViewById(R.id.et_flat);
        // No dropdown is shown, so a spare ListView carrying the suggestion adapter lets the
        // item-click listener pick position 0, the first suggestion.
        ListView suggestions = new ListView(base);
        suggestions.setAdapter(flat.getAdapter());
        flat.getOnItemClickListener().onItemClick(suggestions, null, 0, 0);
        ((EditText) in.findViewById(R.id.et_name)).setText("Kiran Rao");
        ((EditText) in.findViewById(R.id.et_contact)).setText("5550499");
        in.findViewById(R.id.button).performClick();
        waitUntil(() -> TrackServer.store().find("visitors", "name", "Kiran Rao") != null);
        com.google.gson.JsonObject saved = TrackServer.store().find("visitors", "name", "Kiran Rao");
        // The type id and flat id stored with the visitor come from the grid row and the
        // suggestion that were chosen.
        assertEquals("vt1", saved.get("typeId").getAsString());
        assertEquals("f1", saved.get("empCustomerId").getAsString());
        assertEquals("5550499", saved.get("contact").getAsString());

        // the request shows its number, status and actions; letting in lists the visitor inside
        String kiran = "Kiran Rao (" + text(base, R.string.visitor_no) + " : VIS-305)";
        waitUntil(() -> texts(in.getWindow().getDecorView()).contains(kiran));
        assertTrue(texts(in.getWindow().getDecorView()).contains("Waiting"));
        // Allow in changes the stored status to IN.
        clickableWith(in.getWindow().getDecorView(), "Allow in").performClick();
        waitUntil(() -> "IN".equals(TrackServer.store().find("visitors", "name", "Kiran Rao").get("status").getAsString()));

        // the requests made for the first type, listed from the button
        entry.getView().findViewById(R.id.fab_list).performClick();
        Dialog created = ShadowDialog.getLatestDialog();
        ListView requests = created.findViewById(R.id.list_view);
        // Three requests are listed, and the new one now shows Inside.
        waitUntil(() -> requests.getAdapter().getCount() == 3);
        assertTrue(texts(row(requests, kiran)).contains("Inside"));
    }

    @Test
    public void visitorTypesEditWithCompanies() {
        BaseActivity base = loginAs("admin", "admin123");
        Fragment typesScreen = open(base, ChannelType.visitor_type);
        ListView types = typesScreen.getView().findViewById(R.id.list_view);
        // Three seeded types, one of them inactive.
        waitUntil(() -> rows(types) == 3);
        assertTrue(texts(row(types, "Cab")).contains("Inactive"));

        // a new type needs its picture first
        base.findViewById(R.id.iv_header_add).performClick();
        Dialog add = ShadowDialog.getLatestDialog();
        // Saving without a picture gives the picture toast and no request; the dialog is then
        // dismissed.
        add.findViewById(R.id.iv_done).performClick();
        assertEquals(text(base, R.string.visitor_plz_select_type_image), ShadowToast.getTextOfLatestToast());
        add.dismiss();

        // an existing type: its company renamed and its title changed
        row(types, "Delivery").performClick();
        Dialog edit = ShadowDialog.getLatestDialog();
        // The type's companies load after the dialog opens.
        waitUntil(() -> String.join("\n", texts(edit.getWindow().getDecorView())).contains("Fresh Foods"));
        // Tapping a company opens a dialog that edits its name.
        clickableWith(edit.getWindow().getDecorView(), "Fresh Foods").performClick();
        Dialog company = ShadowDialog.getLatestDialog();
        EditText companyName = company.findViewById(R.id.et_company);
        companyName.setText("");
        company.findViewById(R.id.btn_add).performClick();
        // An empty company name is refused with a toast.
        assertEquals(text(base, R.string.valid_empty_company), ShadowToast.getTextOfLatestToast());
        companyName.setText("Fresh Foods Ltd");
        // The renamed company is sent to the server only when the type is saved with iv_done.
        company.findViewById(R.id.btn_add).performClick();
        EditText title = edit.findViewById(R.id.et_type_name);
        title.setText("Deliveries");
        edit.findViewById(R.id.iv_done).performClick();
        // vt2 is the type that was edited; its new title is stored.
        waitUntil(() -> "Deliveries".equals(TrackServer.store().find("visitor_types", "id", "vt2").get("title").getAsString()));
        assertTrue(TrackServer.store().find("visitor_types", "id", "vt2").getAsJsonArray("companies").toString().contains("Fresh Foods Ltd"));
        // its icon, sent back as a picture, stays its link
        assertTrue(TrackServer.store().find("visitor_types", "id", "vt2").get("icon").getAsString().endsWith("/files/delivery.png"));
        // The types list refreshes after the save.
        waitUntil(() -> texts(types).contains("Deliveries"));

        // the companies channel lists the companies of every type
        ListView companies = open(base, ChannelType.visitor_company).getView().findViewById(R.id.list_view);
        // Three companies across all types, with the renamed one among them.
        waitUntil(() -> rows(companies) == 3);
        row(companies, "Fresh Foods Ltd");
    }
    /**
     * Overloads the base class's tab(AssetDetailActivity, int) by parameter type; it selects a
     * page by position, not by title.
     */
    private static Fragment tab(androidx.viewpager.widget.ViewPager pager, int position) {
        pager.setCurrentItem(position);
        idle();
        // The current fragment comes from VendorDetailPagerAdapter, which tracks the page that is
        // shown.
        return ((com.cyrobex.track.adapter.VendorDetailPagerAdapter) pager.getAdapter()).getCurrentFragment();
    }

    /** Picks the shown date in the date picker the click opened. */
    private static void pickDate(View opener) {
        // The click opens a DatePickerDialog, which is read back as the latest dialog.
        opener.performClick();
        android.app.DatePickerDialog picker = (android.app.DatePickerDialog) ShadowDialog.getLatestDialog();
        // The positive button accepts whatever date the picker opened on.
        picker.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void vendorCustomersAttachDetachAndDocumentEdit() {
        BaseActivity base = loginAs("admin", "admin123");
        Fragment vendors = open(base, ChannelType.domestic_help);
        ListView list = vendors.getView().findViewById(R.id.list_view);
        // The same admin, vendor list and detail path as the gate-pass test.
        waitUntil(() -> rows(list) == 3);
        row(list, "Sunita Devi").findViewById(R.id.ll_container).performClick();
        VendorDetailActivity detail = next(base);
        androidx.viewpager.widget.ViewPager pager = detail.findViewById(R.id.pager);
        waitUntil(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 7);

        // customers: one attached from the header (a customer must be chosen), one detached
        ListView customers = tab(pager, 6).getView().findViewById(R.id.list_view);
        waitUntil(() -> customers.getAdapter().getCount() == 2);
        detail.findViewById(R.id.iv_add).performClick();
        Dialog attach = ShadowDialog.getLatestDialog();
        // Adding without a chosen customer shows a toast.
        attach.findViewById(R.id.btn_add).performClick();
        assertEquals(text(detail, R.string.pl_sl_customer), ShadowToast.getTextOfLatestToast());
        attach.findViewById(R.id.rl_customer_name).performClick();
        Dialog pick = ShadowDialog.getLatestDialog();
        // The picker lists customers by request, so the test waits until it has rows.
        ListView options = pick.findViewById(R.id.lv_session);
        waitUntil(() -> options.getAdapter() != null && options.getAdapter().getCount() > 0);
        row(options, "Sunrise Pharmacy").performClick();
        pick.findViewById(R.id.iv_done).performClick();
        // A date is picked before adding; the attachment then appears in the list.
        pickDate(attach.findViewById(R.id.rl_date));
        attach.findViewById(R.id.btn_add).performClick();
        waitUntil(() -> customers.getAdapter().getCount() == 3);
        row(customers, "Sunrise Pharmacy");

        // A row's tv_action opens the detach dialog for that customer.
        row(customers, "Blue River Traders").findViewById(R.id.tv_action).performClick();
        Dialog detach = ShadowDialog.getLatestDialog();
        pickDate(detach.findViewById(R.id.rl_date));
        detach.findViewById(R.id.btn_add).performClick();
        // After the detach, the list is back to two customers.
        waitUntil(() -> customers.getAdapter().getCount() == 2);

        // the history keeps every customer, the detached one with its end
        ListView history = tab(pager, 4).getView().findViewById(R.id.list_view);
        waitUntil(() -> history.getAdapter().getCount() == 4);
        // who detached it, by name and role
        assertTrue(joined(row(history, text(detail, R.string.emp_customer) + " : Blue River Traders")).contains("Detached : Asha Admin (Administrator)"));

        // documents: one opened and its title changed (an empty title is refused)
        ListView documents = tab(pager, 5).getView().findViewById(R.id.list_view);
        waitUntil(() -> documents.getAdapter().getCount() == 2);
        row(documents, "Police verification").performClick();
        Dialog doc = ShadowDialog.getLatestDialog();
        EditText title = doc.findViewById(R.id.et_title);
        // The edit dialog fills its title field after loading.
        waitUntil(() -> "Police verification".equals(title.getText().toString()));
        title.setText("");
        doc.findViewById(R.id.iv_done).performClick();
        // An empty title is refused with a toast.
        assertEquals(text(detail, R.string.rp_title_empty), ShadowToast.getTextOfLatestToast());
        title.setText("Police check 2025");
        doc.findViewById(R.id.iv_done).performClick();
        // vd1 is the opened document; its new title is stored.
        waitUntil(() -> "Police check 2025".equals(TrackServer.store().find("vendor_documents", "id", "vd1").get("title").getAsString()));

        // a new document: type, title, expiry and a photo from the camera, cropped
        detail.findViewById(R.id.iv_add).performClick();
        Dialog add = ShadowDialog.getLatestDialog();
        android.widget.Spinner type = add.findViewById(R.id.spn_type);
        // The type spinner loads two entries; selection 1 picks the second, which the new row
        // shows as ID proof.
        waitUntil(() -> type.getAdapter() != null && type.getAdapter().getCount() == 2);
        type.setSelection(1);
        ((EditText) add.findViewById(R.id.et_title)).setText("Address proof");
        pickDate(add.findViewById(R.id.rl_expiry_date));
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE);
        // The document area starts the camera capture.
        add.findViewById(R.id.ll_add_doc).performClick();
        // The capture is expected at ImagePickHelper.getPaths(), so the test writes a PNG there
        // itself.
        java.io.File photo = new java.io.File(com.cyrobex.track.helper.ImagePickHelper.getPaths());
        try (java.io.OutputStream out = new java.io.FileOutputStream(photo)) {
            android.graphics.Bitmap.createBitmap(20, 20, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
        // The first pending intent is the camera; it returns no data, and the file already holds
        // the picture.
        shadowOf(detail).receiveResult(shadowOf(detail).getNextStartedActivity(), android.app.Activity.RESULT_OK, new android.content.Intent());
        // The second pending intent is the cropper, whose output points at that same file.
        shadowOf(detail).receiveResult(shadowOf(detail).getNextStartedActivity(), android.app.Activity.RESULT_OK,
                new android.content.Intent().putExtra(com.cropper.CropImage.EXTRA_OUTPUT, android.net.Uri.fromFile(photo)));
        add.findViewById(R.id.iv_done).performClick();
        // The store goes from two documents to three, and the tab's list follows.
        waitUntil(() -> TrackServer.store().list("vendor_documents").size() == 3);
        waitUntil(() -> documents.getAdapter().getCount() == 3);
        assertTrue(texts(row(documents, "Address proof")).contains("ID proof"));
    }
    @Test
    public void visitorOutOfAFlat() {
        BaseActivity base = loginAs("admin", "admin123");
        Fragment entry = open(base, ChannelType.visitor_out);
        android.widget.GridView types = entry.getView().findViewById(R.id.gridview);
        // The same three-type grid as check-in; choosing a type opens the check-out dialog
        // instead.
        waitUntil(() -> types.getAdapter() != null && types.getAdapter().getCount() == 3);
        row(types, "Guest").performClick();
        Dialog out = ShadowDialog.getLatestDialog();
        assertTrue(out instanceof com.cyrobex.track.dialog.visitor.VisitorOutDialog);
        android.widget.AutoCompleteTextView flat = out.findViewById(R.id.et_flat);
        // The flat suggestions arrive by request.
        waitUntil(() -> flat.getAdapter() != null);
        // An empty flat gives the "enter a valid flat number" toast.
        out.findViewById(R.id.button).performClick();
        assertEquals(text(base, R.string.visitor_enter_valid_flat_number), ShadowToast.getTextOfLatestToast());

        // the flat's visitors, one of them marked out
        flat.setText("A-101");
        ListView suggestions = new ListView(base);
        suggestions.setAdapter(flat.getAdapter());
        // As in check-in, a spare ListView lets the listener pick the first suggestion.
        flat.getOnItemClickListener().onItemClick(suggestions, null, 0, 0);
        out.findViewById(R.id.button).performClick();
        // The label here uses the literal "Visitor number" text.
        waitUntil(() -> texts(out.getWindow().getDecorView()).contains("Arjun Mehta (Visitor number : VIS-301)"));
        View markOut = clickableWith(out.getWindow().getDecorView(), "Mark out");
        markOut.performClick();
        // Mark out asks for confirmation, and confirm() presses through it.
        confirm(base);
        // vs1 is the visitor marked out; its stored status becomes OUT.
        waitUntil(() -> "OUT".equals(TrackServer.store().find("visitors", "id", "vs1").get("status").getAsString()));
    }
}
