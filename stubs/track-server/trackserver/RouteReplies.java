package trackserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

/**
 * Part of the server stand-in (stubs/track-server): the computed replies of bus routes (custom
 * actions of the route table, see TrackServer): the vehicle attached to a route, the vehicles and
 * users to choose from, and the route's riders (collection route_users, one item per rider: route,
 * user and the stop they board at).
 */
final class RouteReplies {

    private RouteReplies() {
    }

    /**
     * route/asset/attach and route/asset/dettach: the route's attached flag and asset (id and
     * title) follow the vehicle attached, or none after a detach.
     */
    static JsonObject attach(TrackServer server, TrackServer.Req req, JsonObject route) {
        Store store = server.store();
        JsonObject change = new JsonObject();
        boolean detach = route.has("detach");
        JsonObject vehicle = store.find("assets", "id", req.param("asset_id"));
        if (!detach && vehicle == null) {
            return TrackServer.fail(404, "Not found: " + req.param("asset_id"));
        }
        change.addProperty("attached", !detach);
        if (detach) {
            change.add("asset", JsonNull.INSTANCE);
        } else {
            JsonObject asset = new JsonObject();
            asset.add("key", vehicle.get("id"));
            asset.add("value", vehicle.get("title"));
            change.add("asset", asset);
        }
        // a vehicle runs one route at a time: the one it ran before is left without it
        JsonObject before = detach ? null : attachedTo(store, req.param("asset_id"));
        if (!store.update("bus_routes", req.param("route_id"), change)) {
            return TrackServer.fail(404, "Not found: " + req.param("route_id"));
        }
        if (before != null && !Store.text(before.get("id")).equals(req.param("route_id"))) {
            detach(store, Store.text(before.get("id")));
        }
        return TrackServer.ok(detach ? "Detached" : "Attached");
    }

    /** The route the vehicle is attached to, or null. */
    static JsonObject attachedTo(Store store, String assetId) {
        for (JsonObject busRoute : store.list("bus_routes")) {
            if (assetId != null && assetId.equals(Store.text(Store.path(busRoute, "asset.key")))) {
                return busRoute;
            }
        }
        return null;
    }

    /** Leaves the route with no vehicle attached. */
    static void detach(Store store, String routeId) {
        JsonObject change = new JsonObject();
        change.addProperty("attached", false);
        change.add("asset", JsonNull.INSTANCE);
        store.update("bus_routes", routeId, change);
    }

    /**
     * asset/route/get: the route the vehicle asset_id is attached to, as its route tab reads it:
     * its path and stops (each stop's time as route/get gives it, and its address), its start and
     * end time as times of day, its start and end at the first and last point of its path, with
     * their addresses, and its length (totalDistance, the sum of its path's legs, in whole km).
     */
    static JsonObject assetRoute(TrackServer server, TrackServer.Req req, JsonObject route) {
        JsonObject busRoute = attachedTo(server.store(), req.param("asset_id"));
        if (busRoute == null) {
            return TrackServer.fail(404, "No route attached");
        }
        timed(server, busRoute);
        for (String end : new String[] {"startTime", "endTime"}) {
            JsonElement t = busRoute.get(end);
            busRoute.addProperty(end, t == null || t.isJsonNull() ? null : TrackServer.format("hh:mm aaa", null, t.getAsLong()));
        }
        JsonArray path = busRoute.has("coordinates") && busRoute.get("coordinates").isJsonArray() ? busRoute.getAsJsonArray("coordinates") : new JsonArray();
        if (path.size() > 0) {
            busRoute.add("start", point(server, path.get(0).getAsJsonObject()));
            busRoute.add("end", point(server, path.get(path.size() - 1).getAsJsonObject()));
        }
        if (path.size() > 1) {
            busRoute.addProperty("totalDistance", Math.round(PlaceReplies.metres(path) / 1000) + " km");
        }
        for (JsonElement stop : busRoute.has("stops") && busRoute.get("stops").isJsonArray() ? busRoute.getAsJsonArray("stops") : new JsonArray()) {
            // a stop drawn on the map comes without an address: it gets the address there, as a seeded one has
            JsonObject at = stop.getAsJsonObject();
            if (!at.has("address")) {
                at.addProperty("address", PlaceReplies.address(server.store(), null, at.get("lat").getAsDouble(), at.get("lng").getAsDouble()));
            }
        }
        JsonObject r = TrackServer.ok(null);
        for (java.util.Map.Entry<String, JsonElement> e : busRoute.entrySet()) {
            r.add(e.getKey(), e.getValue());
        }
        return r;
    }

