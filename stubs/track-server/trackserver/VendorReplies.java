package trackserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Part of the server stand-in (stubs/track-server): the computed replies of vendors (domestic
 * help). One vendors record answers its list row, its detail and its gate pass detail; an entry
 * flips it in or out and keeps its attendance; gate passes and documents are answered with their
 * times as text and a pass's status worked out from its dates.
 */
final class VendorReplies {
    private static final String DAY = "dd MMM yyyy";
    private static final String TIME = "dd MMM HH:mm";
    private static final String GREEN = "#2E7D32";
    private static final String RED = "#D32F2F";
    private static final String AMBER = "#995C00";
    /** The tabs every vendor's detail shows. */
    private static final String TABS = "[{\"key\": \"DETAIL\", \"value\": \"Detail\"}, {\"key\": \"GATEPASS\", \"value\": \"Gate Pass\"},"
            + " {\"key\": \"ATTENDANCE\", \"value\": \"Attendance\"}, {\"key\": \"REVIEW\", \"value\": \"Reviews\"}, {\"key\": \"HISTORY\", \"value\": \"History\"},"
            + " {\"key\": \"DOCUMENT\", \"value\": \"Documents\"}, {\"key\": \"CUSTOMER\", \"value\": \"Customers\"}]";

    private VendorReplies() {
    }

    /** domestic/help/list: the page of vendors, each as its list row. */
    static JsonObject list(TrackServer server, TrackServer.Req req, JsonObject route) {
        JsonObject r = server.list(req, route);
        for (JsonElement e : r.getAsJsonArray("data")) {
            row(e.getAsJsonObject());
        }
        return r;
    }

    /** domestic/help/get: the vendor as its detail screen reads it. */
    static JsonObject get(TrackServer server, TrackServer.Req req, JsonObject route) {
        JsonObject v = TrackServer.store().find("vendors", "id", req.param("domestic_help_id"));
        return v == null ? TrackServer.fail(404, "Not found: " + req.param("domestic_help_id")) : merge(TrackServer.ok(null), detail(v));
    }

    /** domestic/help/update: the posted fields, the photo as its plain link. */
    static JsonObject update(TrackServer server, TrackServer.Req req, JsonObject route) {
        JsonObject fields = req.body != null && req.body.isJsonObject() ? req.body.getAsJsonObject().deepCopy() : new JsonObject();
        if (fields.has("thumb")) {
            fields.add("thumb", link(fields.get("thumb")));
        }
        return saved(TrackServer.store().update("vendors", req.param("domestic_help_id"), fields), req.param("domestic_help_id"));
    }

    /**
     * domestic/help/detail/by/gatepass/id and domestic/help/entry/by/qr: the gate pass whose
     * idField holds the route's id parameter, answered as its vendor's pass detail.
     */
    static JsonObject pass(TrackServer server, TrackServer.Req req, JsonObject route) {
        String id = req.param(route.get("id").getAsString());
        JsonObject pass = TrackServer.store().find("vendor_gatepasses", route.get("idField").getAsString(), id);
        JsonObject v = pass == null ? null : TrackServer.store().find("vendors", "id", Store.text(pass.get("domesticHelpId")));
        return v == null ? TrackServer.fail(404, "No gate pass " + id) : merge(TrackServer.ok(null), passDetail(v, pass));
    }

    /**
     * domestic/help/entry: the vendor goes in or out (entry_type, else the other way than now) at
     * punch_out_time or now, with entry_note and qr_type kept; an entry opens an attendance row
     * and an exit closes it. Answers the vendor's pass detail.
     */
    static JsonObject entry(TrackServer server, TrackServer.Req req, JsonObject route) {
        Store store = TrackServer.store();
        String id = req.param("domestic_help_id");
        JsonObject v = store.find("vendors", "id", id);
        if (v == null) {
            return TrackServer.fail(404, "Not found: " + id);
        }
        String type = req.param("entry_type") != null ? req.param("entry_type").toUpperCase(Locale.ENGLISH)
                : "IN".equals(Store.text(v.get("entry"))) ? "OUT" : "IN";
        Long at = TrackServer.time(req.param("punch_out_time"), false);
        long now = at != null ? at : System.currentTimeMillis();
        JsonObject fields = new JsonObject();
        fields.addProperty("entry", type);
        fields.addProperty("lastEntry", now);
        fields.addProperty("entryNote", req.param("entry_note"));
        fields.addProperty("lastEntryQrType", req.param("qr_type"));
        store.update("vendors", id, fields);
        JsonObject open = null;
        for (JsonObject a : store.list("vendor_attendance")) {
            if (open == null && id.equals(Store.text(a.get("domesticHelpId"))) && !a.has("entryOut")) {
                open = a;
            }
        }
        if (type.equals("IN")) {
            JsonObject a = new JsonObject();
            a.addProperty("domesticHelpId", id);
            a.addProperty("inTime", now);
            a.addProperty("entryIn", format(now, TIME));
            store.insert("vendor_attendance", a);
        } else if (open != null) {
            JsonObject a = new JsonObject();
            a.addProperty("entryOut", format(now, TIME));
            Long in = TrackServer.time(Store.text(open.get("inTime")), false);
            a.addProperty("duration", in == null ? 0 : Math.round((now - in) / 360000.0) / 10.0);
            store.update("vendor_attendance", Store.text(open.get("id")), a);
        }
        return merge(TrackServer.ok("Updated"), passDetail(store.find("vendors", "id", id), currentPass(id)));
    }

