package trackserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Part of the server stand-in (stubs/track-server): the computed replies of chat and broadcasts
 * (custom actions named in data/routes-comms.json). A chat row's last message, its time and the
 * count of unread messages come from chat_messages; a broadcast row's time from its created time.
 */
final class CommsReplies {

    private CommsReplies() {
    }

    /** broadcast/list: the broadcasts as the engine lists them, each with its time as msgTime. */
    static JsonObject broadcasts(TrackServer server, TrackServer.Req req, JsonObject route) {
        JsonObject r = server.list(req, route);
        for (JsonElement e : r.getAsJsonArray("data")) {
            JsonObject b = e.getAsJsonObject();
            b.addProperty("msgTime", TrackServer.ago(TrackServer.time(Store.text(b.get("created")), false)));
        }
        return r;
    }

    /**
     * chat/list and chat/history: the chat users, each with the last message exchanged (its text,
     * or its type for a picture or a location), when it was sent and how many received are unread.
     * A user made through the app (user/add) is a chat user too, under its name; the history holds
     * only those a message was exchanged with.
     */
    static JsonObject chats(TrackServer server, TrackServer.Req req, JsonObject route) {
        for (JsonObject u : server.store().list("users")) {
            if (!Store.text(u.get("id")).equals(req.userId) && server.store().find("chat_users", "id", Store.text(u.get("id"))) == null) {
                JsonObject chatUser = new JsonObject();
                chatUser.add("id", u.get("id"));
                chatUser.addProperty("name", (Store.text(u.get("firstName")) + " " + Store.text(u.get("lastName"))).trim());
                chatUser.addProperty("type", 1);
                server.store().insert("chat_users", chatUser);
            }
        }
        JsonObject r = server.list(req, route);
        List<JsonObject> messages = server.store().list("chat_messages");
        List<JsonObject> kept = new ArrayList<>();
        for (JsonElement e : r.getAsJsonArray(route.get("field").getAsString())) {
            JsonObject user = e.getAsJsonObject();
            JsonObject last = null;
            int unread = 0;
            for (JsonObject m : messages) {
                if (!Store.text(user.get("id")).equals(Store.text(m.get("r")))) {
                    continue;
                }
                if (last == null || m.get("ts").getAsLong() >= last.get("ts").getAsLong()) {
                    last = m;
                }
                if (!m.get("sender").getAsBoolean() && !(m.has("read") && m.get("read").getAsBoolean())) {
                    unread++;
                }
            }
            if (last != null) {
                user.add("lastMessage", "TEXT".equals(Store.text(last.get("type"))) ? last.get("text") : last.get("type"));
                user.addProperty("lastSeen", TrackServer.ago(last.get("ts").getAsLong()));
            }
            user.addProperty("count", unread);
            if (last != null || !"chatHistory".equals(route.get("field").getAsString())) {
                kept.add(user);
            }
        }
        r.add(route.get("field").getAsString(), Store.array(kept));
        return r;
    }

    /**
     * chat/details: the messages with that user, oldest first, sent before (chat_data BEFORE) or
     * after (AFTER) chat_time_stamp when that is a time; the received ones are read from now on.
     */
    static JsonObject chatDetails(TrackServer server, TrackServer.Req req, JsonObject route) {
        JsonObject r = server.list(req, route);
        JsonObject read = new JsonObject();
        read.addProperty("read", true);
        String field = route.get("field").getAsString();
        List<JsonObject> messages = around(r, field, req.param("chat_time_stamp"), "AFTER".equals(req.param("chat_data")));
        for (JsonObject m : messages) {
            server.store().update("chat_messages", Store.text(m.get("id")), read);
            if (m.has("picture")) {
                m.addProperty("picture", server.keepPicture(Store.text(m.get("picture")), "chat/" + Store.text(m.get("id")) + ".png"));
            }
        }
        r.add(field, Store.array(messages));
        return r;
    }

    /** broadcast/msg/list: a broadcast's messages before or after broadcast_ts (broadcast_action), oldest first. */
    static JsonObject broadcastMessages(TrackServer server, TrackServer.Req req, JsonObject route) {
        JsonObject r = server.list(req, route);
        r.add("data", Store.array(around(r, "data", req.param("broadcast_ts"), "AFTER".equals(req.param("broadcast_action")))));
        return r;
    }

    /** The listed messages under field sent before (after: after) the time stamp when it is one, oldest first. */
    private static List<JsonObject> around(JsonObject r, String field, String stamp, boolean after) {
        Long at = TrackServer.time(stamp, false);
        List<JsonObject> messages = new ArrayList<>();
        for (JsonElement e : r.getAsJsonArray(field)) {
            long ts = e.getAsJsonObject().get("ts").getAsLong();
            if (at == null || (after ? ts > at : ts < at)) {
                messages.add(e.getAsJsonObject());
            }
        }
        messages.sort(Comparator.comparingLong(m -> m.get("ts").getAsLong()));
        return messages;
    }
}
