// Part of the server stand-in (see MemoServer): memos and their slices — create, change, delete, open
// state, the memo lists and searches, the slice list, and the (not rendered) story video.
package memo.server;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

final class Memos {

    /** Rows per page of every paged list. */
    static final int PAGE = 10;
    /** The memo keys MODIFY_STORY may change, with the Share type telling members of each change. */
    private static final String[] MODIFY_KEYS = {"NodeName", "Words", "StoryType", "OpenStat"};
    private static final String[] MODIFY_SHARE_TYPES = {"6", "7", "8", "9"};

    private Memos() {
    }

    static void register(MemoServer server) {
        // 0x45 CREATE_STORY {UID, Time, NodeName, OpenStat, StoryType, Words} -> {Status, MID, Time}.
        // Followers who may see it get Share type 2 (new memo).
        server.on(0x45, (s, c, f) -> {
            JsonObject req = Json.parse(f);
            String uid = Json.str(req, "UID");
            if (!s.store.users.containsKey(uid)) {
                c.reply(f, Json.status("1"));
                return;
            }
            String mid = s.store.newId();
            String time = orNow(Json.str(req, "Time"));
            JsonObject memo = Json.obj("UID", uid, "MID", mid, "Time", time, "NodeName", Json.str(req, "NodeName"),
                    "OpenStat", Json.str(req, "OpenStat"), "StoryType", Json.str(req, "StoryType"),
                    "Words", Json.str(req, "Words"), "Background", "0", "Scope", "0", "Circles", new JsonArray(),
                    "Members", Json.array(List.of(uid)), "Master", uid, "Invited", new JsonArray(),
                    "Likes", new JsonArray());
            s.store.memos.put(mid, memo);
            c.reply(f, Json.obj("Status", "0", "MID", mid, "Time", time));
            for (String follower : s.store.followersOf(uid)) {
                if (s.store.canSee(memo, follower) && s.store.accepts(follower, uid, "AcceptOpenMemo")) {
                    Pushes.share(s, follower, "2", memo, uid, Json.str(memo, "OpenStat"), uid);
                }
            }
        });

        // 0x49 DELETE_STORY {UID, MID}: by its owner or admin; slices, comments and files go too.
        server.on(0x49, (s, c, f) -> {
            JsonObject req = Json.parse(f);
            String uid = Json.str(req, "UID");
            String mid = Json.str(req, "MID");
            JsonObject memo = s.store.memos.get(mid);
            if (memo == null) {
                c.reply(f, Json.status("1"));
                return;
            }
            if (!uid.equals(Json.str(memo, "UID")) && !s.store.isAdmin(memo, uid)) {
                c.reply(f, Json.status("3"));
                return;
            }
            s.store.memos.remove(mid);
            s.store.slices.values().removeIf(x -> mid.equals(Json.str(x, "MID")));
            s.store.comments.values().removeIf(x -> mid.equals(Json.str(x, "MID")));
            Files.delete(s, "f_" + Json.str(memo, "UID") + "_" + mid + "_");
            c.reply(f, Json.status("0"));
        });

        // 0x4B MODIFY_STORY {UID (owner), MID, NodeName, OpenStat, StoryType, Words, MemoUID}: by the
        // admin (the connection's user); "1" no such memo, "2" nothing changed, "3" no permission.
        // Members get Share 6/7/8/9 for each change (type 8 carries the new StoryType in OpenStat, as
        // the app reads it).
        server.on(0x4B, (s, c, f) -> {
            JsonObject req = Json.parse(f);
            JsonObject memo = s.store.memos.get(Json.str(req, "MID"));
            String requester = c.uid != null ? c.uid : Json.str(req, "UID");
            if (memo == null) {
                c.reply(f, Json.status("1"));
                return;
            }
            if (!s.store.isAdmin(memo, requester)) {
                c.reply(f, Json.status("3"));
                return;
            }
            Set<String> before = seers(s, memo);
            List<Integer> changed = new ArrayList<>();
            for (int i = 0; i < MODIFY_KEYS.length; i++) {
                String key = MODIFY_KEYS[i];
                if (req.has(key) && !Json.str(req, key).equals(Json.str(memo, key))) {
                    memo.addProperty(key, Json.str(req, key));
                    changed.add(i);
                }
            }
            c.reply(f, Json.status(changed.isEmpty() ? "2" : "0"));
            for (int i : changed) {
                String openStat = "StoryType".equals(MODIFY_KEYS[i]) ? Json.str(memo, "StoryType") : Json.str(memo, "OpenStat");
                Pushes.shareToMembers(s, memo, requester, MODIFY_SHARE_TYPES[i], openStat, Json.str(memo, "Words"));
            }
            tellNewSeers(s, memo, before, changed.contains(3) && "0".equals(Json.str(memo, "OpenStat")));
        });

        // 0x71 QUERY_HALF_OPEN {UID, MID} -> {Status, Scope, Circles}
        server.on(0x71, (s, c, f) -> {
            JsonObject memo = s.store.memos.get(Json.str(Json.parse(f), "MID"));
            if (memo == null) {
                c.reply(f, Json.status("1"));
                return;
            }
            c.reply(f, Json.obj("Status", "0", "Scope", Json.str(memo, "Scope"),
                    "Circles", Json.array(Json.strings(memo, "Circles"))));
        });

        // 0x6F SETTING_OPEN_STATE {UID, MID, Scope "0"} (the owner's followers) or {.., Scope "1",
        // Circles[ids]} (members of those circles). Who may newly see the memo gets Share type 0.
        server.on(0x6F, (s, c, f) -> {
            JsonObject req = Json.parse(f);
            JsonObject memo = s.store.memos.get(Json.str(req, "MID"));
            if (memo == null) {
                c.reply(f, Json.status("1"));
                return;
            }
            Set<String> before = seers(s, memo);
            String scope = Json.str(req, "Scope");
            memo.addProperty("Scope", scope);
            memo.add("Circles", Json.array("1".equals(scope) ? Json.strings(req, "Circles") : List.of()));
            c.reply(f, Json.status("0"));
            tellNewSeers(s, memo, before, false);
        });

        // 0x47 SEARCH_STORY {UID, KeyWord} -> MemoNodes: UID's own and shared memos (the screen searches
        // "my memos") whose name contains the key word; secret ones only when the key word is the full name.
        server.on(0x47, (s, c, f) -> {
            JsonObject req = Json.parse(f);
            String uid = Json.str(req, "UID");
            String key = Json.str(req, "KeyWord");
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject memo : s.store.memos.values()) {
                String name = Json.str(memo, "NodeName");
                boolean secret = "3".equals(Json.str(memo, "OpenStat"));
                if (s.store.members(memo).contains(uid) && (secret ? name.equals(key) : name.contains(key))) rows.add(memo);
            }
            rows.sort(newestFirst());
            c.reply(f, Json.obj("Status", "0", "MemoNodes", beans(s, rows, uid)));
        });

