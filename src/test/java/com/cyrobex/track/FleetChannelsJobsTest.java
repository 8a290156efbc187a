/*
 * Robolectric UI tests that log in, open one drawer channel at a time, drive its widgets by
 * clicks, spinners and dialogs, and then check both the rendered text and the records in
 * TrackServer's store. The private helpers find a shown view by its exact text, climb from that
 * view to the nearest clickable ancestor, work the bottom-sheet asset chooser, and read a
 * dashboard tile's value. The login, open, wait and text helpers come from TrackTestBase. Some
 * tests write to the store before logging in, so that the first load already sees the changed
 * records. The main looper is idled after clicks, so that posted work has run before anything is
 * asserted.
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
import android.media.AudioManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.cyrobex.track.dialog.AlertMapDialog;
import com.cyrobex.track.fragment.asset.AssetHistoryFragment;
import com.cyrobex.track.response.ChannelType;
import com.cyrobex.track.util.Utils;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.charts.PieChart;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import trackserver.TrackServer;

/**
 * Fleet jobs: dashboard, trips, alerts and the parking alert, insights, asset groups, fuel
 * settings, documents and drivers, each run from the drawer against the server stand-in.
 * A tall screen lets the lists lay out every seeded row.
 */
@Config(qualifiers = "w400dp-h1600dp")
public class FleetChannelsJobsTest extends TrackTestBase {

