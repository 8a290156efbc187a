package trackserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Part of the track server stand-in: the employee area's computed replies (custom route actions).
 * The leave/holiday and non-working-day tables, the general settings' sessions, an entity's form
 * filled with one entry's values, the attendance rows, a shift's geofences, the forced punch-out
 * and the employee insights are each built from the store's records and the request.
 */
final class EmployeeReplies {

    private static final String[][] DAYS = {{"MONDAY", "Monday"}, {"TUESDAY", "Tuesday"}, {"WEDNESDAY", "Wednesday"},
            {"THURSDAY", "Thursday"}, {"FRIDAY", "Friday"}, {"SATURDAY", "Saturday"}, {"SUNDAY", "Sunday"}};
    private static final String[][] WEEKS = {{"ALL", "Every week"}, {"FIRST", "First"}, {"SECOND", "Second"},
            {"THIRD", "Third"}, {"FOURTH", "Fourth"}, {"FIFTH", "Fifth"}};
    private static final String[] SESSIONS = {"JAN_DEC", "APR_MAR"};
    private static final long DAY = 86400000L;

    private EmployeeReplies() {
    }

    /**
     * emp/settings/leave/list: the leave types (type=LEAVE, the default) or holidays (type=HOLIDAY)
     * of one leave profile (leave_profile_id, else the first) as a table whose rows carry their
     * values for the edit form.
     */
    static JsonObject leaveTable(TrackServer server, TrackServer.Req req, JsonObject route) {
        boolean holiday = "HOLIDAY".equalsIgnoreCase(req.param("type"));
        JsonObject r = TrackServer.ok(null);
        JsonArray headers = new JsonArray();
        headers.add(header(holiday ? "Holiday" : "Leave type", "name", "String", holiday ? "Holiday name" : "Leave name",
                holiday ? "Please enter the holiday name" : "Please enter the leave name"));
        headers.add(holiday ? header("Date", "date", "Date", "Select the date", "Please select the date")
                : header("Days a year", "count", "Integer", "Days", "Please enter the number of days"));
        r.add("headers", headers);
        JsonObject profile = profiles(req, r);
        JsonArray rows = new JsonArray();
        double total = 0;
        for (JsonObject item : ofProfile(holiday ? "holidays" : "leave_types", profile)) {
            String name = text(item, "name");
            JsonObject value = new JsonObject();
            value.add("name", kv(name, name));
            value.add("leave_profile_id", kv(text(profile, "key"), text(profile, "value")));
            String second;
            if (holiday) {
                Long date = TrackServer.time(text(item, "date"), false);
                second = date == null ? text(item, "date") : format("dd MMM yyyy", date);
                String iso = date == null ? null : format("yyyy-MM-dd", date);
                value.add("date", kv(iso, iso));
            } else {
                second = text(item, "count");
                value.add("count", kv(second, second));
                total += second.matches("\\d+(\\.\\d+)?") ? Double.parseDouble(second) : 0;
            }
            rows.add(row(item, value, name, second));
        }
        r.add("rows", rows);
        r.add("footers", strings("Total", holiday ? String.valueOf(rows.size()) : number(total)));
        JsonArray filters = new JsonArray();
        filters.add(filter("Leave types", "LEAVE", !holiday));
        filters.add(filter("Holidays", "HOLIDAY", holiday));
        r.add("filters", filters);
        return r;
    }

    /** emp/settings/nonworking/list: the non-working days of one leave profile, as leaveTable. */
    static JsonObject nonWorkingTable(TrackServer server, TrackServer.Req req, JsonObject route) {
        JsonObject r = TrackServer.ok(null);
        JsonArray headers = new JsonArray();
        JsonObject day = header("Day", "day", "List", "Select a day", "Please select a day");
        day.add("options", options(DAYS));
        headers.add(day);
        JsonObject week = header("Week", "week", "List", "Select the week", "Please select the week");
        week.add("options", options(WEEKS));
        headers.add(week);
        r.add("headers", headers);
        JsonObject profile = profiles(req, r);
        JsonArray rows = new JsonArray();
        for (JsonObject item : ofProfile("nonworking_days", profile)) {
            String d = label(DAYS, text(item, "day"));
            String w = label(WEEKS, text(item, "week"));
            JsonObject value = new JsonObject();
            value.add("day", kv(text(item, "day"), d));
            value.add("week", kv(text(item, "week"), w));
            value.add("leave_profile_id", kv(text(profile, "key"), text(profile, "value")));
            rows.add(row(item, value, d, w));
        }
        r.add("rows", rows);
        r.add("footers", new JsonArray());
        JsonArray filters = new JsonArray();
        filters.add(filter("Non-working days", "NON_WORKING", true));
        r.add("filters", filters);
        return r;
    }

