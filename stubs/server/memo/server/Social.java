// Part of the server stand-in (see MemoServer): follows, follow requests, per-follow settings and
// relationship circles.
package memo.server;

import java.util.LinkedHashMap;
import java.util.List;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class Social {

    private Social() {
    }

    static void register(MemoServer server) {
        // 0x57 FOLLOWER {UID} -> FollowUsers [FollowerBean]: the users UID follows.
        server.on(0x57, (s, c, f) -> {
            String uid = Json.str(Json.parse(f), "UID");
            JsonArray list = new JsonArray();
            for (String to : s.store.follows.getOrDefault(uid, new LinkedHashMap<>()).keySet()) {
                JsonObject bean = s.store.userBean(to);
                if (bean == null) continue;
                Accounts.addFollowKeys(s, bean, uid, to);
                list.add(bean);
            }
            c.reply(f, Json.obj("Status", "0", "FollowUsers", list));
        });

        // 0x4F RELATIONSHIP {UID, PUID, Request, Words}: "0" unfollow, "1" quiet follow, "2" follow.
        // A target with Authentication "1" must allow the follow: with Words the request is sent
        // (Status "0", still Relationship "0"); without, Status "1" while a request waits, else "2"
        // (words needed). Otherwise Status "0" and the Relationship now.
        server.on(0x4F, (s, c, f) -> {
            JsonObject req = Json.parse(f);
            String uid = Json.str(req, "UID");
            String puid = Json.str(req, "PUID");
            String request = Json.str(req, "Request");
            JsonObject target = s.store.users.get(puid);
            if (target == null || !s.store.users.containsKey(uid) || uid.equals(puid)) {
                c.reply(f, Json.status("3"));
                return;
            }
            if ("0".equals(request)) {
                s.store.requests.remove(uid + ">" + puid);
                if (s.store.follows.getOrDefault(uid, new LinkedHashMap<>()).remove(puid) != null) {
                    Pushes.connection(s, puid, "3", uid, "0", "");
                }
                c.reply(f, Json.obj("Status", "0", "Relationship", "0"));
                return;
            }
            if (!s.store.follows(uid, puid)) {
                if ("1".equals(Json.str(target, "Authentication"))) {
                    String words = Json.str(req, "Words");
                    if (words.isEmpty()) {
                        c.reply(f, Json.status(s.store.requests.containsKey(uid + ">" + puid) ? "1" : "2"));
                    } else {
                        s.store.requests.put(uid + ">" + puid, Json.obj("UID", uid, "PUID", puid, "Words", words));
                        Pushes.connection(s, puid, "0", uid, "0", words);
                        c.reply(f, Json.obj("Status", "0", "Relationship", "0"));
                    }
                    return;
                }
                addFollow(s, uid, puid, "1".equals(request));
                Pushes.connection(s, puid, "1".equals(request) ? "2" : "4", uid, "0", "");
            }
            c.reply(f, Json.obj("Status", "0", "Relationship", s.store.relationship(uid, puid)));
        });

        // 0x67 ALLOW_REQUEST {UID (the target), PUID (who asked)}: the follow is made and the asker
        // told (Connection type 1, Status "1" when they now follow each other).
        server.on(0x67, (s, c, f) -> {
            JsonObject req = Json.parse(f);
            String uid = Json.str(req, "UID");
            String puid = Json.str(req, "PUID");
            if (s.store.requests.remove(puid + ">" + uid) == null) {
                c.reply(f, Json.status("1"));
                return;
            }
            addFollow(s, puid, uid, false);
            Pushes.connection(s, puid, "1", uid, s.store.follows(uid, puid) ? "1" : "0", "");
            c.reply(f, Json.status("0"));
        });

        // 0x51 relationship settings (JSON) {UID, PUID, Accept{AcceptShareMemo, AcceptOpenMemo,
        // MuteChatMsg}, Circle[ids]}: the settings of UID's follow of PUID, and PUID in exactly those
        // of UID's circles.
        server.on(0x51, (s, c, f) -> {
            JsonObject req = Json.parse(f);
            String uid = Json.str(req, "UID");
            String puid = Json.str(req, "PUID");
            JsonObject follow = s.store.follow(uid, puid);
            JsonElement accept = req.get("Accept");
            if (follow != null && accept != null && accept.isJsonObject()) {
                for (String key : new String[]{"AcceptShareMemo", "AcceptOpenMemo", "MuteChatMsg"}) {
                    if (accept.getAsJsonObject().has(key)) {
                        follow.addProperty(key, Json.bool(accept.getAsJsonObject(), key, false));
                    }
                }
            }
            List<String> chosen = Json.strings(req, "Circle");
            for (JsonObject circle : s.store.circles.values()) {
                if (!uid.equals(Json.str(circle, "UID"))) continue;
                List<String> members = Json.strings(circle, "Members");
                members.remove(puid);
                if (chosen.contains(Json.str(circle, "CircleID"))) members.add(puid);
                circle.add("Members", Json.array(members));
            }
            c.reply(f, Json.status("0"));
        });

        // 0x53 circle setting (JSON) {UID, CircleID ("0" = new), CircleName, Members[uid], Type ("0" save,
        // "1" delete)} -> {Status, CircleID}; "1" not UID's circle.
        server.on(0x53, (s, c, f) -> {
            JsonObject req = Json.parse(f);
            String uid = Json.str(req, "UID");
            String id = Json.str(req, "CircleID");
            JsonObject circle = s.store.circles.get(id);
            if ("1".equals(Json.str(req, "Type"))) {
                boolean mine = circle != null && uid.equals(Json.str(circle, "UID"));
                if (mine) s.store.circles.remove(id);
                c.reply(f, Json.obj("Status", mine ? "0" : "1", "CircleID", id));
                return;
            }
            if ("0".equals(id) || id.isEmpty()) {
                id = s.store.newId();
                circle = Json.obj("CircleID", id, "UID", uid);
                s.store.circles.put(id, circle);
            } else if (circle == null || !uid.equals(Json.str(circle, "UID"))) {
                c.reply(f, Json.status("1"));
                return;
            }
            circle.addProperty("CircleName", Json.str(req, "CircleName"));
            circle.add("Members", Json.array(Json.strings(req, "Members")));
            c.reply(f, Json.obj("Status", "0", "CircleID", id));
        });

        // 0x55 CIRCLE_QUERY {UID} -> CircleInfo [{CircleID, CircleName, Members}]
        server.on(0x55, (s, c, f) -> {
            String uid = Json.str(Json.parse(f), "UID");
            JsonArray list = new JsonArray();
            for (JsonObject circle : s.store.circles.values()) {
                if (uid.equals(Json.str(circle, "UID"))) {
                    list.add(Json.obj("CircleID", Json.str(circle, "CircleID"), "CircleName",
                            Json.str(circle, "CircleName"), "Members", Json.array(Json.strings(circle, "Members"))));
                }
            }
            c.reply(f, Json.obj("Status", "0", "CircleInfo", list));
        });
    }

    static void addFollow(MemoServer s, String from, String to, boolean quiet) {
        s.store.follows.computeIfAbsent(from, k -> new LinkedHashMap<>()).put(to,
                Json.obj("Quiet", quiet, "AcceptOpenMemo", true, "AcceptShareMemo", true, "MuteChatMsg", false));
    }
}
