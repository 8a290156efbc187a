package trackserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Part of the server stand-in: the computed replies of the employee tasks, forms, customer users,
 * workflows and notification-group routes (data/routes-tasks.json), worked out from the store and
 * the request. Tasks answer with the names of the employee, form, customer and place their ids
 * name; a form's fields get their field type from the customer's field types; a workflow keeps
 * its stages in order, and the stage routes add, change, remove and move them there.
 */
final class TaskReplies {

    /** The colour a task's priority is shown in. */
    private static final Map<String, String> PRIORITY_COLORS = Map.of("High", "#C62828", "Normal", "#2E7D32", "Low", "#757575");

    private static final AtomicLong STAGE_IDS = new AtomicLong(1000);

    /** The field types whose value names a record (an id sent, a key and value answered). */
    private static final List<String> CHOICE_TYPES = java.util.Arrays.asList("employee", "emp_customer", "entity");

    private TaskReplies() {
    }

    /** task/list and task/get: the filtered tasks, each with the names its ids name. */
    static JsonObject tasks(TrackServer server, TrackServer.Req req, JsonObject route) {
        JsonObject r = server.list(req, route);
        for (JsonElement task : r.getAsJsonArray("data")) {
            join(server.store(), task.getAsJsonObject());
        }
        return r;
    }

    /** emp/customer/notes: the customer's notes, in the createTime range the app sends (see OrderReplies.range). */
    static JsonObject customerNotes(TrackServer server, TrackServer.Req req, JsonObject route) {
        OrderReplies.range(req, "createTime");
        return server.list(req, route);
    }

    /**
     * task/detail: the task (details), its form's fields with the values sent for it (data); an
     * employee, customer or entity field's value is the key and value (as JSON text) of the record
     * its sent id names.
     */
    static JsonObject taskDetail(TrackServer server, TrackServer.Req req, JsonObject route) {
        Store store = server.store();
        JsonObject task = store.find("tasks", "id", req.param("task_id"));
        if (task == null) {
            return TrackServer.fail(404, "Not found: " + req.param("task_id"));
        }
        join(store, task);
        JsonObject form = store.find("emp_forms", "id", Store.text(task.get("formId")));
        JsonObject sent = store.find("task_form_data", "taskId", Store.text(task.get("id")));
        JsonArray fields = form != null && form.has("data") ? form.getAsJsonArray("data") : new JsonArray();
        for (JsonElement field : fields) {
            JsonElement value = sent == null ? null : Store.path(sent, "data." + Store.text(field.getAsJsonObject().get("id")));
            if (value != null) {
                field.getAsJsonObject().add("value", choice(store, field.getAsJsonObject(), value));
            }
        }
        JsonObject r = TrackServer.ok(null);
        r.add("details", task);
        r.add("data", fields);
        r.add("editable", task.get("editable"));
        return r;
    }

    /** The sent value of an employee, customer or entity field as the id and the name it names; else the value. */
    static JsonElement choice(Store store, JsonObject field, JsonElement value) {
        String type = String.valueOf(Store.text(field.get("type")));
        String id = Store.text(value);
        JsonObject record;
        String name;
        if (type.equals("employee")) {
            record = store.find("assets", "id", id);
            name = "title";
        } else if (type.equals("emp_customer")) {
            record = store.find("emp_customers", "id", id);
            name = "name";
        } else if (type.equals("entity")) {
            record = store.find("entity_entries", "id", id);
            name = "data." + Store.text(field.get("fieldId"));
        } else {
            return value;
        }
        JsonObject kv = new JsonObject();
        kv.addProperty("key", id);
        kv.add("value", record == null ? null : Store.path(record, name));
        return new JsonPrimitive(kv.toString());
    }