    /** emp/settings/get: the user's settings, with the sessions offered and the saved one selected. */
    static JsonObject settings(TrackServer server, TrackServer.Req req, JsonObject route) {
        JsonObject r = server.get(req, route);
        if (!r.get("s").getAsBoolean()) {
            return r;
        }
        JsonArray ranges = new JsonArray();
        for (String s : SESSIONS) {
            JsonObject range = new JsonObject();
            range.addProperty("dateRange", s);
            range.addProperty("selected", s.equals(r.has("dateRange") ? text(r, "dateRange") : SESSIONS[0]));
            ranges.add(range);
        }
        r.add("dateRanges", ranges);
        return r;
    }

    /** emp/entity/data/get: the entity's form; with emp_entity_data_id its fields hold that entry's values. */
    static JsonObject entityData(TrackServer server, TrackServer.Req req, JsonObject route) {
        JsonObject r = server.get(req, route);
        String entryId = req.param("emp_entity_data_id");
        if (!r.get("s").getAsBoolean() || entryId == null || entryId.isEmpty()) {
            return r;
        }
        JsonObject entry = TrackServer.store().find("entity_entries", "id", entryId);
        if (entry == null) {
            return TrackServer.fail(404, "Not found: " + entryId);
        }
        JsonObject data = entry.has("data") && entry.get("data").isJsonObject() ? entry.getAsJsonObject("data") : new JsonObject();
        for (JsonElement f : r.has("fields") ? r.getAsJsonArray("fields") : new JsonArray()) {
            String value = text(data, text(f.getAsJsonObject(), "id"));
            if (value != null) {
                f.getAsJsonObject().addProperty("value", value);
            }
        }
        return r;
    }

    /** emp/attendance/list: the attendance page, each row with its employee's name and time worked. */
    static JsonObject attendance(TrackServer server, TrackServer.Req req, JsonObject route) {
        JsonObject r = server.list(req, route);
        for (JsonElement e : r.has("data") ? r.getAsJsonArray("data") : new JsonArray()) {
            JsonObject item = e.getAsJsonObject();
            JsonObject asset = TrackServer.store().find("assets", "id", text(item, "assetId"));
            if (asset != null) {
                item.addProperty("name", text(asset, "title"));
            }
            Long in = TrackServer.time(text(item, "punchIn"), false);
            Long out = TrackServer.time(text(item, "punchOut"), false);
            if (in != null && out != null && out >= in) {
                long minutes = (out - in) / 60000;
                item.addProperty("duration", Math.round(minutes / 6.0) / 10.0);
                item.addProperty("durationMsg", minutes / 60 + " hours " + minutes % 60 + " minutes");
            }
        }
        return r;
    }

    /** emp/shift/get: the shift, with its geofences (geoFenceIds, as the app sends them) as id and title. */
    static JsonObject shift(TrackServer server, TrackServer.Req req, JsonObject route) {
        JsonObject r = server.get(req, route);
        JsonArray named = new JsonArray();
        for (JsonElement id : r.has("geoFenceIds") && r.get("geoFenceIds").isJsonArray() ? r.getAsJsonArray("geoFenceIds") : new JsonArray()) {
            JsonObject fence = TrackServer.store().find("geofences", "id", Store.text(id));
            if (fence != null) {
                JsonObject kv = new JsonObject();
                kv.add("key", fence.get("id"));
                kv.add("value", fence.get("title"));
                named.add(kv);
            }
        }
        r.add("geoFence", named);
        return r;
    }

