package trackserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Part of the server stand-in (stubs/track-server): the computed replies of visitors. One visitors
 * record answers the visitors list, the in/out lists and the request screens, its title, icon,
 * flat and company taken from its type, flat and company, and its status label, colour and actions
 * from its status key. One visitor_types record answers the type list, the type detail and the
 * companies list.
 */
final class VisitorReplies {
    private static final String TIME = "dd MMM HH:mm";
    /**
     * Per status key: label, colour, approval and its label colour, then the actions (key, label,
     * light fill under dark text). A refusal is keyed CANCELED, the key the app gives the cancel icon.
     */
    private static final String[][] STATES = {
            {"PENDING", "Waiting", "#995C00", "Pending", "#995C00", "IN", "Allow in", "#C8E6C9", "CANCELED", "Reject", "#FFCDD2"},
            {"IN", "Inside", "#2E7D32", "Approved", "#2E7D32", "OUT", "Mark out", "#FFCDD2"},
            {"OUT", "Left", "#616161", "Approved", "#2E7D32"},
            {"CANCELED", "Rejected", "#D32F2F", "Rejected", "#D32F2F"}};

    private VisitorReplies() {
    }

    /**
     * visitor/list, visitor/in/list, visitor/out/list, visitor/get/by/iden: the page, each visitor
     * presented; the route's "only" keeps the visitors of that status (those inside, to mark out).
     */
    static JsonObject list(TrackServer server, TrackServer.Req req, JsonObject route) {
        JsonObject r = server.list(req, route);
        JsonArray kept = new JsonArray();
        for (JsonElement e : r.getAsJsonArray("data")) {
            if (!route.has("only") || route.get("only").getAsString().equals(Store.text(e.getAsJsonObject().get("status")))) {
                kept.add(present(e.getAsJsonObject()));
            }
        }
        r.add("data", kept);
        r.addProperty("count", kept.size());
        return r;
    }

    /** visitor/get: the visitor presented. */
    static JsonObject get(TrackServer server, TrackServer.Req req, JsonObject route) {
        JsonObject v = TrackServer.store().find("visitors", "id", req.param("visitor_id"));
        return v == null ? TrackServer.fail(404, "Not found: " + req.param("visitor_id")) : merge(TrackServer.ok(null), present(v));
    }

    /**
     * visitor/find/or/create: with an otp, the visitor it was given to (notFound when none);
     * otherwise a new visitor request, waiting at the gate. Answers the visitor presented.
     */
    static JsonObject findOrCreate(TrackServer server, TrackServer.Req req, JsonObject route) {
        Store store = TrackServer.store();
        JsonObject fields = req.body != null && req.body.isJsonObject() ? req.body.getAsJsonObject().deepCopy() : new JsonObject();
        String otp = Store.text(fields.get("otp"));
        if (otp != null && !otp.isEmpty()) {
            JsonObject found = store.find("visitors", "otp", otp);
            if (found == null) {
                JsonObject r = TrackServer.ok("No visitor has the OTP " + otp);
                r.addProperty("notFound", true);
                return r;
            }
            return merge(TrackServer.ok(null), present(found));
        }
        // the posted iden is the visitor's vehicle number; the visitor number is given here
        if (store.find("visitor_types", "id", Store.text(fields.get("typeId"))) == null) {
            return TrackServer.fail(400, "Please select a visitor type");
        }
        if (fields.has("iden")) {
            fields.add("vehicleNo", fields.remove("iden"));
        }
        int last = 300;
        for (JsonObject v : store.list("visitors")) {
            String iden = String.valueOf(Store.text(v.get("iden")));
            last = iden.matches("VIS-\\d+") ? Math.max(last, Integer.parseInt(iden.substring(4))) : last;
        }
        fields.addProperty("iden", "VIS-" + (last + 1));
        fields.addProperty("status", "PENDING");
        fields.addProperty("created", System.currentTimeMillis());
        fields.addProperty("createdBy", req.userId);
        JsonObject user = store.find("users", "id", req.userId);
        fields.addProperty("issuedBy", user == null ? "" : Store.text(user.get("firstName")) + " " + Store.text(user.get("lastName")));
        String id = store.insert("visitors", fields);
        return merge(TrackServer.ok("Created"), present(store.find("visitors", "id", id)));
    }

    /** visitor/status/update: the new status (and reason); going out keeps the time. */
    static JsonObject status(TrackServer server, TrackServer.Req req, JsonObject route) {
        JsonObject fields = new JsonObject();
        fields.addProperty("status", req.param("status"));
        if (req.param("visitor_reason") != null) {
            fields.addProperty("reason", req.param("visitor_reason"));
        }
        if ("OUT".equalsIgnoreCase(req.param("status"))) {
            fields.addProperty("outTime", System.currentTimeMillis());
        }
        if (!TrackServer.store().update("visitors", req.param("visitor_id"), fields)) {
            return TrackServer.fail(404, "Not found: " + req.param("visitor_id"));
        }
        return TrackServer.ok("Updated");
    }