    /** task/download: the task as a PDF, its details and then its form's fields with the values sent. */
    static JsonObject download(TrackServer server, TrackServer.Req req, JsonObject route) {
        JsonObject r = taskDetail(server, req, route);
        if (!r.has("details")) {
            return r;
        }
        JsonObject task = r.getAsJsonObject("details");
        List<List<String>> rows = new ArrayList<>();
        for (String f : new String[]{"desc", "status", "priority", "empName", "empCustomer", "formTitle"}) {
            rows.add(java.util.Arrays.asList(f, String.valueOf(Store.text(task.get(f)))));
        }
        for (JsonElement field : r.getAsJsonArray("data")) {
            String value = Store.text(field.getAsJsonObject().get("value"));
            if (value != null && CHOICE_TYPES.contains(Store.text(field.getAsJsonObject().get("type")))) {
                value = Store.text(JsonParser.parseString(value).getAsJsonObject().get("value"));
            }
            rows.add(java.util.Arrays.asList(String.valueOf(Store.text(field.getAsJsonObject().get("title"))), String.valueOf(value)));
        }
        return TrackServer.file("task_" + req.param("task_id") + ".pdf", "application/pdf",
                ReportReplies.pdf(String.valueOf(Store.text(task.get("title"))), java.util.Arrays.asList("Field", "Value"), rows));
    }

    /** Sets the employee, form, customer, place, creator and priority colour that the ids name. */
    private static void join(Store store, JsonObject task) {
        JsonObject asset = store.find("assets", "id", Store.text(task.get("assetId")));
        if (asset != null) {
            task.add("empName", asset.get("title"));
            task.add("empThumb", asset.get("thumb"));
            task.add("empColor", asset.get("color"));
        }
        JsonObject form = store.find("emp_forms", "id", Store.text(task.get("formId")));
        if (form != null) {
            task.add("formTitle", form.get("title"));
        }
        JsonObject customer = store.find("emp_customers", "id", Store.text(task.get("empCustomerId")));
        if (customer != null) {
            task.add("empCustomer", customer.get("name"));
        }
        JsonObject place = store.find("places", "id", Store.text(task.get("placeId")));
        if (place != null) {
            JsonObject p = new JsonObject();
            for (String f : new String[]{"id", "title", "address", "lat", "lng"}) {
                p.add(f, place.get(f));
            }
            task.add("place", p);
        }
        JsonObject user = store.find("users", "id", Store.text(task.get("createdBy")));
        if (user != null) {
            task.addProperty("creator", Store.text(user.get("firstName")) + " " + Store.text(user.get("lastName")));
        }
        String priority = Store.text(task.get("priority"));
        if (priority != null && PRIORITY_COLORS.containsKey(priority)) {
            task.addProperty("priorityColor", PRIORITY_COLORS.get(priority));
        }
    }

    /**
     * emp/form/create: creates the form, or changes it when the body names a stored form (an
     * edit); each field gets its place in the form as order (unless it has one) and its field
     * type back from the type, entity and field ids sent; the workflow sent (workFlowId) comes
     * back as the form's workFlow, as attach gives it.
     */
    static JsonObject saveForm(TrackServer server, TrackServer.Req req, JsonObject route) {
        Store store = server.store();
        JsonObject form = req.body != null && req.body.isJsonObject() ? req.body.getAsJsonObject() : new JsonObject();
        JsonObject customer = store.doc("customer");
        JsonArray types = customer != null && customer.has("fieldType") ? customer.getAsJsonArray("fieldType") : new JsonArray();
        for (String part : new String[]{"data", "empCustData"}) {
            JsonArray fields = form.has(part) ? form.getAsJsonArray(part) : new JsonArray();
            for (int i = 0; i < fields.size(); i++) {
                JsonObject field = fields.get(i).getAsJsonObject();
                if (!field.has("order") || field.get("order").getAsInt() == 0) {
                    field.addProperty("order", i + 1);
                }
                if (!field.has("fieldType")) {
                    field.add("fieldType", fieldType(types, Store.text(field.get("entityId")), Store.text(field.get("type")), Store.text(field.get("fieldId"))));
                }
                sources(store, field);
            }
        }
        form.addProperty("fieldCount", form.has("data") ? form.getAsJsonArray("data").size() : 0);
        JsonObject workflow = store.find("workflows", "id", Store.text(form.get("workFlowId")));
        if (workflow != null) {
            form.add("workFlow", searchRow(workflow));
        }
        boolean stored = store.find("emp_forms", "id", Store.text(form.get("id"))) != null;
        return server.write(req, route, stored ? "update" : "create");
    }