    /**
     * emp/leave/summary: the employee's (asset_id) leave summary, from the leave types of its leave
     * profile: days allowed, days of its approved leaves taken, days left (none without a profile).
     */
    static JsonObject leaveSummary(TrackServer server, TrackServer.Req req, JsonObject route) {
        JsonObject r = TrackServer.ok(null);
        JsonObject asset = TrackServer.store().find("assets", "id", req.param("asset_id"));
        if (asset == null || !asset.has("leaveProfile") || !asset.get("leaveProfile").isJsonObject()) {
            return r;
        }
        String profile = text(asset.getAsJsonObject("leaveProfile"), "key");
        JsonArray rows = new JsonArray();
        double allowed = 0, taken = 0;
        for (JsonObject type : TrackServer.store().list("leave_types")) {
            if (profile != null && profile.equals(text(type, "leave_profile_id"))) {
                double days = Double.parseDouble(text(type, "count")), used = 0;
                for (JsonObject leave : TrackServer.store().list("leaves")) {
                    if (text(asset, "id").equals(text(leave, "assetId")) && "approved".equals(text(leave, "enumStatus"))
                            && leave.has("leaveType") && text(type, "id").equals(text(leave.getAsJsonObject("leaveType"), "id"))) {
                        used += leave.get("noOfDays").getAsDouble();
                    }
                }
                rows.add(summaryRow(text(type, "name"), days, used));
                allowed += days;
                taken += used;
            }
        }
        r.add("headers", strings("Leave type", "Allowed", "Taken", "Left"));
        r.add("objectList", rows);
        r.add("footers", summaryRow("Total", allowed, taken).get("d"));
        return r;
    }

    private static JsonObject summaryRow(String name, double allowed, double taken) {
        JsonObject row = new JsonObject();
        row.add("d", strings(name, number(allowed), number(taken), number(allowed - taken)));
        return row;
    }

    /** employee/force/punch/out: ends the employee's (asset_id) open punch at punch_out_time, else now. */
    static JsonObject forcePunchOut(TrackServer server, TrackServer.Req req, JsonObject route) {
        String assetId = req.param("asset_id");
        Long out = TrackServer.time(req.param("punch_out_time"), false);
        for (JsonObject a : TrackServer.store().list("attendance")) {
            if (assetId != null && assetId.equals(text(a, "assetId")) && TrackServer.time(text(a, "punchOut"), false) == null) {
                JsonObject fields = new JsonObject();
                fields.addProperty("punchOut", String.valueOf(out == null ? System.currentTimeMillis() : out));
                TrackServer.store().update("attendance", text(a, "id"), fields);
                return TrackServer.ok("Punched out");
            }
        }
        return TrackServer.fail(400, "The employee has not punched in");
    }

    /**
     * signup/request/approve: the request takes the posted status; an approved one makes its
     * person a user of the chosen customer with the chosen role, made as a user added through the
     * app is (the view's create defaults), as the customer's users list shows.
     */
    static JsonObject approveSignUp(TrackServer server, TrackServer.Req req, JsonObject route) {
        JsonObject r = server.write(req, route, "update");
        JsonObject signUp = r.has("d") ? server.store().find("signups", "id", r.get("d").getAsString()) : null;
        if (signUp != null && "APPROVED".equals(Store.text(signUp.get("status")))
                && server.store().find("emp_customer_users", "email", Store.text(signUp.get("email"))) == null) {
            JsonObject role = server.store().find("customer_roles", "id", Store.text(signUp.get("roleId")));
            JsonObject user = new JsonObject();
            for (String field : new String[]{"name", "email", "empCustomerId", "roleId"}) {
                user.add(field, signUp.get(field));
            }
            user.add("roleTitle", role == null ? null : role.get("title"));
            req.body = user;
            JsonObject users = new JsonObject();
            users.addProperty("collection", "emp_customer_users");
            server.write(req, users, "create");
        }
        return r;
    }

