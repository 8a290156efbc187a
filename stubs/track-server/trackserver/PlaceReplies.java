package trackserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Locale;

/**
 * Part of the server stand-in (stubs/track-server): the computed replies of places, geofences and
 * stoppages (custom actions of the route table, see TrackServer): reverse geocoding from the
 * stored places, a place's geo data and tag list, a vehicle's attached geofences and the
 * customer's chosen stoppages.
 */
final class PlaceReplies {

    /** Within this distance (metres) a point takes the address of the nearest place. */
    private static final double NEAR = 1000;

    private PlaceReplies() {
    }

    /**
     * reverse: the address of the place nearest to lat/lng when one lies within NEAR metres,
     * otherwise the coordinates as text.
     */
    static JsonObject reverse(TrackServer server, TrackServer.Req req, JsonObject route) {
        JsonObject r = TrackServer.ok(null);
        r.addProperty("address", address(server.store(), null, Double.parseDouble(req.param("lat")), Double.parseDouble(req.param("lng"))));
        return r;
    }

    /** The address of the place (other than the one of id skip) nearest to the point, else the point as text. */
    static String address(Store store, String skip, double lat, double lng) {
        String best = null;
        double nearest = NEAR;
        for (JsonObject p : store.list("places")) {
            if (p.has("lat") && p.has("lng") && p.has("address") && !p.get("id").getAsString().equals(skip)) {
                double d = metres(lat, lng, p.get("lat").getAsDouble(), p.get("lng").getAsDouble());
                if (d <= nearest) {
                    nearest = d;
                    best = p.get("address").getAsString();
                }
            }
        }
        return best != null ? best : String.format(Locale.ENGLISH, "%.5f, %.5f", lat, lng);
    }

