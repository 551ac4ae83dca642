// Part of the server stand-in (see MemoServer): what the server pushes to a user — notifications
// (type 5: Connection, Interaction, Share, Announcement), chat messages (type 9) and video results
// (type 11). Each is kept until the app acknowledges it (types 6, 8, 10, 12), pushed at once when the
// user is online and again whenever the user comes online.
package memo.server;

import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class Pushes {

    private static final String[] KINDS = {"Connection", "Interaction", "Share", "Announcement"};

    private Pushes() {
    }

    static void register(MemoServer server) {
        // 4: the app's answer to pushes 1 and 3; nothing is kept for those.
        server.on(4, (s, c, f) -> {
        });
        // 6: {ConnectionId:[{Id}], ShareId:[{Id}], InteractionId:[{Id}]}
        server.on(6, (s, c, f) -> {
            JsonObject req = Json.parse(f);
            for (String key : new String[]{"ConnectionId", "ShareId", "InteractionId"}) {
                removeIds(s.store.notes, req, key);
            }
        });
        // 8: {UID, LastID}: announcements up to LastID are delivered.
        server.on(8, (s, c, f) -> {
            JsonObject req = Json.parse(f);
            JsonObject user = s.store.users.get(Json.str(req, "UID"));
            String last = Json.str(req, "LastID");
            if (user != null && !last.isEmpty() && Long.parseLong(last) > lastSiid(user)) {
                user.addProperty("LastSIID", last);
            }
        });
        // 10: {Messages:[{Id}]} chat messages delivered.
        server.on(10, (s, c, f) -> removeIds(s.store.chats, Json.parse(f), "Messages"));
        // 12: {Messages:[{Id}]} video results delivered.
        server.on(12, (s, c, f) -> removeIds(s.store.notes, Json.parse(f), "Messages"));
    }

    private static void removeIds(Map<String, JsonObject> map, JsonObject req, String key) {
        JsonElement list = req.get(key);
        if (list == null || !list.isJsonArray()) return;
        for (JsonElement e : list.getAsJsonArray()) map.remove(Json.str(e.getAsJsonObject(), "Id"));
    }

    private static long lastSiid(JsonObject user) {
        String last = Json.str(user, "LastSIID");
        return last.isEmpty() ? 0 : Long.parseLong(last);
    }

    /** A NotifyMessageBean with all four lists, holding items in the list of kind. */
    static JsonObject batch(String kind, JsonObject... items) {
        JsonObject o = new JsonObject();
        for (String k : KINDS) o.add(k, new JsonArray());
        for (JsonObject item : items) o.getAsJsonArray(kind).add(item);
        return o;
    }

    /** Keeps a notification item for a user (giving it an Id) and pushes it if the user is online. */
    static void note(MemoServer s, String to, String kind, JsonObject item) {
        if (to == null || !s.store.users.containsKey(to)) return;
        String id = s.store.newId();
        item.addProperty("Id", id);
        s.store.notes.put(id, Json.obj("To", to, "Kind", kind, "Item", item));
        if ("Video".equals(kind)) {
            JsonArray list = new JsonArray();
            list.add(item);
            s.push(to, 11, Json.obj("Messages", list));
        } else {
            s.push(to, 5, batch(kind, item));
        }
    }

    /** Connection item: Type "0" request, "1" request allowed, "2" quiet follow, "3" unfollow, "4" follow. */
    static void connection(MemoServer s, String to, String type, String from, String status, String words) {
        note(s, to, "Connection", Json.obj("IsRead", "0", "UID", from, "UserName", s.store.userName(from),
                "Type", type, "Status", status, "Words", words, "Time", Store.now()));
    }

    /** Interaction item about a memo, done by actor (like, comment, invite, join, quit, removed, file change). */
    static void interaction(MemoServer s, String to, String type, String actor, JsonObject memo,
                            String cid, String number) {
        note(s, to, "Interaction", Json.obj("IsRead", "0", "UID", actor, "MID", Json.str(memo, "MID"),
                "MUID", Json.str(memo, "UID"), "UserName", s.store.userName(actor), "Type", type,
                "CID", cid, "Number", number, "NodeName", Json.str(memo, "NodeName"), "Time", Store.now(),
                "IsAgreed", 0));
    }

    /** Share item about a memo (UID is its owner), done by actor. */
    static void share(MemoServer s, String to, String type, JsonObject memo, String actor,
                      String openStat, String words) {
        note(s, to, "Share", Json.obj("IsRead", "0", "UID", Json.str(memo, "UID"), "MID", Json.str(memo, "MID"),
                "UserName", s.store.userName(actor), "NodeName", Json.str(memo, "NodeName"), "Type", type,
                "OpenStat", openStat, "Words", words, "Time", Store.now()));
    }

    /** Share item to every member of the memo but the actor. */
    static void shareToMembers(MemoServer s, JsonObject memo, String actor, String type,
                               String openStat, String words) {
        for (String uid : s.store.members(memo)) {
            if (!uid.equals(actor)) share(s, uid, type, memo, actor, openStat, words);
        }
    }

    /** Interaction item to every member of the memo but the actor. */
    static void interactionToMembers(MemoServer s, JsonObject memo, String actor, String type,
                                     String cid, String number) {
        for (String uid : s.store.members(memo)) {
            if (!uid.equals(actor)) interaction(s, uid, type, actor, memo, cid, number);
        }
    }

    /** Chat message (kept in Store.chats) pushed to its receiver as type 9. */
    static void chat(MemoServer s, JsonObject msg) {
        JsonArray list = new JsonArray();
        list.add(chatItem(msg));
        s.push(Json.str(msg, "To"), 9, Json.obj("Messages", list));
    }

    private static JsonObject chatItem(JsonObject msg) {
        return Json.obj("Id", Json.str(msg, "Id"), "UID", Json.str(msg, "UID"), "Type", Json.str(msg, "Type"),
                "Time", Json.str(msg, "Time"), "Words", Json.str(msg, "Words"), "Index", Json.str(msg, "Index"));
    }

    /** Sends a user everything still pending: notifications, announcements, videos, chat messages. */
    static void flush(MemoServer s, String uid) {
        JsonObject notes = batch("Share");
        JsonArray videos = new JsonArray();
        JsonArray chats = new JsonArray();
        boolean any = false;
        for (JsonObject n : s.store.notes.values()) {
            if (!uid.equals(Json.str(n, "To"))) continue;
            if ("Video".equals(Json.str(n, "Kind"))) {
                videos.add(n.get("Item"));
            } else {
                notes.getAsJsonArray(Json.str(n, "Kind")).add(n.get("Item"));
                any = true;
            }
        }
        JsonObject user = s.store.users.get(uid);
        for (JsonObject a : s.store.announcements) {
            if (Long.parseLong(Json.str(a, "SIID")) > lastSiid(user)) {
                notes.getAsJsonArray("Announcement").add(a);
                any = true;
            }
        }
        for (JsonObject m : s.store.chats.values()) {
            if (uid.equals(Json.str(m, "To")) && Json.bool(m, "Ready", false)) chats.add(chatItem(m));
        }
        if (any) s.push(uid, 5, notes);
        if (videos.size() > 0) s.push(uid, 11, Json.obj("Messages", videos));
        if (chats.size() > 0) s.push(uid, 9, Json.obj("Messages", chats));
    }
}