    /**
     * emp/insightsV2: working hours, punch-ins, tasks and leave days of the chosen employees
     * (asset_ids, else all) between start_time and end_time (else the last 7 days): totals with
     * the change from the period before, a line per day, hours per employee and a table.
     */
    static JsonObject insights(TrackServer server, TrackServer.Req req, JsonObject route) {
        long now = System.currentTimeMillis();
        Long t = TrackServer.time(req.param("end_time"), true);
        long to = t == null ? now : t;
        Long f = TrackServer.time(req.param("start_time"), false);
        long from = f == null ? to - 7 * DAY + 1 : f;
        List<String> wanted = new ArrayList<>();
        String ids = req.param("asset_ids");
        for (String id : ids == null || ids.isEmpty() ? new String[0] : ids.split(",")) {
            wanted.add(id.trim());
        }
        List<JsonObject> employees = new ArrayList<>();
        for (JsonObject a : TrackServer.store().list("assets")) {
            if ("EMPLOYEE".equals(text(a, "assetType")) && (wanted.isEmpty() || wanted.contains(text(a, "id")))) {
                employees.add(a);
            }
        }
        String[] keys = {"Hours", "Punch ins", "Tasks", "Leave days"};
        String[] units = {"h", "count", "count", "days"};
        String[] colors = {"#1565C0", "#2E7D32", "#AD4F00", "#6A1B9A"};
        int days = (int) Math.min(366, Math.max(1, (to - from + DAY - 1) / DAY));
        double[] totals = new double[4];
        double[] before = new double[4];
        double[][] perDay = new double[4][days];
        JsonArray dataReport = new JsonArray();
        JsonArray bars = new JsonArray();
        for (JsonObject emp : employees) {
            double[] mine = new double[4];
            for (String[] src : new String[][]{{"attendance", "punchIn"}, {"tasks", "start"}, {"leaves", "fromS"}}) {
                for (JsonObject item : TrackServer.store().list(src[0])) {
                    Long at = TrackServer.time(text(item, src[1]), false);
                    if (at == null || !text(emp, "id").equals(text(item, "assetId"))
                            || (src[0].equals("leaves") && !"approved".equals(text(item, "enumStatus")))) {
                        continue;
                    }
                    double[] amounts = new double[4];
                    if (src[0].equals("attendance")) {
                        Long out = TrackServer.time(text(item, "punchOut"), false);
                        amounts[0] = out == null || out < at ? 0 : (out - at) / 3600000.0;
                        amounts[1] = 1;
                    } else if (src[0].equals("tasks")) {
                        amounts[2] = 1;
                    } else {
                        String n = text(item, "noOfDays");
                        amounts[3] = n != null && n.matches("\\d+(\\.\\d+)?") ? Double.parseDouble(n) : 1;
                    }
                    for (int k = 0; k < 4; k++) {
                        if (at >= from && at <= to) {
                            mine[k] += amounts[k];
                            totals[k] += amounts[k];
                            perDay[k][(int) Math.min(days - 1, (at - from) / DAY)] += amounts[k];
                        } else if (at >= from - (to - from) - 1 && at < from) {
                            before[k] += amounts[k];
                        }
                    }
                }
            }
            dataReport.add(strings(text(emp, "title"), number(mine[0]), number(mine[1]), number(mine[2]), number(mine[3])));
            JsonObject bar = new JsonObject();
            bar.addProperty("label", text(emp, "title"));
            bar.addProperty("value", Math.round(mine[0] * 10) / 10.0);
            bar.addProperty("cc", text(emp, "color") == null ? colors[0] : text(emp, "color"));
            bars.add(bar);
        }
        JsonObject r = TrackServer.ok(null);
        r.addProperty("chartColor", colors[0]);
        JsonObject data = new JsonObject();
        JsonObject chart = new JsonObject();
        JsonArray xAxis = new JsonArray();
        for (int d = 0; d < days; d++) {
            xAxis.add(format("dd MMM", from + d * DAY));
        }
        for (int k = 0; k < 4; k++) {
            JsonObject tab = new JsonObject();
            tab.addProperty("label", units[k]);
            tab.addProperty("value", number(totals[k]));
            double diff = totals[k] - before[k];
            tab.addProperty("diff", (diff >= 0 ? "+" : "") + number(diff));
            tab.addProperty("diffColor", diff >= 0 ? "#2E7D32" : "#C62828");
            tab.addProperty("cc", colors[k]);
            data.add(keys[k], tab);
            JsonObject line = new JsonObject();
            line.add("xAxis", xAxis);
            JsonArray values = new JsonArray();
            for (double v : perDay[k]) {
                values.add(Math.round(v * 10) / 10.0);
            }
            line.add("values", values);
            line.addProperty("unit", k == 0 ? "h" : "");
            chart.add(keys[k], line);
        }
        r.add("data", data);
        r.add("chart", chart);
        JsonArray activities = new JsonArray();
        JsonObject hours = new JsonObject();
        hours.addProperty("title", "Hours per employee");
        hours.add("data", bars);
        activities.add(hours);
        r.add("activities", activities);
        JsonObject table = new JsonObject();
        JsonArray headers = new JsonArray();
        for (String h : new String[]{"Employee", keys[0], keys[1], keys[2], keys[3]}) {
            JsonObject header = new JsonObject();
            header.addProperty("title", h);
            header.addProperty("type", "TEXT");
            headers.add(header);
        }
        table.add("headers", headers);
        table.add("dataReport", dataReport);
        r.add("table", table);
        return r;
    }

