/*
 * Drives the places, geofence, stops-setting and bus-route screens end to end under Robolectric.
 * Every test logs in, reaches a screen, acts on its views, dialogs and maps, and checks both what
 * the screen shows and what TrackServer.store() holds as JSON. Local helpers find the fragment in
 * R.id.container, the open ConfirmDialog, a map fragment's GoogleMap, the first clickable view in
 * a row, and a vehicle's route tab. Most steps wait on a condition, because lists and maps fill
 * only after their requests answer. Counts such as four places, three geofences and five routes
 * are the seeded records the tests start from.
 */
package com.cyrobex.track;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.cyrobex.track.dialog.ConfirmDialog;
import com.cyrobex.track.fragment.GeoFenceCreateFragment;
import com.cyrobex.track.fragment.PlaceMapCreateFragment;
import com.cyrobex.track.fragment.RouteTabFragment;
import com.cyrobex.track.response.ChannelType;
import com.cyrobex.track.util.Utils;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import trackserver.TrackServer;

/**
 * Places, geofences and routes, each run from the drawer against the server stand-in. The
 * screen is a high-density phone's, as the route map's pixel paddings assume.
 */
@Config(qualifiers = "xxhdpi")
public class PlacesJobsTest extends TrackTestBase {

    /** The device has a location fix and the app may use it, as the map screens need. */
    @Before
    public void locationOn() {
        // Granted on the shadow application before each test, because @Before runs ahead of every
        // @Test method and no activity has been built yet.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // The provider is enabled on the shadow LocationManager first, and the fix below is then
        // simulated under that same GPS_PROVIDER.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // One fix with 5 metres accuracy and the current wall-clock time. A new Location's time is
        // otherwise zero.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(28.6315);
        fix.setLongitude(77.2167);
        fix.setAccuracy(5);
        fix.setTime(System.currentTimeMillis());
        // simulateLocation hands the fix to the shadow LocationManager, so later last-known reads
        // and listeners on GPS_PROVIDER see it.
        shadowOf(lm).simulateLocation(fix);
    }

