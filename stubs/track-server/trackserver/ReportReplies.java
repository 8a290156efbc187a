package trackserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Part of the server stand-in (stubs/track-server): the computed replies of reports (custom
 * actions of the route table, see TrackServer). A report's rows come from the store's data for
 * its type and sub-type within its date range and conditions; the download is that table as a
 * PDF or an Excel (SpreadsheetML) file.
 */
final class ReportReplies {

    private ReportReplies() {
    }

    /** report/list/app: the reports as the engine lists them, each with its type and range as info. */
    static JsonObject list(TrackServer server, TrackServer.Req req, JsonObject route) {
        JsonObject r = server.list(req, route);
        for (JsonElement e : r.getAsJsonArray("data")) {
            JsonObject report = e.getAsJsonObject();
            JsonArray info = new JsonArray();
            info.add(keyValue("Type", subTypeName(server.store(), report)));
            info.add(keyValue("Range", rangeName(server.store(), report)));
            report.add("info", info);
        }
        return r;
    }

    /**
     * report/get: the report with each condition's chosen values named (selectedFilters: id, name,
     * selected), as the filter's value list names them; the edit form shows its tags from these.
     */
    static JsonObject get(TrackServer server, TrackServer.Req req, JsonObject route) {
        JsonObject r = server.get(req, route);
        JsonObject report = r.has("entity") ? r.getAsJsonObject("entity") : null;
        if (report != null && report.has("conditions")) {
            for (JsonElement c : report.getAsJsonArray("conditions")) {
                JsonArray chosen = new JsonArray();
                for (JsonElement id : c.getAsJsonObject().has("value") ? c.getAsJsonObject().getAsJsonArray("value") : new JsonArray()) {
                    JsonObject asset = server.store().find("assets", "id", id.getAsString());
                    JsonObject v = new JsonObject();
                    v.add("id", id);
                    v.add("name", asset != null ? asset.get("title") : id);
                    v.addProperty("selected", true);
                    chosen.add(v);
                }
                c.getAsJsonObject().add("selectedFilters", chosen);
            }
        }
        return r;
    }

    /** report/detail: the report's title, columns and rows. */
    static JsonObject detail(TrackServer server, TrackServer.Req req, JsonObject route) {
        JsonObject report = server.store().find("reports", "id", req.param("report_id"));
        if (report == null) {
            return TrackServer.fail(404, "Not found: " + req.param("report_id"));
        }
        List<String> columns = new ArrayList<>();
        List<List<String>> rows = table(server.store(), report, columns, req.userId);
        JsonObject r = TrackServer.ok(null);
        r.add("title", report.get("title"));
        r.addProperty("edit", !report.has("edit") || report.get("edit").getAsBoolean());
        JsonArray cols = new JsonArray();
        columns.forEach(cols::add);
        r.add("columns", cols);
        JsonArray out = new JsonArray();
        for (List<String> row : rows) {
            JsonArray cells = new JsonArray();
            for (String cell : row) {
                JsonObject value = new JsonObject();
                value.addProperty("value", cell);
                JsonArray data = new JsonArray();
                data.add(value);
                JsonObject list = new JsonObject();
                list.add("data", data);
                cells.add(list);
            }
            out.add(cells);
        }
        r.add("rows", out);
        return r;
    }

    /** report/download: the report's table as a file of the asked format (format=pdf or xls). */
    static JsonObject download(TrackServer server, TrackServer.Req req, JsonObject route) {
        JsonObject report = server.store().find("reports", "id", req.param("report_id"));
        if (report == null) {
            return TrackServer.fail(404, "Not found: " + req.param("report_id"));
        }
        List<String> columns = new ArrayList<>();
        List<List<String>> rows = table(server.store(), report, columns, req.userId);
        String title = Store.text(report.get("title"));
        String id = report.get("id").getAsString();
        return "xls".equalsIgnoreCase(req.param("format"))
                ? TrackServer.file(id + ".xls", "application/vnd.ms-excel", xls(title, columns, rows))
                : TrackServer.file(id + ".pdf", "application/pdf", pdf(title, columns, rows));
    }

    /**
     * report/filter: the values a report filter offers, for report_filter_url naming an asset type
     * (VEHICLE, EMPLOYEE, ASSET): the assets of that type as id and name.
     */
    static JsonObject filter(TrackServer server, TrackServer.Req req, JsonObject route) {
        JsonArray values = new JsonArray();
        for (JsonObject asset : server.store().list("assets")) {
            if (String.valueOf(req.param("report_filter_url")).equalsIgnoreCase(Store.text(asset.get("assetType")))) {
                JsonObject v = new JsonObject();
                v.add("id", asset.get("id"));
                v.add("name", asset.get("title"));
                v.addProperty("selected", false);
                values.add(v);
            }
        }
        JsonArray data = new JsonArray();
        data.add(values);
        JsonObject r = TrackServer.ok(null);
        r.add("data", data);
        return r;
    }