    /**
     * Where a field's choices come from: an employee, customer or entity field lists them through
     * emp/form/field/choices (apiUrl, with param as its query); a table or form field carries the
     * attached form (subForm) and that form's fields as its columns (subFormField).
     */
    private static void sources(Store store, JsonObject field) {
        String type = Store.text(field.get("type"));
        if ("employee".equals(type) || "emp_customer".equals(type) || "entity".equals(type)) {
            field.addProperty("apiUrl", "emp/form/field/choices");
            field.addProperty("param", "?type=" + type + ("entity".equals(type)
                    ? "&entity_id=" + Store.text(field.get("entityId")) + "&field_id=" + Store.text(field.get("fieldId")) : ""));
        }
        JsonObject sub = store.find("emp_forms", "id", Store.text(field.get("subFormId")));
        if (sub != null) {
            JsonObject kv = new JsonObject();
            kv.add("key", sub.get("id"));
            kv.add("value", sub.get("title"));
            field.add("subForm", kv);
            JsonObject table = new JsonObject();
            table.add("columns", sub.has("data") ? sub.get("data") : new JsonArray());
            table.add("rows", new JsonArray());
            field.add("subFormField", table);
        }
    }

    /** emp/form/get: the form, its notification groups (stored as the ids sent) as id to title. */
    static JsonObject form(TrackServer server, TrackServer.Req req, JsonObject route) {
        JsonObject r = server.get(req, route);
        if (r.has("notificationGroups") && r.get("notificationGroups").isJsonArray()) {
            JsonObject groups = new JsonObject();
            for (JsonElement id : r.getAsJsonArray("notificationGroups")) {
                JsonObject group = server.store().find("notification_groups", "id", Store.text(id));
                if (group != null) {
                    groups.add(group.get("id").getAsString(), group.get("title"));
                }
            }
            r.add("notificationGroups", groups);
        }
        return r;
    }

    /** emp/form/list/for/field: the forms of type form_type that a field can attach, as key and value. */
    static JsonObject formsForField(TrackServer server, TrackServer.Req req, JsonObject route) {
        List<JsonObject> forms = new ArrayList<>();
        for (JsonObject form : server.store().list("emp_forms")) {
            if (req.param("form_type") == null || req.param("form_type").equals(Store.text(form.get("type")))) {
                forms.add(form);
            }
        }
        return keyValues(forms, "title");
    }

    /**
     * emp/form/field/choices: what an employee (the employees), customer (the customers) or entity
     * field (the entries of entity_id, shown by their field_id) offers, as key and value.
     */
    static JsonObject fieldChoices(TrackServer server, TrackServer.Req req, JsonObject route) {
        Store store = server.store();
        String type = String.valueOf(req.param("type"));
        List<JsonObject> items = new ArrayList<>();
        if (type.equals("employee")) {
            for (JsonObject asset : store.list("assets")) {
                if ("EMPLOYEE".equals(Store.text(asset.get("assetType")))) {
                    items.add(asset);
                }
            }
            return keyValues(items, "title");
        } else if (type.equals("emp_customer")) {
            return keyValues(store.list("emp_customers"), "name");
        }
        for (JsonObject entry : store.list("entity_entries")) {
            if (String.valueOf(req.param("entity_id")).equals(Store.text(entry.get("entityId")))) {
                items.add(entry);
            }
        }
        return keyValues(items, "data." + req.param("field_id"));
    }

