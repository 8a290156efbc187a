package trackserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

/**
 * Part of the server stand-in: the computed replies of orders and service requests
 * (data/routes-expense.json). An order or request keeps its own fields (ids of its form, customer,
 * assignee and products, its stage key, its form values as a map field id -> value); titles,
 * product lines, totals, notes and the form's fields with their values are joined in from the
 * store when answering.
 */
final class OrderReplies {

    private OrderReplies() {
    }

    /** order/form/search/list: the published forms of the asked type (emp_forms), each named by its title. */
    static JsonObject forms(TrackServer server, TrackServer.Req req, JsonObject route) {
        JsonObject r = server.list(req, route);
        JsonArray forms = new JsonArray();
        for (JsonElement e : r.getAsJsonArray("data")) {
            if ("PUBLISHED".equals(Store.text(e.getAsJsonObject().get("status")))) {
                e.getAsJsonObject().add("name", e.getAsJsonObject().get("title"));
                forms.add(e);
            }
        }
        r.add("data", forms);
        r.addProperty("count", forms.size());
        r.addProperty("total", forms.size());
        return r;
    }

    /** service/request/customers: the customers and products not marked inactive, and the employees, to choose from. */
    static JsonObject choices(TrackServer server, TrackServer.Req req, JsonObject route) {
        Store store = server.store();
        JsonObject r = TrackServer.ok(null);
        JsonArray customers = new JsonArray();
        for (JsonObject c : store.list("emp_customers")) {
            if (!"INACTIVE".equals(Store.text(c.get("status")))) {
                customers.add(choice(c.get("id"), c.get("name")));
            }
        }
        JsonArray employees = new JsonArray();
        for (JsonObject a : store.list("assets")) {
            if ("EMPLOYEE".equals(Store.text(a.get("assetType")))) {
                employees.add(choice(a.get("id"), a.get("title")));
            }
        }
        JsonArray products = new JsonArray();
        for (JsonObject p : store.list("products")) {
            if (!"INACTIVE".equals(Store.text(p.get("status")))) {
                JsonObject op = choice(p.get("id"), p.get("title"));
                op.add("title", p.get("title"));
                op.add("salePrice", p.get("salePrice"));
                products.add(op);
            }
        }
        r.add("customers", customers);
        r.add("employees", employees);
        r.add("products", products);
        return r;
    }

    private static JsonObject choice(JsonElement id, JsonElement name) {
        JsonObject op = new JsonObject();
        op.add("id", id);
        op.add("name", name);
        return op;
    }

    /** order/list: the page of orders, each with its titles, product lines and totals. */
    static JsonObject orders(TrackServer server, TrackServer.Req req, JsonObject route) {
        JsonObject r = server.list(req, route);
        for (JsonElement e : r.getAsJsonArray("data")) {
            order(server.store(), e.getAsJsonObject());
        }
        return r;
    }

    /** order/get: the order with its titles, product lines, totals, notes and form fields. */
    static JsonObject order(TrackServer server, TrackServer.Req req, JsonObject route) {
        JsonObject r = server.get(req, route);
        if (r.has("id")) {
            order(server.store(), r);
        }
        return r;
    }

    /**
     * order/update/stage: moves the order to the stage, whose fields follow (views.json states),
     * and adds the stage to its timeline as the session user's.
     */
    static JsonObject stage(TrackServer server, TrackServer.Req req, JsonObject route) {
        String id = req.param(route.get("id").getAsString());
        JsonObject order = server.store().find("orders", "id", id);
        JsonObject state = server.store().doc("views").getAsJsonObject("orders").getAsJsonObject("states")
                .getAsJsonObject("values").getAsJsonObject(String.valueOf(req.param("stage_id")));
        if (order == null || state == null) {
            return TrackServer.fail(404, "Not found: " + (order == null ? id : req.param("stage_id")));
        }
        JsonArray timeline = order.has("timeline") ? order.getAsJsonArray("timeline") : new JsonArray();
        timeline.add(step(state.get("stage").getAsString(), System.currentTimeMillis(), ExpenseReplies.userName(server.store(), req.userId)));
        JsonObject fields = new JsonObject();
        fields.addProperty("stageId", req.param("stage_id"));
        fields.add("timeline", timeline);
        ExpenseReplies.update(server.store(), "orders", id, fields);
        JsonObject r = TrackServer.ok("Updated");
        r.addProperty("d", id);
        return r;
    }

    private static JsonObject step(String stage, long time, String author) {
        JsonObject step = new JsonObject();
        step.addProperty("stage", stage);
        step.addProperty("time", new SimpleDateFormat("dd MMM yyyy HH:mm", Locale.ENGLISH).format(new Date(time)));
        step.addProperty("author", author);
        return step;
    }