    /**
     * The rows of the report (and its columns, into columns): trips within its range whose
     * vehicle passes its conditions, one row per trip (TRIP_DETAIL) or per vehicle: trips and
     * distance (TRIP_SUMMARY), or distance, the fuel that took at the vehicle's mileage and its
     * cost at the user's fuel rate (FUEL types).
     */
    static List<List<String>> table(Store store, JsonObject report, List<String> columns, String userId) {
        String subType = String.valueOf(Store.text(report.get("subType")));
        boolean fuel = subType.startsWith("FUEL");
        List<List<String>> rows = new ArrayList<>();
        if (subType.equals("TRIP_DETAIL")) {
            columns.addAll(List.of("Vehicle", "Date", "Start", "End", "Distance (km)"));
        } else {
            columns.addAll(fuel ? List.of("Vehicle", "Distance (km)", "Litres", "Cost") : List.of("Vehicle", "Trips", "Distance (km)"));
        }
        long[] range = range(report);
        Map<String, double[]> perVehicle = new LinkedHashMap<>();
        Map<String, String> names = new LinkedHashMap<>();
        for (JsonObject trip : store.list("trips")) {
            Long start = TrackServer.time(Store.text(trip.get("start")), false);
            String vehicle = Store.text(trip.get("assetId"));
            if (start == null || start < range[0] || start > range[1] || !passes(report, vehicle)) {
                continue;
            }
            String name = Store.text(Store.path(trip, "vehicle.title"));
            double km = number(Store.text(trip.get("distance")));
            if (subType.equals("TRIP_DETAIL")) {
                FleetReplies.tripTimes(trip, userId);
                rows.add(List.of(name, Store.text(trip.get("date")), place(trip, "first"), place(trip, "last"), oneDecimalPlace(km)));
            } else {
                names.put(vehicle, name);
                double[] sum = perVehicle.computeIfAbsent(vehicle, v -> new double[2]);
                sum[0]++;
                sum[1] += km;
            }
        }
        JsonObject rates = store.find("fuel_settings", "id", userId);
        for (Map.Entry<String, double[]> e : perVehicle.entrySet()) {
            double km = e.getValue()[1];
            if (!fuel) {
                rows.add(List.of(names.get(e.getKey()), String.valueOf((int) e.getValue()[0]), oneDecimalPlace(km)));
                continue;
            }
            JsonObject asset = store.find("assets", "id", e.getKey());
            double mileage = asset != null && asset.has("mileage") ? asset.get("mileage").getAsDouble() : 0;
            double litres = mileage > 0 ? km / mileage : 0;
            JsonElement rate = rates == null || asset == null ? null : Store.path(rates, "rate." + Store.text(asset.get("fuelType")));
            String cost = rate == null ? "" : oneDecimalPlace(litres * rate.getAsDouble()) + " " + Store.text(rates.get("currency"));
            rows.add(List.of(names.get(e.getKey()), oneDecimalPlace(km), oneDecimalPlace(litres), cost));
        }
        return rows;
    }

    /**
     * reportv2: the table of the report_type (its headers and the value of each column from
     * data/reports_v2.json) for the chosen vehicles (asset_ids, else the user's) over their trips
     * from start_time to end_time, one row a vehicle and the totals as footers.
     */
    static JsonObject v2(TrackServer server, TrackServer.Req req, JsonObject route) {
        Store store = server.store();
        JsonObject type = store.find("reports_v2", "id", req.param("report_type"));
        if (type == null) {
            return TrackServer.fail(404, "No report " + req.param("report_type"));
        }
        Long from = TrackServer.time(req.param("start_time"), false);
        Long to = TrackServer.time(req.param("end_time"), true);
        JsonArray values = type.getAsJsonArray("values");
        double[] totals = new double[values.size()];
        JsonArray data = new JsonArray();
        for (JsonObject vehicle : FleetReplies.chosen(store, req, "VEHICLE")) {
            double trips = 0;
            double km = 0;
            double idle = 0;
            for (JsonObject t : FleetReplies.of(store, "trips", java.util.Collections.singletonList(vehicle), "start", from, to)) {
                trips++;
                km += number(Store.text(t.get("distance")));
                idle += FleetReplies.minutes(t.get("idle"));
            }
            JsonArray row = new JsonArray();
            row.add(Store.text(vehicle.get("title")));
            for (int i = 0; i < values.size(); i++) {
                String v = values.get(i).getAsString();
                double value = v.equals("trips") ? trips : v.equals("km") ? km : idle / 60;
                totals[i] += value;
                row.add(v.equals("trips") ? String.valueOf((int) value) : oneDecimalPlace(value));
            }
            data.add(row);
        }
        JsonArray footers = new JsonArray();
        footers.add("Total");
        for (int i = 0; i < values.size(); i++) {
            footers.add(values.get(i).getAsString().equals("trips") ? String.valueOf((int) totals[i]) : oneDecimalPlace(totals[i]));
        }
        JsonObject r = TrackServer.ok(null);
        r.add("headers", type.get("headers"));
        r.add("data", data);
        r.add("footers", footers);
        return r;
    }