    /** The customer's field type of that key (else of that type), with the chosen value of its data. */
    private static JsonElement fieldType(JsonArray types, String key, String type, String chosen) {
        JsonObject hit = null;
        for (JsonElement t : types) {
            JsonObject o = t.getAsJsonObject();
            if (key != null && key.equals(Store.text(o.get("key"))) || hit == null && type != null && type.equals(Store.text(o.get("type")))) {
                hit = o.deepCopy();
            }
        }
        if (hit == null) {
            hit = new JsonObject();
            hit.addProperty("key", type);
            hit.addProperty("value", type);
            hit.addProperty("type", type);
        }
        for (JsonElement d : hit.has("data") ? hit.getAsJsonArray("data") : new JsonArray()) {
            if (chosen != null && chosen.equals(Store.text(d.getAsJsonObject().get("key")))) {
                hit.add("selectedVal", d);
            }
        }
        return hit;
    }

    /** The stored form holding a field of that id, or null. */
    private static JsonObject formOf(Store store, String fieldId) {
        for (JsonObject form : store.list("emp_forms")) {
            for (String part : new String[]{"data", "empCustData"}) {
                for (JsonElement f : form.has(part) ? form.getAsJsonArray(part) : new JsonArray()) {
                    if (fieldId != null && fieldId.equals(Store.text(f.getAsJsonObject().get("id")))) {
                        return form;
                    }
                }
            }
        }
        return null;
    }

    /** emp/form/field/update: the posted title and options onto the field form_field_id. */
    static JsonObject formField(TrackServer server, TrackServer.Req req, JsonObject route) {
        String id = req.param("form_field_id");
        JsonObject form = formOf(server.store(), id);
        if (form == null || req.body == null || !req.body.isJsonObject()) {
            return TrackServer.fail(404, "Not found: " + id);
        }
        for (String part : new String[]{"data", "empCustData"}) {
            for (JsonElement f : form.has(part) ? form.getAsJsonArray(part) : new JsonArray()) {
                if (id.equals(Store.text(f.getAsJsonObject().get("id")))) {
                    for (Map.Entry<String, JsonElement> e : req.body.getAsJsonObject().entrySet()) {
                        if (!e.getKey().equals("id")) {
                            f.getAsJsonObject().add(e.getKey(), e.getValue());
                        }
                    }
                }
            }
        }
        server.store().update("emp_forms", Store.text(form.get("id")), form);
        return TrackServer.ok("Updated");
    }

    /** emp/form/field/update/order: the body maps field ids to positions; the fields take that order. */
    static JsonObject fieldOrder(TrackServer server, TrackServer.Req req, JsonObject route) {
        JsonObject order = req.body != null && req.body.isJsonObject() ? req.body.getAsJsonObject() : new JsonObject();
        JsonObject form = order.size() == 0 ? null : formOf(server.store(), order.keySet().iterator().next());
        if (form == null) {
            return TrackServer.fail(404, "No such fields");
        }
        for (String part : new String[]{"data", "empCustData"}) {
            List<JsonObject> fields = new ArrayList<>();
            for (JsonElement f : form.has(part) ? form.getAsJsonArray(part) : new JsonArray()) {
                JsonObject o = f.getAsJsonObject();
                JsonElement at = order.get(Store.text(o.get("id")));
                if (at != null) {
                    o.addProperty("order", at.getAsInt() + 1);
                }
                fields.add(o);
            }
            fields.sort((a, b) -> Integer.compare(a.has("order") ? a.get("order").getAsInt() : 0, b.has("order") ? b.get("order").getAsInt() : 0));
            form.add(part, Store.array(fields));
        }
        server.store().update("emp_forms", Store.text(form.get("id")), form);
        return TrackServer.ok("Updated");
    }