    /**
     * Walks every adapter position and builds a fresh row view with getView(i, null, list), so
     * rows that are not laid out on screen are seen too. It returns true on the first row whose
     * texts contain the string, and false for an empty adapter.
     */
    private static boolean shows(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (texts(list.getAdapter().getView(i, null, list)).contains(text)) {
                return true;
            }
        }
        return false;
    }

    /** Presses the confirming button of the open confirm dialog. */
    private static void confirm(androidx.fragment.app.FragmentActivity base) {
        // Idling first lets the dialog fragment's pending show transaction commit, so it appears
        // among getFragments().
        idle();
        ConfirmDialog confirm = null;
        // If more than one ConfirmDialog is attached, the last one in getFragments() order is
        // kept.
        for (Fragment f : base.getSupportFragmentManager().getFragments()) {
            if (f instanceof ConfirmDialog) {
                confirm = (ConfirmDialog) f;
            }
        }
        // A missing dialog fails here with an assertion, not with a NullPointerException on the
        // click.
        assertNotNull(confirm);
        confirm.getView().findViewById(R.id.btn_cancel).performClick();
        // Idles again so the work posted by the click runs before the caller goes on.
        idle();
    }

    /**
     * The id must name a SupportMapFragment nested in the host's child fragment manager. Any other
     * fragment type there fails the cast.
     */
    private static GoogleMap map(Fragment host, int id) {
        SupportMapFragment map = (SupportMapFragment) host.getChildFragmentManager().findFragmentById(id);
        // The map reference is null until the map is ready, so the lookup waits for it before
        // returning.
        waitUntil(() -> map.getMap() != null);
        return map.getMap();
    }

    /** The places list, once the screen shows it again. */
    private static ListView placeList(BaseActivity base) {
        // Both checks are needed. After a save the container can still hold the map screen, and a
        // PlaceListFragment that was just added has no view until that view is created.
        waitUntil(() -> current(base) instanceof com.cyrobex.track.fragment.PlaceListFragment && current(base).getView() != null);
        return current(base).getView().findViewById(R.id.lv_places);
    }

    /**
     * Idling first applies any pending transaction into R.id.container. The result is whichever
     * fragment now fills it, or null.
     */
    private static Fragment current(BaseActivity base) {
        idle();
        return base.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    @Test
    public void placesListSearchCreateEditAndDelete() {
        BaseActivity base = loginAs("admin", "admin123");
        Fragment places = open(base, ChannelType.places);
        ListView list = places.getView().findViewById(R.id.lv_places);
        // Four rows are the seeded places. The list fills after its request answers, hence the
        // wait.
        waitUntil(() -> list.getAdapter().getCount() == 4);
        // A row shows the place's address as well as its title.
        assertTrue(texts(row(list, "Head Office")).contains("12 Connaught Place, New Delhi"));

        // search
        EditText search = places.getView().findViewById(R.id.et_ast_gr_search);
        search.setText("depot");
        // The search is started through the editor action; the filtered list then holds a single
        // row, Main Depot.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitUntil(() -> list.getAdapter().getCount() == 1);

        // a place with tasks opens the task list of that place
        row(list, "Main Depot").findViewById(R.id.iv_place_edit).performClick();
        PlaceMapCreateFragment depot = (PlaceMapCreateFragment) current(base);
        // The header label turning into update_place shows that the fragment has loaded the
        // existing place.
        waitUntil(() -> text(base, R.string.update_place).contentEquals(((android.widget.TextView) depot.getView().findViewById(R.id.tv_places_add)).getText()));
        depot.getView().findViewById(R.id.rl_task_list).performClick();
        waitForText(base, "Collect payment");
        // Only this place's tasks are listed: Collect payment is shown and Deliver invoice copies
        // is not.
        assertFalse(String.join("\n", texts(base)).contains("Deliver invoice copies"));
        // the header's filter offers the tasks' type and date range there too: today has none of them
        assertEquals(View.VISIBLE, base.findViewById(R.id.iv_header_filter).getVisibility());
        base.findViewById(R.id.iv_header_filter).performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        // The click on position 1 of the filter's list dialog opened the range dialog, which is
        // read here as the latest dialog.
        Dialog range = ShadowDialog.getLatestDialog();
        ((android.widget.Spinner) range.findViewById(R.id.spn_quick_filter)).setSelection(0);
        // Spinner position 0 is selected, then idled so its selection listener runs before Apply.
        idle();
        range.findViewById(R.id.btn_apply).performClick();
        // The wait cannot end sooner than 1500 ms after Apply, so a brief absence of Collect
        // payment while the list reloads does not satisfy it.
        long settled = System.currentTimeMillis() + 1500;
        waitUntil(() -> System.currentTimeMillis() > settled && !String.join("\n", texts(base)).contains("Collect payment"));
        // Reopens the places screen, so the header add icon pressed next belongs to the places
        // list.
        open(base, ChannelType.places);

        // create on the map: the address of a point off the seeded places is its coordinates; the
        // title is checked first (a short one too), then the place is saved at the map centre
        base.findViewById(R.id.iv_header_add).performClick();
        PlaceMapCreateFragment create = (PlaceMapCreateFragment) current(base);
        GoogleMap map = map(create, R.id.map_places);
        // Before the camera moves, the address shown is Head Office's.
        waitForText(base, "12 Connaught Place, New Delhi");
        // Moves the centre to 28.5245, 77.2167 at zoom 15, a point away from every seeded place.
        map.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLngZoom(new LatLng(28.5245, 77.2167), 15));
        // Off the seeded places the address falls back to the centre's coordinates with five
        // decimals, so 28.5245 reads 28.52450.
        waitForText(base, "28.52450, 77.21670");
        // The card opens the naming dialog, and that one dialog is reused for all three tries
        // below.
        create.getView().findViewById(R.id.cv_map_places).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.iv_done).performClick();
        // An empty title is refused with the place_empty toast, and nothing is saved.
        assertEquals(text(base, R.string.place_empty), ShadowToast.getTextOfLatestToast());
        ((EditText) dialog.findViewById(R.id.et_add_place_name)).setText("abc");
        dialog.findViewById(R.id.iv_done).performClick();
        // Three characters, abc, are still refused as too short.
        assertEquals("Place name is too short", ShadowToast.getTextOfLatestToast());
        ((EditText) dialog.findViewById(R.id.et_add_place_name)).setText("North Gate");
        dialog.findViewById(R.id.iv_done).performClick();
        // A store lookup by title confirms the save, separately from the list.
        waitUntil(() -> TrackServer.store().find("places", "title", "North Gate") != null);
        // The saved latitude equals the camera centre to within 1e-6.
        assertEquals(28.5245, TrackServer.store().find("places", "title", "North Gate").get("lat").getAsDouble(), 1e-6);
        waitForText(base, "North Gate");

        // edit: the place just made opens on the map and its new title is saved
        ListView again = placeList(base);
        // Five rows: the four seeded places plus North Gate.
        waitUntil(() -> again.getAdapter().getCount() == 5);
        // The row's address is the coordinate string that the map showed when the place was saved.
        assertTrue(texts(row(again, "North Gate")).contains("28.52450, 77.21670"));
        row(again, "North Gate").findViewById(R.id.iv_place_edit).performClick();
        PlaceMapCreateFragment edit = (PlaceMapCreateFragment) current(base);
        waitUntil(() -> text(base, R.string.update_place).contentEquals(((android.widget.TextView) edit.getView().findViewById(R.id.tv_places_add)).getText()));
        edit.getView().findViewById(R.id.cv_map_places).performClick();
        Dialog editDialog = ShadowDialog.getLatestDialog();
        EditText title = editDialog.findViewById(R.id.et_add_place_name);
        // The dialog opens filled with the stored title.
        assertEquals("North Gate", title.getText().toString());
        title.setText("South Gate");
        editDialog.findViewById(R.id.iv_done).performClick();
        waitUntil(() -> TrackServer.store().find("places", "title", "South Gate") != null);

        // the opened place is shared and, confirmed, deleted from the header
        ListView last = placeList(base);
        waitUntil(() -> shows(last, "South Gate"));
        row(last, "South Gate").findViewById(R.id.iv_place_edit).performClick();
        PlaceMapCreateFragment opened = (PlaceMapCreateFragment) current(base);
        waitUntil(() -> text(base, R.string.update_place).contentEquals(((android.widget.TextView) opened.getView().findViewById(R.id.tv_places_add)).getText()));
        base.findViewById(R.id.iv_header_share).performClick();
        // The started activity's EXTRA_INTENT holds the share intent. Its EXTRA_TEXT has lat,lng
        // with no space and four decimals, unlike the five-decimal address.
        assertTrue(shadowOf(base).getNextStartedActivity().getParcelableExtra(android.content.Intent.EXTRA_INTENT,
                android.content.Intent.class).getStringExtra(android.content.Intent.EXTRA_TEXT).contains("28.5245,77.2167"));
        base.findViewById(R.id.iv_header_delete).performClick();
        // The delete takes effect only after confirm presses the dialog's button, and then the
        // store record goes away.
        confirm(base);
        waitUntil(() -> TrackServer.store().find("places", "title", "South Gate") == null);
        ListView after = placeList(base);
        // The list is back to the four seeded places.
        waitUntil(() -> after.getAdapter().getCount() == 4);
        assertFalse(shows(after, "South Gate"));
    }

    @Test
    public void placeMadeFromTheTaskPlacePickerIsListedThere() {
        BaseActivity base = loginAs("admin", "admin123");
        // the form of place tasks is published
        Fragment forms = open(base, ChannelType.employee_form);
        ListView formList = forms.getView().findViewById(R.id.lv_form);
        // The form list fills asynchronously. Store survey is the form the new task uses below.
        waitUntil(() -> shows(formList, "Store survey"));
        clickable(row(formList, "Store survey")).performClick();
        ViewGroup actions = ShadowDialog.getLatestDialog().findViewById(R.id.ll_form_btn);
        // Waits for the form dialog's action buttons. With exactly one present, that button is
        // pressed and then confirmed.
        waitUntil(() -> actions.getChildCount() == 1);
        actions.getChildAt(0).findViewById(R.id.btn).performClick();
        confirm(base);
        // Store record fm3 reads PUBLISHED after the confirm.
        waitUntil(() -> "PUBLISHED".equals(TrackServer.store().find("emp_forms", "id", "fm3").get("status").getAsString()));

        // a new task of that form: its place picker's add opens the map, where a place is named
        open(base, ChannelType.employee_task);
        base.findViewById(R.id.iv_header_add).performClick();
        idle();
        Dialog task = ShadowDialog.getLatestDialog();
        // Choosing Store survey as the task type and pressing done is followed by the place row
        // rl_place_name appearing, which is waited for below.
        task.findViewById(R.id.rl_task_type).performClick();
        Dialog types = ShadowDialog.getLatestDialog();
        ListView typeList = types.findViewById(R.id.lv_task_type);
        waitUntil(() -> shows(typeList, "Store survey"));
        clickable(row(typeList, "Store survey")).performClick();
        types.findViewById(R.id.iv_done).performClick();
        waitUntil(() -> task.findViewById(R.id.rl_place_name).isShown());
        task.findViewById(R.id.rl_place_name).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ListView pickList = picker.findViewById(R.id.lv_place);
        waitUntil(() -> shows(pickList, "Head Office"));
        // The picker's add button opens the place map as a fragment tagged place, and the next
        // lines look it up by that tag.
        picker.findViewById(R.id.iv_add).performClick();
        idle();
        Fragment placeMap = base.getSupportFragmentManager().findFragmentByTag("place");
        // The camera is moved before done is pressed. The place is then named Back Gate in the
        // dialog that follows.
        map(placeMap, R.id.map_view).moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLngZoom(new LatLng(28.5245, 77.2167), 15));
        idle();
        placeMap.getView().findViewById(R.id.iv_done).performClick();
        Dialog name = ShadowDialog.getLatestDialog();
        ((EditText) name.findViewById(R.id.et_add_place_name)).setText("Back Gate");
        name.findViewById(R.id.iv_done).performClick();
        waitUntil(() -> TrackServer.store().find("places", "title", "Back Gate") != null);

        // saved: the map closes and the picker lists the new place
        waitUntil(() -> base.getSupportFragmentManager().findFragmentByTag("place") == null);
        waitUntil(() -> shows(pickList, "Back Gate"));
    }

    /** The place map, brought back after the screen turns, closes from its header. */
    @Test
    public void placeMapTurnedClosesFromItsHeader() {
        BaseActivity base = loginAs("admin", "admin123");
        // as the place picker's add opens it
        base.showPlaceNameMap();
        idle();
        // The activity is remade, so the map fragment must be found by its tag on the new
        // activity, turned, not on base.
        BaseActivity turned = recreated(base);
        Fragment placeMap = turned.getSupportFragmentManager().findFragmentByTag("place");
        assertNotNull(placeMap);
        // Clicking the restored fragment's header logo and idling leaves no fragment tagged place.
        placeMap.getView().findViewById(R.id.header_home_logo).performClick();
        idle();
        assertNull(turned.getSupportFragmentManager().findFragmentByTag("place"));
    }

    @Test
    public void geofenceListCreateCircleAndPolygonAndDelete() {
        BaseActivity base = loginAs("admin", "admin123");
        Fragment fences = open(base, ChannelType.geofence);
        ListView list = fences.getView().findViewById(R.id.lv_geo_fence);
        // Three seeded geofences; Depot Yard's row shows its type, POLYGON.
        waitUntil(() -> list.getAdapter().getCount() == 3);
        assertTrue(texts(row(list, "Depot Yard")).contains("POLYGON"));

        // a circle: placed by a tap on the map, named in the dialog (a short name is refused)
        base.findViewById(R.id.iv_header_add).performClick();
        GeoFenceCreateFragment create = (GeoFenceCreateFragment) current(base);
        GoogleMap map = map(create, R.id.map_geo_fence);
        // performClick on a view with no listener does nothing, so the test waits until btn_circle
        // has one.
        waitUntil(() -> create.getView().findViewById(R.id.btn_circle).hasOnClickListeners());
        create.getView().findViewById(R.id.btn_circle).performClick();
        // The map's click listener is called directly, as a tap would call it. One tap in circle
        // mode draws exactly one circle.
        map.getOnMapClickListener().onMapClick(new LatLng(28.61, 77.23));
        assertEquals(1, map.getCircles().size());
        create.getView().findViewById(R.id.btn_add).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_add_geo_fence_name)).setText("abc");
        dialog.findViewById(R.id.btn_create).performClick();
        // Three letters fail the title-length check and show geo_title_length.
        assertEquals(text(base, R.string.geo_title_length), ShadowToast.getTextOfLatestToast());
        ((EditText) dialog.findViewById(R.id.et_add_geo_fence_name)).setText("Park Circle");
        dialog.findViewById(R.id.btn_create).performClick();
        waitUntil(() -> TrackServer.store().find("geofences", "title", "Park Circle") != null);
        JsonObject circle = TrackServer.store().find("geofences", "title", "Park Circle");
        assertEquals("CIRCLE", circle.get("type").getAsString());
        // The stored centre latitude equals the tapped 28.61 to within 1e-9, and the record's type
        // is CIRCLE.
        assertEquals(28.61, circle.getAsJsonObject("circle").getAsJsonObject("center").get("latitude").getAsDouble(), 1e-9);
        waitForText(base, "Park Circle");

        // a polygon: the corners, tapped out of order, are saved in hull order
        base.findViewById(R.id.iv_header_add).performClick();
        GeoFenceCreateFragment polygon = (GeoFenceCreateFragment) current(base);
        GoogleMap pmap = map(polygon, R.id.map_geo_fence);
        waitUntil(() -> polygon.getView().findViewById(R.id.btn_polygon).hasOnClickListeners());
        polygon.getView().findViewById(R.id.btn_polygon).performClick();
        // Taps in this order: (28.60,77.20), (28.61,77.21), (28.61,77.20), (28.60,77.21). The
        // first two are diagonal corners, so the taps in this order would fail the neighbour check
        // below.
        pmap.getOnMapClickListener().onMapClick(new LatLng(28.60, 77.20));
        pmap.getOnMapClickListener().onMapClick(new LatLng(28.61, 77.21));
        pmap.getOnMapClickListener().onMapClick(new LatLng(28.61, 77.20));
        pmap.getOnMapClickListener().onMapClick(new LatLng(28.60, 77.21));
        // All four taps build one polygon, not four.
        assertEquals(1, pmap.getPolygons().size());
        polygon.getView().findViewById(R.id.btn_add).performClick();
        Dialog pdialog = ShadowDialog.getLatestDialog();
        ((EditText) pdialog.findViewById(R.id.et_add_geo_fence_name)).setText("Square Yard");
        pdialog.findViewById(R.id.btn_create).performClick();
        waitUntil(() -> TrackServer.store().find("geofences", "title", "Square Yard") != null);
        JsonArray corners = TrackServer.store().find("geofences", "title", "Square Yard")
                .getAsJsonObject("polygon").getAsJsonArray("coordinate");
        assertEquals(4, corners.size());
        // For the hull order (28.60,77.20), (28.61,77.20), (28.61,77.21), (28.60,77.21), each pair
        // shares one coordinate, including the wrap from index 3 back to 0 through (i + 1) % 4.
        for (int i = 0; i < 4; i++) {
            // neighbours of a hull walk share a latitude or a longitude; diagonals share neither
            JsonObject a = corners.get(i).getAsJsonObject();
            JsonObject b = corners.get((i + 1) % 4).getAsJsonObject();
            // Exact == is used, so the stored corners must equal the tapped values exactly.
            assertTrue(a.get("latitude").getAsDouble() == b.get("latitude").getAsDouble()
                    || a.get("longitude").getAsDouble() == b.get("longitude").getAsDouble());
        }

        // delete, confirmed
        waitUntil(() -> current(base) instanceof com.cyrobex.track.fragment.GeoFenceListFragment && current(base).getView() != null);
        // Five rows: the three seeded geofences plus Park Circle and Square Yard.
        ListView last = current(base).getView().findViewById(R.id.lv_geo_fence);
        waitUntil(() -> last.getAdapter().getCount() == 5);
        // The delete icon on Office Zone's row, once confirmed, is expected to remove record g1.
        row(last, "Office Zone").findViewById(R.id.iv_geo_fence_delete).performClick();
        confirm(base);
        waitUntil(() -> TrackServer.store().find("geofences", "id", "g1") == null);
        // Four geofences remain.
        waitUntil(() -> last.getAdapter().getCount() == 4);

        // the new geofence is attached to Truck 12's entries from its settings tab, then detached
        AssetDetailActivity truck = org.robolectric.Robolectric.buildActivity(AssetDetailActivity.class,
                new android.content.Intent(base, AssetDetailActivity.class).putExtra("data", "a1")).setup().get();
        // A second activity, built and resumed by setup(), shows asset a1; its id is passed in the
        // data extra.
        tab(truck, R.string.tab_settings);
        // The settings card may be missing or hidden until the tab loads, so both conditions are
        // checked.
        waitUntil(() -> truck.findViewById(R.id.cv_geofence_settings) != null
                && truck.findViewById(R.id.cv_geofence_settings).getVisibility() == View.VISIBLE);
        truck.findViewById(R.id.cv_geofence_settings).performClick();
        Dialog geo = ShadowDialog.getLatestDialog();
        // Noida Warehouse is already attached to a1, and it is left out of the choices that the
        // add button offers.
        assertTrue(joined(geo.findViewById(R.id.ll_entry_list)).contains("Noida Warehouse"));
        geo.findViewById(R.id.iv_add_entry_list).performClick();
        ListView choices = ShadowDialog.getLatestDialog().findViewById(R.id.lv_geo_name);
        waitUntil(() -> shows(choices, "Park Circle"));
        assertFalse(shows(choices, "Noida Warehouse"));
        row(choices, "Park Circle").performClick();
        // The confirmation opens on the detail activity, so confirm is given truck and searches
        // that activity's fragment manager.
        confirm(truck);
        waitUntil(() -> joined(geo.findViewById(R.id.ll_entry_list)).contains("Park Circle"));
        // The asset record is checked as a whole JSON string, so Park Circle appearing anywhere in
        // it counts.
        assertTrue(TrackServer.store().find("assets", "id", "a1").toString().contains("Park Circle"));
        ViewGroup entries = geo.findViewById(R.id.ll_entry_list);
        // The remove icon is clicked on every entry row whose texts include Park Circle. With one
        // such row, a single confirm follows.
        for (int i = 0; i < entries.getChildCount(); i++) {
            if (texts(entries.getChildAt(i)).contains("Park Circle")) {
                entries.getChildAt(i).findViewById(R.id.iv_remove_geo).performClick();
            }
        }
        confirm(truck);
        waitUntil(() -> !joined(geo.findViewById(R.id.ll_entry_list)).contains("Park Circle"));
        assertFalse(TrackServer.store().find("assets", "id", "a1").toString().contains("Park Circle"));
    }

    /** The stops setting: a geofence added to the chosen stops is saved and comes back. */
    @Test
    public void stopsChosenInSettingsComeBack() {
        BaseActivity base = loginAs("admin", "admin123");
        Fragment settings = open(base, ChannelType.settings);
        settings.getView().findViewById(R.id.rl_stops).performClick();
        Dialog stops = ShadowDialog.getLatestDialog();
        // Office Zone is already among the chosen stops. The test adds Depot Yard and expects both
        // after reopening.
        waitUntil(() -> joined(stops.findViewById(R.id.ll_stops)).contains("Office Zone"));
        stops.findViewById(R.id.iv_add_stoppage).performClick();
        Dialog choices = ShadowDialog.getLatestDialog();
        ListView list = choices.findViewById(R.id.lv_listing);
        // Three choices, matching the three seeded geofences.
        waitUntil(() -> list.getAdapter().getCount() == 3);
        // The row's rl_container is clicked to select it; tv_apply closes the choice with that
        // selection, and btn_update saves it.
        row(list, "Depot Yard").findViewById(R.id.rl_container).performClick();
        choices.findViewById(R.id.tv_apply).performClick();
        stops.findViewById(R.id.btn_update).performClick();
        // The stops dialog closing is taken as the end of the save before the setting is opened
        // again.
        waitUntil(() -> !stops.isShowing());
        settings.getView().findViewById(R.id.rl_stops).performClick();
        Dialog again = ShadowDialog.getLatestDialog();
        // The new dialog, taken as the latest one shown, must list the saved Depot Yard alongside
        // Office Zone.
        waitUntil(() -> joined(again.findViewById(R.id.ll_stops)).contains("Depot Yard"));
        assertTrue(joined(again.findViewById(R.id.ll_stops)).contains("Office Zone"));
    }

    /** The first view in the tree that reacts to a click (a list row's own container). */
    private static View clickable(View view) {
        // Depth-first and pre-order: the view itself is tried before its children, and children in
        // index order. A row whose root has no listener thus yields its first descendant that has
        // one, and null comes back when no view in the tree has a listener.
        if (view.hasOnClickListeners()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View v = clickable(((ViewGroup) view).getChildAt(i));
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }

    /** The route tab of the asset's detail screen, opened as its list row opens it. */
    private static Fragment routeTab(BaseActivity base, String assetId) {
        // The asset id goes in the data extra, and setup() takes the activity through create,
        // start and resume.
        AssetDetailActivity detail = org.robolectric.Robolectric.buildActivity(AssetDetailActivity.class,
                new android.content.Intent(base, AssetDetailActivity.class).putExtra("data", assetId)).setup().get();
        tab(detail, R.string.tab_route);
        Fragment route = null;
        // Scans every fragment of the detail activity and keeps the last AssetRouteFragment. It
        // stays null if the route tab added none.
        for (Fragment f : detail.getSupportFragmentManager().getFragments()) {
            route = f instanceof com.cyrobex.track.fragment.asset.AssetRouteFragment ? f : route;
        }
        return route;
    }

    /** Picks a time in the time picker the click opened (its positive button). */
    private static void pickTime(View opener) {
        opener.performClick();
        // The click is expected to show the picker as the latest dialog. TimePickerDialog is an
        // AlertDialog, so the cast holds for it.
        android.app.AlertDialog picker = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        // Pressing the positive button accepts the time the picker opened with.
        picker.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the time-set callback update the form before the next step.
        idle();
    }

    /** A route's map tab made again as the system remakes it (no-argument constructor, kept arguments) shows its route. */
    @Test
    public void routeMapTabRemadeShowsItsRoute() {
        BaseActivity base = loginAs("admin", "admin123");
        ListView list = open(base, ChannelType.routes).getView().findViewById(R.id.list_view);
        // Five seeded routes.
        waitUntil(() -> list.getAdapter().getCount() == 5);
        clickable(row(list, "Morning Pickup")).performClick();
        androidx.viewpager.widget.ViewPager pager = current(base).getView().findViewById(R.id.pager);
        waitUntil(() -> pager.getAdapter() != null);
        // The adapter's current fragment is the first page, the route's map tab.
        Fragment mapTab = ((com.cyrobex.track.adapter.RoutePagerAdapter) pager.getAdapter()).getCurrentFragment();
        // The activity's FragmentFactory builds the tab from its class name, and the default
        // factory does this with the no-argument constructor.
        Fragment remade = base.getSupportFragmentManager().getFragmentFactory().instantiate(getClass().getClassLoader(), mapTab.getClass().getName());
        // The new instance gets the old tab's arguments before it is attached, so it can show the
        // same route.
        remade.setArguments(mapTab.getArguments());
        // commitNow applies the replacement synchronously, so the new fragment's view and its
        // nested map fragment exist when map() looks them up.
        base.getSupportFragmentManager().beginTransaction().replace(R.id.container, remade).commitNow();
        GoogleMap map = map(remade, R.id.map);
        waitUntil(() -> map.getPolylines().size() == 1);
        // Morning Pickup's path is drawn as a single polyline of three points.
        assertEquals(3, map.getPolylines().get(0).getPoints().size());
    }

    @Test
    public void routesListTabsStopsUsersAndCreateOnTheMap() {
        BaseActivity base = loginAs("admin", "admin123");
        Fragment routes = open(base, ChannelType.routes);
        ListView list = routes.getView().findViewById(R.id.list_view);
        waitUntil(() -> list.getAdapter().getCount() == 5);

        // a route opens in its tabs; the map tab draws its path and stops
        clickable(row(list, "Morning Pickup")).performClick();
        RouteTabFragment tabs = (RouteTabFragment) current(base);
        androidx.viewpager.widget.ViewPager pager = tabs.getView().findViewById(R.id.pager);
        // Three pages, reached below as 0 for the map, 1 for stops and 2 for users.
        waitUntil(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 3);
        Fragment mapTab = ((com.cyrobex.track.adapter.RoutePagerAdapter) pager.getAdapter()).getCurrentFragment();
        GoogleMap map = map(mapTab, R.id.map);
        waitUntil(() -> map.getPolylines().size() == 1);
        assertEquals(3, map.getPolylines().get(0).getPoints().size());

        // a vehicle is attached to the route from the map tab
        waitUntil(() -> mapTab.getView().findViewById(R.id.btn_attach).hasOnClickListeners());
        mapTab.getView().findViewById(R.id.btn_attach).performClick();
        Dialog assets = ShadowDialog.getLatestDialog();
        ListView vehicles = assets.findViewById(R.id.lv_route_name);
        // Three vehicles are offered for attaching.
        waitUntil(() -> vehicles.getAdapter().getCount() == 3);
        row(vehicles, "Van 7").performClick();
        confirm(base);
        android.widget.TextView heading = mapTab.getView().findViewById(R.id.tv_attach_heading);
        android.widget.TextView attach = mapTab.getView().findViewById(R.id.btn_attach);
        // Once attached, the heading names the vehicle in parentheses and the button label
        // switches to detach.
        waitUntil(() -> heading.getText().toString().contains("( Van 7 )"));
        assertEquals(text(base, R.string.detach), attach.getText().toString());
        // Route record rt1 is flagged as attached in the store.
        assertTrue(TrackServer.store().find("bus_routes", "id", "rt1").get("attached").getAsBoolean());
        // Van 7's route tab now reads this route (no longer its seeded one), its line and its title
        Fragment vanRoute = routeTab(base, "a2");
        // Van 7 is asset a2; its own route tab draws this route's three-point line.
        GoogleMap vanMap = map(vanRoute, R.id.map);
        waitUntil(() -> vanMap.getPolylines().size() == 1);
        assertEquals(3, vanMap.getPolylines().get(0).getPoints().size());
        vanRoute.getView().findViewById(R.id.btn_info).performClick();
        idle();
        assertTrue(joined(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Morning Pickup"));
        // The ll_km block's texts, in order, are the label and 12 km.
        assertEquals(java.util.Arrays.asList("Distance", "12 km"), texts(ShadowDialog.getLatestDialog().findViewById(R.id.ll_km)));
        ShadowDialog.getLatestDialog().dismiss();
        // The extra detail activity is finished once its checks are done.
        vanRoute.getActivity().finish();
        // The same button now detaches, and after the confirm its label reads attach again.
        attach.performClick();
        confirm(base);
        waitUntil(() -> text(base, R.string.attach).contentEquals(attach.getText()));

        // edit: the header's edit icon opens the route's map, and the new name comes back
        base.findViewById(R.id.iv_header_edit).performClick();
        // The header edit icon opens a RouteMapDialog, found by scanning the fragments in the same
        // way confirm does.
        idle();
        com.cyrobex.track.dialog.RouteMapDialog edit = null;
        for (Fragment f : base.getSupportFragmentManager().getFragments()) {
            if (f instanceof com.cyrobex.track.dialog.RouteMapDialog) {
                edit = (com.cyrobex.track.dialog.RouteMapDialog) f;
            }
        }
        assertNotNull(edit);
        GoogleMap emap = map(edit, R.id.map);
        // At least two markers show that the existing route has been drawn in the dialog before it
        // is edited.
        waitUntil(() -> emap.getMarkers().size() >= 2);
        ((EditText) edit.getView().findViewById(R.id.et_route_name)).setText("Morning Loop");
        edit.getView().findViewById(R.id.btn_create).performClick();
        waitUntil(() -> "Morning Loop".equals(TrackServer.store().find("bus_routes", "id", "rt1").get("title").getAsString()));
        // The header title takes the saved name, not only the store.
        waitUntil(() -> "Morning Loop".contentEquals(((android.widget.TextView) base.findViewById(R.id.tv_header_title)).getText()));

        // stops: one is renamed, another deleted
        pager.setCurrentItem(1);
        idle();
        // Page 1 is the stops tab.
        Fragment stopTab = ((com.cyrobex.track.adapter.RoutePagerAdapter) pager.getAdapter()).getCurrentFragment();
        ListView stops = stopTab.getView().findViewById(R.id.list_view);
        // rt1 has two stops.
        waitUntil(() -> stops.getAdapter().getCount() == 2);
        row(stops, "Stop 1").findViewById(R.id.iv_edit).performClick();
        Dialog stopDialog = ShadowDialog.getLatestDialog();
        ((EditText) stopDialog.findViewById(R.id.et_route_name)).setText("");
        stopDialog.findViewById(R.id.btn_update).performClick();
        // An empty stop name is refused with name_can_empty.
        assertEquals(text(base, R.string.name_can_empty), ShadowToast.getTextOfLatestToast());
        ((EditText) stopDialog.findViewById(R.id.et_route_name)).setText("School Gate");
        // Keeps the tab's private routeGetResponse reference from before the update, so the wait
        // below can tell when a new response object replaces it.
        Object shown = org.robolectric.util.ReflectionHelpers.getField(stopTab, "routeGetResponse");
        stopDialog.findViewById(R.id.btn_update).performClick();
        // The first entry of rt1's stops array carries the new name.
        waitUntil(() -> "School Gate".equals(TrackServer.store().find("bus_routes", "id", "rt1")
                .getAsJsonArray("stops").get(0).getAsJsonObject().get("name").getAsString()));
        // the route read again after the update: its stops are the ones a delete takes out
        waitUntil(() -> org.robolectric.util.ReflectionHelpers.getField(stopTab, "routeGetResponse") != shown
                && shows(stops, "School Gate"));
        row(stops, "Stop 2").findViewById(R.id.iv_delete).performClick();
        confirm(base);
        // After Stop 2 is deleted and the delete confirmed, the store holds one stop.
        waitUntil(() -> TrackServer.store().find("bus_routes", "id", "rt1").getAsJsonArray("stops").size() == 1);

        // users: the route's riders, and one more attached
        pager.setCurrentItem(2);
        idle();
        // Page 2 is the users tab, which lists the route's riders.
        Fragment userTab = ((com.cyrobex.track.adapter.RoutePagerAdapter) pager.getAdapter()).getCurrentFragment();
        waitUntil(() -> joined(userTab.getView()).contains("Ravi Kumar") && joined(userTab.getView()).contains("Maya Singh"));
        userTab.getView().findViewById(R.id.ll_manage_user).performClick();
        Dialog users = ShadowDialog.getLatestDialog();
        ListView options = users.findViewById(R.id.lv_list);
        // Three users are offered.
        waitUntil(() -> options.getAdapter().getCount() == 3);
        // Clicking a row's container toggles it. The first clicked user is added, and the second,
        // already a rider, is taken off, as the check after done expects.
        row(options, "Asha Admin").findViewById(R.id.rl_container).performClick();
        row(options, "Maya Singh").findViewById(R.id.rl_container).performClick();
        users.findViewById(R.id.iv_done).performClick();
        waitUntil(() -> joined(userTab.getView()).contains("Asha Admin") && !joined(userTab.getView()).contains("Maya Singh"));

        // a new route: path and stops drawn on the map, then named and timed
        Fragment again = open(base, ChannelType.routes);
        base.findViewById(R.id.iv_header_add).performClick();
        idle();
        com.cyrobex.track.dialog.RouteMapDialog create = null;
        for (Fragment f : base.getSupportFragmentManager().getFragments()) {
            if (f instanceof com.cyrobex.track.dialog.RouteMapDialog) {
                create = (com.cyrobex.track.dialog.RouteMapDialog) f;
            }
        }
        assertNotNull(create);
        View form = create.getView();
        GoogleMap cmap = map(create, R.id.map);
        waitUntil(() -> cmap.getOnMapClickListener() != null);
        // Pressing create before anything is drawn is refused with plz_draw_route_path.
        form.findViewById(R.id.btn_create).performClick();
        assertEquals(text(base, R.string.plz_draw_route_path), ShadowToast.getTextOfLatestToast());
        // After ll_draw_line, taps go into the path, so two taps give two coordinates.
        form.findViewById(R.id.ll_draw_line).performClick();
        cmap.getOnMapClickListener().onMapClick(new LatLng(28.60, 77.20));
        cmap.getOnMapClickListener().onMapClick(new LatLng(28.62, 77.22));
        // After ll_draw_stoppage, taps become stops, so the same two points give two stops.
        form.findViewById(R.id.ll_draw_stoppage).performClick();
        cmap.getOnMapClickListener().onMapClick(new LatLng(28.60, 77.20));
        cmap.getOnMapClickListener().onMapClick(new LatLng(28.62, 77.22));
        ((EditText) form.findViewById(R.id.et_route_name)).setText("Night Loop");
        // Start and end times are accepted as the pickers open with them.
        pickTime(form.findViewById(R.id.rl_start_time));
        pickTime(form.findViewById(R.id.rl_end_time));
        form.findViewById(R.id.btn_create).performClick();
        waitUntil(() -> TrackServer.store().find("bus_routes", "title", "Night Loop") != null);
        JsonObject created = TrackServer.store().find("bus_routes", "title", "Night Loop");
        assertEquals(2, created.getAsJsonArray("coordinates").size());
        assertEquals(2, created.getAsJsonArray("stops").size());
        // The test never chooses a schedule, and the stored schedule is DAILY.
        assertEquals("DAILY", created.getAsJsonObject("configuration").get("schedule").getAsString());

        // the new route lists and opens with its status
        ListView listed = current(base).getView().findViewById(R.id.list_view);
        // The routes list fills again after creation, now with Night Loop in it.
        waitUntil(() -> shows(listed, "Night Loop"));
        clickable(row(listed, "Night Loop")).performClick();
        RouteTabFragment opened = (RouteTabFragment) current(base);
        waitUntil(() -> opened.getView().findViewById(R.id.pager) != null
                && ((androidx.viewpager.widget.ViewPager) opened.getView().findViewById(R.id.pager)).getAdapter() != null);
        // The newly created route opens showing Active.
        waitForText(base, "Active");

        // a vehicle attached to the new route reads it on its route tab: its line, and its stops with the address there
        androidx.viewpager.widget.ViewPager riders = opened.getView().findViewById(R.id.pager);
        Fragment newMap = ((com.cyrobex.track.adapter.RoutePagerAdapter) riders.getAdapter()).getCurrentFragment();
        waitUntil(() -> newMap.getView().findViewById(R.id.btn_attach).hasOnClickListeners());
        newMap.getView().findViewById(R.id.btn_attach).performClick();
        ListView buses = ShadowDialog.getLatestDialog().findViewById(R.id.lv_route_name);
        waitUntil(() -> buses.getAdapter().getCount() == 3);
        // Bus 3 is asset a3, whose route tab is opened next.
        row(buses, "Bus 3").performClick();
        confirm(base);
        waitUntil(() -> joined(newMap.getView()).contains("( Bus 3 )"));
        Fragment busRoute = routeTab(base, "a3");
        GoogleMap busMap = map(busRoute, R.id.map);
        waitUntil(() -> busMap.getPolylines().size() == 1);
        // The two path taps give a two-point line.
        assertEquals(2, busMap.getPolylines().get(0).getPoints().size());
        busRoute.getView().findViewById(R.id.btn_info).performClick();
        idle();
        // The second stop's address is its coordinates to five decimals, so 28.62, 77.22 reads
        // 28.62000, 77.22000.
        assertTrue(texts(ShadowDialog.getLatestDialog().findViewById(R.id.ll_stops)).contains("28.62000, 77.22000"));
        // The info dialog reports 3 km for this route.
        assertEquals(java.util.Arrays.asList("Distance", "3 km"), texts(ShadowDialog.getLatestDialog().findViewById(R.id.ll_km)));
        ShadowDialog.getLatestDialog().dismiss();
        busRoute.getActivity().finish();

        // a rider added to the new route lists in its users tab
        riders.setCurrentItem(2);
        idle();
        Fragment riderTab = ((com.cyrobex.track.adapter.RoutePagerAdapter) riders.getAdapter()).getCurrentFragment();
        // The new route has no riders yet, so the users tab shows no_user_found.
        waitUntil(() -> joined(riderTab.getView()).contains(text(base, R.string.no_user_found)));
        riderTab.getView().findViewById(R.id.ll_create_user).performClick();
        Dialog add = ShadowDialog.getLatestDialog();
        ((EditText) add.findViewById(R.id.et_email)).setText("tara@example.com");
        // The first create press, with only an email filled in, reveals the name and password
        // fields that are waited for next.
        add.findViewById(R.id.tv_create).performClick();
        waitUntil(() -> add.findViewById(R.id.et_first_name).isShown());
        ((EditText) add.findViewById(R.id.et_first_name)).setText("Tara");
        ((EditText) add.findViewById(R.id.et_last_name)).setText("Das");
        ((EditText) add.findViewById(R.id.et_pass)).setText("tara123");
        // The second press creates the rider. The dialog closes and the new name is then listed in
        // the users tab.
        add.findViewById(R.id.tv_create).performClick();
        waitUntil(() -> !add.isShowing());
        waitUntil(() -> joined(riderTab.getView()).contains("Tara Das"));
    }
}