    /** Great-circle distance in metres. */
    static double metres(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** The length in metres of a path of {lat, lng} points: the sum of its legs. */
    static double metres(JsonArray path) {
        double metres = 0;
        for (int i = 1; i < path.size(); i++) {
            JsonObject a = path.get(i - 1).getAsJsonObject();
            JsonObject b = path.get(i).getAsJsonObject();
            metres += metres(a.get("lat").getAsDouble(), a.get("lng").getAsDouble(), b.get("lat").getAsDouble(), b.get("lng").getAsDouble());
        }
        return metres;
    }

    /**
     * place/list, place/get, get/address: the list as the engine answers it, each place with its
     * tag list (the customer's PLACE tags, each with the place's value from its "tags" map) and
     * whether tasks are set at it. A place whose geoData is not of its point (made or moved
     * through the app) is geocoded first: address and geoData are stored with it.
     */
    static JsonObject list(TrackServer server, TrackServer.Req req, JsonObject route) {
        Store store = server.store();
        for (JsonObject place : store.list("places")) {
            JsonObject geo = place.has("geoData") && place.get("geoData").isJsonObject() ? place.getAsJsonObject("geoData") : new JsonObject();
            if (place.has("lat") && place.has("lng") && !(place.get("lat").equals(geo.get("lat")) && place.get("lng").equals(geo.get("lng")))) {
                geo = new JsonObject();
                geo.add("lat", place.get("lat"));
                geo.add("lng", place.get("lng"));
                geo.addProperty("address", address(store, place.get("id").getAsString(), place.get("lat").getAsDouble(), place.get("lng").getAsDouble()));
                JsonObject change = new JsonObject();
                change.add("address", geo.get("address"));
                change.add("geoData", geo);
                store.update("places", place.get("id").getAsString(), change);
            }
        }
        JsonObject r = server.list(req, route);
        String field = route.has("field") ? route.get("field").getAsString() : "data";
        for (JsonElement e : r.getAsJsonArray(field)) {
            JsonObject place = e.getAsJsonObject();
            JsonObject values = place.has("tags") && place.get("tags").isJsonObject() ? place.getAsJsonObject("tags") : new JsonObject();
            JsonArray tags = new JsonArray();
            for (JsonObject tag : store.list("tags")) {
                if ("PLACE".equals(Store.text(tag.get("entity")))) {
                    tag.add("value", values.get(tag.get("id").getAsString()));
                    tags.add(tag);
                }
            }
            place.add("tag", tags);
            place.addProperty("task", store.find("tasks", "placeId", place.get("id").getAsString()) != null);
        }
        return r;
    }

    /**
     * geo/list: the geofences; with asset_id and attach_type, only those not yet attached to that
     * asset for that type (its entry or exit geofences).
     */
    static JsonObject fences(TrackServer server, TrackServer.Req req, JsonObject route) {
        JsonObject asset = req.param("asset_id") == null ? null : server.store().find("assets", "id", req.param("asset_id"));
        JsonElement attached = asset == null ? null
                : Store.path(asset, "alerts." + ("exit".equals(req.param("attach_type")) ? "gtExit" : "gtEnter"));
        if (attached == null || !attached.isJsonObject() || attached.getAsJsonObject().size() == 0) {
            return server.list(req, route);
        }
        JsonObject excluding = route.deepCopy();
        excluding.getAsJsonObject("filters").addProperty("attached", "!id");
        req.query.put("attached", String.join(",", attached.getAsJsonObject().keySet()));
        return server.list(req, excluding);
    }

    /**
     * geo/attach and geo/deattach: adds (attach) or removes the geofence in the asset's entry or
     * exit geofences (alerts.gtEnter / gtExit, id to title) and answers them as data.
     */
    static JsonObject attach(TrackServer server, TrackServer.Req req, JsonObject route) {
        Store store = server.store();
        JsonObject asset = store.find("assets", "id", req.param("asset_id"));
        JsonObject fence = store.find("geofences", "id", req.param("geotarget_id"));
        if (asset == null || fence == null) {
            return TrackServer.fail(404, "Not found");
        }
        String field = "exit".equals(req.param("attach_type")) ? "gtExit" : "gtEnter";
        JsonObject alerts = asset.has("alerts") && asset.get("alerts").isJsonObject() ? asset.getAsJsonObject("alerts") : new JsonObject();
        JsonObject attached = alerts.has(field) && alerts.get(field).isJsonObject() ? alerts.getAsJsonObject(field) : new JsonObject();
        if (route.has("detach")) {
            attached.remove(fence.get("id").getAsString());
        } else {
            attached.add(fence.get("id").getAsString(), fence.get("title"));
        }
        alerts.add(field, attached);
        JsonObject change = new JsonObject();
        change.add("alerts", alerts);
        store.update("assets", asset.get("id").getAsString(), change);
        JsonObject r = TrackServer.ok(route.has("detach") ? "Detached" : "Attached");
        r.add("data", attached);
        return r;
    }

    /**
     * listStoppage (every geofence, those chosen selected) and getStoppage (the chosen ones): the
     * customer's stoppages as key (geofence id), value (title) and selected.
     */
    static JsonObject stoppages(TrackServer server, TrackServer.Req req, JsonObject route) {
        JsonObject chosen = server.store().find("stoppage_choices", "id", "customer");
        JsonArray ids = chosen != null && chosen.has("geotargetIds") ? chosen.getAsJsonArray("geotargetIds") : new JsonArray();
        JsonObject all = new JsonObject();
        all.addProperty("action", "list");
        all.addProperty("collection", "geofences");
        JsonObject r = server.list(req, all);
        JsonArray data = new JsonArray();
        for (JsonElement e : r.getAsJsonArray("data")) {
            JsonObject fence = e.getAsJsonObject();
            JsonObject s = new JsonObject();
            s.add("key", fence.get("id"));
            s.add("value", fence.get("title"));
            s.addProperty("selected", ids.contains(fence.get("id")));
            if (!route.has("chosen") || ids.contains(fence.get("id"))) {
                data.add(s);
            }
        }
        r.add("data", data);
        r.addProperty("count", data.size());
        return r;
    }

    /** updateStoppage: keeps the customer's chosen geofences (geotarget_ids, comma separated). */
    static JsonObject chooseStoppages(TrackServer server, TrackServer.Req req, JsonObject route) {
        JsonArray ids = new JsonArray();
        String given = req.param("geotarget_ids");
        for (String id : given == null ? new String[0] : given.split(",")) {
            if (!id.trim().isEmpty()) {
                ids.add(id.trim());
            }
        }
        JsonObject choice = new JsonObject();
        choice.addProperty("id", "customer");
        choice.add("geotargetIds", ids);
        if (!server.store().update("stoppage_choices", "customer", choice)) {
            server.store().insert("stoppage_choices", choice);
        }
        return TrackServer.ok("Updated");
    }

    /** An update that sets the field to JSON null (the store keeps fields it is not given). */
    static JsonObject nulled(String field) {
        JsonObject o = new JsonObject();
        o.add(field, com.google.gson.JsonNull.INSTANCE);
        return o;
    }
}