    /** domestic/help/gatepass/list: the vendor's passes, dates as text, Valid, Upcoming (starting ahead) or Expired. */
    static JsonObject passes(TrackServer server, TrackServer.Req req, JsonObject route) {
        JsonObject r = server.list(req, route);
        for (JsonElement e : r.getAsJsonArray("data")) {
            JsonObject p = e.getAsJsonObject();
            boolean valid = valid(p);
            Long from = TrackServer.time(Store.text(p.get("started")), false);
            boolean ahead = !valid && from != null && from > System.currentTimeMillis();
            p.addProperty("status", valid ? "Valid" : ahead ? "Upcoming" : "Expired");
            p.addProperty("statusColor", valid ? GREEN : ahead ? AMBER : RED);
            p.addProperty("started", day(p.get("started")));
            p.addProperty("expired", day(p.get("expired")));
        }
        return r;
    }

    /**
     * domestic/help/gatepass/download (id: the pass's number, as the gate pass list shows it): that
     * pass as a PDF file.
     */
    static JsonObject download(TrackServer server, TrackServer.Req req, JsonObject route) {
        JsonObject pass = TrackServer.store().find("vendor_gatepasses", "iden", req.param("id"));
        JsonObject v = pass == null ? null : TrackServer.store().find("vendors", "id", Store.text(pass.get("domesticHelpId")));
        if (v == null) {
            return TrackServer.fail(404, "No gate pass for " + req.param("id"));
        }
        List<List<String>> rows = new ArrayList<>();
        rows.add(Arrays.asList(Store.text(v.get("name")) + " (" + Store.text(v.get("iden")) + ")", day(pass.get("started")),
                day(pass.get("expired")), Store.text(pass.get("qrCode"))));
        return TrackServer.file("gatepass_" + req.param("id") + ".pdf", "application/pdf",
                ReportReplies.pdf("Gate pass " + Store.text(pass.get("iden")), Arrays.asList("Vendor", "From", "To", "QR"), rows));
    }

    /** domestic/help/document/list: the vendor's documents with type name and expiry as text. */
    static JsonObject documents(TrackServer server, TrackServer.Req req, JsonObject route) {
        JsonObject r = server.list(req, route);
        for (JsonElement e : r.getAsJsonArray("data")) {
            JsonObject d = e.getAsJsonObject();
            JsonObject type = TrackServer.store().find("document_types", "key", Store.text(d.get("documentTypeId")));
            d.addProperty("type", type == null ? "" : Store.text(type.get("value")));
            d.addProperty("expired", day(d.get("expireDate")));
        }
        return r;
    }

    /** domestic/help/document/get: the document with its type and expiry time. */
    static JsonObject document(TrackServer server, TrackServer.Req req, JsonObject route) {
        JsonObject d = TrackServer.store().find("vendor_documents", "id", req.param("document_id"));
        if (d == null) {
            return TrackServer.fail(404, "Not found: " + req.param("document_id"));
        }
        JsonObject type = TrackServer.store().find("document_types", "key", Store.text(d.get("documentTypeId")));
        if (type != null) {
            type.remove("id");
            type.remove("entity");
        }
        d.add("type", type);
        Long expires = TrackServer.time(Store.text(d.get("expireDate")), false);
        d.remove("expireDate");
        if (expires != null) {
            d.addProperty("expireDate", expires);
        }
        return merge(TrackServer.ok(null), d);
    }