    private static void order(Store store, JsonObject o) {
        String formId = Store.text(o.get("orderFormId"));
        o.addProperty("orderFormTitle", title(store, "emp_forms", formId, "title"));
        o.addProperty("orderformTitle", title(store, "emp_forms", formId, "title"));
        o.addProperty("empCustomerTitle", title(store, "emp_customers", Store.text(o.get("empCustomerId")), "name"));
        o.add("empId", o.get("assignTo"));
        o.addProperty("empName", title(store, "assets", Store.text(o.get("assignTo")), "title"));
        o.add("desc", o.get("description"));
        JsonArray lines = new JsonArray();
        double subTotal = 0;
        double discount = 0;
        for (JsonElement e : o.has("products") ? o.getAsJsonArray("products") : new JsonArray()) {
            JsonObject line = e.getAsJsonObject();
            JsonObject product = store.find("products", "id", Store.text(line.get("productId")));
            double price = product == null || !product.has("salePrice") ? 0 : product.get("salePrice").getAsDouble();
            double quantity = line.has("quantity") ? line.get("quantity").getAsDouble() : 0;
            double off = line.has("discount") && !line.get("discount").isJsonNull() ? line.get("discount").getAsDouble() : 0;
            JsonObject shown = new JsonObject();
            shown.add("id", line.get("productId"));
            shown.addProperty("title", product == null ? null : Store.text(product.get("title")));
            shown.addProperty("salePrice", price);
            shown.addProperty("quantity", quantity);
            shown.addProperty("discount", off);
            lines.add(shown);
            subTotal += price * quantity;
            discount += off * quantity;
        }
        o.add("products", lines);
        o.addProperty("totalProducts", lines.size());
        o.addProperty("subTotal", subTotal);
        o.addProperty("discount", discount);
        o.addProperty("total", subTotal - discount);
        o.add("data", fields(store, formId, o.get("data")));
        o.add("notes", notes(store, "order_notes", "orderId", Store.text(o.get("id"))));
        // the timeline starts with the order's placing; stage changes add to it
        JsonArray timeline = new JsonArray();
        Long created = TrackServer.time(Store.text(o.get("created")), false);
        timeline.add(step("Placed", created == null ? 0 : created, ExpenseReplies.userName(store, Store.text(o.get("createdBy")))));
        timeline.addAll(o.has("timeline") ? o.getAsJsonArray("timeline") : new JsonArray());
        o.add("timeline", timeline);
    }

    /**
     * service/request/listV2: the page of requests, each with its form, customer and assignee names.
     * The lastUpdate range is handed to the route's filters as {@link #range} does.
     */
    static JsonObject requests(TrackServer server, TrackServer.Req req, JsonObject route) {
        range(req, "lastUpdate");
        JsonObject r = server.list(req, route);
        for (JsonElement e : r.getAsJsonArray("data")) {
            request(server.store(), e.getAsJsonObject());
        }
        return r;
    }

    /**
     * A TableState range tableFilter.NAME.value "startMs-endMs": its days are handed to the route's
     * NAME.start and NAME.end filters, so an item of either day is kept.
     */
    static void range(TrackServer.Req req, String name) {
        String range = req.param("tableFilter." + name + ".value");
        if (range != null && range.matches("\\d+-\\d+")) {
            SimpleDateFormat day = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
            String[] ends = range.split("-");
            req.query.put(name + ".start", day.format(new Date(Long.parseLong(ends[0]))));
            req.query.put(name + ".end", day.format(new Date(Long.parseLong(ends[1]))));
        }
    }

    /** service/request/get: the request with its names and its form's fields holding its values. */
    static JsonObject request(TrackServer server, TrackServer.Req req, JsonObject route) {
        JsonObject r = server.get(req, route);
        if (r.has("id")) {
            request(server.store(), r);
        }
        return r;
    }

    /** service/request/update, update/priority and reassign: the engine's update, which sets the request's updated time. */
    static JsonObject updateRequest(TrackServer server, TrackServer.Req req, JsonObject route) {
        JsonObject r = server.write(req, route, "update");
        if (r.has("d")) {
            JsonObject fields = new JsonObject();
            fields.addProperty("updated", System.currentTimeMillis());
            server.store().update("service_requests", r.get("d").getAsString(), fields);
        }
        return r;
    }

    /**
     * service/request/update/stage: moves the request to the stage (its fields follow, views
     * states) and adds the move with its remarks to the request's audit history as the session
     * user's.
     */
    static JsonObject requestStage(TrackServer server, TrackServer.Req req, JsonObject route) {
        JsonObject r = updateRequest(server, req, route);
        JsonObject request = r.has("d") ? server.store().find("service_requests", "id", r.get("d").getAsString()) : null;
        if (request != null) {
            JsonObject user = server.store().find("users", "id", req.userId);
            JsonObject entry = new JsonObject();
            entry.addProperty("action", Store.text(request.get("stage")));
            entry.addProperty("stage", Store.text(request.get("stageId")));
            entry.addProperty("remarks", req.param("stage_remarks"));
            entry.addProperty("creator", user == null ? null : Store.text(user.get("email")));
            entry.addProperty("creatorName", ExpenseReplies.userName(server.store(), req.userId));
            entry.addProperty("time", new SimpleDateFormat("dd MMM yyyy HH:mm", Locale.ENGLISH).format(new Date()));
            JsonArray history = request.has("auditHistory") ? request.getAsJsonArray("auditHistory") : new JsonArray();
            history.add(entry);
            JsonObject fields = new JsonObject();
            fields.add("auditHistory", history);
            server.store().update("service_requests", request.get("id").getAsString(), fields);
        }
        return r;
    }