    /** emp/order/form/attach/workflow: the form order_form_id takes the workflow workflow_id. */
    static JsonObject attachWorkflow(TrackServer server, TrackServer.Req req, JsonObject route) {
        JsonObject workflow = server.store().find("workflows", "id", req.param("workflow_id"));
        if (workflow == null) {
            return TrackServer.fail(404, "Not found: " + req.param("workflow_id"));
        }
        JsonObject fields = new JsonObject();
        fields.add("workFlow", searchRow(workflow));
        if (!server.store().update("emp_forms", req.param("order_form_id"), fields)) {
            return TrackServer.fail(404, "Not found: " + req.param("order_form_id"));
        }
        return TrackServer.ok("Workflow attached");
    }

    /**
     * emp/customer/user/add and /update: adds the user (or, when the body names a stored user,
     * changes it) and gives it the title of its role.
     */
    static JsonObject customerUser(TrackServer server, TrackServer.Req req, JsonObject route) {
        boolean add = req.key.endsWith("/add");
        boolean stored = server.store().find("emp_customer_users", "id", req.param(add ? "id" : "user_id")) != null;
        JsonObject r = server.write(req, route, add && !stored ? "create" : "update");
        JsonObject user = server.store().find("emp_customer_users", "id", Store.text(r.get("d")));
        JsonObject role = user == null ? null : server.store().find("customer_roles", "id", Store.text(user.get("roleId")));
        if (role != null) {
            JsonObject title = new JsonObject();
            title.add("roleTitle", role.get("title"));
            server.store().update("emp_customer_users", Store.text(user.get("id")), title);
        }
        return r;
    }

    /** emp/workflow/list: the workflows, each with its number of stages. */
    static JsonObject workflows(TrackServer server, TrackServer.Req req, JsonObject route) {
        JsonObject r = server.list(req, route);
        for (JsonElement w : r.getAsJsonArray("data")) {
            JsonObject o = w.getAsJsonObject();
            o.addProperty("stages", o.has("stages") ? o.getAsJsonArray("stages").size() : 0);
        }
        return r;
    }

    /** emp/workflow/get: the workflow with its stages in order and their number (stage). */
    static JsonObject workflow(TrackServer server, TrackServer.Req req, JsonObject route) {
        JsonObject r = server.get(req, route);
        if (r.has("stages")) {
            r.addProperty("stage", r.getAsJsonArray("stages").size());
        }
        return r;
    }

    /** emp/workflow/search/list: the published workflows as id, title and stage titles. */
    static JsonObject workflowSearch(TrackServer server, TrackServer.Req req, JsonObject route) {
        JsonObject all = server.list(req, route);
        JsonArray rows = new JsonArray();
        for (JsonElement w : all.getAsJsonArray("data")) {
            if ("PUBLISHED".equals(Store.text(w.getAsJsonObject().get("status")))) {
                rows.add(searchRow(w.getAsJsonObject()));
            }
        }
        return TrackServer.whole(rows);
    }

    private static JsonObject searchRow(JsonObject workflow) {
        JsonObject row = new JsonObject();
        row.add("id", workflow.get("id"));
        row.add("title", workflow.get("title"));
        JsonArray titles = new JsonArray();
        for (JsonElement s : workflow.has("stages") ? workflow.getAsJsonArray("stages") : new JsonArray()) {
            titles.add(s.getAsJsonObject().get("title"));
        }
        row.add("stages", titles);
        return row;
    }

