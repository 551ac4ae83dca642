// Part of the server stand-in (see MemoServer): everything the server keeps, as JSON objects under the
// keys the app reads, saved to <data>/store.json after each command and read back at start; plus the
// views the replies are computed from (user and memo beans, who follows whom, who may see a memo).
package memo.server;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

public class Store {

    /** The lowest app version served; an older app's heartbeat gets "2" (HeartPackageManager sends 2.0203). */
    public double minVersion = 2.0203;
    /** Next id handed out (users, memos, slices, comments, circles, messages all share it). */
    public long nextId = 10001;
    /** Users by UID: the UserInfoBean keys plus Password, EquipmentID and LastSIID. */
    public Map<String, JsonObject> users = new LinkedHashMap<>();
    /** Verification codes by account: Code, Time (ms), Type (the SMS_CODE type) and UID. */
    public Map<String, JsonObject> codes = new LinkedHashMap<>();
    /** Follows by follower UID, then followed UID: Quiet, AcceptOpenMemo, AcceptShareMemo, MuteChatMsg. */
    public Map<String, Map<String, JsonObject>> follows = new LinkedHashMap<>();
    /** Follow requests waiting for the target's allow, by "from>to": UID, PUID, Words. */
    public Map<String, JsonObject> requests = new LinkedHashMap<>();
    /** Relationship circles by CircleID: CircleID, UID (owner), CircleName, Members. */
    public Map<String, JsonObject> circles = new LinkedHashMap<>();
    /**
     * Memos by MID: UID (owner), MID, Time, NodeName, OpenStat, Words, StoryType, Background,
     * Scope/Circles (who sees a half-open memo), Members (everyone sharing it, owner first), Master
     * (the admin's UID), Invited, Likes (UIDs in like order).
     */
    public Map<String, JsonObject> memos = new LinkedHashMap<>();
    /** Slices by SID: UID (who wrote it), MID, MemoUID, SID, Time, Words, Picture, Video, Audio. */
    public Map<String, JsonObject> slices = new LinkedHashMap<>();
    /** Comments by CID: CID, UID (who wrote it), MID, Time, Words, Picture, Video, Audio. */
    public Map<String, JsonObject> comments = new LinkedHashMap<>();
    /** Chat messages not yet acknowledged by the receiver: Id, UID, To, Type, Time, Words, Index, Ready. */
    public Map<String, JsonObject> chats = new LinkedHashMap<>();
    /** Notifications not yet acknowledged, by Id: To, Kind (Connection/Interaction/Share/Video), Item. */
    public Map<String, JsonObject> notes = new LinkedHashMap<>();
    /** System announcements: SIID, Title, Content, Time. */
    public List<JsonObject> announcements = new ArrayList<>();
    public List<JsonObject> reports = new ArrayList<>();

    /** Bytes received so far of files being uploaded, by file key. */
    transient Map<String, Long> received = new HashMap<>();
    transient File dir;
    private static final Gson GSON = new Gson();
    private static final String[] USER_KEYS = {"UID", "Account", "UserName", "Gender", "Portrait",
            "Background", "Signature", "Authentication", "BKGround", "BirthDay"};

    public synchronized String newId() {
        return String.valueOf(nextId++);
    }

    public static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    public JsonObject userByAccount(String account) {
        for (JsonObject u : users.values()) {
            if (account != null && account.equals(Json.str(u, "Account"))) return u;
        }
        return null;
    }

    public String userName(String uid) {
        return Json.str(users.get(uid), "UserName");
    }

    /** The UserInfoBean of a user as others see it (no password), or null. */
    public JsonObject userBean(String uid) {
        JsonObject u = users.get(uid);
        if (u == null) return null;
        JsonObject o = new JsonObject();
        for (String k : USER_KEYS) o.addProperty(k, Json.str(u, k));
        Map<String, JsonObject> mine = follows.get(uid);
        o.addProperty("FollowNum", String.valueOf(mine == null ? 0 : mine.size()));
        o.addProperty("FollowedNum", String.valueOf(followersOf(uid).size()));
        return o;
    }