    private static void request(Store store, JsonObject o) {
        String formId = Store.text(o.get("serviceTypeId"));
        String form = title(store, "emp_forms", formId, "title");
        o.addProperty("serviceFormId", formId);
        o.addProperty("typeId", formId);
        o.addProperty("serviceFormTitle", form);
        o.addProperty("type", form);
        String customer = title(store, "emp_customers", Store.text(o.get("empCustomerId")), "name");
        o.addProperty("empCustomerTitle", customer);
        o.addProperty("customer", customer);
        String assignee = title(store, "assets", Store.text(o.get("assignTo")), "title");
        o.add("assignId", o.get("assignTo"));
        o.addProperty("assignTitle", assignee);
        o.addProperty("assignee", assignee);
        String priority = Store.text(o.get("priority"));
        JsonArray info = new JsonArray();
        if (priority != null && !priority.isEmpty()) {
            JsonObject kv = new JsonObject();
            kv.addProperty("key", "Priority");
            kv.addProperty("value", priority.charAt(0) + priority.substring(1).toLowerCase(Locale.ENGLISH));
            info.add(kv);
        }
        o.add("info", info);
        o.addProperty("priorityColor", "HIGH".equalsIgnoreCase(priority) ? "#C62828" : "LOW".equalsIgnoreCase(priority) ? "#2E7D32" : "#995C00");
        Long created = TrackServer.time(Store.text(o.get("created")), false);
        if (created != null) {
            o.addProperty("age", Math.max(0, (System.currentTimeMillis() - created) / 86400000L) + " days");
        }
        o.add("data", fields(store, formId, o.get("data")));
        o.add("notes", notes(store, "service_request_notes", "serviceRequestId", Store.text(o.get("id"))));
    }

    /** The notes of the collection whose field holds the id, as comments by their writers (name and email). */
    private static JsonArray notes(Store store, String collection, String field, String id) {
        JsonArray notes = new JsonArray();
        for (JsonObject n : store.list(collection)) {
            if (id.equals(Store.text(n.get(field)))) {
                JsonObject note = new JsonObject();
                JsonObject writer = store.find("users", "id", Store.text(n.get("createdBy")));
                note.addProperty("author", ExpenseReplies.userName(store, Store.text(n.get("createdBy"))));
                note.addProperty("creator", writer == null ? null : Store.text(writer.get("email")));
                note.add("message", n.get("notes"));
                note.add("dateTime", n.get("created"));
                notes.add(note);
            }
        }
        return notes;
    }

    /**
     * service/request/stages: the stages after the request's own, in the order of the stage table
     * (views.json service_requests states).
     */
    static JsonObject stages(TrackServer server, TrackServer.Req req, JsonObject route) {
        String id = req.param(route.get("id").getAsString());
        JsonObject request = server.store().find("service_requests", "id", id);
        if (request == null) {
            return TrackServer.fail(404, "Not found: " + id);
        }
        JsonObject states = server.store().doc("views").getAsJsonObject("service_requests").getAsJsonObject("states");
        JsonArray next = new JsonArray();
        boolean after = false;
        for (Map.Entry<String, JsonElement> s : states.getAsJsonObject("values").entrySet()) {
            if (after) {
                JsonObject kv = new JsonObject();
                kv.addProperty("key", s.getKey());
                kv.add("value", s.getValue().getAsJsonObject().get("stage"));
                next.add(kv);
            }
            after = after || s.getKey().equals(Store.text(request.get("stageId")));
        }
        JsonObject r = TrackServer.ok(null);
        r.add("data", next);
        return r;
    }

    /** The field of the item with the id in the collection, or null. */
    private static String title(Store store, String collection, String id, String field) {
        JsonObject o = store.find(collection, "id", id);
        return o == null ? null : Store.text(o.get(field));
    }

    /** The form's fields, each holding its value from the map field id -> value (a chosen record's as TaskReplies.choice gives it). */
    private static JsonArray fields(Store store, String formId, JsonElement values) {
        JsonObject form = store.find("emp_forms", "id", formId);
        JsonArray out = new JsonArray();
        for (JsonElement e : form != null && form.has("data") ? form.getAsJsonArray("data") : new JsonArray()) {
            JsonObject field = e.getAsJsonObject();
            if (values != null && values.isJsonObject() && values.getAsJsonObject().has(Store.text(field.get("id")))) {
                field.add("value", TaskReplies.choice(store, field, values.getAsJsonObject().get(Store.text(field.get("id")))));
            }
            out.add(field);
        }
        return out;
    }
}