    /**
     * Adds the leave profile field (options from the leave_profiles collection in the order they
     * were made, seeded ones first; the one asked by leave_profile_id, else the first, selected) to the table;
     * returns the chosen option.
     */
    private static JsonObject profiles(TrackServer.Req req, JsonObject table) {
        JsonObject additional = header("Leave profile", "leave_profile_id", "List", "Select a profile", "Please select a leave profile");
        JsonArray options = new JsonArray();
        JsonObject chosen = new JsonObject();
        List<JsonObject> all = TrackServer.store().list("leave_profiles");
        all.sort(java.util.Comparator.comparingLong(p -> p.has("created") ? p.get("created").getAsLong() : 0));
        for (JsonObject p : all) {
            JsonObject option = kv(text(p, "id"), text(p, "title"));
            options.add(option);
            if (options.size() == 1 || text(p, "id").equals(req.param("leave_profile_id"))) {
                chosen = option;
            }
        }
        additional.addProperty("selected", text(chosen, "key"));
        additional.add("options", options);
        table.add("additional", additional);
        return chosen;
    }

    private static List<JsonObject> ofProfile(String collection, JsonObject profile) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject item : TrackServer.store().list(collection)) {
            if (String.valueOf(text(profile, "key")).equals(text(item, "leave_profile_id"))) {
                out.add(item);
            }
        }
        return out;
    }

    private static JsonObject row(JsonObject item, JsonObject value, String... cells) {
        JsonObject row = new JsonObject();
        row.addProperty("id", text(item, "id"));
        row.add("d", strings(cells));
        row.addProperty("u", true);
        row.addProperty("de", true);
        row.add("value", value);
        return row;
    }

    private static JsonObject header(String data, String query, String type, String hint, String validMsg) {
        JsonObject h = new JsonObject();
        h.addProperty("data", data);
        h.addProperty("query", query);
        h.addProperty("type", type);
        h.addProperty("hint", hint);
        h.addProperty("validMsg", validMsg);
        return h;
    }

    /** A table filter; its query is the whole "type=VALUE" the app appends to the list request. */
    private static JsonObject filter(String name, String value, boolean selected) {
        JsonObject f = new JsonObject();
        f.addProperty("name", name);
        f.addProperty("query", "type=" + value);
        f.addProperty("value", value);
        f.addProperty("selected", selected);
        f.addProperty("c", true);
        return f;
    }

    private static JsonArray options(String[][] pairs) {
        JsonArray out = new JsonArray();
        for (String[] p : pairs) {
            out.add(kv(p[0], p[1]));
        }
        return out;
    }

    private static String label(String[][] pairs, String key) {
        Map<String, String> map = new LinkedHashMap<>();
        for (String[] p : pairs) {
            map.put(p[0], p[1]);
        }
        return map.getOrDefault(key, key);
    }

    private static JsonObject kv(String key, String value) {
        JsonObject o = new JsonObject();
        o.addProperty("key", key);
        o.addProperty("value", value);
        return o;
    }

    private static JsonArray strings(String... values) {
        JsonArray out = new JsonArray();
        for (String v : values) {
            out.add(v == null ? "" : v);
        }
        return out;
    }

    private static String number(double v) {
        double rounded = Math.round(v * 10) / 10.0;
        return rounded == Math.rint(rounded) ? String.valueOf((long) rounded) : String.valueOf(rounded);
    }

    private static String format(String pattern, long ms) {
        return new SimpleDateFormat(pattern, Locale.ENGLISH).format(new Date(ms));
    }

    private static String text(JsonObject o, String field) {
        return o == null || field == null ? null : Store.text(o.get(field));
    }
}