    /** visitor/type/list and visitor/type/search/list: the page, each type as its list row. */
    static JsonObject types(TrackServer server, TrackServer.Req req, JsonObject route) {
        JsonObject r = server.list(req, route);
        for (JsonElement e : r.getAsJsonArray("data")) {
            JsonObject t = e.getAsJsonObject();
            JsonObject feature = t.has("feature") ? t.getAsJsonObject("feature") : new JsonObject();
            for (String f : new String[]{"name", "contact", "iden", "slot", "company", "otp", "thumb"}) {
                t.addProperty(f, feature.has(f) && feature.get(f).getAsBoolean());
            }
            t.add("status", label(t).get("value"));
            t.add("createTime", t.get("created"));
        }
        return r;
    }

    /** visitor/type/get: the type with its status as key/value and the action that changes it. */
    static JsonObject type(TrackServer server, TrackServer.Req req, JsonObject route) {
        JsonObject t = TrackServer.store().find("visitor_types", "id", req.param("visitor_type_id"));
        if (t == null) {
            return TrackServer.fail(404, "Not found: " + req.param("visitor_type_id"));
        }
        JsonObject status = label(t);
        boolean active = "ACTIVE".equals(status.get("key").getAsString());
        t.add("status", status);
        JsonArray actions = new JsonArray();
        actions.add(action(active ? "INACTIVE" : "ACTIVE", active ? "Deactivate" : "Activate", active ? "#D32F2F" : "#2E7D32"));
        t.add("action", actions);
        return merge(TrackServer.ok(null), t);
    }

    /** visitor/company/list: the companies of the visitor type (of every type when none is given). */
    static JsonObject companies(TrackServer server, TrackServer.Req req, JsonObject route) {
        String typeId = req.param("visitor_type_id");
        JsonArray data = new JsonArray();
        for (JsonObject t : TrackServer.store().list("visitor_types")) {
            if (typeId == null || typeId.isEmpty() || typeId.equals(Store.text(t.get("id")))) {
                for (JsonElement c : t.has("companies") ? t.getAsJsonArray("companies") : new JsonArray()) {
                    c.getAsJsonObject().add("visitorTypeId", t.get("id"));
                    data.add(c);
                }
            }
        }
        return TrackServer.whole(data);
    }

    /** The visitor as the lists and request screens read it. */
    private static JsonObject present(JsonObject v) {
        Store store = TrackServer.store();
        JsonObject type = store.find("visitor_types", "id", Store.text(v.get("typeId")));
        JsonObject flat = store.find("flats", "id", Store.text(v.get("empCustomerId")));
        JsonObject company = null;
        for (JsonElement c : type != null && type.has("companies") ? type.getAsJsonArray("companies") : new JsonArray()) {
            if (Store.text(c.getAsJsonObject().get("id")).equals(Store.text(v.get("companyId")))) {
                company = c.getAsJsonObject();
            }
        }
        v.add("typeIcon", type == null ? null : type.get("icon"));
        v.add("flat", flat == null ? null : flat.get("value"));
        v.add("company", company == null ? null : company.get("title"));
        v.add("companyIcon", company == null ? null : company.get("icon"));
        v.add("title", company != null && Store.text(v.get("name")) == null ? company.get("title") : v.get("name"));
        v.addProperty("created", time(v.get("created")));
        v.addProperty("expired", time(v.get("outTime")));
        String key = Store.text(v.get("status"));
        String[] state = STATES[0];
        for (String[] s : STATES) {
            if (s[0].equalsIgnoreCase(String.valueOf(key))) {
                state = s;
            }
        }
        v.addProperty("statusKey", state[0]);
        v.addProperty("status", state[1]);
        v.addProperty("statusColor", state[2]);
        v.addProperty("state", state[3]);
        v.addProperty("stateColor", state[4]);
        JsonArray actions = new JsonArray();
        for (int i = 5; i + 2 < state.length; i += 3) {
            actions.add(action(state[i], state[i + 1], state[i + 2]));
        }
        v.add("actions", actions);
        v.addProperty("timer", false);
        return v;
    }

    private static JsonObject action(String key, String value, String color) {
        JsonObject a = new JsonObject();
        a.addProperty("key", key);
        a.addProperty("value", value);
        a.addProperty("bgColor", color);
        a.addProperty("textColor", "#212121");
        a.addProperty("clickable", true);
        return a;
    }

    /** A status key as {key, value}: "INACTIVE" gives "Inactive". */
    private static JsonObject label(JsonObject item) {
        String key = Store.text(item.get("status")) == null ? "ACTIVE" : Store.text(item.get("status")).toUpperCase(Locale.ENGLISH);
        JsonObject s = new JsonObject();
        s.addProperty("key", key);
        s.addProperty("value", key.charAt(0) + key.substring(1).toLowerCase(Locale.ENGLISH));
        return s;
    }

    private static String time(JsonElement ms) {
        Long t = TrackServer.time(Store.text(ms), false);
        return t == null ? null : new SimpleDateFormat(TIME, Locale.ENGLISH).format(new Date(t));
    }

    private static JsonObject merge(JsonObject into, JsonObject fields) {
        for (java.util.Map.Entry<String, JsonElement> e : fields.entrySet()) {
            into.add(e.getKey(), e.getValue());
        }
        return into;
    }
}