    /** domestic/help/document/update: the posted fields, the photos as plain links. */
    static JsonObject updateDocument(TrackServer server, TrackServer.Req req, JsonObject route) {
        JsonObject fields = req.body != null && req.body.isJsonObject() ? req.body.getAsJsonObject().deepCopy() : new JsonObject();
        if (fields.has("thumb") && fields.get("thumb").isJsonArray()) {
            JsonArray links = new JsonArray();
            for (JsonElement t : fields.getAsJsonArray("thumb")) {
                links.add(link(t));
            }
            fields.add("thumb", links);
        }
        return saved(TrackServer.store().update("vendor_documents", req.param("document_id"), fields), req.param("document_id"));
    }

    /** domestic/help/customer/list: the customers the vendor works for now, with the start date. */
    static JsonObject customers(TrackServer server, TrackServer.Req req, JsonObject route) {
        named(req, "name");
        JsonObject r = server.list(req, route);
        JsonArray rows = new JsonArray();
        for (JsonElement e : r.getAsJsonArray("data")) {
            JsonObject a = e.getAsJsonObject();
            JsonObject c = TrackServer.store().find("emp_customers", "id", Store.text(a.get("empCustomerId")));
            if (c != null && !a.has("endTime")) {
                JsonObject row = new JsonObject();
                for (String f : new String[]{"id", "name", "status", "mobile", "email", "thumb"}) {
                    row.add(f, c.get(f));
                }
                row.addProperty("created", day(a.get("startTime")));
                row.addProperty("createdT", TrackServer.time(Store.text(a.get("startTime")), false));
                rows.add(row);
            }
        }
        r.add("data", rows);
        r.addProperty("count", rows.size());
        return r;
    }

    /** domestic/help/customer/attach: the vendor starts working for the customer (once at a time). */
    static JsonObject attach(TrackServer server, TrackServer.Req req, JsonObject route) {
        JsonObject fields = req.body.getAsJsonObject().deepCopy();
        if (attachment(Store.text(fields.get("domesticHelpId")), Store.text(fields.get("empCustomerId"))) != null) {
            return TrackServer.fail(400, "The vendor already works for this customer");
        }
        fields.addProperty("createdBy", req.userId);
        JsonObject r = TrackServer.ok("Attached");
        r.addProperty("d", TrackServer.store().insert("vendor_customers", fields));
        return r;
    }

    /** domestic/help/customer/detach: the vendor's work for the customer ends at endTime. */
    static JsonObject detach(TrackServer server, TrackServer.Req req, JsonObject route) {
        JsonObject body = req.body.getAsJsonObject();
        JsonObject open = attachment(Store.text(body.get("domesticHelpId")), Store.text(body.get("empCustomerId")));
        if (open == null) {
            return TrackServer.fail(404, "The vendor does not work for this customer");
        }
        JsonObject fields = new JsonObject();
        fields.add("endTime", body.has("endTime") ? body.get("endTime") : new com.google.gson.JsonPrimitive(System.currentTimeMillis()));
        fields.addProperty("endedBy", req.userId);
        return saved(TrackServer.store().update("vendor_customers", Store.text(open.get("id")), fields), Store.text(open.get("id")));
    }

    /** domestic/help/working/history/list: every customer the vendor worked for, when and how long. */
    static JsonObject history(TrackServer server, TrackServer.Req req, JsonObject route) {
        named(req, "customerName");
        JsonObject r = server.list(req, route);
        for (JsonElement e : r.getAsJsonArray("data")) {
            JsonObject a = e.getAsJsonObject();
            JsonObject c = TrackServer.store().find("emp_customers", "id", Store.text(a.get("empCustomerId")));
            Long from = TrackServer.time(Store.text(a.get("startTime")), false);
            Long to = TrackServer.time(Store.text(a.get("endTime")), false);
            long days = from == null ? 0 : ((to != null ? to : System.currentTimeMillis()) - from) / 86400000L;
            a.addProperty("customerName", c == null ? "" : Store.text(c.get("name")));
            a.addProperty("label", to == null ? "Working" : "Left");
            a.addProperty("duration", days >= 30 ? days / 30 + " months" : days + " days");
            a.add("attached", change(a.get("startTime"), Store.text(a.get("createdBy")), "Attached", GREEN));
            if (to != null) {
                a.add("detached", change(a.get("endTime"), Store.text(a.get("endedBy")), "Detached", RED));
            }
        }
        return r;
    }