    /**
     * emp/workflow/stage/add (after previous, else before next, else last), /update, /delete and
     * /swap (stage_action UP moves the stage one place later, DOWN one place earlier); the stages'
     * orders are counted again from 1.
     */
    static JsonObject stage(TrackServer server, TrackServer.Req req, JsonObject route) {
        Store store = server.store();
        String stageId = req.param("stage_id");
        JsonObject workflow = null;
        for (JsonObject w : store.list("workflows")) {
            if (req.key.endsWith("/add") ? Store.text(w.get("id")).equals(req.param("workflow_id")) : indexOf(w, stageId) >= 0) {
                workflow = w;
            }
        }
        if (workflow == null) {
            return TrackServer.fail(404, "Not found: " + (stageId != null ? stageId : req.param("workflow_id")));
        }
        List<JsonObject> stages = new ArrayList<>();
        for (JsonElement s : workflow.getAsJsonArray("stages")) {
            stages.add(s.getAsJsonObject());
        }
        int at = indexOf(workflow, stageId);
        JsonObject body = req.body != null && req.body.isJsonObject() ? req.body.getAsJsonObject() : new JsonObject();
        String msg;
        if (req.key.endsWith("/add")) {
            JsonObject stage = new JsonObject();
            stage.addProperty("id", "st" + STAGE_IDS.incrementAndGet());
            stage.add("title", body.get("title"));
            stage.add("label", body.get("label"));
            stage.add("authentication", body.has("authentication") ? body.get("authentication") : new JsonArray());
            int previous = indexOf(workflow, Store.text(body.get("previous")));
            int next = indexOf(workflow, Store.text(body.get("next")));
            stages.add(previous >= 0 ? previous + 1 : next >= 0 ? next : stages.size(), stage);
            msg = "Stage added";
        } else if (req.key.endsWith("/update")) {
            JsonObject stage = stages.get(at);
            for (String f : new String[]{"title", "label"}) {
                if (body.has(f)) {
                    stage.add(f, body.get(f));
                }
            }
            stage.add("authentication", body.has("authenticate") ? body.get("authenticate") : new JsonArray());
            msg = "Stage updated";
        } else if (req.key.endsWith("/delete")) {
            stages.remove(at);
            msg = "Stage deleted";
        } else {
            int to = "UP".equals(req.param("stage_action")) ? at + 1 : at - 1;
            if (to < 0 || to >= stages.size()) {
                return TrackServer.fail(400, "The stage can't move that way");
            }
            stages.add(to, stages.remove(at));
            msg = "Stage moved";
        }
        for (int i = 0; i < stages.size(); i++) {
            stages.get(i).addProperty("orders", i + 1);
        }
        JsonObject fields = new JsonObject();
        fields.add("stages", Store.array(stages));
        store.update("workflows", Store.text(workflow.get("id")), fields);
        return TrackServer.ok(msg);
    }

    /** The position of the stage with that id in the workflow's stages, or -1. */
    private static int indexOf(JsonObject workflow, String stageId) {
        JsonArray stages = workflow.has("stages") ? workflow.getAsJsonArray("stages") : new JsonArray();
        for (int i = 0; i < stages.size(); i++) {
            if (stageId != null && stageId.equals(Store.text(stages.get(i).getAsJsonObject().get("id")))) {
                return i;
            }
        }
        return -1;
    }

    /** notificationgroup/list: the groups, each row telling how many its audience holds. */
    static JsonObject groups(TrackServer server, TrackServer.Req req, JsonObject route) {
        JsonObject r = server.list(req, route);
        for (JsonElement g : r.getAsJsonArray("data")) {
            JsonObject group = g.getAsJsonObject();
            group.addProperty("audienceCount", group.has("audience") ? group.getAsJsonArray("audience").size() : 0);
            server.present("notification_groups", group);
        }
        return r;
    }

    /** notificationgroup/search/list: the notification groups as key (id) and value (title). */
    static JsonObject notificationGroups(TrackServer server, TrackServer.Req req, JsonObject route) {
        return keyValues(server.store().list("notification_groups"), "title");
    }

    /** A list reply of the items as key (id) and value (the field at the path). */
    private static JsonObject keyValues(List<JsonObject> items, String path) {
        JsonArray rows = new JsonArray();
        for (JsonObject item : items) {
            JsonObject kv = new JsonObject();
            kv.add("key", item.get("id"));
            kv.add("value", Store.path(item, path));
            rows.add(kv);
        }
        return TrackServer.whole(rows);
    }
}
