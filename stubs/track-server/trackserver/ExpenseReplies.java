package trackserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

/**
 * Part of the server stand-in: the computed replies of expenses, payment and document types,
 * advance payments and customer support (data/routes-expense.json). Records keep their own fields (ids of the
 * employee, payment type and currency, a time in ms); names and labels are joined in from the
 * store when answering.
 */
final class ExpenseReplies {

    private ExpenseReplies() {
    }

    /**
     * expense/update: the posted status, amount and comment; a comment is also appended to the
     * expense's thread as the session user's, and the new status's fields follow (views.json states).
     */
    static JsonObject updateExpense(TrackServer server, TrackServer.Req req, JsonObject route) {
        String id = req.param(route.get("id").getAsString());
        JsonObject expense = server.store().find("expenses", "id", id);
        if (expense == null) {
            return TrackServer.fail(404, "Not found: " + id);
        }
        JsonObject fields = req.body != null && req.body.isJsonObject() ? req.body.getAsJsonObject().deepCopy() : new JsonObject();
        String text = Store.text(fields.get("comments"));
        if (text != null && !text.trim().isEmpty()) {
            JsonArray thread = expense.has("comment") ? expense.getAsJsonArray("comment") : new JsonArray();
            JsonObject comment = new JsonObject();
            comment.addProperty("author", userName(server.store(), req.userId));
            comment.addProperty("message", text.trim());
            comment.addProperty("dateTime", System.currentTimeMillis());
            comment.addProperty("left", false);
            comment.addProperty("bc", "#E3F2FD");
            comment.addProperty("tc", "#212121");
            comment.addProperty("ts", 14);
            thread.add(comment);
            fields.add("comment", thread);
        }
        update(server.store(), "expenses", id, fields);
        JsonObject r = TrackServer.ok("Updated");
        r.addProperty("d", id);
        return r;
    }

    /**
     * emp/product/create and update: the engine's write; a picture that comes as Base64 PNG is kept
     * as an uploaded file, which the replies answer as its link.
     */
    static JsonObject product(TrackServer server, TrackServer.Req req, JsonObject route) {
        JsonObject r = server.write(req, route, route.has("id") ? "update" : "create");
        JsonObject product = r.has("d") ? server.store().find("products", "id", r.get("d").getAsString()) : null;
        if (product != null && product.has("images")) {
            JsonArray images = new JsonArray();
            for (JsonElement e : product.getAsJsonArray("images")) {
                images.add(server.keepPicture(Store.text(e), "products/" + Store.text(product.get("id")) + "-" + server.uploads.size() + ".png"));
            }
            JsonObject fields = new JsonObject();
            fields.add("images", images);
            server.store().update("products", Store.text(product.get("id")), fields);
        }
        return r;
    }

    /**
     * A key/value list (expense/payment/type/search/list): the items not marked inactive, with
     * key = id and value = title.
     */
    static JsonObject keyValues(TrackServer server, TrackServer.Req req, JsonObject route) {
        JsonArray rows = new JsonArray();
        for (JsonElement e : server.list(req, route).getAsJsonArray("data")) {
            if (!"INACTIVE".equals(Store.text(e.getAsJsonObject().get("status")))) {
                e.getAsJsonObject().add("key", e.getAsJsonObject().get("id"));
                e.getAsJsonObject().add("value", e.getAsJsonObject().get("title"));
                rows.add(e);
            }
        }
        return TrackServer.whole(rows);
    }

    /** expense/payment/type/get: the type with its status as key and label, and the actions from it. */
    static JsonObject paymentType(TrackServer server, TrackServer.Req req, JsonObject route) {
        JsonObject r = server.get(req, route);
        if (r.has("status") && r.get("status").isJsonPrimitive()) {
            JsonObject status = new JsonObject();
            status.add("key", r.get("status"));
            status.add("value", r.has("statusLabel") ? r.get("statusLabel") : r.get("status"));
            r.add("status", status);
        }
        return r;
    }

