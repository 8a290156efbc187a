package trackserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * In-memory store of the track server stand-in, seeded from the JSON files of one data folder:
 * a file holding an array becomes a collection (named after the file), a file holding an object
 * becomes a document (config, customer, routes, views, locales). All access is synchronized.
 */
public class Store {
    private final Map<String, List<JsonObject>> collections = new LinkedHashMap<>();
    private final Map<String, JsonObject> documents = new LinkedHashMap<>();
    private final List<String> keys = new ArrayList<>();
    private long nextId = 1000;

    /** Reads every *.json file of dir, and api-keys.txt (one API key a line). */
    public Store(File dir) throws IOException {
        File[] files = dir.listFiles();
        if (files == null) {
            throw new IOException("No data folder: " + dir.getAbsolutePath());
        }
        for (File f : files) {
            String name = f.getName();
            if (name.endsWith(".json")) {
                JsonElement e = JsonParser.parseString(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
                String base = name.substring(0, name.length() - 5);
                if (e.isJsonArray()) {
                    List<JsonObject> items = new ArrayList<>();
                    for (JsonElement item : e.getAsJsonArray()) {
                        items.add(item.getAsJsonObject());
                    }
                    collections.put(base, items);
                } else if (base.startsWith("routes") || base.startsWith("views")) {
                    // routes.json and routes-AREA.json together make one route table (views likewise)
                    JsonObject routes = documents.computeIfAbsent(base.startsWith("routes") ? "routes" : "views", k -> new JsonObject());
                    for (Map.Entry<String, JsonElement> route : e.getAsJsonObject().entrySet()) {
                        routes.add(route.getKey(), route.getValue());
                    }
                } else {
                    documents.put(base, e.getAsJsonObject());
                }
            } else if (name.equals("api-keys.txt")) {
                for (String line : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8)) {
                    if (!line.trim().isEmpty() && !line.startsWith("#")) {
                        keys.add(line.trim());
                    }
                }
            }
        }
    }

    /** Every API key the config lists: api-keys.txt plus the keys of the route table. */
    public synchronized List<String> apiKeys() {
        List<String> all = new ArrayList<>(keys);
        JsonObject routes = documents.get("routes");
        if (routes != null) {
            for (String k : routes.keySet()) {
                if (!all.contains(k) && !k.startsWith("_")) {
                    all.add(k);
                }
            }
        }
        return all;
    }

    /** The named document (live object: changes show in later replies), or null. */
    public synchronized JsonObject doc(String name) {
        return documents.get(name);
    }

    /** A copy of the collection's items, in stored order (newest first). */
    public synchronized List<JsonObject> list(String collection) {
        List<JsonObject> items = collections.get(collection);
        List<JsonObject> copy = new ArrayList<>();
        if (items != null) {
            for (JsonObject o : items) {
                copy.add(o.deepCopy());
            }
        }
        return copy;
    }

    /** A copy of the first item whose field equals value (as text, ignoring case), or null. */
    public synchronized JsonObject find(String collection, String field, String value) {
        JsonObject o = live(collection, field, value);
        return o == null ? null : o.deepCopy();
    }

    private JsonObject live(String collection, String field, String value) {
        List<JsonObject> items = collections.get(collection);
        if (items == null || value == null) {
            return null;
        }
        for (JsonObject o : items) {
            String v = text(o.get(field));
            if (v != null && v.equalsIgnoreCase(value)) {
                return o;
            }
        }
        return null;
    }

    /** Stores item first in the collection, giving it an id when it has none; returns the id. */
    public synchronized String insert(String collection, JsonObject item) {
        if (text(item.get("id")) == null || text(item.get("id")).isEmpty()) {
            item.addProperty("id", collection.replaceAll("[^a-z]", "").substring(0, Math.min(3, collection.length())) + (nextId++));
        }
        collections.computeIfAbsent(collection, c -> new ArrayList<>()).add(0, item.deepCopy());
        return text(item.get("id"));
    }

    /** Copies the fields onto the item with the id; false when there is none. */
    public synchronized boolean update(String collection, String id, JsonObject fields) {
        JsonObject o = live(collection, "id", id);
        if (o == null) {
            return false;
        }
        for (Map.Entry<String, JsonElement> e : fields.entrySet()) {
            if (!e.getKey().equals("id")) {
                o.add(e.getKey(), e.getValue().deepCopy());
            }
        }
        return true;
    }

    /** Removes the item with the id; false when there is none. */
    public synchronized boolean delete(String collection, String id) {
        List<JsonObject> items = collections.get(collection);
        if (items == null || id == null) {
            return false;
        }
        for (Iterator<JsonObject> it = items.iterator(); it.hasNext(); ) {
            if (id.equalsIgnoreCase(text(it.next().get("id")))) {
                it.remove();
                return true;
            }
        }
        return false;
    }

    /** A primitive as text; arrays and objects give their JSON, JSON null gives null. */
    static String text(JsonElement e) {
        if (e == null || e.isJsonNull()) {
            return null;
        }
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    /**
     * The element at a dotted path (e.g. "pagination.start") in an object, or null; a number part
     * takes that element of an array (e.g. "docs.0.thumb").
     */
    static JsonElement path(JsonElement root, String dotted) {
        JsonElement cur = root;
        for (String part : dotted.split("\\.")) {
            if (cur != null && cur.isJsonArray() && part.matches("\\d+")) {
                int i = Integer.parseInt(part);
                cur = i < cur.getAsJsonArray().size() ? cur.getAsJsonArray().get(i) : null;
                continue;
            }
            if (cur == null || !cur.isJsonObject()) {
                return null;
            }
            cur = cur.getAsJsonObject().get(part);
        }
        return cur;
    }

    /** Array of the items (used for replies). */
    static JsonArray array(List<JsonObject> items) {
        JsonArray a = new JsonArray();
        for (JsonObject o : items) {
            a.add(o);
        }
        return a;
    }
}