    /** Whether the vehicle passes the report's asset conditions (IN / NOT_IN the values). */
    private static boolean passes(JsonObject report, String vehicle) {
        for (JsonElement c : report.has("conditions") ? report.getAsJsonArray("conditions") : new JsonArray()) {
            JsonObject condition = c.getAsJsonObject();
            if ("asset".equals(Store.text(condition.get("dimension")))) {
                boolean in = false;
                for (JsonElement v : condition.has("value") ? condition.getAsJsonArray("value") : new JsonArray()) {
                    in |= v.getAsString().equals(vehicle);
                }
                if (in == "NOT_IN".equals(Store.text(condition.get("operation")))) {
                    return false;
                }
            }
        }
        return true;
    }

    /** The report's range [from, to] in ms: its dateType counted back from today, or a custom range's dates. */
    static long[] range(JsonObject report) {
        Calendar from = Calendar.getInstance();
        from.set(Calendar.HOUR_OF_DAY, 0);
        from.set(Calendar.MINUTE, 0);
        from.set(Calendar.SECOND, 0);
        from.set(Calendar.MILLISECOND, 0);
        Calendar to = (Calendar) from.clone();
        to.add(Calendar.DATE, 1);
        switch (String.valueOf(Store.text(report.get("dateType")))) {
            case "YESTERDAY":
                from.add(Calendar.DATE, -1);
                to.add(Calendar.DATE, -1);
                break;
            case "LAST_7_DAYS":
                from.add(Calendar.DATE, -6);
                break;
            case "LAST_14_DAYS":
                from.add(Calendar.DATE, -13);
                break;
            case "THIS_MONTH":
                from.set(Calendar.DAY_OF_MONTH, 1);
                break;
            case "LAST_MONTH":
                from.set(Calendar.DAY_OF_MONTH, 1);
                from.add(Calendar.MONTH, -1);
                to = (Calendar) from.clone();
                to.add(Calendar.MONTH, 1);
                break;
            case "custom":
                Long start = TrackServer.time(Store.text(Store.path(report, "dateFilter.startDate")), false);
                Long end = TrackServer.time(Store.text(Store.path(report, "dateFilter.endDate")), true);
                return new long[]{start == null ? Long.MIN_VALUE : start, end == null ? Long.MAX_VALUE : end};
            default:
                break;
        }
        return new long[]{from.getTimeInMillis(), to.getTimeInMillis() - 1};
    }

    private static String subTypeName(Store store, JsonObject report) {
        for (JsonObject type : store.list("report_types")) {
            for (JsonElement s : type.has("subType") ? type.getAsJsonArray("subType") : new JsonArray()) {
                if (s.getAsJsonObject().get("key").equals(report.get("subType"))) {
                    return s.getAsJsonObject().get("name").getAsString();
                }
            }
        }
        return Store.text(report.get("subType"));
    }