    /**
     * A customer name filter (tableFilter.COLUMN.value, a part of the name) handed to the route's
     * other_customers filter as the ids of the customers whose name does not hold it.
     */
    private static void named(TrackServer.Req req, String column) {
        String name = req.param("tableFilter." + column + ".value");
        if (name != null && !name.isEmpty()) {
            List<String> others = new ArrayList<>();
            for (JsonObject c : TrackServer.store().list("emp_customers")) {
                if (!String.valueOf(Store.text(c.get("name"))).toLowerCase(Locale.ENGLISH).contains(name.toLowerCase(Locale.ENGLISH))) {
                    others.add(Store.text(c.get("id")));
                }
            }
            req.query.put("other_customers", String.join(",", others));
        }
    }

    /** The vendor's open attachment to the customer, or null. */
    private static JsonObject attachment(String vendorId, String customerId) {
        for (JsonObject a : TrackServer.store().list("vendor_customers")) {
            if (String.valueOf(vendorId).equals(Store.text(a.get("domesticHelpId"))) && String.valueOf(customerId).equals(Store.text(a.get("empCustomerId")))
                    && !a.has("endTime")) {
                return a;
            }
        }
        return null;
    }

    /** A history change: its label, when, and who made it, by name (createBy) and role (creator). */
    private static JsonObject change(JsonElement time, String userId, String label, String color) {
        JsonObject user = TrackServer.store().find("users", "id", userId);
        JsonObject role = user == null ? null : TrackServer.store().find("user_roles", "id", Store.text(user.get("roleId")));
        JsonObject c = new JsonObject();
        c.addProperty("color", color);
        c.addProperty("createBy", user == null ? "" : Store.text(user.get("firstName")) + " " + Store.text(user.get("lastName")));
        c.addProperty("creator", role == null ? "" : Store.text(role.get("title")));
        c.addProperty("time", day(time));
        c.addProperty("label", label);
        return c;
    }

    /** The vendor as a list row: type names, status label, working since, rating and entry. */
    private static void row(JsonObject v) {
        JsonObject d = detail(v);
        JsonArray names = new JsonArray();
        for (JsonElement t : d.getAsJsonArray("type")) {
            names.add(t.getAsJsonObject().get("value"));
        }
        v.add("type", names);
        v.add("status", d.getAsJsonObject("status").get("value"));
        v.addProperty("created", day(v.get("onBoard")));
        boolean in = "IN".equals(Store.text(v.get("entry")));
        v.addProperty("entryColor", in ? GREEN : RED);
        v.addProperty("entryHint", (in ? "Inside" : "Outside") + (v.has("lastEntry") ? " since " + d.get("lastEntry").getAsString() : ""));
        v.add("lastSeen", d.get("lastEntry"));
        v.add("downloadGatePass", d.get("downloadGatePass"));
        double sum = 0;
        int count = 0;
        for (JsonObject r : TrackServer.store().list("vendor_reviews")) {
            if (Store.text(v.get("id")).equals(Store.text(r.get("domesticHelpId")))) {
                sum += r.get("rating").getAsDouble();
                count++;
            }
        }
        if (count > 0) {
            v.addProperty("avgRating", Math.round(sum * 10 / count) / 10.0);
        }
        boolean attached = false;
        for (JsonObject c : TrackServer.store().list("vendor_customers")) {
            attached |= Store.text(v.get("id")).equals(Store.text(c.get("domesticHelpId"))) && !c.has("endTime");
        }
        v.addProperty("attach", attached);
    }