    /** The first view in the tree that shows the text. */
    private static View find(View root, String text) {
        // Only a TextView whose whole text equals the argument matches, and only if isShown() is
        // true, which needs the view and every ancestor to be visible. Copies hidden in collapsed
        // layouts are therefore skipped. contentEquals compares the characters, so styled
        // (Spannable) text matches too.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText()) && root.isShown()) {
            return root;
        }
        // The search is depth-first and visits children in index order, so when the same text
        // appears twice, the earlier one in the tree wins.
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = find(((ViewGroup) root).getChildAt(i), text);
                if (v != null) {
                    return v;
                }
            }
        }
        // Null means no shown TextView has exactly this text; a partial match such as "Van 7"
        // inside "Van 7 (DL02CD5678)" does not count.
        return null;
    }

    /** Clicks the nearest clickable view around the text (a list row, a chooser row). */
    private static void clickText(View root, String text) {
        // The assertion fails the test at once with the missing text, instead of failing later
        // with a NullPointerException.
        View v = find(root, text);
        assertNotNull("no view shows " + text, v);
        // A list row usually carries the listener on its container, not on the TextView, so the
        // loop climbs until a view has one. It stops at the top view of the window, whose parent
        // is not a View, and that view is then clicked even if it has no listener.
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performClick();
        // Idling runs what the click posted, such as a dialog being shown or an adapter refresh,
        // before the caller looks at the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Toggles the assets in a fragment's bottom-sheet chooser and applies the choice. */
    private static void chooseAsset(Fragment fragment, String... titles) {
        View root = fragment.getView();
        // The chooser cannot be opened until its selector row is visible; the driver dashboard
        // test shows that this row stays hidden when there is nothing to choose.
        waitUntil(() -> root.findViewById(R.id.rl_reff_selector).getVisibility() == View.VISIBLE);
        root.findViewById(R.id.tv_select_device).performClick();
        RecyclerView list = root.findViewById(R.id.rv_layout);
        // Each title is clicked once, and a click toggles the tick. Passing a title that is
        // already ticked therefore removes it: the trips test passes Van 7 again so that only Bus
        // 3 stays chosen.
        for (String title : titles) {
            // the rows below the list's height are brought up one by one
            int[] next = {0};
            waitUntil(() -> {
                // The item-count check keeps the modulo below from dividing by zero while the
                // adapter is still empty.
                if (find(list, title) == null && list.getAdapter().getItemCount() > 0) {
                    // The modulo wraps back to the top, so with 5 rows the positions go
                    // 0,1,2,3,4,0 until the wanted row is bound and shown.
                    list.scrollToPosition(next[0]++ % list.getAdapter().getItemCount());
                    shadowOf(Looper.getMainLooper()).idle();
                }
                return find(list, title) != null;
            });
            clickText(list, title);
        }
        // Applying the choice closes the sheet, and the sheet turning GONE is the sign that the
        // apply has been handled.
        root.findViewById(R.id.tv_selected).performClick();
        waitUntil(() -> root.findViewById(R.id.ll_bottom_sheet).getVisibility() == View.GONE);
    }

    /** The value of the dashboard tile that has the label. */
    private static String tile(Fragment dashboard, String label) {
        // If the label is not shown, v is null and the loop throws, which fails the test.
        View v = find(dashboard.getView(), label);
        // findViewById also checks the view itself, so the climb stops at the first ancestor that
        // holds a value view, which is the tile that holds this label.
        while (v.findViewById(R.id.dashboard_item_value) == null) {
            v = (View) v.getParent();
        }
        return ((TextView) v.findViewById(R.id.dashboard_item_value)).getText().toString();
    }

    @Test
    public void dashboardShowsTilesAndFiltersByAsset() {
        BaseActivity base = loginAs("admin", "admin123");
        Fragment dashboard = open(base, ChannelType.dashboard);
        // Waiting for the "Moving" label means the tiles have been drawn before their values are
        // read.
        waitForText(base, "Moving");
        assertEquals("49.3 km", tile(dashboard, "Distance"));
        assertEquals("3", tile(dashboard, "Total"));
        assertEquals("1", tile(dashboard, "Tracked"));

        // the tiles are those of the chosen vehicle: Truck 12 drove its two trips, 18.4 and 21.7 km;
        // Generator 1, chosen too, counts among the assets, not the vehicles
        chooseAsset(dashboard, "Truck 12", "Generator 1");
        // The tiles reload after the apply, so the test polls until they change. Total drops from
        // 3 to 1 because Generator 1 is not counted as a vehicle.
        waitUntil(() -> "40.1 km".equals(tile(dashboard, "Distance")));
        assertEquals("1", tile(dashboard, "Total"));
        assertEquals("1", tile(dashboard, "Tracked"));

        // Clear drops a tick not yet applied too: apply then covers every asset again
        View root = dashboard.getView();
        // The chooser is opened again and Van 7 is ticked but not applied. Clear then empties the
        // ticks and apply goes back to the fleet-wide totals.
        root.findViewById(R.id.tv_select_device).performClick();
        waitUntil(() -> find(root.findViewById(R.id.rv_layout), "Van 7") != null);
        clickText(root.findViewById(R.id.rv_layout), "Van 7");
        root.findViewById(R.id.tv_clear).performClick();
        root.findViewById(R.id.tv_selected).performClick();
        waitUntil(() -> "49.3 km".equals(tile(dashboard, "Distance")));
        assertEquals("3", tile(dashboard, "Total"));
    }

    /** The driver's dashboard covers the driver's own vehicle: no other to choose, its trips alone. */
    @Test
    public void dashboardCoversTheUsersAssetsOnly() {
        BaseActivity base = loginAs("driver", "driver123");
        Fragment dashboard = open(base, ChannelType.dashboard);
        // 40.1 km is the same sum as for Truck 12 alone in the admin test, 18.4 + 21.7.
        waitForText(base, "40.1 km");
        assertEquals(View.GONE, dashboard.getView().findViewById(R.id.rl_reff_selector).getVisibility());
    }

    @Test
    public void tripsListFiltersByVehicle() {
        BaseActivity base = loginAs("admin", "admin123");
        Fragment trips = open(base, ChannelType.trips);
        waitForText(base, "Warehouse East, Noida");
        // joined gathers the fragment's shown text, so this checks that Van 7's trip row is in the
        // unfiltered list.
        assertTrue(joined(trips.getView()).contains("Van 7 (DL02CD5678)"));

        // the header's filter icon opens the date range picker; the chosen range shows above the list
        base.findViewById(R.id.iv_header_filter).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ((Spinner) picker.findViewById(R.id.spn_quick_filter)).setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        picker.findViewById(R.id.btn_apply).performClick();
        View dateRow = trips.getView().findViewById(R.id.rl_reff_date_filter);
        waitUntil(() -> dateRow.getVisibility() == View.VISIBLE);
        // The label joins the start and end of the range with " - ".
        assertTrue(((TextView) trips.getView().findViewById(R.id.tv_date_filter)).getText().toString().contains(" - "));
        // the seeded trips are from June, outside the last seven days
        waitForText(base, text(base, R.string.no_trip));
        // The reset icon hides the date row and loads the unfiltered list again.
        trips.getView().findViewById(R.id.iv_reset_filter).performClick();
        waitUntil(() -> dateRow.getVisibility() == View.GONE);
        waitForText(base, "Warehouse East, Noida");
        // a custom range, 10 June 12:00 to 12:30, takes whole days: Truck 12's trips of that morning, not Van 7's of the 9th
        base.findViewById(R.id.iv_header_filter).performClick();
        Dialog custom = ShadowDialog.getLatestDialog();
        ((Spinner) custom.findViewById(R.id.spn_quick_filter)).setSelection(6);
        idle();
        // Each pair holds the icon to click and the minute to set. Both ends use hour 12, so the
        // range runs from minute 0 to minute 30 of one day.
        for (int[] end : new int[][]{{R.id.iv_fromDate, 0}, {R.id.iv_toDate, 30}}) {
            custom.findViewById(end[0]).performClick();
            android.app.DatePickerDialog day = (android.app.DatePickerDialog) ShadowDialog.getLatestDialog();
            // The month argument is zero-based, as in java.util.Calendar.
            day.updateDate(2026, 5, 10);
            day.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
            // Confirming the date opens the time picker, so after idling it is the latest dialog.
            idle();
            android.app.TimePickerDialog time = (android.app.TimePickerDialog) ShadowDialog.getLatestDialog();
            time.updateTime(12, end[1]);
            time.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
        }
        // The end field shows day-month-year and then hour:minute, which proves that both pickers
        // were applied.
        assertEquals("10-06-2026 12:30", ((TextView) custom.findViewById(R.id.tv_toDate)).getText().toString());
        custom.findViewById(R.id.btn_apply).performClick();
        // Both conditions are polled together because the list reloads asynchronously, and the old
        // rows can still be shown for a while.
        waitUntil(() -> joined(trips.getView()).contains("Warehouse East, Noida") && !joined(trips.getView()).contains("Van 7 (DL02CD5678)"));
        trips.getView().findViewById(R.id.iv_reset_filter).performClick();
        waitForText(base, "Van 7 (DL02CD5678)");

        chooseAsset(trips, "Van 7");
        // The header names the chosen vehicle followed by the is_selected string.
        waitForText(base, "Van 7 " + text(base, R.string.is_selected));
        String shown = joined(trips.getView().findViewById(R.id.rv_list));
        assertTrue(shown.contains("Van 7 (DL02CD5678)"));
        assertFalse(shown.contains("Truck 12 (DL01AB1234)"));

        // a vehicle without trips shows the screen's own message
        chooseAsset(trips, "Van 7", "Bus 3");
        waitForText(base, text(base, R.string.no_trip));
    }

    @Test
    public void alertsShowOnMapAndFilterByAsset() {
        BaseActivity base = loginAs("admin", "admin123");
        Fragment alerts = open(base, ChannelType.alerts);
        waitForText(base, "Moved while parked");

        // Tapping an alert row shows AlertMapDialog, a dialog fragment, which is then looked up
        // through the activity's fragment manager.
        clickText(alerts.getView().findViewById(R.id.alerts_listView), "Overspeed: 82 km/h on Ring Road");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        AlertMapDialog mapDialog = (AlertMapDialog) base.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof AlertMapDialog).findFirst().get();
        SupportMapFragment map = (SupportMapFragment) mapDialog.getChildFragmentManager().findFragmentById(R.id.map);
        // The map loads asynchronously, so the test waits for the map and for its first marker
        // before reading the marker's position.
        waitUntil(() -> map.getMap() != null && !map.getMap().getMarkers().isEmpty());
        assertEquals(28.6, map.getMap().getMarkers().get(0).getPosition().latitude, 1e-9);
        mapDialog.dismiss();
        // Idling after dismiss removes the dialog fragment before the next dialog is opened.
        shadowOf(Looper.getMainLooper()).idle();

        // the header's filter icon offers the alert types and the date range
        base.findViewById(R.id.iv_header_filter).performClick();
        android.app.AlertDialog choice = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        // Position 1 of the chooser opens the date-range picker; position 0, used below, opens the
        // alert-type filter.
        choice.getListView().performItemClick(null, 1, 1);
        Dialog picker = ShadowDialog.getLatestDialog();
        ((Spinner) picker.findViewById(R.id.spn_quick_filter)).setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        picker.findViewById(R.id.btn_apply).performClick();
        // The seeded alerts fall outside the seven-day range, so the screen shows its empty
        // message.
        waitForText(base, text(base, R.string.no_alerts_found));
        alerts.getView().findViewById(R.id.iv_reset_filter).performClick();
        waitForText(base, "Moved while parked");

        base.findViewById(R.id.iv_header_filter).performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        Dialog types = ShadowDialog.getLatestDialog();
        // Ticking Geofence and applying adds it to the filter list shown above the alerts. The
        // reset icon clears the filter and hides that list.
        clickText(types.findViewById(R.id.ll_filter), "Geofence");
        types.findViewById(R.id.tv_apply).performClick();
        waitUntil(() -> joined(alerts.getView().findViewById(R.id.ll_filter_list)).contains("Geofence"));
        alerts.getView().findViewById(R.id.iv_filter_reset).performClick();
        waitUntil(() -> alerts.getView().findViewById(R.id.ll_filter_list).getVisibility() == View.GONE);

        chooseAsset(alerts, "Bus 3");
        // the list empties while the asset's alerts load: wait for them, not only for the others to go
        waitUntil(() -> !joined(alerts.getView()).contains("Left geofence Main Depot")
                && joined(alerts.getView()).contains("Moved while parked"));
    }

    @Test
    public void parkingAlertPlaysItsToneUntilAButtonIsPressed() {
        // Every media source gets a 1000 ms duration and no preparation delay, so the shadow
        // MediaPlayer can prepare and play at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        // The music stream starts at 3, so the test can see it raised to the maximum while the
        // tone plays and set back afterwards.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);

        // the extras PushNotificationService puts for an alarm push
        Map<String, String> push = new HashMap<>();
        push.put(ParkingAlertActivity.TRACK_ALARM, "1");
        push.put(ParkingAlertActivity.TRACK_ALARM_TITLE, "Parking alert");
        push.put(ParkingAlertActivity.TRACK_ALARM_MESSAGE, "Truck 12 moved while parked");
        push.put(ParkingAlertActivity.TRACK_ALARM_DEVICE_ID, "a1");
        push.put("trk-cust-id", "c1");
        push.put(ParkingAlertActivity.TRACK_ALARM_TEXT_COLOR, "#FFFFFF");
        push.put(ParkingAlertActivity.TRACK_ALARM_BUTTON_COLOR, "#000000");
        push.put(ParkingAlertActivity.TRACK_ALARM_BUTTON_BCK_COLOR, "#FFC107");
        push.put(ParkingAlertActivity.TRACK_ALARM_BUTTON_CANCEL_TEXT, "Dismiss");
        push.put(ParkingAlertActivity.TRACK_ALARM_BUTTON_OK_TEXT, "Open");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ParkingAlertActivity.class);
        // All the push extras travel as one JSON string under the "data" key.
        intent.putExtra("data", new Gson().toJson(push));

        // setup() runs create, start and resume, so the tone is already playing when the activity
        // is returned.
        ParkingAlertActivity alarm = Robolectric.buildActivity(ParkingAlertActivity.class, intent).setup().get();
        assertTrue(texts(alarm).contains("Truck 12 moved while parked"));
        assertNotNull(alarm.mp);
        assertTrue(alarm.mp.isPlaying());
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        // This button finishes the alarm, sets the volume back to 3 and starts
        // AssetDetailActivity. The device id from the push is in that activity's JSON data.
        alarm.findViewById(R.id.btn_settings).performClick();
        assertTrue(alarm.isFinishing());
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        Intent detail = shadowOf(alarm).getNextStartedActivity();
        assertEquals(AssetDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertTrue(detail.getStringExtra("data").contains("\"a1\""));

        // A second activity built from the same intent plays its own tone again.
        ParkingAlertActivity second = Robolectric.buildActivity(ParkingAlertActivity.class, intent).setup().get();
        assertTrue(second.mp.isPlaying());
        second.findViewById(R.id.btn_dismiss).performClick();
        assertTrue(second.isFinishing());
        // Dismiss also finishes, and it leaves mp null, so the player is no longer held.
        assertEquals(null, second.mp);
    }

    @Test
    public void insightsShowTilesChartsAndSortTheTable() {
        // Truck 12 drove 18.4 km yesterday and Van 7 9.2 km the day before
        long day = 24 * 3600 * 1000L;
        JsonObject t1 = new JsonObject();
        // The two seeded trips are moved to one and two days before now, so the default seven-day
        // range covers them.
        t1.addProperty("start", System.currentTimeMillis() - day);
        TrackServer.store().update("trips", "t1", t1);
        JsonObject t3 = new JsonObject();
        t3.addProperty("start", System.currentTimeMillis() - 2 * day);
        TrackServer.store().update("trips", "t3", t3);
        BaseActivity base = loginAs("admin", "admin123");
        Fragment insights = open(base, ChannelType.insights);
        // 18.4 + 9.2 = 27.6 km, shown with its unit on a second line.
        waitForText(base, "27.6\n(km)");
        View root = insights.getView();
        // There is one pie slice for each vehicle that drove, and one line-chart point for each
        // day; the highest point is Truck 12's 18.4 km.
        assertEquals(2, ((PieChart) root.findViewById(R.id.pie_chart)).getData().getEntryCount());
        LineChart line = root.findViewById(R.id.lc_custom);
        assertEquals(2, line.getData().getEntryCount());
        assertEquals(18.4f, line.getData().getYMax(), 0.01f);
        clickText(root.findViewById(R.id.ll_reff_insight_container), "Idle");
        // Tapping the Idle tile switches the line chart to idle values, whose highest point is 6.
        assertEquals(6f, line.getData().getYMax(), 0.01f);

        LinearLayout body = root.findViewById(R.id.tb_body);
        // The first cell of each table row holds the asset's name. Truck 12, with the most
        // distance, is first before any sorting.
        assertEquals("Truck 12", ((TextView) ((ViewGroup) body.getChildAt(0)).getChildAt(0)).getText().toString());
        // The first tap on the header puts Bus 3, which has no trips, first; the second tap
        // reverses the order and Truck 12 is first again.
        clickText(root.findViewById(R.id.tb_header), "Distance (km)");
        assertEquals("Bus 3", ((TextView) ((ViewGroup) body.getChildAt(0)).getChildAt(0)).getText().toString());
        clickText(root.findViewById(R.id.tb_header), "Distance (km)");
        assertEquals("Truck 12", ((TextView) ((ViewGroup) body.getChildAt(0)).getChildAt(0)).getText().toString());

        // the header's filter icon picks the date range the insights cover: today has no trips
        TextView range = root.findViewById(R.id.tv_date);
        // The current label is saved so the test can tell when the newly chosen range has been
        // applied.
        String lastSevenDays = range.getText().toString();
        base.findViewById(R.id.iv_header_filter).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ((Spinner) picker.findViewById(R.id.spn_quick_filter)).setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        picker.findViewById(R.id.btn_apply).performClick();
        waitUntil(() -> !range.getText().toString().equals(lastSevenDays));
        waitForText(base, "0\n(km)");

        // the battery graph of the asset's history tab plots each of today's readings that has a battery level
        for (int i = 1; i <= 5; i++) {
            JsonObject at = new JsonObject();
            // Readings p1 to p5 are set to 5, 4, 3, 2 and 1 seconds before now, so all five fall
            // within today and keep their order.
            at.addProperty("time", System.currentTimeMillis() - (6 - i) * 1000);
            TrackServer.store().update("positions", "p" + i, at);
        }
        // The extras open the detail screen for asset a1 on tab 3, which holds
        // AssetHistoryFragment.
        Intent intent = new Intent(base, AssetDetailActivity.class).putExtra("data", "a1").putExtra("tabSelected", 3);
        AssetDetailActivity detail = Robolectric.buildActivity(AssetDetailActivity.class, intent).setup().get();
        waitUntil(() -> detail.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof AssetHistoryFragment));
        View history = detail.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof AssetHistoryFragment).findFirst().get().getView();
        waitUntil(() -> history.findViewById(R.id.map).getVisibility() == View.VISIBLE);
        // Tapping the battery row opens a dialog with the battery chart, with one entry for each
        // of the five readings and a highest level of 90.
        history.findViewById(R.id.rl_battery_graph).performClick();
        LineChart battery = ShadowDialog.getLatestDialog().findViewById(R.id.lc_battery);
        assertEquals(5, battery.getData().getEntryCount());
        assertEquals(90f, battery.getData().getYMax(), 0.01f);
    }

    @Test
    public void assetGroupsSearchCreateAndRename() {
        BaseActivity base = loginAs("admin", "admin123");
        Fragment groups = open(base, ChannelType.asset_groups);
        waitForText(base, "North Fleet");
        View root = groups.getView();

        EditText search = root.findViewById(R.id.et_ast_gr_search);
        search.setText("city");
        // The search runs on the IME search action, not on each keystroke. "city" finds "City
        // Routes", so the match ignores case.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitUntil(() -> !joined(root.findViewById(R.id.lv_asset_group)).contains("North Fleet"));
        assertTrue(joined(root.findViewById(R.id.lv_asset_group)).contains("City Routes"));

        base.findViewById(R.id.iv_header_add).performClick();
        Dialog create = ShadowDialog.getLatestDialog();
        // Creating with an empty title only shows a toast; the dialog stays open for the retry
        // below.
        create.findViewById(R.id.btn_create).performClick();
        assertEquals(text(base, R.string.title_empty), ShadowToast.getTextOfLatestToast());
        ((EditText) create.findViewById(R.id.et_add_asset_group)).setText("South Fleet");
        create.findViewById(R.id.btn_create).performClick();
        // The store is polled because the create request finishes asynchronously.
        waitUntil(() -> TrackServer.store().find("asset_groups", "title", "South Fleet") != null);
        waitForText(base, "South Fleet");

        // The fragment now in the container is looked up again instead of reusing groups, so the
        // row is taken from the list on screen after the reload.
        Fragment reloaded = base.getSupportFragmentManager().findFragmentById(R.id.container);
        View row = find(reloaded.getView().findViewById(R.id.lv_asset_group), "North Fleet");
        ((View) row.getParent()).findViewById(R.id.iv_edit).performClick();
        Dialog rename = ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.et_add_asset_group)).setText("North Fleet 2");
        rename.findViewById(R.id.btn_create).performClick();
        waitUntil(() -> "North Fleet 2".equals(TrackServer.store().find("asset_groups", "id", "g1").get("title").getAsString()));
        waitForText(base, "North Fleet 2");
    }

    @Test
    public void fuelSettingsShowAndUpdateRates() {
        BaseActivity base = loginAs("admin", "admin123");
        Fragment fuel = open(base, ChannelType.fuel_setting);
        View root = fuel.getView();
        EditText currency = root.findViewById(R.id.et_currency);
        waitUntil(() -> "INR".equals(currency.getText().toString()));
        View petrol = find(root.findViewById(R.id.ll_fuel_details), "Petrol");
        // Each rate field is a sibling of its fuel label in the same row.
        EditText petrolRate = ((View) petrol.getParent()).findViewById(R.id.edit_text);
        assertEquals("96.7", petrolRate.getText().toString());

        currency.setText("USD");
        petrolRate.setText("101.5");
        root.findViewById(R.id.btn_update).performClick();
        // The store keeps rates under upper-case fuel keys. Diesel stays at 89.6, so a rate that
        // was not touched is kept as it was.
        waitUntil(() -> "USD".equals(TrackServer.store().find("fuel_settings", "id", "u1").get("currency").getAsString()));
        JsonObject rate = TrackServer.store().find("fuel_settings", "id", "u1").getAsJsonObject("rate");
        assertEquals(101.5, rate.get("PETROL").getAsDouble(), 1e-9);
        assertEquals(89.6, rate.get("DIESEL").getAsDouble(), 1e-9);

        // an emptied rate is not sent: the server keeps it, and the reply shows it again
        petrolRate.setText("");
        root.findViewById(R.id.btn_update).performClick();
        waitUntil(() -> "101.5".equals(petrolRate.getText().toString()));
    }

    @Test
    public void documentsListOpenAndUpdate() {
        BaseActivity base = loginAs("admin", "admin123");
        Fragment documents = open(base, ChannelType.documents);
        waitForText(base, "Company registration");
        ListView list = documents.getView().findViewById(R.id.list_view);
        // The list leaves out the seeded "Truck 12 RC" document.
        assertFalse(joined(list).contains("Truck 12 RC"));

        clickText(list, "Fleet insurance 2026");
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText title = dialog.findViewById(R.id.et_title);
        waitUntil(() -> "Fleet insurance 2026".equals(title.getText().toString()));

        title.setText("");
        dialog.findViewById(R.id.iv_done).performClick();
        // Saving an empty title is refused with a toast, and the dialog stays open.
        assertEquals(text(base, R.string.rp_title_empty), ShadowToast.getTextOfLatestToast());

        title.setText("Fleet insurance 2027");
        dialog.findViewById(R.id.iv_done).performClick();
        waitUntil(() -> "Fleet insurance 2027".equals(TrackServer.store().find("documents", "id", "doc1").get("title").getAsString()));
        waitUntil(() -> !dialog.isShowing());
        // The document's did stays INSURANCE, so editing the title does not change its type.
        assertEquals("INSURANCE", TrackServer.store().find("documents", "id", "doc1").get("did").getAsString());

        // the header's add makes a document with a photo; it lists and opens like a seeded one
        base.findViewById(R.id.iv_header_add).performClick();
        Dialog add = ShadowDialog.getLatestDialog();
        Spinner type = add.findViewById(R.id.spn_type);
        // The type spinner is filled asynchronously; index 2 can be selected only once there are
        // more than two entries.
        waitUntil(() -> type.getAdapter() != null && type.getAdapter().getCount() > 2);
        type.setSelection(2);
        ((EditText) add.findViewById(R.id.et_title)).setText("Trade licence");
        // Granting storage permissions lets the gallery path go on without a permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE);
        add.findViewById(R.id.ll_add_doc).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_gallery).performClick();
        android.net.Uri photo = com.cyrobex.track.helper.ImagePickHelper.getImageUri(base,
                android.graphics.Bitmap.createBitmap(20, 20, android.graphics.Bitmap.Config.ARGB_8888));
        // getNextStartedActivity returns started intents in order. The first result answers the
        // gallery pick with the photo's URI, and the second answers the crop step with the same
        // URI as its output.
        shadowOf(base).receiveResult(shadowOf(base).getNextStartedActivity(), android.app.Activity.RESULT_OK,
                new Intent().setData(photo));
        shadowOf(base).receiveResult(shadowOf(base).getNextStartedActivity(), android.app.Activity.RESULT_OK,
                new Intent().putExtra(com.cropper.CropImage.EXTRA_OUTPUT, photo));
        // This confirms the picked photo in the chooser; the document itself is saved by the done
        // icon on the next line.
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_add).performClick();
        add.findViewById(R.id.iv_done).performClick();
        waitUntil(() -> TrackServer.store().find("documents", "title", "Trade licence") != null);
        waitUntil(() -> !add.isShowing());
        // The list is taken from the fragment now in the container, because saving reloads the
        // screen.
        ListView reloaded = base.getSupportFragmentManager().findFragmentById(R.id.container).getView().findViewById(R.id.list_view);
        waitUntil(() -> find(reloaded, "Trade licence") != null);
        // The new document appears under the Registration label together with the seeded ones.
        assertTrue(joined(reloaded).contains("Registration"));
        clickText(reloaded, "Trade licence");
        EditText opened = ShadowDialog.getLatestDialog().findViewById(R.id.et_title);
        waitUntil(() -> "Trade licence".equals(opened.getText().toString()));
    }

    @Test
    public void driversCreateAndEdit() {
        JsonObject photo = new JsonObject();
        photo.addProperty("thumb", "{base}/files/person.png");
        // The driver's thumb is set before login, so the first list load already has the photo.
        TrackServer.store().update("drivers", "dr2", photo);
        BaseActivity base = loginAs("admin", "admin123");
        Fragment drivers = open(base, ChannelType.driver);
        waitForText(base, "Bela Rao");

        base.findViewById(R.id.iv_header_add).performClick();
        Dialog create = ShadowDialog.getLatestDialog();
        create.findViewById(R.id.rl_done).performClick();
        // Saving without a name is refused with a toast, and the dialog stays open.
        assertEquals(text(base, R.string.visitor_plz_enter_valid_name), ShadowToast.getTextOfLatestToast());
        ((EditText) create.findViewById(R.id.et_name)).setText("Dev Sharma");
        ((EditText) create.findViewById(R.id.et_contact)).setText("9810000099");
        create.findViewById(R.id.rl_done).performClick();
        waitUntil(() -> TrackServer.store().find("drivers", "name", "Dev Sharma") != null);
        assertEquals("9810000099", TrackServer.store().find("drivers", "name", "Dev Sharma").get("contact").getAsString());
        waitUntil(() -> !create.isShowing());
        // the list reloads once the dialog has saved
        ListView list = drivers.getView().findViewById(R.id.list_view);
        // Four rows means the new driver has been added to the list along with the existing ones.
        waitUntil(() -> list.getAdapter().getCount() == 4 && find(list, "Bela Rao") != null);

        clickText(list, "Bela Rao");
        Dialog edit = ShadowDialog.getLatestDialog();
        EditText address = edit.findViewById(R.id.et_address);
        // The edit dialog fills its fields asynchronously, so the test waits for the stored
        // address before changing it.
        waitUntil(() -> "4 Lake View, Gurgaon".equals(address.getText().toString()));
        address.setText("9 Hill Road, Gurgaon");
        edit.findViewById(R.id.rl_done).performClick();
        waitUntil(() -> "9 Hill Road, Gurgaon".equals(TrackServer.store().find("drivers", "id", "dr2").get("address").getAsString()));
        // the photo it had, which an edit sends back as the JSON of a picture, stays a link the list loads
        assertTrue(TrackServer.store().find("drivers", "id", "dr2").get("thumb").getAsString().matches("http://.*/files/person.png"));

        // the new driver lists with its status and opens on a tap
        waitUntil(() -> !edit.isShowing());
        // The list view is read again because the list reloads after the dialog has saved.
        ListView again = drivers.getView().findViewById(R.id.list_view);
        waitUntil(() -> find(again, "Dev Sharma") != null);
        clickText(again, "Dev Sharma");
        EditText contact = ShadowDialog.getLatestDialog().findViewById(R.id.et_contact);
        waitUntil(() -> "9810000099".equals(contact.getText().toString()));
    }
    /** Customer support: a query raised lists at once, opens, and closing it shows it Closed. */
    @Test
    public void supportCreateListsAndCloses() {
        BaseActivity base = loginAs("admin", "admin123");
        open(base, ChannelType.customer_user_support);
        waitForText(base, "Anil Mehta");
        base.findViewById(R.id.iv_header_add).performClick();
        Dialog create = ShadowDialog.getLatestDialog();
        ((Spinner) create.findViewById(R.id.spn_query)).setSelection(1);
        ((EditText) create.findViewById(R.id.et_name)).setText("Kiran Rao");
        ((EditText) create.findViewById(R.id.et_mobile)).setText("9876543210");
        ((EditText) create.findViewById(R.id.et_comment)).setText("Truck 12 is missing");
        ((EditText) create.findViewById(R.id.et_email)).setText("kiran@example.com");
        create.findViewById(R.id.iv_done).performClick();
        waitUntil(() -> !create.isShowing());
        waitUntil(() -> find(base.findViewById(R.id.lv_data), "Kiran Rao") != null);

        clickText(base.findViewById(R.id.lv_data), "Kiran Rao");
        Dialog ticket = ShadowDialog.getLatestDialog();
        // The close button becomes visible once the ticket has loaded as an open query.
        waitUntil(() -> ticket.findViewById(R.id.btn_close).getVisibility() == View.VISIBLE);
        assertEquals("Vehicle not on map", String.valueOf(((Spinner) ticket.findViewById(R.id.spn_query)).getSelectedItem()));
        ticket.findViewById(R.id.btn_close).performClick();
        // Closing asks for a remark in its own dialog, and the query is closed only when that
        // remark is sent.
        Dialog remark = ShadowDialog.getLatestDialog();
        ((EditText) remark.findViewById(R.id.et_message)).setText("Tracker restarted");
        remark.findViewById(R.id.btn_update).performClick();
        // After the close the button is hidden and the status field reads Closed.
        waitUntil(() -> ticket.findViewById(R.id.btn_close).getVisibility() == View.GONE);
        assertEquals("Closed", ((TextView) ticket.findViewById(R.id.et_status)).getText().toString());
        ticket.dismiss();
        waitUntil(() -> {
            View row = find(base.findViewById(R.id.lv_data), "Kiran Rao");
            // The climb stops at the ListView's direct child, which is the whole row, so the
            // Closed status is checked in this ticket's row and not in another.
            while (row != null && !(row.getParent() instanceof ListView)) {
                row = (View) row.getParent();
            }
            return row != null && joined(row).contains("Closed");
        });
    }
}
