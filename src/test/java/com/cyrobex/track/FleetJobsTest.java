/*
 * Robolectric tests that drive the fleet screens as a logged-in admin against the in-process
 * TrackServer store, then check both the widgets and the stored JSON records. Each test may first
 * seed or change store records, then opens a channel list, clicks rows, header icons, dialogs and
 * detail tabs, and waits for the result to show on screen or in the store. Rows are read by
 * rendering each adapter view and collecting its texts, and maps are reached through their async
 * callback. Most steps idle the main looper before reading ShadowDialog.getLatestDialog(), so the
 * dialog just opened is the one inspected and the steps must run in order.
 */
package com.cyrobex.track;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.cyrobex.track.dialog.CreateEditAssetDialog;
import com.cyrobex.track.fragment.asset.AssetListFragment;
import com.cyrobex.track.fragment.asset.AssetSettingFragment;
import com.cyrobex.track.fragment.asset.TrackerListFragment;
import com.cyrobex.track.response.ChannelType;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import trackserver.TrackServer;

/**
 * Fleet jobs of the asset lists, the asset editor, the asset detail tabs and the live share.
 */
public class FleetJobsTest extends TrackTestBase {

    private static String text(int id) {
        // Resolves a string resource through the Robolectric application, so expected toast texts
        // and tab labels follow the app's resources rather than copies of their wording.
        return org.robolectric.RuntimeEnvironment.getApplication().getString(id);
    }

    /** The texts of every row the list's adapter holds, as each row shows them. */
    private static String rows(ListView lv) {
        // Builds one line per row; each line is the row's collected texts as a list's toString, so
        // callers test with a substring match on the joined result.
        StringBuilder out = new StringBuilder();
        // The null checks are repeated on each pass, so a list whose fragment or adapter is not
        // ready yet yields an empty string instead of throwing; wait conditions pass listOf
        // results here, and listOf can return null.
        for (int i = 0; lv != null && lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++) {
            // A null convertView makes the adapter build a fresh row, so each row's texts come
            // from its own binding and not from a recycled view.
            out.append(texts(lv.getAdapter().getView(i, null, lv))).append('\n');
        }
        return out.toString();
    }