    /** document/type/get: the document type with its entity as key and the name the customer's entities give it. */
    static JsonObject docType(TrackServer server, TrackServer.Req req, JsonObject route) {
        JsonObject r = server.get(req, route);
        String key = Store.text(r.get("entity"));
        if (key != null && r.get("entity").isJsonPrimitive()) {
            String name = key;
            JsonObject customer = server.store().doc("customer");
            for (JsonElement e : customer != null && customer.has("documentTypeEntity") ? customer.getAsJsonArray("documentTypeEntity") : new JsonArray()) {
                if (key.equals(Store.text(e.getAsJsonObject().get("key")))) {
                    name = Store.text(e.getAsJsonObject().get("value"));
                }
            }
            r.add("entity", keyValue(key, name));
        }
        return r;
    }

    /** expense/advance/payment/list: each payment with the names of its employee, type and recorder, and its date as text. */
    static JsonObject payments(TrackServer server, TrackServer.Req req, JsonObject route) {
        JsonObject r = server.list(req, route);
        for (JsonElement e : r.getAsJsonArray("data")) {
            payment(server.store(), e.getAsJsonObject());
            Long date = TrackServer.time(Store.text(e.getAsJsonObject().get("date")), false);
            if (date != null) {
                e.getAsJsonObject().addProperty("date", new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH).format(new Date(date)));
            }
        }
        return r;
    }

    /** expense/advance/payment/get: the payment with its employee, type and currency as key and name, its date in ms. */
    static JsonObject payment(TrackServer server, TrackServer.Req req, JsonObject route) {
        JsonObject r = server.get(req, route);
        if (r.has("id")) {
            payment(server.store(), r);
            r.addProperty("date", TrackServer.time(Store.text(r.get("date")), false));
        }
        return r;
    }

    /** Joins an advance payment's names in from its assetId, expPayTypeId, currency and createdBy. */
    private static void payment(Store store, JsonObject item) {
        JsonObject asset = store.find("assets", "id", Store.text(item.get("assetId")));
        JsonObject type = store.find("exp_payment_types", "id", Store.text(item.get("expPayTypeId")));
        String employee = asset == null ? null : Store.text(asset.get("title"));
        String paidThrough = type == null ? null : Store.text(type.get("title"));
        item.add("asset", keyValue(Store.text(item.get("assetId")), employee));
        item.addProperty("employee", employee);
        item.add("expPayType", keyValue(Store.text(item.get("expPayTypeId")), paidThrough));
        item.addProperty("paidThrough", paidThrough);
        item.addProperty("recordedBy", userName(store, Store.text(item.get("createdBy"))));
        String code = Store.text(item.get("currency"));
        if (item.get("currency") != null && item.get("currency").isJsonPrimitive()) {
            String name = code;
            JsonObject customer = store.doc("customer");
            for (JsonElement c : customer != null && customer.has("currencies") ? customer.getAsJsonArray("currencies") : new JsonArray()) {
                if (code.equals(Store.text(c.getAsJsonObject().get("key")))) {
                    name = Store.text(c.getAsJsonObject().get("value"));
                }
            }
            item.add("currency", keyValue(code, name));
            item.addProperty("currencyIcon", "{base}/files/" + code.toLowerCase(Locale.ENGLISH) + ".png");
        }
    }

    private static JsonObject keyValue(String key, String value) {
        JsonObject kv = new JsonObject();
        kv.addProperty("key", key);
        kv.addProperty("value", value);
        return kv;
    }

    /** The user's first and last name, or null when there is no such user. */
    static String userName(Store store, String userId) {
        JsonObject user = userId == null ? null : store.find("users", "id", userId);
        if (user == null) {
            return null;
        }
        String last = Store.text(user.get("lastName"));
        return (Store.text(user.get("firstName")) + (last == null ? "" : " " + last)).trim();
    }

    /** Updates the item and merges on the fields of its new state, as an update route does. */
    static void update(Store store, String collection, String id, JsonObject fields) {
        store.update(collection, id, fields);
        JsonObject views = store.doc("views");
        JsonObject view = views != null && views.has(collection) ? views.getAsJsonObject(collection) : new JsonObject();
        if (view.has("states")) {
            JsonObject states = view.getAsJsonObject("states");
            String now = Store.text(Store.path(store.find(collection, "id", id), states.get("field").getAsString()));
            for (Map.Entry<String, JsonElement> e : states.getAsJsonObject("values").entrySet()) {
                if (e.getKey().equals(now)) {
                    store.update(collection, id, e.getValue().getAsJsonObject().deepCopy());
                }
            }
        }
    }
}
