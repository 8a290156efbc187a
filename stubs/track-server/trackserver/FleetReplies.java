package trackserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Part of the server stand-in (stubs/track-server): the fleet's computed replies, named by the
 * route table's "action": "FleetReplies.method". Assets are saved from the editor's request shape
 * into the record shape the screens read, and are answered with their group title, tags and
 * driver joined in; dashboard, insights, directions and the timeline are computed from the store.
 */
final class FleetReplies {

    private FleetReplies() {
    }

    // ---- assets ----

    /** The editor's spec objects, whose fields are the asset's own. */
    private static final List<String> SPECS = Arrays.asList("specification", "assetSpecification", "employeeSpecification");

    /**
     * asset/create and asset/update: the posted request (nested specs on create, flat "spec.field"
     * keys on update) stored as the asset's own fields; a new asset gets the view's defaults.
     */
    static JsonObject assetSave(TrackServer server, TrackServer.Req req, JsonObject route) {
        Store store = server.store();
        JsonObject body = req.body != null && req.body.isJsonObject() ? req.body.getAsJsonObject() : new JsonObject();
        JsonObject fields = new JsonObject();
        for (Map.Entry<String, JsonElement> e : body.entrySet()) {
            int dot = e.getKey().indexOf('.');
            if (SPECS.contains(e.getKey()) && e.getValue().isJsonObject()) {
                for (Map.Entry<String, JsonElement> s : e.getValue().getAsJsonObject().entrySet()) {
                    assetField(store, fields, s.getKey(), s.getValue());
                }
            } else if (dot > 0 && SPECS.contains(e.getKey().substring(0, dot))) {
                assetField(store, fields, e.getKey().substring(dot + 1), e.getValue());
            } else if (e.getKey().equals("type") && e.getValue().getAsString().matches("VEHICLE|EMPLOYEE|ASSET")) {
                fields.add("assetType", e.getValue());
            } else {
                assetField(store, fields, e.getKey(), e.getValue());
            }
        }
        JsonObject view = view(store, "assets");
        String id = req.param(str(route, "id", "asset_id"));
        boolean create = id == null;
        if (create) {
            JsonObject defaults = view.has("defaults") ? view.getAsJsonObject("defaults") : new JsonObject();
            for (Map.Entry<String, JsonElement> d : defaults.entrySet()) {
                if (!fields.has(d.getKey())) {
                    fields.add(d.getKey(), d.getValue().deepCopy());
                }
            }
            JsonArray users = new JsonArray();
            users.add(req.userId);
            fields.add("users", users);
            fields.addProperty("created", System.currentTimeMillis());
            id = store.insert("assets", fields);
        } else if (!store.update("assets", id, fields)) {
            return TrackServer.fail(404, "Not found: " + id);
        }
        // the fields that follow from the asset's type (its tabs and alerts on offer)
        JsonObject asset = store.find("assets", "id", id);
        JsonObject states = view.has("states") ? view.getAsJsonObject("states").getAsJsonObject("values") : new JsonObject();
        String type = Store.text(asset.get("assetType"));
        if (type != null && states.has(type)) {
            store.update("assets", id, states.getAsJsonObject(type).deepCopy());
        }
        JsonObject r = TrackServer.ok(create ? "Created" : "Updated");
        r.addProperty("d", id);
        return r;
    }