    private static GoogleMap mapOf(SupportMapFragment fragment) {
        // A one-slot array holds the map because the anonymous callback can only capture
        // effectively final locals, yet must hand its argument back out.
        final GoogleMap[] map = new GoogleMap[1];
        // The callback may run later on the looper, so the map is not read until the wait below
        // has seen it set.
        fragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                map[0] = googleMap;
            }
        });
        // Returns only after the callback has fired, so callers can read markers and polylines
        // from a live map.
        waitUntil(() -> map[0] != null);
        return map[0];
    }

    /** Vehicles list: seeded rows, search, map markers; trackers list and its map dialog. */
    @Test
    public void listsSearchMapAndTrackers() {
        // a vehicle with no color, and an asset with no color, photo or picture of its type, list
        JsonObject bare = new JsonObject();
        // The update carries only a JSON null color for a3, the record the later steps treat as
        // Bus 3, so that row is bound with no color.
        bare.add("color", JsonNull.INSTANCE);
        TrackServer.store().update("assets", "a3", bare);
        // Starts the second asset from the a6 record, then gives it a new id, title and type and
        // drops its color and thumb before inserting it as a7.
        JsonObject pump = TrackServer.store().find("assets", "id", "a6");
        pump.addProperty("id", "a7");
        pump.addProperty("title", "Pump 2");
        pump.addProperty("type", "pump");
        pump.remove("color");
        pump.remove("thumb");
        // With color and thumb gone, the Pump 2 row must still bind; the assets-channel wait later
        // expects it to be listed.
        TrackServer.store().insert("assets", pump);
        BaseActivity base = loginAs("admin", "admin123");
        AssetListFragment list = (AssetListFragment) open(base, ChannelType.vehicles);
        ListView assets = list.getView().findViewById(R.id.lv_assets);
        // The vehicles channel shows Truck 12 and Van 7 but not the employee Ravi Kumar, so each
        // channel lists only its own kind of record.
        waitUntil(() -> rows(assets).contains("Truck 12"));
        assertTrue(rows(assets).contains("Van 7"));
        assertFalse(rows(assets).contains("Ravi Kumar"));
        // Truck 12's row, reused for Bus 3, loses Truck 12's tint
        android.view.View truckRow = assets.getAdapter().getView(indexOf(assets, "Truck 12"), null, assets);
        // Truck 12's row is passed as convertView when binding Bus 3; since Bus 3's color is null,
        // the reused ImageView must come back with no color filter rather than keeping Truck 12's
        // tint.
        assertNull(((android.widget.ImageView) assets.getAdapter().getView(indexOf(assets, "Bus 3"), truckRow, assets).findViewById(R.id.car_image)).getColorFilter());

        ((EditText) base.findViewById(R.id.et_search)).setText("van");
        // The header search takes effect only when the search icon is pressed; the wait expects
        // Van 7 alone to match "van".
        base.findViewById(R.id.iv_search).performClick();
        waitUntil(() -> rows(assets).contains("Van 7") && !rows(assets).contains("Truck 12"));

        // The filter dialog has its own search field; applying "bus" must replace the earlier
        // "van" result with Bus 3.
        base.findViewById(R.id.iv_filter).performClick();
        Dialog filter = ShadowDialog.getLatestDialog();
        ((EditText) filter.findViewById(R.id.et_search)).setText("bus");
        filter.findViewById(R.id.tv_apply).performClick();
        waitUntil(() -> rows(assets).contains("Bus 3") && !rows(assets).contains("Van 7"));

        ((EditText) base.findViewById(R.id.et_search)).setText("");
        // Clearing the header search and pressing the icon brings back the full list before the
        // map toggle is tried.
        base.findViewById(R.id.iv_search).performClick();
        waitUntil(() -> rows(assets).contains("Truck 12"));
        base.findViewById(R.id.iv_map_toggle).performClick();
        // Idling commits the fragment transaction the toggle queued, so the map fragment can be
        // found in the list's child fragment manager.
        shadowOf(Looper.getMainLooper()).idle();
        SupportMapFragment map = (SupportMapFragment) list.getChildFragmentManager().findFragmentById(R.id.map_container);
        // With the search cleared, three vehicle markers are expected on the list's map.
        assertEquals(3, mapOf(map).getMarkers().size());

        // The assets channel must list Generator 1 and the inserted Pump 2 but not the vehicle
        // Truck 12.
        AssetListFragment other = (AssetListFragment) open(base, ChannelType.assets);
        ListView otherRows = other.getView().findViewById(R.id.lv_assets);
        waitUntil(() -> rows(otherRows).contains("Generator 1") && rows(otherRows).contains("Pump 2") && !rows(otherRows).contains("Truck 12"));
        // an asset (not a vehicle) opens in the editor
        otherRows.getAdapter().getView(indexOf(otherRows, "Generator 1"), null, otherRows).findViewById(R.id.iv_asset_edit).performClick();
        // Idling lets the click show the editor dialog before it is fetched as the latest dialog.
        shadowOf(Looper.getMainLooper()).idle();
        EditText assetName = ShadowDialog.getLatestDialog().findViewById(R.id.et_vehicle_name);
        // The name field is filled after the dialog opens, so the test waits for it instead of
        // reading it at once.
        waitUntil(() -> "Generator 1".equals(assetName.getText().toString()));
        // Advances the main looper's clock by one second, so work the editor posted with a delay
        // runs before the dialog is dismissed.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        ShadowDialog.getLatestDialog().dismiss();
        // The employee channel reuses AssetListFragment and the same lv_assets list.
        AssetListFragment staff = (AssetListFragment) open(base, ChannelType.employee);
        ListView staffRows = staff.getView().findViewById(R.id.lv_assets);
        waitUntil(() -> rows(staffRows).contains("Ravi Kumar") && rows(staffRows).contains("Maya Singh"));

        TrackerListFragment trackers = (TrackerListFragment) open(base, ChannelType.trackers);
        ListView lv = trackers.getView().findViewById(R.id.lv_trackers);
        // Trackers use their own fragment and list id; both seeded trackers must be listed.
        waitUntil(() -> rows(lv).contains("GT06 #3801"));
        assertTrue(rows(lv).contains("TK103 #7708"));
        // a tracker's row opens its details
        lv.getAdapter().getView(0, null, lv).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog details = ShadowDialog.getLatestDialog();
        waitUntil(() -> "GT06 #3801".equals(((EditText) details.findViewById(R.id.et_title)).getText().toString()));
        // The details dialog shows the tracker's status text as "Active".
        assertEquals("Active", ((android.widget.TextView) details.findViewById(R.id.tv_status)).getText().toString());
        details.dismiss();
        // The location icon of the same row opens a DialogFragment tagged "map" on the activity's
        // fragment manager.
        lv.getAdapter().getView(0, null, lv).findViewById(R.id.iv_location).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment mapDialog = (DialogFragment) base.getSupportFragmentManager().findFragmentByTag("map");
        assertNotNull(mapDialog);
        SupportMapFragment trackerMap = (SupportMapFragment) mapDialog.getChildFragmentManager().findFragmentById(R.id.map);
        // The first marker must sit at latitude 28.6139, allowing an error of 1e-6.
        assertEquals(28.6139, mapOf(trackerMap).getMarkers().get(0).getPosition().latitude, 1e-6);
    }

    /**
     * Vehicle editor: an empty name shows the form's message; an edit, a delete and a create
     * reach the server and the list.
     */
    @Test
    public void createEditDeleteVehicle() {
        BaseActivity base = loginAs("admin", "admin123");
        open(base, ChannelType.vehicles);
        // listOf returns null until the container holds a fragment with a view, and rows treats
        // null as empty, so this wait is safe to start before the list exists.
        waitUntil(() -> rows(listOf(base)).contains("Van 7"));

        // edit: the form shows the saved group, manufacturer and model
        ListView assets = listOf(base);
        // The edit icon inside Truck 12's row opens the editor rather than the detail screen.
        assets.getAdapter().getView(indexOf(assets, "Truck 12"), null, assets).findViewById(R.id.iv_asset_edit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog edit = ShadowDialog.getLatestDialog();
        EditText name = edit.findViewById(R.id.et_vehicle_name);
        waitUntil(() -> "Truck 12".equals(name.getText().toString()));
        // The group label is read right away, whereas the model spinner is waited on, as its
        // entries fill in later.
        assertEquals("North Fleet", ((android.widget.TextView) edit.findViewById(R.id.tv_asset_groups)).getText().toString());
        waitUntil(() -> "LPT 1613".equals(String.valueOf(((Spinner) edit.findViewById(R.id.spn_model)).getSelectedItem())));
        name.setText("Truck 12A");
        edit.findViewById(R.id.iv_done).performClick();
        // The save is checked in the store: a1's name field must hold the new text.
        waitUntil(() -> "Truck 12A".equals(str(TrackServer.store().find("assets", "id", "a1"), "name")));

        // delete, confirmed
        waitUntil(() -> rows(listOf(base)).contains("Van 7"));
        assets = listOf(base);
        assets.getAdapter().getView(indexOf(assets, "Van 7"), null, assets).findViewById(R.id.iv_asset_edit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog delete = ShadowDialog.getLatestDialog();
        waitUntil(() -> "Van 7".equals(((EditText) delete.findViewById(R.id.et_vehicle_name)).getText().toString()));
        // Deleting asks for confirmation; confirm presses the dialog's button, and a2 must then be
        // gone from the store and from the list.
        delete.findViewById(R.id.iv_delete).performClick();
        confirm(base);
        waitUntil(() -> TrackServer.store().find("assets", "id", "a2") == null);
        waitUntil(() -> rows(listOf(base)).contains("Bus 3") && !rows(listOf(base)).contains("Van 7"));

        // create: first with an empty name, then the whole form
        base.findViewById(R.id.iv_header_add).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The header add icon opens the same CreateEditAssetDialog used for editing, now with an
        // empty form.
        assertTrue(dialog instanceof CreateEditAssetDialog);
        Spinner type = dialog.findViewById(R.id.spn_type);
        // More than one entry means the type list has loaded beyond its first row, so the
        // empty-name check below runs on a fully built form.
        waitUntil(() -> type.getAdapter() != null && type.getAdapter().getCount() > 1);
        dialog.findViewById(R.id.iv_done).performClick();
        // With an empty name, done only shows the valid_veh_name toast; no record is created.
        assertEquals(text(R.string.valid_veh_name), ShadowToast.getTextOfLatestToast());

        ((EditText) dialog.findViewById(R.id.et_vehicle_name)).setText("Tipper 9");
        ((EditText) dialog.findViewById(R.id.et_vehicle_no)).setText("UP16ZZ0009");
        ((Spinner) dialog.findViewById(R.id.spn_year)).setSelection(1);
        // pick waits until the entry with that text is present, so each spinner may fill in after
        // its data loads.
        pick(type, "truck");
        pick(dialog.findViewById(R.id.spn_manufacture), "Tata");
        pick(dialog.findViewById(R.id.spn_model), "LPT 1613");
        dialog.findViewById(R.id.tv_color).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog picker = ShadowDialog.getLatestDialog();
        // The color picker's grid is found anywhere under the dialog's decor view, and its first
        // color is chosen by an item click at position 0.
        GridView colors = findGrid(picker.getWindow().getDecorView());
        colors.performItemClick(colors.getAdapter().getView(0, null, colors), 0, 0);
        dialog.findViewById(R.id.rl_asset_group).performClick();
        // The group chooser opens as another dialog; the wait holds until the latest dialog is the
        // one with lv_session.
        waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.lv_session) != null);
        ListView groups = ShadowDialog.getLatestDialog().findViewById(R.id.lv_session);
        waitUntil(() -> rows(groups).contains("City Routes"));
        groups.getAdapter().getView(indexOf(groups, "City Routes"), null, groups).performClick();
        dialog.findViewById(R.id.iv_done).performClick();

        // findAsset matches on name or title, so the new record is found whichever field it was
        // stored under.
        waitUntil(() -> findAsset("Tipper 9") != null);
        assertEquals("UP16ZZ0009", findAsset("Tipper 9").get("number").getAsString());
        // kept under the field the group filter reads
        assertEquals("g2", findAsset("Tipper 9").get("groupId").getAsString());
        // the saved dialog reopens the vehicles list, which then shows the new row
        waitUntil(() -> rows(listOf(base)).contains("Tipper 9"));
        // and opens, though it has no position yet
        ListView made = listOf(base);
        // A row click, unlike the edit icon, opens AssetDetailActivity; the new vehicle must open
        // even though it has no position yet.
        made.getAdapter().getView(indexOf(made, "Tipper 9"), null, made).performClick();
        AssetDetailActivity detail = next(base);
        waitForText(detail, "Tipper 9");

        // renamed from its header, it shows the new name in the list it is back on
        detail.findViewById(R.id.iv_asset_edit).performClick();
        // The header edit icon of the detail screen opens the editor dialog straight away, so no
        // idle runs before it is fetched.
        Dialog rename = ShadowDialog.getLatestDialog();
        EditText newName = rename.findViewById(R.id.et_vehicle_name);
        waitUntil(() -> "Tipper 9".equals(newName.getText().toString()));
        newName.setText("Tipper 9A");
        rename.findViewById(R.id.iv_done).performClick();
        // The detail screen must show the new name after the save.
        waitForText(detail, "Tipper 9A");
        // Finishing the detail screen does not drive the base activity's lifecycle here, so
        // onResume is called by hand on the fragment in the container; the wait then expects the
        // renamed row.
        detail.finish();
        base.getSupportFragmentManager().findFragmentById(R.id.container).onResume();
        waitUntil(() -> rows(listOf(base)).contains("Tipper 9A"));
    }

    /**
     * An employee made in the editor (shift and leave profile from their lists) lists, opens in
     * the editor with what was saved, and saves a change.
     */
    @Test
    public void createAndEditEmployee() {
        BaseActivity base = loginAs("admin", "admin123");
        open(base, ChannelType.employee);
        waitUntil(() -> rows(listOf(base)).contains("Ravi Kumar"));
        base.findViewById(R.id.iv_header_add).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        Spinner leave = dialog.findViewById(R.id.spn_leave_profile);
        // Loading of the leave profile spinner is awaited because index 1 is selected below and
        // must exist.
        waitUntil(() -> leave.getAdapter() != null && leave.getAdapter().getCount() > 1);
        ((EditText) dialog.findViewById(R.id.et_vehicle_name)).setText("Neha Verma");
        ((EditText) dialog.findViewById(R.id.et_vehicle_no)).setText("EMP-110");
        pick(dialog.findViewById(R.id.spn_emp_role), "Field staff");
        pick(dialog.findViewById(R.id.spn_emp_gender), "Female");
        ((Spinner) dialog.findViewById(R.id.spn_shift)).setSelection(1);
        leave.setSelection(1);
        dialog.findViewById(R.id.tv_color).performClick();
        GridView colors = findGrid(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        colors.performItemClick(colors.getAdapter().getView(0, null, colors), 0, 0);
        // Each date field opens a DatePickerDialog, and its positive button accepts the date it
        // was opened with; idling lets the picked date reach the field before the next one is
        // opened.
        for (int date : new int[]{R.id.tv_dob, R.id.tv_doj}) {
            dialog.findViewById(date).performClick();
            ((android.app.DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        ((EditText) dialog.findViewById(R.id.et_email)).setText("neha@example.com");
        ((EditText) dialog.findViewById(R.id.et_password)).setText("secret123");
        dialog.findViewById(R.id.iv_done).performClick();
        waitUntil(() -> findAsset("Neha Verma") != null);
        // The shift is stored as an object under empShift, with the shown text in its value field.
        assertEquals("Morning shift", findAsset("Neha Verma").getAsJsonObject("empShift").get("value").getAsString());

        waitUntil(() -> rows(listOf(base)).contains("Neha Verma"));
        ListView list = listOf(base);
        // Reopening the saved employee checks that the editor fills in what was stored, including
        // the role spinner.
        list.getAdapter().getView(indexOf(list, "Neha Verma"), null, list).findViewById(R.id.iv_asset_edit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog edit = ShadowDialog.getLatestDialog();
        EditText email = edit.findViewById(R.id.et_email);
        waitUntil(() -> "neha@example.com".equals(email.getText().toString()));
        assertEquals("Field staff", String.valueOf(((Spinner) edit.findViewById(R.id.spn_emp_role)).getSelectedItem()));
        email.setText("neha.v@example.com");
        edit.findViewById(R.id.iv_done).performClick();
        // Only the email is changed; the wait holds until the store's record for her shows the new
        // value.
        waitUntil(() -> "neha.v@example.com".equals(str(findAsset("Neha Verma"), "email")));
        // no blood group was chosen, so none is kept (the list's prompt row is not one)
        assertNull(str(findAsset("Neha Verma"), "bgrp"));
        // opened from the list, her leave details are those of the leave profile she was given
        waitUntil(() -> !edit.isShowing());
        // The list reference from before the edit is reused here, and the row is found again by
        // her name.
        list.getAdapter().getView(indexOf(list, "Neha Verma"), null, list).performClick();
        AssetDetailActivity detail = next(base);
        // The leave detail tab must show "Earned leave", which comes from the leave profile picked
        // at index 1.
        tab(detail, R.string.tab_leave_detail);
        waitForText(detail, "Earned leave");
    }

    /** Attaching a free tracker to the unattached Bus 3 from its settings tab. */
    @Test
    public void attachTracker() {
        BaseActivity base = loginAs("admin", "admin123");
        AssetDetailActivity detail = detailOf(base, ChannelType.vehicles, "Bus 3");
        AssetSettingFragment settings = settingsTab(detail);
        settings.getView().findViewById(R.id.tv_attached_attached).performClick();
        // The attach dialog is waited on by type, because another dialog may still be the latest
        // when the wait starts.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof com.cyrobex.track.dialog.TrackerAttachDialog);
        Dialog attach = ShadowDialog.getLatestDialog();
        ListView trackers = attach.findViewById(R.id.lv_geo_name);
        // only the trackers no other asset holds are offered
        waitUntil(() -> trackers.getAdapter().getCount() == 2);
        // indexOf matches a row holding a text exactly equal to "21 Jun 2024"; the tracker chosen
        // that way is t7, as the store checks show.
        trackers.getAdapter().getView(indexOf(trackers, "21 Jun 2024"), null, trackers).performClick();
        confirm(detail);
        // The link is kept on both records: the tracker's assetId and the asset's trackerId.
        waitUntil(() -> "a3".equals(str(TrackServer.store().find("trackers", "id", "t7"), "assetId")));
        assertEquals("t7", str(TrackServer.store().find("assets", "id", "a3"), "trackerId"));

        // the reloaded tab offers to detach it, which frees both sides
        android.widget.TextView attachText = settings.getView().findViewById(R.id.tv_attached_attached);
        // After the reload the same label shows the deattach string, and pressing it again, with
        // confirmation, detaches.
        waitUntil(() -> text(detail, R.string.deattach).equals(attachText.getText().toString()));
        attachText.performClick();
        confirm(detail);
        // Detaching clears the tracker's assetId, and the asset's attach field reads "false"; str
        // turns the JSON boolean into text.
        waitUntil(() -> str(TrackServer.store().find("trackers", "id", "t7"), "assetId") == null);
        assertEquals("false", str(TrackServer.store().find("assets", "id", "a3"), "attach"));
    }

    /** Opens the list of the channel and the detail screen of the row of that title. */
    private static AssetDetailActivity detailOf(BaseActivity base, ChannelType channel, String title) {
        // The list fragment's view must exist when this runs, since getView() is read right after
        // open.
        AssetListFragment list = (AssetListFragment) open(base, channel);
        ListView lv = list.getView().findViewById(R.id.lv_assets);
        waitUntil(() -> rows(lv).contains(title));
        lv.getAdapter().getView(indexOf(lv, title), null, lv).performClick();
        // next hands back the AssetDetailActivity the row click started; waiting for the title
        // ensures its content is bound before the caller goes on.
        AssetDetailActivity detail = next(base);
        waitForText(detail, title);
        return detail;
    }

    private static AssetSettingFragment settingsTab(AssetDetailActivity detail) {
        // The tab is chosen by its label resource, then its fragment is the first
        // AssetSettingFragment found in the activity's fragment manager.
        tab(detail, R.string.tab_settings);
        return (AssetSettingFragment) fragmentOf(detail, AssetSettingFragment.class);
    }

    /** Presses the confirming button of the ConfirmDialog the activity shows. */
    private static void confirm(androidx.fragment.app.FragmentActivity activity) {
        // Idling first commits the ConfirmDialog's fragment transaction, so it is among
        // getFragments when the loop looks.
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof com.cyrobex.track.dialog.ConfirmDialog) {
                // The button with id btn_cancel is the one pressed; every caller then waits for
                // the store change, so this press is what carries the action through.
                f.getView().findViewById(R.id.btn_cancel).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // Fails the test at once when no ConfirmDialog is showing, instead of letting a later wait
        // time out.
        throw new AssertionError("no confirm dialog");
    }

    /** Live share from the settings tab: confirm, pick the end date and time, the server holds it. */
    @Test
    public void liveShare() {
        BaseActivity base = loginAs("admin", "admin123");
        AssetDetailActivity detail = detailOf(base, ChannelType.vehicles, "Truck 12");
        AssetSettingFragment settings = settingsTab(detail);
        // Ticking the share box asks for confirmation, then an end date and then an end time, each
        // from an AlertDialog accepted with its positive button.
        settings.getView().findViewById(R.id.cb_share).performClick();
        confirm(detail);
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling between the two pickers lets the time picker open before it is read as the latest
        // dialog.
        shadowOf(Looper.getMainLooper()).idle();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // The store keeps shared as a boolean, compared here as text through str, and shareEnd
        // must be set.
        waitUntil(() -> "true".equals(str(TrackServer.store().find("assets", "id", "a1"), "shared")));
        assertNotNull(str(TrackServer.store().find("assets", "id", "a1"), "shareEnd"));
        // the box is ticked again by the asset's reload, which still holds the link
        android.widget.CheckBox share = settings.getView().findViewById(R.id.cb_share);
        // After saving, the box is waited on until it reads checked again from the reloaded asset.
        waitUntil(share::isChecked);
        android.widget.TextView link = settings.getView().findViewById(R.id.tv_link_text);
        // The link text must include the share code kept for a1.
        assertTrue(link.getText().toString().contains("share_code=SHARE-A1"));

        // switched off, the link is gone
        share.performClick();
        // Unticking needs no confirmation here; it sets shared to false and removes rideURL from
        // a1.
        waitUntil(() -> "false".equals(str(TrackServer.store().find("assets", "id", "a1"), "shared")));
        assertNull(str(TrackServer.store().find("assets", "id", "a1"), "rideURL"));
    }

    /** The driver card: the attached driver is detached, and another is attached from the list. */
    @Test
    public void detachAndAttachDriver() {
        BaseActivity base = loginAs("admin", "admin123");
        AssetDetailActivity detail = detailOf(base, ChannelType.vehicles, "Truck 12");
        AssetSettingFragment settings = settingsTab(detail);
        android.widget.TextView driver = settings.getView().findViewById(R.id.tv_driver_name);
        // The driver's name is shown in parentheses.
        waitUntil(() -> "(Arjun Mehta)".equals(driver.getText().toString()));
        settings.getView().findViewById(R.id.iv_reset_driver).performClick();
        confirm(detail);
        // Resetting the driver, once confirmed, removes a1's driverId.
        waitUntil(() -> str(TrackServer.store().find("assets", "id", "a1"), "driverId") == null);
        android.view.View attach = settings.getView().findViewById(R.id.iv_attach_driver);
        // The attach icon only becomes visible once no driver is attached.
        waitUntil(() -> attach.getVisibility() == android.view.View.VISIBLE);
        attach.performClick();
        Dialog list = ShadowDialog.getLatestDialog();
        ListView drivers = list.findViewById(R.id.lv_route_name);
        waitUntil(() -> rows(drivers).contains("Bela Rao"));
        // Picking a driver from the list also asks for confirmation; a1 must then hold dr2 and the
        // card must show the new name.
        drivers.getAdapter().getView(indexOf(drivers, "Bela Rao"), null, drivers).performClick();
        confirm(detail);
        waitUntil(() -> "dr2".equals(str(TrackServer.store().find("assets", "id", "a1"), "driverId")));
        waitUntil(() -> "(Bela Rao)".equals(driver.getText().toString()));
    }

    /** Asset detail from a list row: tabs, trips, alerts, history, and the notification setting. */
    @Test
    public void assetDetailTabs() {
        // Truck 12's first trip, with its positions, runs today
        long now = System.currentTimeMillis();
        JsonObject today = new JsonObject();
        // Trip t1 is moved to start five seconds ago, putting it in today's range.
        today.addProperty("start", now - 5000);
        TrackServer.store().update("trips", "t1", today);
        for (int i = 1; i <= 5; i++) {
            JsonObject at = new JsonObject();
            // Positions p1 to p5 get times from now minus 5000 ms up to now minus 1000 ms: i = 1
            // gives (6 - 1) * 1000 = 5000, and i = 5 gives 1000, so all five fall inside today's
            // trip.
            at.addProperty("time", now - (6 - i) * 1000);
            TrackServer.store().update("positions", "p" + i, at);
        }
        BaseActivity base = loginAs("admin", "admin123");
        AssetDetailActivity detail = detailOf(base, ChannelType.vehicles, "Truck 12");
        // the live tab's timeline: today's trip of Truck 12
        waitUntil(() -> texts(detail.findViewById(R.id.ll_timeline)).contains("Trip 18.4 km"));
        List<String> shown = texts(detail.findViewById(R.id.tab_layout));
        // The list of tab labels is the failure message, so a missing tab shows which ones were
        // there.
        assertTrue(shown.toString(), shown.contains(text(R.string.tab_trips)) && shown.contains(text(R.string.tab_settings)));

        // chase from the live tab: the way from here to the vehicle
        shadowOf(detail.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        android.provider.Settings.Secure.putInt(detail.getContentResolver(), android.provider.Settings.Secure.LOCATION_MODE,
                android.provider.Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
        // from Van 7's place in Noida to Truck 12 at Connaught Place
        android.location.Location here = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
        // The simulated fix is given the current time, so it reads as a fresh position.
        here.setLatitude(28.5355);
        here.setLongitude(77.391);
        here.setTime(System.currentTimeMillis());
        shadowOf((android.location.LocationManager) detail.getSystemService(android.content.Context.LOCATION_SERVICE)).simulateLocation(here);
        android.view.View chase = detail.findViewById(R.id.rl_chase_view);
        // The chase view is clicked only once it is shown, which follows the location fix above.
        waitUntil(() -> chase.isShown());
        chase.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment chaseMap = (DialogFragment) detail.getSupportFragmentManager().findFragmentByTag("chaseMap");
        // The chase dialog, tagged "chaseMap", must show "19.8 km" as the distance from the
        // simulated position to the vehicle.
        waitUntil(() -> "19.8 km".equals(((android.widget.TextView) chaseMap.getView().findViewById(R.id.tv_distance)).getText().toString()));
        chaseMap.dismiss();

        tab(detail, R.string.tab_trips);
        waitForText(detail, "Main Depot");
        // its time as the account's time zone reads it
        java.text.SimpleDateFormat clock = new java.text.SimpleDateFormat("hh:mm a", java.util.Locale.ENGLISH);
        // The expected time is formatted as "hh:mm a" in English in the Asia/Kolkata zone,
        // matching how the tab prints the trip's start of now minus 5000 ms.
        clock.setTimeZone(java.util.TimeZone.getTimeZone("Asia/Kolkata"));
        assertTrue(texts(detail).contains(clock.format(new java.util.Date(now - 5000))));
        se.emilsjolander.stickylistheaders.StickyListHeadersListView trips = fragmentOf(detail,
                com.cyrobex.track.fragment.asset.AssetTripFragment.class).getView().findViewById(R.id.rv_list);
        // The sticky-header list's adapter builds the row with the wrapped ListView as parent;
        // clicking row 0 opens the trip dialog tagged "trip".
        trips.getAdapter().getView(0, null, trips.getWrappedList()).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment tripMap = (DialogFragment) detail.getSupportFragmentManager().findFragmentByTag("trip");
        GoogleMap tripDrawn = mapOf((SupportMapFragment) tripMap.getChildFragmentManager().findFragmentById(R.id.map));
        // The trip's polyline is drawn after the map is ready, so it is waited on.
        waitUntil(() -> !tripDrawn.getPolylines().isEmpty());
        tripMap.dismiss();
        tab(detail, R.string.tab_alerts);
        waitForText(detail, "Overspeed: 82 km/h");
        tab(detail, R.string.tab_history);
        GoogleMap history = mapOf((SupportMapFragment) fragmentOf(detail, com.cyrobex.track.fragment.asset.AssetHistoryFragment.class)
                .getChildFragmentManager().findFragmentById(R.id.map));
        // today's positions only, drawn as one line since they are of one trip
        waitUntil(() -> !history.getPolylines().isEmpty());
        // One polyline holding all five of today's positions shows that they were joined as a
        // single trip.
        assertEquals(1, history.getPolylines().size());
        assertEquals(5, history.getPolylines().get(0).getPoints().size());
        tab(detail, R.string.tab_route);
        GoogleMap route = mapOf((SupportMapFragment) fragmentOf(detail, com.cyrobex.track.fragment.asset.AssetRouteFragment.class)
                .getChildFragmentManager().findFragmentById(R.id.map));
        // At least two markers are expected on the route map.
        waitUntil(() -> route.getMarkers().size() >= 2);
        // The info button opens a dialog whose stop list must include "Stop 1".
        fragmentOf(detail, com.cyrobex.track.fragment.asset.AssetRouteFragment.class).getView().findViewById(R.id.btn_info).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog routeInfo = ShadowDialog.getLatestDialog();
        assertTrue(texts(routeInfo.findViewById(R.id.ll_stops)).contains("Stop 1"));
        routeInfo.dismiss();

        AssetSettingFragment settings = settingsTab(detail);
        EditText title = settings.getView().findViewById(R.id.et_notification_title);
        // An empty title blocks the save with the enter_title toast, and nothing is sent.
        title.setText("");
        settings.getView().findViewById(R.id.tv_save_notification_setting).performClick();
        assertEquals(text(R.string.enter_title), ShadowToast.getTextOfLatestToast());
        title.setText("Overspeed");
        settings.getView().findViewById(R.id.tv_save_notification_setting).performClick();
        // With a title, the save stores it in a1's nMsg field.
        waitUntil(() -> "Overspeed".equals(str(TrackServer.store().find("assets", "id", "a1"), "nMsg")));

        // the geofence card: the attached geofence, and the ones there are to attach
        settings.getView().findViewById(R.id.cv_geofence_settings).performClick();
        Dialog geo = ShadowDialog.getLatestDialog();
        assertTrue(texts(geo.findViewById(R.id.ll_entry_list)).contains("Noida Warehouse"));
        geo.findViewById(R.id.iv_add_entry_list).performClick();
        ListView geofences = ShadowDialog.getLatestDialog().findViewById(R.id.lv_geo_name);
        waitUntil(() -> rows(geofences).contains("Office Zone"));
        // The inner list dialog is dismissed first, since it is the latest, and then the card's
        // dialog.
        ShadowDialog.getLatestDialog().dismiss();
        geo.dismiss();

        // the alert settings are kept as the asset's alerts
        EditText speed = settings.getView().findViewById(R.id.etv_maxSpeed);
        // The max speed field is waited on until it is shown before being filled.
        waitUntil(() -> speed.isShown());
        speed.setText("95");
        settings.getView().findViewById(R.id.btn_apply).performClick();
        // The value is kept as a number under maxSpeed inside a1's alerts object.
        waitUntil(() -> TrackServer.store().find("assets", "id", "a1").getAsJsonObject("alerts").get("maxSpeed").getAsInt() == 95);

        // immobilizer command: the password is required
        android.view.ViewGroup commands = settings.getView().findViewById(R.id.ll_immobilize_command);
        // The first command row's apply button opens a password dialog.
        commands.getChildAt(0).findViewById(R.id.btn_immobilize_apply).performClick();
        Dialog pass = ShadowDialog.getLatestDialog();
        pass.findViewById(R.id.btn_immobilize_post_apply).performClick();
        // Without a password the post-apply button only shows the pass_proceed toast.
        assertEquals(text(R.string.pass_proceed), ShadowToast.getTextOfLatestToast());
        ((EditText) pass.findViewById(R.id.et_immobilize_pass)).setText("1234");
        pass.findViewById(R.id.btn_immobilize_post_apply).performClick();
        // With a password a command record is stored; its JSON text must name IMMOBILIZE and the
        // asset a1.
        waitUntil(() -> !TrackServer.store().list("commands").isEmpty());
        assertTrue(TrackServer.store().list("commands").get(0).toString().contains("IMMOBILIZE"));
        assertTrue(TrackServer.store().list("commands").get(0).toString().contains("a1"));
    }

    /** Selects the spinner's entry of that text, once the spinner holds it. */
    private static void pick(Spinner spinner, String value) {
        // The first wait both searches and selects: it holds until an entry whose string form
        // equals the value exists, and selects it when found.
        waitUntil(() -> {
            for (int i = 0; i < spinner.getCount(); i++) {
                // String.valueOf turns a null item into "null" instead of throwing, and compares
                // other items by their toString.
                if (value.equals(String.valueOf(spinner.getItemAtPosition(i)))) {
                    spinner.setSelection(i);
                    return true;
                }
            }
            return false;
        });
        // The second wait holds until the selection reads back as the value, so callers can rely
        // on it being set.
        waitUntil(() -> value.equals(String.valueOf(spinner.getSelectedItem())));
    }

    private static int indexOf(ListView lv, String title) {
        // Unlike rows, this matches a row only when one of its texts equals the title exactly, and
        // returns the first such row.
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            if (texts(lv.getAdapter().getView(i, null, lv)).contains(title)) {
                return i;
            }
        }
        // A missing row fails with the title in the message.
        throw new AssertionError("no row " + title);
    }

    private static ListView listOf(BaseActivity base) {
        Fragment f = base.getSupportFragmentManager().findFragmentById(R.id.container);
        // Null when the container is empty or its fragment has no view yet; rows accepts that
        // null.
        return f == null || f.getView() == null ? null : f.getView().findViewById(R.id.lv_assets);
    }

    /** An employee's detail tabs: attendance, leave, leave summary and feed. */
    @Test
    public void employeeDetailTabs() {
        BaseActivity base = loginAs("admin", "admin123");
        AssetDetailActivity detail = detailOf(base, ChannelType.employee, "Ravi Kumar");
        // Each tab is picked by its label and must show one seeded text before the next is opened.
        tab(detail, R.string.leave);
        waitForText(detail, "Family function");
        tab(detail, R.string.tab_leave_detail);
        waitForText(detail, "Casual");
        tab(detail, R.string.tab_feeds);
        waitForText(detail, "Punched in at the office");
        tab(detail, R.string.tab_attendance);
        waitForText(detail, "15 Dec 2026 17:40");
        // fragmentOf throws if the settings fragment is absent, so this last call checks that the
        // tab opens for an employee too.
        settingsTab(detail);
    }

    /** The Trips tab of an asset opened from its list takes a range through the header filter and lists only its trips. */
    @Test
    public void assetTripsTakeRange() {
        // The same object moves both t1 and t3 to start five seconds ago, so both trips fall in
        // today's range.
        JsonObject today = new JsonObject();
        today.addProperty("start", System.currentTimeMillis() - 5000);
        TrackServer.store().update("trips", "t1", today);
        // Van 7's trip (9.2 km) today too: not Truck 12's
        TrackServer.store().update("trips", "t3", today);
        AssetDetailActivity detail = detailOf(loginAs("admin", "admin123"), ChannelType.vehicles, "Truck 12");
        android.view.View filter = detail.findViewById(R.id.iv_asset_filter);
        // The header filter icon is hidden on the first tab and only shows once the trips tab is
        // selected.
        assertFalse(filter.isShown());
        tab(detail, R.string.tab_trips);
        assertTrue(filter.isShown());
        android.view.View trips = fragmentOf(detail, com.cyrobex.track.fragment.asset.AssetTripFragment.class).getView();
        // Before any filter, the list includes "Warehouse East, Noida", which the today filter
        // below must remove.
        waitUntil(() -> joined(trips).contains("Warehouse East, Noida"));
        filter.performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ((Spinner) picker.findViewById(R.id.spn_quick_filter)).setSelection(0);
        idle();
        picker.findViewById(R.id.btn_apply).performClick();
        // today's trip of Truck 12 only
        waitUntil(() -> joined(trips).contains("Main Depot") && !joined(trips).contains("Warehouse East, Noida"));
        assertFalse(joined(trips).contains("9.2 km"));
        // The reset icon brings back the unfiltered trips.
        trips.findViewById(R.id.iv_reset_filter).performClick();
        waitUntil(() -> joined(trips).contains("Warehouse East, Noida"));
    }

    private static Fragment fragmentOf(AssetDetailActivity detail, Class<?> type) {
        // Returns the first fragment of that type in the activity's fragment manager.
        for (Fragment f : detail.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f;
            }
        }
        // Fails with the type's simple name when no such fragment is found.
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static String str(JsonObject o, String field) {
        // Yields null for a null record, a missing field or a JSON null; any other value comes
        // back through getAsString, so booleans read as "true" or "false".
        return o != null && o.has(field) && !o.get(field).isJsonNull() ? o.get(field).getAsString() : null;
    }

    private static JsonObject findAsset(String name) {
        // Scans every asset record and returns the first whose name or title equals the text, as
        // records may carry either field.
        for (JsonObject o : TrackServer.store().list("assets")) {
            if (name.equals(str(o, "name")) || name.equals(str(o, "title"))) {
                return o;
            }
        }
        // Null when no record matches, which the waits use to know the record is not there yet.
        return null;
    }

    private static GridView findGrid(android.view.View view) {
        // Searches depth first and returns the first GridView found, the view itself included.
        if (view instanceof GridView) {
            return (GridView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                GridView g = findGrid(((android.view.ViewGroup) view).getChildAt(i));
                if (g != null) {
                    return g;
                }
            }
        }
        // Null when the tree holds no GridView.
        return null;
    }
}