    /** The vendor as its detail reads it: types and status as key/value, entry, actions and tabs. */
    private static JsonObject detail(JsonObject record) {
        JsonObject v = record.deepCopy();
        JsonArray types = new JsonArray();
        for (JsonElement id : v.has("domesticTypeId") ? v.getAsJsonArray("domesticTypeId") : new JsonArray()) {
            JsonObject t = TrackServer.store().find("domestic_types", "id", Store.text(id));
            if (t != null) {
                t.remove("id");
                types.add(t);
            }
        }
        v.add("type", types);
        String status = Store.text(v.get("status")) == null ? "ACTIVE" : Store.text(v.get("status"));
        JsonObject s = new JsonObject();
        s.addProperty("key", status);
        s.addProperty("value", status.charAt(0) + status.substring(1).toLowerCase(Locale.ENGLISH));
        v.add("status", s);
        Long onBoard = TrackServer.time(Store.text(v.get("onBoard")), false);
        v.remove("onBoard");
        if (onBoard != null) {
            v.addProperty("onBoard", onBoard);
        }
        boolean in = "IN".equals(Store.text(v.get("entry")));
        Long at = TrackServer.time(Store.text(v.get("lastEntry")), false);
        // the action an entry takes now, as the confirm asks "Do you want to ...?"
        v.addProperty("entryLabel", in ? "Check out" : "Check in");
        v.addProperty("entryLabelColor", in ? GREEN : RED);
        v.addProperty("lastEntry", at == null ? "" : format(at, TIME));
        JsonObject action = new JsonObject();
        action.addProperty("key", in ? "OUT" : "IN");
        action.addProperty("value", in ? "Check out" : "Check in");
        action.addProperty("bgColor", in ? RED : GREEN);
        action.addProperty("textColor", "#FFFFFF");
        action.addProperty("clickable", true);
        action.addProperty("s", false);
        if (in && at != null) {
            action.addProperty("time", at);
        }
        JsonArray entryActions = new JsonArray();
        entryActions.add(action);
        v.add("entryActions", entryActions);
        v.addProperty("downloadGatePass", currentPass(Store.text(v.get("id"))) != null);
        v.add("actions", new JsonArray());
        v.add("tag", new JsonArray());
        v.add("tabs", JsonParser.parseString(TABS));
        return v;
    }

    /** The vendor's detail for the pass: its number, QR type and a warning once it has expired. */
    private static JsonObject passDetail(JsonObject v, JsonObject pass) {
        JsonObject d = detail(v);
        d.add("tags", d.remove("tag"));
        d.addProperty("qrType", "GATE_PASS");
        if (pass != null) {
            d.add("gatePassId", pass.get("iden"));
            if (!valid(pass)) {
                d.addProperty("warning", "Gate pass expired on " + day(pass.get("expired")));
            }
        }
        return d;
    }

    /** The vendor's newest pass that is valid now, or null. */
    private static JsonObject currentPass(String vendorId) {
        for (JsonObject p : TrackServer.store().list("vendor_gatepasses")) {
            if (vendorId != null && vendorId.equals(Store.text(p.get("domesticHelpId"))) && valid(p)) {
                return p;
            }
        }
        return null;
    }

    private static boolean valid(JsonObject pass) {
        Long from = TrackServer.time(Store.text(pass.get("started")), false);
        Long to = TrackServer.time(Store.text(pass.get("expired")), false);
        long now = System.currentTimeMillis();
        return (from == null || from <= now) && (to == null || now <= to);
    }

    /**
     * visitor/type/update and driver/update: the posted fields, the route's "picture" field (which an
     * edit sends as the JSON of a picture) as its plain link.
     */
    static JsonObject pictureUpdate(TrackServer server, TrackServer.Req req, JsonObject route) {
        String field = route.get("picture").getAsString();
        if (req.body != null && req.body.isJsonObject() && req.body.getAsJsonObject().has(field)) {
            req.body.getAsJsonObject().add(field, link(req.body.getAsJsonObject().get(field)));
        }
        return server.write(req, route, "update");
    }

    /** A photo sent as the JSON of a picture ({actionType, url}) as its plain link. */
    private static JsonElement link(JsonElement thumb) {
        String t = Store.text(thumb);
        if (t != null && t.trim().startsWith("{")) {
            JsonElement url = JsonParser.parseString(t).getAsJsonObject().get("url");
            return url == null ? thumb : url;
        }
        return thumb;
    }

    private static JsonObject saved(boolean done, String id) {
        if (!done) {
            return TrackServer.fail(404, "Not found: " + id);
        }
        JsonObject r = TrackServer.ok("Updated");
        r.addProperty("d", id);
        return r;
    }

    private static String day(JsonElement time) {
        Long t = TrackServer.time(Store.text(time), false);
        return t == null ? "" : format(t, DAY);
    }

    private static String format(long ms, String pattern) {
        return new SimpleDateFormat(pattern, Locale.ENGLISH).format(new Date(ms));
    }

    private static JsonObject merge(JsonObject into, JsonObject fields) {
        for (java.util.Map.Entry<String, JsonElement> e : fields.entrySet()) {
            into.add(e.getKey(), e.getValue());
        }
        return into;
    }
}
