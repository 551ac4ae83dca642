// Part of the server stand-in (see MemoServer): comments and likes on memos.
package memo.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

final class Comments {

    private Comments() {
    }

    static void register(MemoServer server) {
        // 0x5D COMMENT_LIST {UID, PUID, MID, LCID} -> {Status, Total, CommentInfo [{UserInfo, Comment}]}:
        // newest first, LCID "0" the first page, else the comments older than LCID; "2" memo deleted.
        server.on(0x5D, (s, c, f) -> {
            JsonObject req = Json.parse(f);
            String mid = Json.str(req, "MID");
            long lcid = Memos.parseLong(Json.str(req, "LCID"));
            if (!s.store.memos.containsKey(mid)) {
                c.reply(f, Json.obj("Status", "2", "Total", "0", "CommentInfo", new JsonArray()));
                return;
            }
            List<JsonObject> all = of(s, mid);
            all.sort(Comparator.comparing((JsonObject x) -> Memos.parseLong(Json.str(x, "CID"))).reversed());
            JsonArray list = new JsonArray();
            for (JsonObject comment : all) {
                if (list.size() == Memos.PAGE) break;
                if (lcid > 0 && Memos.parseLong(Json.str(comment, "CID")) >= lcid) continue;
                list.add(Json.obj("UserInfo", s.store.userBean(Json.str(comment, "UID")),
                        "Comment", Json.obj("CID", Json.str(comment, "CID"), "Time", Json.str(comment, "Time"),
                                "Words", Json.str(comment, "Words"), "Picture", Json.str(comment, "Picture"),
                                "Video", Json.str(comment, "Video"), "Audio", Json.str(comment, "Audio"))));
            }
            c.reply(f, Json.obj("Status", "0", "Total", String.valueOf(all.size()), "CommentInfo", list));
        });

        // 0x61 ADD_COMMENT {UID, PUID, MID, Words | Picture "1" | Audio "1"} -> {Status, CID, Time};
        // "2" the memo cannot be commented (gone or not visible). The owner gets Interaction 1.
        server.on(0x61, (s, c, f) -> {
            JsonObject req = Json.parse(f);
            String uid = Json.str(req, "UID");
            JsonObject memo = s.store.memos.get(Json.str(req, "MID"));
            if (memo == null || !s.store.users.containsKey(uid) || !s.store.canOpen(memo, uid)) {
                c.reply(f, Json.status("2"));
                return;
            }
            String mid = Json.str(memo, "MID");
            String cid = s.store.newId();
            String time = Store.now();
            s.store.comments.put(cid, Json.obj("CID", cid, "UID", uid, "MID", mid, "Time", time,
                    "Words", Json.str(req, "Words"), "Picture", Memos.orZero(Json.str(req, "Picture")),
                    "Video", Memos.orZero(Json.str(req, "Video")), "Audio", Memos.orZero(Json.str(req, "Audio"))));
            c.reply(f, Json.obj("Status", "0", "CID", cid, "Time", time));
            String owner = Json.str(memo, "UID");
            if (!owner.equals(uid)) {
                Pushes.interaction(s, owner, "1", uid, memo, cid, String.valueOf(of(s, mid).size()));
            }
        });

        // 0x5F DELETE_COMMENT {UID, PUID, MID, CID}: by its writer or the memo's owner; "1" not
        // allowed, "2" no such comment. The owner gets Interaction 2 when someone else deletes.
        server.on(0x5F, (s, c, f) -> {
            JsonObject req = Json.parse(f);
            String uid = Json.str(req, "UID");
            JsonObject comment = s.store.comments.get(Json.str(req, "CID"));
            JsonObject memo = comment == null ? null : s.store.memos.get(Json.str(comment, "MID"));
            if (memo == null) {
                c.reply(f, Json.status("2"));
                return;
            }
            String owner = Json.str(memo, "UID");
            if (!uid.equals(Json.str(comment, "UID")) && !uid.equals(owner)) {
                c.reply(f, Json.status("1"));
                return;
            }
            String mid = Json.str(memo, "MID");
            String cid = Json.str(comment, "CID");
            s.store.comments.remove(cid);
            Files.delete(s, "f_" + owner + "_" + mid + "_0_" + cid + "_");
            c.reply(f, Json.status("0"));
            if (!owner.equals(uid)) {
                Pushes.interaction(s, owner, "2", uid, memo, cid, String.valueOf(of(s, mid).size()));
            }
        });

        // 0x5B LIKE {UID, PUID, MID}: "2" already liked, "1" failed. The owner gets Interaction 0.
        server.on(0x5B, (s, c, f) -> {
            JsonObject req = Json.parse(f);
            String uid = Json.str(req, "UID");
            JsonObject memo = s.store.memos.get(Json.str(req, "MID"));
            if (memo == null || !s.store.users.containsKey(uid) || !s.store.canOpen(memo, uid)) {
                c.reply(f, Json.status("1"));
                return;
            }
            List<String> likes = Json.strings(memo, "Likes");
            if (likes.contains(uid)) {
                c.reply(f, Json.status("2"));
                return;
            }
            likes.add(uid);
            memo.add("Likes", Json.array(likes));
            c.reply(f, Json.status("0"));
            String owner = Json.str(memo, "UID");
            if (!owner.equals(uid)) {
                Pushes.interaction(s, owner, "0", uid, memo, "0", String.valueOf(likes.size()));
            }
        });

        // 0x59 LIKE_LIST {UID, PUID, MID, LUID} -> UserInfo [who liked, latest first], the page after
        // user LUID ("0" the first page); "2" memo deleted.
        server.on(0x59, (s, c, f) -> {
            JsonObject req = Json.parse(f);
            JsonObject memo = s.store.memos.get(Json.str(req, "MID"));
            if (memo == null) {
                c.reply(f, Json.obj("Status", "2", "UserInfo", new JsonArray()));
                return;
            }
            List<String> likes = Json.strings(memo, "Likes");
            Collections.reverse(likes);
            String luid = Json.str(req, "LUID");
            int from = 0;
            if (!luid.isEmpty() && !"0".equals(luid)) {
                int i = likes.indexOf(luid);
                from = i < 0 ? likes.size() : i + 1;
            }
            JsonArray list = new JsonArray();
            for (String uid : likes.subList(from, Math.min(from + Memos.PAGE, likes.size()))) {
                JsonObject bean = s.store.userBean(uid);
                if (bean != null) list.add(bean);
            }
            c.reply(f, Json.obj("Status", "0", "UserInfo", list));
        });
    }

    /** The comments of a memo. */
    static List<JsonObject> of(MemoServer s, String mid) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject comment : s.store.comments.values()) {
            if (mid.equals(Json.str(comment, "MID"))) list.add(comment);
        }
        return list;
    }
}