    /** A point of a route's path as a start or end: its geo (lat, lng and the address there). */
    private static JsonObject point(TrackServer server, JsonObject at) {
        JsonObject geo = at.deepCopy();
        geo.addProperty("address", PlaceReplies.address(server.store(), null, at.get("lat").getAsDouble(), at.get("lng").getAsDouble()));
        JsonObject point = new JsonObject();
        point.add("geo", geo);
        return point;
    }

    /** route/list: the routes as the engine lists them, each with its times and schedule. */
    static JsonObject list(TrackServer server, TrackServer.Req req, JsonObject route) {
        JsonObject r = server.list(req, route);
        for (JsonElement e : r.getAsJsonArray("data")) {
            timed(server, e.getAsJsonObject());
        }
        return r;
    }

    /** route/get: the route, with its times and schedule. */
    static JsonObject get(TrackServer server, TrackServer.Req req, JsonObject route) {
        JsonObject r = server.get(req, route);
        return r.has("id") ? timed(server, r) : r;
    }

    /**
     * Gives the route the start and end time of its configuration and the customer's schedules,
     * the configured one selected (with its chosen days), and each stop its time as the stop list
     * and dialog show it (date: this machine's clock, as the app's), then builds its list row again.
     */
    private static JsonObject timed(TrackServer server, JsonObject busRoute) {
        JsonObject conf = busRoute.has("configuration") && busRoute.get("configuration").isJsonObject()
                ? busRoute.getAsJsonObject("configuration") : new JsonObject();
        busRoute.add("startTime", conf.get("startTime"));
        busRoute.add("endTime", conf.get("endTime"));
        JsonArray days = conf.has("days") && conf.get("days").isJsonArray() ? conf.getAsJsonArray("days") : new JsonArray();
        JsonElement all = Store.path(server.store().doc("customer"), "routeSchedule");
        JsonArray schedules = all != null && all.isJsonArray() ? all.getAsJsonArray().deepCopy() : new JsonArray();
        for (JsonElement s : schedules) {
            JsonObject schedule = s.getAsJsonObject().getAsJsonObject("schedule");
            schedule.addProperty("selected", schedule.get("key").equals(conf.get("schedule")));
            for (JsonElement day : schedule.has("data") ? schedule.getAsJsonArray("data") : new JsonArray()) {
                day.getAsJsonObject().addProperty("selected", days.contains(day.getAsJsonObject().get("key")));
            }
        }
        busRoute.add("schedule", schedules);
        for (JsonElement stop : busRoute.has("stops") && busRoute.get("stops").isJsonArray() ? busRoute.getAsJsonArray("stops") : new JsonArray()) {
            // the app sends a stop's time in ms, also a time of day alone (a small number, not seconds)
            JsonElement t = stop.getAsJsonObject().get("time");
            Long time = t != null && t.isJsonPrimitive() && t.getAsJsonPrimitive().isNumber() ? t.getAsLong() : TrackServer.time(Store.text(t), false);
            stop.getAsJsonObject().addProperty("date", time == null ? null : TrackServer.format("hh:mm aaa", null, time));
        }
        return server.present("bus_routes", busRoute);
    }

    /** route/user/list: the route's riders, each with the user's name and mobile and the stop's name. */
    static JsonObject riders(TrackServer server, TrackServer.Req req, JsonObject route) {
        JsonObject r = server.list(req, route);
        for (JsonElement e : r.getAsJsonArray("data")) {
            JsonObject rider = e.getAsJsonObject();
            JsonObject user = server.store().find("users", "id", Store.text(rider.get("userId")));
            JsonObject busRoute = server.store().find("bus_routes", "id", Store.text(rider.get("routeId")));
            rider.addProperty("name", user == null ? "" : name(user));
            rider.add("mobile", user == null ? JsonNull.INSTANCE : user.get("mobile"));
            String stop = Store.text(rider.get("stoppageId"));
            rider.add("stop", busRoute == null || stop == null ? JsonNull.INSTANCE : stopName(busRoute, stop));
            server.present("route_users", rider);
        }
        return r;
    }