        // 0x89 MY_MEMO {TarUID, UID, POS} -> MemoNodes: TarUID's memos (for oneself: also those shared
        // with one) that UID may see, secret ones left out, newest first, Index = MID; POS "0" is the
        // first page, else the last row's Index - 1 (rows with MID <= POS follow).
        server.on(0x89, (s, c, f) -> {
            JsonObject req = Json.parse(f);
            String tar = Json.str(req, "TarUID");
            String uid = Json.str(req, "UID");
            long pos = parseLong(Json.str(req, "POS"));
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject memo : s.store.memos.values()) {
                if ("3".equals(Json.str(memo, "OpenStat"))) continue;
                boolean mine = tar.equals(uid) ? s.store.members(memo).contains(uid)
                        : tar.equals(Json.str(memo, "UID")) && s.store.canSee(memo, uid);
                if (mine && (pos <= 0 || parseLong(Json.str(memo, "MID")) <= pos)) rows.add(memo);
            }
            rows.sort(newestFirst());
            c.reply(f, Json.obj("Status", "0", "MemoNodes", beans(s, rows.subList(0, Math.min(PAGE, rows.size())), uid)));
        });

        // 0x4D SEARCH_USER_STORY {UID, SearchRule ("0" recent, "1" popular), StoryType ("0" all),
        // Direction ("0" first page, "1" the page after RUID/RMID), RUID, RMID} -> {Status, Direction,
        // MemoNodes [{UserInfo, NodeInfo}]}: public memos of all users. A next page whose anchor is gone
        // comes back as a first page with Direction "0" (the app then shows it as a refresh).
        server.on(0x4D, (s, c, f) -> {
            JsonObject req = Json.parse(f);
            String uid = Json.str(req, "UID");
            String type = Json.str(req, "StoryType");
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject memo : s.store.memos.values()) {
                if ("0".equals(Json.str(memo, "OpenStat"))
                        && (type.isEmpty() || "0".equals(type) || type.equals(Json.str(memo, "StoryType")))) {
                    rows.add(memo);
                }
            }
            Comparator<JsonObject> order = Comparator.comparing((JsonObject m) -> Json.str(m, "Time"))
                    .thenComparing(m -> parseLong(Json.str(m, "MID"))).reversed();
            if ("1".equals(Json.str(req, "SearchRule"))) {
                order = Comparator.comparing((JsonObject m) -> popularity(s, m)).reversed().thenComparing(order);
            }
            rows.sort(order);
            int from = 0;
            String direction = "0";
            if ("1".equals(Json.str(req, "Direction"))) {
                for (int i = 0; i < rows.size(); i++) {
                    if (Json.str(rows.get(i), "MID").equals(Json.str(req, "RMID"))) {
                        from = i + 1;
                        direction = "1";
                    }
                }
            }
            JsonArray list = new JsonArray();
            for (JsonObject memo : rows.subList(from, Math.min(from + PAGE, rows.size()))) {
                list.add(Json.obj("UserInfo", s.store.userBean(Json.str(memo, "UID")),
                        "NodeInfo", s.store.memoBean(memo, uid)));
            }
            c.reply(f, Json.obj("Status", "0", "Direction", direction, "MemoNodes", list));
        });

        // 0x65 QUERY_MEMO {UID, PUID, MID, Authorized} -> MemoFeedBean at top level; "2" deleted,
        // "3" no longer visible to UID.
        server.on(0x65, (s, c, f) -> {
            JsonObject req = Json.parse(f);
            String uid = Json.str(req, "UID");
            JsonObject memo = s.store.memos.get(Json.str(req, "MID"));
            if (memo == null) {
                c.reply(f, Json.status("2"));
            } else if (!s.store.canOpen(memo, uid)) {
                c.reply(f, Json.status("3"));
            } else {
                JsonObject bean = s.store.memoBean(memo, uid);
                bean.addProperty("Status", "0");
                c.reply(f, bean);
            }
        });

        // 0x79 CREATE_FRAGMENT {UID (writer), MID, SID "0", Time, Words, Picture (count), Video, Audio,
        // MemoUID} -> {Status, SID, Time}; the memo takes the slice's time; other members get Share 3.
        server.on(0x79, (s, c, f) -> {
            JsonObject req = Json.parse(f);
            String uid = Json.str(req, "UID");
            JsonObject memo = s.store.memos.get(Json.str(req, "MID"));
            if (memo == null) {
                c.reply(f, Json.status("1"));
                return;
            }
            if (!s.store.members(memo).contains(uid)) {
                c.reply(f, Json.status("3"));
                return;
            }
            String sid = s.store.newId();
            String time = orNow(Json.str(req, "Time"));
            s.store.slices.put(sid, Json.obj("UID", uid, "MID", Json.str(memo, "MID"), "MemoUID", Json.str(memo, "UID"),
                    "SID", sid, "Time", time, "Words", Json.str(req, "Words"), "Picture", orZero(Json.str(req, "Picture")),
                    "Video", orZero(Json.str(req, "Video")), "Audio", orZero(Json.str(req, "Audio"))));
            memo.addProperty("Time", time);
            c.reply(f, Json.obj("Status", "0", "SID", sid, "Time", time));
            Pushes.shareToMembers(s, memo, uid, "3", Json.str(memo, "OpenStat"), Json.str(memo, "Words"));
        });

        // 0x7B SLICE_DELETE {UID (writer), MID, SID, MemoUID}: by its writer or the memo's admin; other
        // members get Share 4.
        server.on(0x7B, (s, c, f) -> {
            JsonObject req = Json.parse(f);
            JsonObject slice = s.store.slices.get(Json.str(req, "SID"));
            JsonObject memo = slice == null ? null : s.store.memos.get(Json.str(slice, "MID"));
            String requester = c.uid != null ? c.uid : Json.str(req, "UID");
            if (memo == null) {
                c.reply(f, Json.status("1"));
                return;
            }
            if (!requester.equals(Json.str(slice, "UID")) && !s.store.isAdmin(memo, requester)) {
                c.reply(f, Json.status("3"));
                return;
            }
            s.store.slices.remove(Json.str(slice, "SID"));
            Files.delete(s, "f_" + Json.str(memo, "UID") + "_" + Json.str(memo, "MID") + "_" + Json.str(slice, "SID") + "_");
            c.reply(f, Json.status("0"));
            Pushes.shareToMembers(s, memo, requester, "4", Json.str(memo, "OpenStat"), Json.str(memo, "Words"));
        });

        // 0x7D SLICE_LIST {UID (owner), MID, Direction, RSID} -> SliceNodes: Direction "0" newest first,
        // "1" oldest first (the app puts new slices on top unless reversed); RSID "0" is the first page,
        // else the page after slice RSID. An empty page ends the list.
        server.on(0x7D, (s, c, f) -> {
            JsonObject req = Json.parse(f);
            String mid = Json.str(req, "MID");
            boolean oldestFirst = "1".equals(Json.str(req, "Direction"));
            long rsid = parseLong(Json.str(req, "RSID"));
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject slice : s.store.slices.values()) {
                long sid = parseLong(Json.str(slice, "SID"));
                if (mid.equals(Json.str(slice, "MID")) && (rsid <= 0 || (oldestFirst ? sid > rsid : sid < rsid))) {
                    rows.add(slice);
                }
            }
            Comparator<JsonObject> bySid = Comparator.comparing(x -> parseLong(Json.str(x, "SID")));
            rows.sort(oldestFirst ? bySid : bySid.reversed());
            JsonArray list = new JsonArray();
            for (JsonObject slice : rows.subList(0, Math.min(PAGE, rows.size()))) list.add(slice.deepCopy());
            c.reply(f, Json.obj("Status", "0", "SliceNodes", list));
        });

        // 0x85 SLICE_EDIT {UID (owner), MID, SID, Picture, Video, Audio, Words, ReqUID}: a media value
        // "99" keeps the files, any other value replaces the count and drops that kind's files (new
        // ones are uploaded after). Other members get Interaction 7 (their copies of the files go).
        server.on(0x85, (s, c, f) -> {
            JsonObject req = Json.parse(f);
            JsonObject slice = s.store.slices.get(Json.str(req, "SID"));
            JsonObject memo = slice == null ? null : s.store.memos.get(Json.str(slice, "MID"));
            if (memo == null) {
                c.reply(f, Json.status("1"));
                return;
            }
            if (req.has("Words")) slice.addProperty("Words", Json.str(req, "Words"));
            String prefix = "f_" + Json.str(memo, "UID") + "_" + Json.str(memo, "MID") + "_" + Json.str(slice, "SID") + "_";
            String[][] kinds = {{"Picture", "0", "1"}, {"Video", "2", "11"}, {"Audio", "3"}};
            for (String[] kind : kinds) {
                String v = Json.str(req, kind[0]);
                if (v.isEmpty() || "99".equals(v)) continue;
                slice.addProperty(kind[0], v);
                for (int i = 1; i < kind.length; i++) Files.delete(s, prefix, kind[i]);
            }
            c.reply(f, Json.status("0"));
            String requester = Json.str(req, "ReqUID");
            for (String member : s.store.members(memo)) {
                if (!member.equals(requester)) {
                    Pushes.interaction(s, member, "7", Json.str(slice, "UID"), memo, Json.str(slice, "SID"), "0");
                }
            }
        });

        // 0x87 GEN_VIDEO {UID (owner), MID, SIDS, MusID, .., ReqUID} -> Status "0"; a moment later the
        // requester gets the result as push 11 (no video is rendered).
        server.on(0x87, (s, c, f) -> {
            JsonObject req = Json.parse(f);
            JsonObject memo = s.store.memos.get(Json.str(req, "MID"));
            String requester = Json.str(req, "ReqUID").isEmpty() ? c.uid : Json.str(req, "ReqUID");
            if (memo == null) {
                c.reply(f, Json.status("1"));
                return;
            }
            c.reply(f, Json.status("0"));
            Thread later = new Thread(() -> {
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    return;
                }
                synchronized (s.store) {
                    Pushes.note(s, requester, "Video", Json.obj("UID", Json.str(memo, "UID"), "MID", Json.str(memo, "MID"),
                            "HaveBKG", Json.str(memo, "Background"), "Time", Store.now(), "Type", "0", "Status", "0",
                            "Title", Json.str(memo, "NodeName")));
                    s.store.save();
                }
            }, "memo-server-video");
            later.setDaemon(true);
            later.start();
        });
    }

    /** The users (not members) who may see the memo now. */
    static Set<String> seers(MemoServer s, JsonObject memo) {
        Set<String> set = new HashSet<>();
        for (String uid : s.store.users.keySet()) {
            if (s.store.canSee(memo, uid) && !s.store.members(memo).contains(uid)) set.add(uid);
        }
        return set;
    }

    /**
     * Tells who may newly see the memo: when it was just made public, the owner's followers get Share
     * type 1; otherwise those who could not see it before get Share type 0 (shared with you).
     */
    static void tellNewSeers(MemoServer s, JsonObject memo, Set<String> before, boolean madePublic) {
        String owner = Json.str(memo, "UID");
        String open = Json.str(memo, "OpenStat");
        for (String uid : seers(s, memo)) {
            if (madePublic) {
                if (s.store.follows(uid, owner) && s.store.accepts(uid, owner, "AcceptOpenMemo")) {
                    Pushes.share(s, uid, "1", memo, owner, open, owner);
                }
            } else if (!before.contains(uid) && s.store.accepts(uid, owner, "AcceptShareMemo")) {
                Pushes.share(s, uid, "0", memo, owner, open, Json.str(memo, "Words"));
            }
        }
    }

    static JsonArray beans(MemoServer s, List<JsonObject> memos, String viewer) {
        JsonArray list = new JsonArray();
        for (JsonObject memo : memos) list.add(s.store.memoBean(memo, viewer));
        return list;
    }

    static Comparator<JsonObject> newestFirst() {
        return Comparator.comparing((JsonObject m) -> parseLong(Json.str(m, "MID"))).reversed();
    }

    static int popularity(MemoServer s, JsonObject memo) {
        int n = Json.strings(memo, "Likes").size();
        for (JsonObject c : s.store.comments.values()) {
            if (Json.str(memo, "MID").equals(Json.str(c, "MID"))) n++;
        }
        return n;
    }

    static long parseLong(String v) {
        try {
            return Long.parseLong(v);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static String orNow(String time) {
        return time.isEmpty() ? Store.now() : time;
    }

    static String orZero(String v) {
        return v.isEmpty() ? "0" : v;
    }
}