    /** One editor field under the name the asset record keeps it. */
    private static void assetField(Store store, JsonObject fields, String key, JsonElement value) {
        String v = value.isJsonPrimitive() ? value.getAsString() : null;
        switch (key) {
            case "name":
                fields.add("title", value);
                fields.add("name", value);
                return;
            case "label":
                fields.add("color", value);
                return;
            case "role":
                // kept as the role's name, which the editor shows and matches
                JsonObject roles = store.doc("customer").getAsJsonObject("employeeRoles");
                fields.add("role", roles != null && v != null && roles.has(v) ? roles.get(v) : value);
                return;
            case "year":
                fields.add("purchaseYear", value);
                return;
            case "assetGroupId":
                fields.add("groupId", value);
                return;
            case "password":
            case "dobS":
            case "dojS":
            case "empDobS":
            case "empDojS":
                return;
            case "rthumb":
                fields.add("thumb", com.google.gson.JsonNull.INSTANCE);
                return;
            case "appSettings":
                fields.add("controlTrack", value.getAsJsonObject().get("controlTrack"));
                return;
            case "appSettings.controlTrack":
                fields.addProperty("controlTrack", Boolean.parseBoolean(v));
                return;
            case "empShiftId":
                fields.add("empShift", keyValue(store, "shifts", v));
                return;
            case "leaveProfileId":
                fields.add("leaveProfile", keyValue(store, "leave_profiles", v));
                return;
            case "dob":
            case "doj":
            case "empDob":
            case "empDoj":
                SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH);
                fields.addProperty(key.startsWith("emp") ? key.substring(3).toLowerCase(Locale.ENGLISH) : key, f.format(new Date((long) Double.parseDouble(v))));
                return;
            case "homeLocation":
            case "tags":
                fields.add(key, v != null ? JsonParser.parseString(v) : value);
                return;
            default:
                fields.add(key, "true".equals(v) || "false".equals(v) ? new JsonPrimitive(Boolean.parseBoolean(v)) : value);
        }
    }

    /** {key: id, value: title} of the item, or JSON null when there is none. */
    private static JsonElement keyValue(Store store, String collection, String id) {
        JsonObject item = store.find(collection, "id", id);
        if (item == null) {
            return com.google.gson.JsonNull.INSTANCE;
        }
        JsonObject kv = new JsonObject();
        kv.addProperty("key", id);
        kv.add("value", item.get("title"));
        return kv;
    }

    /** The asset with what it refers to: its group's title, its employee tags and its driver. */
    private static JsonObject joined(Store store, JsonObject asset) {
        JsonObject group = store.find("asset_groups", "id", Store.text(asset.get("groupId")));
        if (group != null) {
            asset.add("groupT", group.get("title"));
        }
        if ("EMPLOYEE".equals(Store.text(asset.get("assetType")))) {
            JsonObject values = asset.has("tags") && asset.get("tags").isJsonObject() ? asset.getAsJsonObject("tags") : new JsonObject();
            JsonArray tag = new JsonArray();
            for (JsonObject t : store.list("tags")) {
                if ("EMPLOYEE".equals(Store.text(t.get("entity")))) {
                    t.add("tagId", t.get("id"));
                    if (values.has(Store.text(t.get("id")))) {
                        t.add("value", values.get(Store.text(t.get("id"))));
                    }
                    tag.add(t);
                }
            }
            asset.add("tag", tag);
        } else if ("VEHICLE".equals(Store.text(asset.get("assetType")))) {
            JsonObject driver = store.find("drivers", "id", Store.text(asset.get("driverId")));
            asset.addProperty("attachDriver", driver != null);
            if (driver != null) {
                asset.add("driver", driver);
            }
        }
        return asset;
    }

    /** assets and asset/titles: the list, each asset joined. */
    static JsonObject assets(TrackServer server, TrackServer.Req req, JsonObject route) {
        JsonObject r = server.list(req, route);
        for (JsonElement e : r.getAsJsonArray(str(route, "field", "data"))) {
            joined(server.store(), e.getAsJsonObject());
        }
        return r;
    }

    /**
     * device/details: with did, the tracker's details under entity (TrackerDetailsDialog);
     * otherwise the asset of asset_id, joined (the asset detail screen).
     */
    static JsonObject device(TrackServer server, TrackServer.Req req, JsonObject route) {
        if (req.param("did") != null) {
            JsonObject tracker = server.store().find("trackers", "id", req.param("did"));
            if (tracker == null) {
                return TrackServer.fail(404, "Not found: " + req.param("did"));
            }
            JsonObject r = TrackServer.ok(null);
            r.add("entity", tracker);
            return r;
        }
        JsonObject r = server.get(req, route);
        return r.has("id") ? joined(server.store(), r) : r;
    }

    /**
     * update_asset_settings: the posted alert settings become the asset's alerts; the reply is
     * the asset, as the settings tab reads it.
     */
    static JsonObject assetSettings(TrackServer server, TrackServer.Req req, JsonObject route) {
        JsonObject asset = server.store().find("assets", "id", req.param("asset_id"));
        JsonObject alerts = asset != null && asset.has("alerts") && asset.get("alerts").isJsonObject() ? asset.getAsJsonObject("alerts") : new JsonObject();
        JsonObject body = req.body != null && req.body.isJsonObject() ? req.body.getAsJsonObject() : new JsonObject();
        TrackServer.removals(body);
        // what is not sent (the geofences attached) is kept
        for (Map.Entry<String, JsonElement> e : body.entrySet()) {
            alerts.add(e.getKey(), e.getValue());
        }
        JsonObject fields = new JsonObject();
        fields.add("alerts", alerts);
        if (!server.store().update("assets", req.param("asset_id"), fields)) {
            return TrackServer.fail(404, "Not found: " + req.param("asset_id"));
        }
        return device(server, req, route);
    }

    /** asset/share/update: switches the share; d and the asset's rideURL are the link that opens it (none once switched off). */
    static JsonObject share(TrackServer server, TrackServer.Req req, JsonObject route) {
        String id = req.param("asset_id");
        JsonObject asset = server.store().find("assets", "id", id);
        if (asset == null) {
            return TrackServer.fail(404, "Not found: " + id);
        }
        JsonObject fields = new JsonObject();
        fields.addProperty("shared", Boolean.parseBoolean(req.param("share_switch")));
        fields.addProperty("shareEnd", req.param("end_time"));
        String code = asset.has("shareCode") ? Store.text(asset.get("shareCode")) : "SHARE-" + id.toUpperCase(Locale.ENGLISH);
        fields.addProperty("shareCode", code);
        // the link is kept on the asset while it is shared
        boolean on = Boolean.parseBoolean(req.param("share_switch"));
        fields.addProperty("rideURL", on ? "{base}/share?share_code=" + code + "&share_medium=share" : null);
        server.store().update("assets", id, fields);
        JsonObject r = TrackServer.ok("Updated");
        if (on) {
            r.add("d", fields.get("rideURL"));
        }
        return r;
    }

    /**
     * asset/share/check and asset/live/get: the asset of the share code as get answers it; a code
     * whose sharing was switched off or whose end (shareEnd) has passed is refused.
     */
    static JsonObject liveShare(TrackServer server, TrackServer.Req req, JsonObject route) {
        JsonObject asset = server.store().find("assets", "shareCode", req.param("asset_share_code"));
        Long end = asset == null ? null : TrackServer.time(Store.text(asset.get("shareEnd")), false);
        boolean shared = asset != null && asset.has("shared") && asset.get("shared").getAsBoolean();
        if (asset != null && (!shared || end != null && end < System.currentTimeMillis())) {
            JsonObject r = TrackServer.fail(410, "This live share has ended");
            r.add("ed", r.get("msg"));
            return r;
        }
        return server.get(req, route);
    }

    /**
     * asset/attach and asset/deattach: the tracker and the asset both take the attachment (the
     * asset's earlier tracker is freed), or both lose it.
     */
    static JsonObject tracker(TrackServer server, TrackServer.Req req, JsonObject route) {
        Store store = server.store();
        JsonObject asset = store.find("assets", "id", req.param("asset_id"));
        JsonObject tracker = store.find("trackers", "id", req.param("tracker_id"));
        if (asset == null || tracker == null) {
            return TrackServer.fail(404, "Not found: " + (asset == null ? req.param("asset_id") : req.param("tracker_id")));
        }
        boolean attach = req.key.equals("asset/attach");
        String held = Store.text(tracker.get("assetId"));
        if (attach && held != null && !held.equals(Store.text(asset.get("id")))) {
            return TrackServer.fail(400, "This tracker is attached to another asset");
        }
        JsonObject free = new JsonObject();
        free.add("assetId", com.google.gson.JsonNull.INSTANCE);
        store.update("trackers", Store.text(asset.get("trackerId")), free);
        JsonObject t = new JsonObject();
        t.add("assetId", attach ? asset.get("id") : com.google.gson.JsonNull.INSTANCE);
        store.update("trackers", Store.text(tracker.get("id")), t);
        JsonObject a = new JsonObject();
        a.addProperty("attach", attach);
        a.add("trackerId", attach ? tracker.get("id") : com.google.gson.JsonNull.INSTANCE);
        store.update("assets", Store.text(asset.get("id")), a);
        return TrackServer.ok(attach ? "Tracker attached" : "Tracker detached");
    }

    /** asset/trackers: the trackers the asset may take, those that no other asset holds. */
    static JsonObject freeTrackers(TrackServer server, TrackServer.Req req, JsonObject route) {
        JsonArray free = new JsonArray();
        for (JsonObject t : server.store().list("trackers")) {
            String held = Store.text(t.get("assetId"));
            if (held == null || held.equals(req.param("asset_id"))) {
                free.add(t);
            }
        }
        return TrackServer.whole(free);
    }

    /** driver/attach and driver/dettach: the asset's driver, and the vehicle the driver lists. */
    static JsonObject driver(TrackServer server, TrackServer.Req req, JsonObject route) {
        Store store = server.store();
        JsonObject asset = store.find("assets", "id", req.param("asset_id"));
        JsonObject driver = store.find("drivers", "id", req.param("driver_id"));
        if (asset == null || driver == null) {
            return TrackServer.fail(404, "Not found: " + (asset == null ? req.param("asset_id") : req.param("driver_id")));
        }
        boolean attach = req.key.equals("driver/attach");
        JsonObject a = new JsonObject();
        if (attach) {
            // a driver drives one vehicle at a time
            for (JsonObject other : store.list("assets")) {
                if (Store.text(driver.get("id")).equals(Store.text(other.get("driverId")))) {
                    JsonObject none = new JsonObject();
                    none.add("driverId", com.google.gson.JsonNull.INSTANCE);
                    store.update("assets", Store.text(other.get("id")), none);
                }
            }
        }
        a.add("driverId", attach ? driver.get("id") : com.google.gson.JsonNull.INSTANCE);
        store.update("assets", Store.text(asset.get("id")), a);
        JsonObject d = new JsonObject();
        d.add("vehicle", attach ? asset.get("title") : com.google.gson.JsonNull.INSTANCE);
        store.update("drivers", Store.text(driver.get("id")), d);
        return TrackServer.ok(attach ? "Driver attached" : "Driver detached");
    }

    /** asset/route/detach: the asset no longer follows its route (the route is left without it). */
    static JsonObject routeDetach(TrackServer server, TrackServer.Req req, JsonObject route) {
        JsonObject r = RouteReplies.attachedTo(server.store(), req.param("asset_id"));
        if (r == null) {
            return TrackServer.fail(404, "No route for " + req.param("asset_id"));
        }
        RouteReplies.detach(server.store(), Store.text(r.get("id")));
        return TrackServer.ok("Route detached");
    }

    /** support/status/update: the ticket is closed with the remark, and no longer offers closing. */
    static JsonObject supportClose(TrackServer server, TrackServer.Req req, JsonObject route) {
        JsonObject fields = new JsonObject();
        fields.addProperty("remarks", req.param("remarks"));
        fields.addProperty("status", "Closed");
        fields.addProperty("action", false);
        if (!server.store().update("supports", req.param("support_id"), fields)) {
            return TrackServer.fail(404, "Not found: " + req.param("support_id"));
        }
        JsonObject r = TrackServer.ok("Closed");
        r.addProperty("d", req.param("support_id"));
        return r;
    }

    // ---- key/value lists ----

    /**
     * A list as key/value pairs (KeyValueResponse): key the item's id, value the route's "value"
     * template (default "{title}").
     */
    static JsonObject keyValues(TrackServer server, TrackServer.Req req, JsonObject route) {
        JsonObject r = server.list(req, route);
        JsonArray out = new JsonArray();
        for (JsonElement e : r.getAsJsonArray("data")) {
            JsonObject kv = new JsonObject();
            kv.add("key", e.getAsJsonObject().get("id"));
            kv.addProperty("value", TrackServer.fill(str(route, "value", "{title}"), e.getAsJsonObject()));
            out.add(kv);
        }
        r.add("data", out);
        return r;
    }

    /** asset/employees: employees (of the roles in emp_roles, if given) as EmpManager rows. */
    static JsonObject employees(TrackServer server, TrackServer.Req req, JsonObject route) {
        String roles = req.param("emp_roles");
        JsonArray out = new JsonArray();
        for (JsonObject a : server.store().list("assets")) {
            String role = Store.text(a.get("role"));
            if ("EMPLOYEE".equals(Store.text(a.get("assetType")))
                    && (roles == null || roles.isEmpty() || (role != null && Arrays.asList(roles.toLowerCase().split(",")).contains(role.toLowerCase())))) {
                JsonObject m = new JsonObject();
                for (String f : new String[]{"id", "title", "number", "color", "assetType"}) {
                    m.add(f, a.get(f));
                }
                out.add(m);
            }
        }
        JsonObject r = TrackServer.ok(null);
        r.add("data", out);
        return r;
    }

    // ---- computed from trips, alerts and positions ----

    /** The chosen assets (asset_ids), else the session user's assets, of that type. */
    static List<JsonObject> chosen(Store store, TrackServer.Req req, String type) {
        String ids = req.param("asset_ids");
        List<String> wanted = ids == null || ids.isEmpty() ? null : Arrays.asList(ids.split(","));
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject a : store.list("assets")) {
            boolean users = a.has("users") && a.getAsJsonArray("users").contains(new JsonPrimitive(String.valueOf(req.userId)));
            if ((wanted != null ? wanted.contains(Store.text(a.get("id"))) : users) && type.equals(Store.text(a.get("assetType")))) {
                out.add(a);
            }
        }
        return out;
    }

    /** Items of the collection whose assetId is one of the assets and whose field lies in the range. */
    static List<JsonObject> of(Store store, String collection, List<JsonObject> assets, String field, Long from, Long to) {
        List<String> ids = new ArrayList<>();
        for (JsonObject a : assets) {
            ids.add(Store.text(a.get("id")));
        }
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : store.list(collection)) {
            Long t = TrackServer.time(Store.text(o.get(field)), false);
            if (ids.contains(Store.text(o.get("assetId"))) && (from == null || (t != null && t >= from)) && (to == null || (t != null && t <= to))) {
                out.add(o);
            }
        }
        return out;
    }

    /** The number in a text such as "18.4 km" (0 when there is none). */
    private static double number(JsonElement e) {
        String s = Store.text(e);
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("-?\\d+(\\.\\d+)?").matcher(s == null ? "" : s);
        return m.find() ? Double.parseDouble(m.group()) : 0;
    }

    /** Minutes in a text such as "1 h", "50 min" or "1 h 5 min". */
    static double minutes(JsonElement e) {
        String s = Store.text(e);
        double total = 0;
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("(\\d+(?:\\.\\d+)?)\\s*(h|min)").matcher(s == null ? "" : s);
        while (m.find()) {
            total += Double.parseDouble(m.group(1)) * (m.group(2).equals("h") ? 60 : 1);
        }
        return total;
    }

    private static String oneDecimal(double v) {
        return String.format(Locale.ENGLISH, "%.1f", v).replace(".0", "");
    }

    private static JsonObject tile(String channel, Object value, String top, String bottom) {
        JsonObject t = new JsonObject();
        t.addProperty("channelType", channel);
        // as text, which the tile shows as it is (a JSON number would read 3.0)
        t.addProperty("value", String.valueOf(value));
        t.addProperty("labelTop", top);
        t.addProperty("labelBottom", bottom);
        return t;
    }

    /**
     * dashboard: tiles of the chosen vehicles (asset_ids, else the user's): their state, trips and
     * alerts; and of the chosen assets (of type ASSET) apart: how many, and how many are offline.
     */
    static JsonObject dashboard(TrackServer server, TrackServer.Req req, JsonObject route) {
        Store store = server.store();
        List<JsonObject> assets = chosen(store, req, "VEHICLE");
        List<JsonObject> others = chosen(store, req, "ASSET");
        int offline = 0;
        for (JsonObject a : others) {
            if ("OFFLINE".equals(Store.text(a.get("status")))) {
                offline++;
            }
        }
        int moving = 0;
        for (JsonObject a : assets) {
            if ("MOVING".equals(Store.text(a.get("status")))) {
                moving++;
            }
        }
        List<JsonObject> trips = of(store, "trips", assets, "start", null, null);
        double km = 0;
        for (JsonObject t : trips) {
            km += number(t.get("distance"));
        }
        JsonArray vehicles = new JsonArray();
        vehicles.add(tile("vehicles", assets.size(), "Total", "vehicles"));
        vehicles.add(tile("vehicles", moving, "Moving", "now"));
        vehicles.add(tile("vehicles", assets.size() - moving, "Parked", "now"));
        JsonArray activity = new JsonArray();
        activity.add(tile("trips", trips.size(), "Trips", "completed"));
        activity.add(tile("alerts", of(store, "alerts", assets, "time", null, null).size(), "Alerts", "raised"));
        activity.add(tile("trips", oneDecimal(km) + " km", "Distance", "driven"));
        JsonObject data = new JsonObject();
        data.add("Vehicles", vehicles);
        data.add("Trips", activity);
        if (!others.isEmpty()) {
            JsonArray tracked = new JsonArray();
            tracked.add(tile("assets", others.size(), "Tracked", "assets"));
            tracked.add(tile("assets", offline, "Offline", "now"));
            data.add("Assets", tracked);
        }
        JsonObject r = TrackServer.ok(null);
        r.add("data", data);
        return r;
    }

    /**
     * insights: distance, drive time and idle time of the chosen vehicles' trips in the range
     * (start_time, end_time): totals, a chart by day, time split and a table by vehicle.
     */
    static JsonObject insights(TrackServer server, TrackServer.Req req, JsonObject route) {
        Store store = server.store();
        List<JsonObject> assets = chosen(store, req, "VEHICLE");
        Long from = TrackServer.time(req.param("start_time"), false);
        Long to = TrackServer.time(req.param("end_time"), true);
        String[] names = {"Distance", "Drive time", "Idle"};
        String[] units = {"km", "min", "min"};
        String[] colors = {"#1565C0", "#2E7D32", "#995C00"};
        // the utilization slices carry the app's black percentages: light tints of the tiles' colours
        String[] slices = {null, "#A5D6A7", "#FFCC80"};
        double[] totals = new double[3];
        Map<String, double[]> byDay = new java.util.TreeMap<>();
        JsonArray table = new JsonArray();
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        for (JsonObject a : assets) {
            double[] row = new double[3];
            for (JsonObject t : of(store, "trips", java.util.Collections.singletonList(a), "start", from, to)) {
                double[] v = {number(t.get("distance")), minutes(t.get("time")), minutes(t.get("idle"))};
                double[] d = byDay.computeIfAbsent(day.format(new Date(TrackServer.time(Store.text(t.get("start")), false))), k -> new double[3]);
                for (int i = 0; i < 3; i++) {
                    row[i] += v[i];
                    d[i] += v[i];
                    totals[i] += v[i];
                }
            }
            JsonArray cells = new JsonArray();
            cells.add(Store.text(a.get("title")));
            for (double v : row) {
                cells.add(oneDecimal(v));
            }
            table.add(cells);
        }
        // the change against the period of the same length just before
        double[] before = new double[3];
        if (from != null && to != null) {
            for (JsonObject t : of(store, "trips", assets, "start", 2 * from - to - 1, from - 1)) {
                double[] v = {number(t.get("distance")), minutes(t.get("time")), minutes(t.get("idle"))};
                for (int i = 0; i < 3; i++) {
                    before[i] += v[i];
                }
            }
        }
        JsonObject data = new JsonObject();
        JsonObject chart = new JsonObject();
        JsonArray split = new JsonArray();
        SimpleDateFormat label = new SimpleDateFormat("dd MMM", Locale.ENGLISH);
        for (int i = 0; i < 3; i++) {
            JsonObject tab = new JsonObject();
            tab.addProperty("value", oneDecimal(totals[i]));
            tab.addProperty("label", units[i]);
            tab.addProperty("cc", colors[i]);
            long change = before[i] == 0 ? 0 : Math.round((totals[i] - before[i]) * 100 / before[i]);
            tab.addProperty("diff", before[i] == 0 ? "" : (change >= 0 ? "+" : "") + change + "%");
            tab.addProperty("diffColor", change >= 0 ? "#2E7D32" : "#C62828");
            data.add(names[i], tab);
            JsonObject c = new JsonObject();
            JsonArray x = new JsonArray();
            JsonArray y = new JsonArray();
            for (Map.Entry<String, double[]> d : byDay.entrySet()) {
                try {
                    x.add(label.format(day.parse(d.getKey())));
                } catch (java.text.ParseException e) {
                    x.add(d.getKey());
                }
                y.add(d.getValue()[i]);
            }
            c.add("xAxis", x);
            c.add("values", y);
            c.addProperty("unit", units[i]);
            chart.add(names[i], c);
            if (i > 0) {
                JsonObject s = new JsonObject();
                s.addProperty("label", names[i]);
                s.addProperty("cc", slices[i]);
                s.addProperty("value", totals[i]);
                split.add(s);
            }
        }
        JsonArray headers = new JsonArray();
        headers.add("Vehicle");
        for (int i = 0; i < 3; i++) {
            headers.add(names[i] + " (" + units[i] + ")");
        }
        JsonObject r = TrackServer.ok(null);
        r.add("data", data);
        r.add("chart", chart);
        r.add("utilzation", split);
        r.add("headers", headers);
        r.add("dataReport", table);
        return r;
    }

    /** trips: the trips as the engine lists them, their date and times as text from start and length. */
    static JsonObject trips(TrackServer server, TrackServer.Req req, JsonObject route) {
        JsonObject r = server.list(req, route);
        for (JsonElement e : r.getAsJsonArray("data")) {
            tripTimes(e.getAsJsonObject(), req.userId);
        }
        return r;
    }

    /** Sets the trip's date, startTime, endTime, startDateTime and endDateTime from its start and time. */
    static void tripTimes(JsonObject trip, String userId) {
        Long start = TrackServer.time(Store.text(trip.get("start")), false);
        if (start == null) {
            return;
        }
        long end = start + Math.round(minutes(trip.get("time")) * 60000);
        trip.addProperty("date", TrackServer.format("dd MMM yyyy", userId, start));
        trip.addProperty("startTime", TrackServer.format("hh:mm a", userId, start));
        trip.addProperty("endTime", TrackServer.format("hh:mm a", userId, end));
        trip.addProperty("startDateTime", TrackServer.format("dd MMM yyyy hh:mm a", userId, start));
        trip.addProperty("endDateTime", TrackServer.format("dd MMM yyyy hh:mm a", userId, end));
    }

    /** alerts: the alerts as the engine lists them, their date and how long ago from time. */
    static JsonObject alerts(TrackServer server, TrackServer.Req req, JsonObject route) {
        JsonObject r = server.list(req, route);
        for (JsonElement e : r.getAsJsonArray("data")) {
            JsonObject alert = e.getAsJsonObject();
            Long time = TrackServer.time(Store.text(alert.get("time")), false);
            if (time != null) {
                alert.addProperty("date", TrackServer.format("dd MMM yyyy hh:mm a", req.userId, time));
                alert.addProperty("friendlyDate", TrackServer.ago(time));
            }
        }
        return r;
    }

    /** asset/direction: the way from route_start_point to where the asset is, with its length and time. */
    static JsonObject direction(TrackServer server, TrackServer.Req req, JsonObject route) {
        JsonObject asset = server.store().find("assets", "id", req.param("asset_id"));
        if (asset == null) {
            return TrackServer.fail(404, "Not found: " + req.param("asset_id"));
        }
        JsonArray path = new JsonArray();
        String start = req.param("route_start_point");
        if (start != null && start.contains(",")) {
            path.add(point(Double.parseDouble(start.split(",")[0]), Double.parseDouble(start.split(",")[1])));
        }
        path.add(point(asset.get("lat").getAsDouble(), asset.get("lng").getAsDouble()));
        double km = PlaceReplies.metres(path) / 1000;
        JsonObject r = TrackServer.ok(null);
        r.add("path", path);
        r.addProperty("distance", String.format(Locale.ENGLISH, "%.1f km", km));
        // at 30 km/h in town
        r.addProperty("time", Math.max(1, Math.round(km * 2)) + " min");
        return r;
    }

    private static JsonObject point(double lat, double lng) {
        JsonObject p = new JsonObject();
        p.addProperty("lat", lat);
        p.addProperty("lng", lng);
        return p;
    }

    /** asset/timeline: the asset's trips of that date (dd/MM/yyyy) as timeline items, with totals. */
    static JsonObject timeline(TrackServer server, TrackServer.Req req, JsonObject route) {
        Store store = server.store();
        JsonObject asset = store.find("assets", "id", req.param("asset_id"));
        if (asset == null) {
            return TrackServer.fail(404, "Not found: " + req.param("asset_id"));
        }
        Long from = TrackServer.time(req.param("date"), false);
        Long to = TrackServer.time(req.param("date"), true);
        List<JsonObject> trips = of(store, "trips", java.util.Collections.singletonList(asset), "start", from, to);
        JsonArray items = new JsonArray();
        double km = 0;
        for (JsonObject t : trips) {
            tripTimes(t, req.userId);
            km += number(t.get("distance"));
            JsonObject item = new JsonObject();
            item.addProperty("icon", "{base}/files/trip.png");
            item.addProperty("iconBgColor", "#1565C0");
            item.addProperty("bgColor", "#E3F2FD");
            item.addProperty("textColor", "#212121");
            item.addProperty("label", "Trip " + Store.text(t.get("distance")));
            item.addProperty("date", Store.text(t.get("startTime")) + " - " + Store.text(t.get("endTime")));
            item.add("timeTaken", t.get("time"));
            item.add("address", Store.path(t, "last.address"));
            item.add("time", t.get("start"));
            items.add(item);
        }
        JsonArray widgets = new JsonArray();
        widgets.add(widget("Trips", String.valueOf(trips.size())));
        widgets.add(widget("Distance", oneDecimal(km) + " km"));
        JsonObject r = TrackServer.ok(trips.isEmpty() ? "No trips on " + req.param("date") : null);
        r.add("widgets", widgets);
        r.add("items", items);
        return r;
    }

    private static JsonObject widget(String label, String value) {
        JsonObject w = new JsonObject();
        w.addProperty("type", 1);
        w.addProperty("label", label);
        w.addProperty("labelC", "#616161");
        w.addProperty("value", value);
        w.addProperty("textColor", "#212121");
        w.addProperty("iconBgColor", "#E3F2FD");
        return w;
    }

    // ---- fuel ----

    /** fuel/rate/setting/update: the sent currency and rates; the rates not sent are kept. */
    static JsonObject fuelUpdate(TrackServer server, TrackServer.Req req, JsonObject route) {
        Store store = server.store();
        JsonObject item = store.find("fuel_settings", "id", req.userId);
        JsonObject body = req.body != null && req.body.isJsonObject() ? req.body.getAsJsonObject() : new JsonObject();
        JsonObject rate = item != null && item.has("rate") ? item.getAsJsonObject("rate") : new JsonObject();
        if (body.has("rate") && body.get("rate").isJsonObject()) {
            for (Map.Entry<String, JsonElement> e : body.getAsJsonObject("rate").entrySet()) {
                rate.add(e.getKey(), e.getValue());
            }
        }
        JsonObject fields = new JsonObject();
        fields.add("rate", rate);
        if (body.has("currency")) {
            fields.add("currency", body.get("currency"));
        }
        if (item == null) {
            fields.addProperty("id", req.userId);
            store.insert("fuel_settings", fields);
        } else {
            store.update("fuel_settings", req.userId, fields);
        }
        JsonObject r = server.get(req, route);
        r.addProperty("msg", "Updated");
        return r;
    }

    private static String str(JsonObject o, String name, String def) {
        return o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsString() : def;
    }

    private static JsonObject view(Store store, String collection) {
        JsonObject views = store.doc("views");
        return views != null && views.has(collection) ? views.getAsJsonObject(collection) : new JsonObject();
    }
}