    /** route/asset/search/list: the vehicles as key (id) and value (title), the one attached to route_id selected. */
    static JsonObject vehicles(TrackServer server, TrackServer.Req req, JsonObject route) {
        JsonObject busRoute = server.store().find("bus_routes", "id", req.param("route_id"));
        String attached = busRoute == null ? null : Store.text(Store.path(busRoute, "asset.key"));
        JsonArray data = new JsonArray();
        for (JsonObject asset : server.store().list("assets")) {
            if ("VEHICLE".equals(Store.text(asset.get("assetType")))) {
                data.add(option(asset.get("id"), asset.get("title"), Store.text(asset.get("id")).equals(attached)));
            }
        }
        return page(data);
    }

    /**
     * route/user/search/list and route/stoppage/user/search/list: every user, selected when the
     * user rides the route (at the stop stoppage_id, when given).
     */
    static JsonObject users(TrackServer server, TrackServer.Req req, JsonObject route) {
        JsonArray data = new JsonArray();
        for (JsonObject user : server.store().list("users")) {
            data.add(option(user.get("id"), new com.google.gson.JsonPrimitive(name(user)),
                    rider(server.store(), req.param("route_id"), user.get("id").getAsString(), req.param("stoppage_id")) != null));
        }
        return page(data);
    }

    /**
     * route/user/add/remove and route/stoppage/user/add/remove: the users in add ride the route
     * (boarding at stoppageId, when given); those in remove no longer ride it (or no longer
     * board at that stop).
     */
    static JsonObject addRemove(TrackServer server, TrackServer.Req req, JsonObject route) {
        Store store = server.store();
        String routeId = req.param("routeId");
        String stopId = req.param("stoppageId");
        JsonObject busRoute = store.find("bus_routes", "id", routeId);
        if (busRoute == null) {
            return TrackServer.fail(404, "Not found: " + routeId);
        }
        JsonObject body = req.body.getAsJsonObject();
        for (JsonElement id : body.has("add") ? body.getAsJsonArray("add") : new JsonArray()) {
            JsonObject user = store.find("users", "id", id.getAsString());
            if (user == null) {
                continue;
            }
            JsonObject rider = rider(store, routeId, id.getAsString(), null);
            JsonObject fields = new JsonObject();
            fields.addProperty("routeId", routeId);
            fields.add("userId", user.get("id"));
            if (stopId != null) {
                fields.addProperty("stoppageId", stopId);
            }
            if (rider == null) {
                fields.addProperty("created", System.currentTimeMillis());
                store.insert("route_users", fields);
            } else {
                store.update("route_users", rider.get("id").getAsString(), fields);
            }
        }
        for (JsonElement id : body.has("remove") ? body.getAsJsonArray("remove") : new JsonArray()) {
            JsonObject rider = rider(store, routeId, id.getAsString(), stopId);
            if (rider != null && stopId == null) {
                store.delete("route_users", rider.get("id").getAsString());
            } else if (rider != null) {
                store.update("route_users", rider.get("id").getAsString(), PlaceReplies.nulled("stoppageId"));
            }
        }
        return TrackServer.ok("Updated");
    }

    /** The route_users item of the user on the route (boarding at stopId when not null), or null. */
    private static JsonObject rider(Store store, String routeId, String userId, String stopId) {
        for (JsonObject r : store.list("route_users")) {
            if (String.valueOf(routeId).equals(Store.text(r.get("routeId"))) && userId.equals(Store.text(r.get("userId")))
                    && (stopId == null || stopId.equals(Store.text(r.get("stoppageId"))))) {
                return r;
            }
        }
        return null;
    }

    private static JsonElement stopName(JsonObject busRoute, String stopId) {
        for (JsonElement s : busRoute.has("stops") ? busRoute.getAsJsonArray("stops") : new JsonArray()) {
            if (stopId.equals(Store.text(s.getAsJsonObject().get("id")))) {
                return s.getAsJsonObject().get("name");
            }
        }
        return JsonNull.INSTANCE;
    }

    private static String name(JsonObject user) {
        String first = Store.text(user.get("firstName"));
        String last = Store.text(user.get("lastName"));
        return ((first == null ? "" : first) + " " + (last == null ? "" : last)).trim();
    }

    private static JsonObject option(JsonElement key, JsonElement value, boolean selected) {
        JsonObject o = new JsonObject();
        o.add("id", key);
        o.add("key", key);
        o.add("value", value);
        o.addProperty("selected", selected);
        return o;
    }

    private static JsonObject page(JsonArray data) {
        return TrackServer.whole(data);
    }
}