    private static String rangeName(Store store, JsonObject report) {
        // a custom range with both its dates reads as those dates, else by its name
        if ("custom".equals(Store.text(report.get("dateType"))) && Store.text(Store.path(report, "dateFilter.startDate")) != null
                && Store.text(Store.path(report, "dateFilter.endDate")) != null) {
            long[] range = range(report);
            SimpleDateFormat f = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);
            return f.format(new Date(range[0])) + " - " + f.format(new Date(range[1]));
        }
        JsonElement ranges = Store.path(store.doc("customer"), "dateRange");
        for (JsonElement r : ranges != null && ranges.isJsonArray() ? ranges.getAsJsonArray() : new JsonArray()) {
            if (r.getAsJsonObject().get("key").equals(report.get("dateType"))) {
                return r.getAsJsonObject().get("value").getAsString();
            }
        }
        return Store.text(report.get("dateType"));
    }

    private static String place(JsonObject trip, String end) {
        String title = Store.text(Store.path(trip, end + ".placeTitle"));
        return title != null ? title : String.valueOf(Store.text(Store.path(trip, end + ".address")));
    }

    private static double number(String text) {
        try {
            return text == null ? 0 : Double.parseDouble(text.replaceAll("[^0-9.]", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String oneDecimalPlace(double value) {
        return String.format(Locale.ENGLISH, "%.1f", value);
    }

    private static JsonObject keyValue(String key, String value) {
        JsonObject o = new JsonObject();
        o.addProperty("key", key);
        o.addProperty("value", value);
        return o;
    }

    /** A one-page (or longer) PDF 1.4 listing the title, the columns and the rows as text. */
    static byte[] pdf(String title, List<String> columns, List<List<String>> rows) {
        List<String> lines = new ArrayList<>();
        lines.add(title);
        lines.add(String.join(" | ", columns));
        for (List<String> row : rows) {
            lines.add(String.join(" | ", row));
        }
        List<String> pages = new ArrayList<>();
        for (int i = 0; i < lines.size(); i += 50) {
            StringBuilder text = new StringBuilder("BT /F1 11 Tf 40 800 Td 14 TL\n");
            for (String line : lines.subList(i, Math.min(i + 50, lines.size()))) {
                text.append('(').append(line.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")).append(") Tj T*\n");
            }
            pages.add(text.append("ET").toString());
        }
        List<String> objects = new ArrayList<>();
        objects.add("<< /Type /Catalog /Pages 2 0 R >>");
        StringBuilder kids = new StringBuilder();
        for (int p = 0; p < pages.size(); p++) {
            kids.append(4 + 2 * p).append(" 0 R ");
        }
        objects.add("<< /Type /Pages /Kids [" + kids.toString().trim() + "] /Count " + pages.size() + " >>");
        objects.add("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>");
        for (int p = 0; p < pages.size(); p++) {
            objects.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 3 0 R >> >> /Contents "
                    + (5 + 2 * p) + " 0 R >>");
            byte[] content = pages.get(p).getBytes(StandardCharsets.ISO_8859_1);
            objects.add("<< /Length " + content.length + " >>\nstream\n" + pages.get(p) + "\nendstream");
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        List<Integer> offsets = new ArrayList<>();
        write(out, "%PDF-1.4\n");
        for (int i = 0; i < objects.size(); i++) {
            offsets.add(out.size());
            write(out, (i + 1) + " 0 obj\n" + objects.get(i) + "\nendobj\n");
        }
        int xref = out.size();
        StringBuilder tail = new StringBuilder("xref\n0 " + (objects.size() + 1) + "\n0000000000 65535 f \n");
        for (int offset : offsets) {
            tail.append(String.format(Locale.ENGLISH, "%010d 00000 n \n", offset));
        }
        tail.append("trailer\n<< /Size ").append(objects.size() + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        write(out, tail.toString());
        return out.toByteArray();
    }

    /** An Excel 2003 XML (SpreadsheetML) workbook: one sheet, the columns as its first row. */
    static byte[] xls(String title, List<String> columns, List<List<String>> rows) {
        StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<?mso-application progid=\"Excel.Sheet\"?>\n"
                + "<Workbook xmlns=\"urn:schemas-microsoft-com:office:spreadsheet\" xmlns:ss=\"urn:schemas-microsoft-com:office:spreadsheet\">\n"
                + "<Worksheet ss:Name=\"" + escape(title.length() > 31 ? title.substring(0, 31) : title) + "\"><Table>\n");
        List<List<String>> all = new ArrayList<>();
        all.add(columns);
        all.addAll(rows);
        for (List<String> row : all) {
            x.append("<Row>");
            for (String cell : row) {
                x.append("<Cell><Data ss:Type=\"String\">").append(escape(cell)).append("</Data></Cell>");
            }
            x.append("</Row>\n");
        }
        return x.append("</Table></Worksheet>\n</Workbook>\n").toString().getBytes(StandardCharsets.UTF_8);
    }

    private static String escape(String text) {
        return String.valueOf(text).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static void write(ByteArrayOutputStream out, String text) {
        byte[] b = text.getBytes(StandardCharsets.ISO_8859_1);
        out.write(b, 0, b.length);
    }
}