    public JsonObject follow(String from, String to) {
        Map<String, JsonObject> f = follows.get(from);
        return f == null ? null : f.get(to);
    }

    public boolean follows(String from, String to) {
        return follow(from, to) != null;
    }

    public List<String> followersOf(String uid) {
        List<String> list = new ArrayList<>();
        for (Map.Entry<String, Map<String, JsonObject>> e : follows.entrySet()) {
            if (e.getValue().containsKey(uid)) list.add(e.getKey());
        }
        return list;
    }

    /** "0" none, "1" from follows to, "2" both follow each other. */
    public String relationship(String from, String to) {
        return !follows(from, to) ? "0" : follows(to, from) ? "2" : "1";
    }

    /** A follow setting of from toward to (AcceptOpenMemo, AcceptShareMemo); true when not set. */
    public boolean accepts(String from, String to, String key) {
        return Json.bool(follow(from, to), key, true);
    }

    public List<String> members(JsonObject memo) {
        return Json.strings(memo, "Members");
    }

    public boolean isAdmin(JsonObject memo, String uid) {
        return Json.str(memo, "Master").equals(uid);
    }

    /** Whether uid sees the memo in lists: a member, or by its open state (secret memos: members only). */
    public boolean canSee(JsonObject memo, String uid) {
        if (members(memo).contains(uid)) return true;
        String open = Json.str(memo, "OpenStat");
        if ("0".equals(open)) return true;
        if (!"1".equals(open)) return false;
        if (!"1".equals(Json.str(memo, "Scope"))) return follows(uid, Json.str(memo, "UID"));
        for (String cid : Json.strings(memo, "Circles")) {
            if (Json.strings(circles.get(cid), "Members").contains(uid)) return true;
        }
        return false;
    }

    /** Whether uid may open the memo: sees it, is invited, or it is a secret (found by its full name). */
    public boolean canOpen(JsonObject memo, String uid) {
        return canSee(memo, uid) || "3".equals(Json.str(memo, "OpenStat"))
                || Json.strings(memo, "Invited").contains(uid);
    }

    /** The MemoFeedBean of a memo as viewer sees it. */
    public JsonObject memoBean(JsonObject memo, String viewer) {
        String mid = Json.str(memo, "MID");
        List<String> likes = Json.strings(memo, "Likes");
        int commentNum = 0;
        boolean commented = false;
        for (JsonObject c : comments.values()) {
            if (mid.equals(Json.str(c, "MID"))) {
                commentNum++;
                commented |= viewer.equals(Json.str(c, "UID"));
            }
        }
        return Json.obj("UID", Json.str(memo, "UID"), "MID", mid, "Time", Json.str(memo, "Time"),
                "NodeName", Json.str(memo, "NodeName"), "OpenStat", Json.str(memo, "OpenStat"),
                "Words", Json.str(memo, "Words"), "StoryType", Json.str(memo, "StoryType"),
                "Background", Json.str(memo, "Background"),
                "Thumbup", likes.contains(viewer) ? "1" : "0", "Comment", commented ? "1" : "0",
                "ThumbupNum", String.valueOf(likes.size()), "CommentNum", String.valueOf(commentNum),
                "Index", Integer.parseInt(mid), "Master", isAdmin(memo, viewer) ? 1 : 0,
                "MulMemo", members(memo).size() > 1 ? 1 : 0);
    }

    public File filesDir() {
        File f = new File(dir, "files");
        f.mkdirs();
        return f;
    }

    public void save() {
        if (dir == null) return;
        dir.mkdirs();
        try (Writer w = Files.newBufferedWriter(new File(dir, "store.json").toPath(), StandardCharsets.UTF_8)) {
            GSON.toJson(this, w);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public static Store load(File dir) {
        Store s = new Store();
        File f = dir == null ? null : new File(dir, "store.json");
        if (f != null && f.isFile()) {
            try (Reader r = Files.newBufferedReader(f.toPath(), StandardCharsets.UTF_8)) {
                s = GSON.fromJson(r, Store.class);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
        s.dir = dir;
        s.received = new HashMap<>();
        return s;
    }
}
