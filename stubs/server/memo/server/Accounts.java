// Part of the server stand-in (see MemoServer): accounts — login, SMS codes, registration, passwords,
// account change, profile edits and queries, user search, reports and logout.
package memo.server;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

final class Accounts {

    /** A verification code is good for 10 minutes. */
    static final long CODE_LIFE_MS = 10 * 60 * 1000L;
    private static final SecureRandom RANDOM = new SecureRandom();
    /** The profile keys MODIFY_USER_INFO may change. */
    private static final String[] PROFILE_KEYS = {"UserName", "BirthDay", "Gender", "Portrait", "Signature",
            "Authentication"};

    private Accounts() {
    }

    static void register(MemoServer server) {
        // 0x35 LOGIN {Account, Password, EquipmentID} -> {Status "0", UID} or "1". A login from another
        // device logs the old one out (push 3).
        server.on(0x35, (s, c, f) -> {
            JsonObject req = Json.parse(f);
            JsonObject user = s.store.userByAccount(Json.str(req, "Account"));
            if (user == null || !Json.str(user, "Password").equals(Json.str(req, "Password"))) {
                c.reply(f, Json.status("1"));
                return;
            }
            String uid = Json.str(user, "UID");
            String device = Json.str(req, "EquipmentID");
            MemoServer.Conn old = s.online(uid);
            if (old != null && old != c && !device.equals(Json.str(user, "EquipmentID"))) {
                old.sendJson(3, new JsonObject());
                old.unbind();
            }
            user.addProperty("EquipmentID", device);
            c.reply(f, Json.obj("Status", "0", "UID", uid));
            c.bind(uid);
        });

        // 0x37 SMS_CODE {Account, Type[, UID]}: Type "1" register ("3" account taken), "2" forgotten
        // password ("1" no such account), "3" new phone for UID ("3" taken).
        server.on(0x37, (s, c, f) -> {
            JsonObject req = Json.parse(f);
            String account = Json.str(req, "Account");
            String type = Json.str(req, "Type");
            boolean taken = s.store.userByAccount(account) != null;
            String status = "0";
            if (("1".equals(type) || "3".equals(type)) && taken) {
                status = "3";
            } else if ("2".equals(type) && !taken) {
                status = "1";
            } else if ("3".equals(type) && !s.store.users.containsKey(Json.str(req, "UID"))) {
                status = "1";
            } else {
                newCode(s, account, type, Json.str(req, "UID"));
            }
            c.reply(f, Json.status(status));
        });

        // 0x39 VERIFY: Type "1" {Account, VerifyCode} (forgotten password) -> UID, signed in;
        // Type "2" {UID, VerifyCode} applies the pending phone change. "1" wrong, "2" expired, "3" failed.
        server.on(0x39, (s, c, f) -> {
            JsonObject req = Json.parse(f);
            String given = Json.str(req, "VerifyCode");
            if ("2".equals(Json.str(req, "Type"))) {
                String uid = Json.str(req, "UID");
                String account = null;
                for (Map.Entry<String, JsonObject> e : s.store.codes.entrySet()) {
                    JsonObject code = e.getValue();
                    if ("3".equals(Json.str(code, "Type")) && uid.equals(Json.str(code, "UID"))) account = e.getKey();
                }
                String status = check(account == null ? null : s.store.codes.get(account), given);
                JsonObject user = s.store.users.get(uid);
                if ("0".equals(status) && (user == null || s.store.userByAccount(account) != null)) status = "3";
                if ("0".equals(status)) {
                    user.addProperty("Account", account);
                    s.store.codes.remove(account);
                }
                c.reply(f, "0".equals(status) ? Json.obj("Status", "0", "UID", uid) : Json.status(status));
                return;
            }
            String account = Json.str(req, "Account");
            JsonObject code = s.store.codes.get(account);
            String status = check("2".equals(Json.str(code, "Type")) ? code : null, given);
            JsonObject user = s.store.userByAccount(account);
            if ("0".equals(status) && user == null) status = "3";
            if (!"0".equals(status)) {
                c.reply(f, Json.status(status));
                return;
            }
            s.store.codes.remove(account);
            String uid = Json.str(user, "UID");
            // This sign-in sends no device: the user's next heartbeat gives it (see Commands). The
            // user's other online device is logged out, as by a login from elsewhere (push 3).
            MemoServer.Conn old = s.online(uid);
            if (old != null && old != c) {
                old.sendJson(3, new JsonObject());
                old.unbind();
            }
            user.addProperty("EquipmentID", "");
            c.reply(f, Json.obj("Status", "0", "UID", uid));
            c.bind(uid);
        });

        // 0x3B SET_PASSWORD {UID, NewPassword}
        server.on(0x3B, (s, c, f) -> {
            JsonObject req = Json.parse(f);
            JsonObject user = s.store.users.get(Json.str(req, "UID"));
            if (user == null) {
                c.reply(f, Json.status("1"));
                return;
            }
            user.addProperty("Password", Json.str(req, "NewPassword"));
            c.reply(f, Json.status("0"));
        });

        // 0x3D REGISTER {VerifyCode, Account, Password, UserName, BirthDay, Gender, Portrait, EquipmentID}
        // -> {Status "0", UID}, signed in; "1" wrong code, "2" expired, "3" failed (account taken).
        server.on(0x3D, (s, c, f) -> {
            JsonObject req = Json.parse(f);
            String account = Json.str(req, "Account");
            JsonObject code = s.store.codes.get(account);
            String status = check("1".equals(Json.str(code, "Type")) ? code : null, Json.str(req, "VerifyCode"));
            if ("0".equals(status) && s.store.userByAccount(account) != null) status = "3";
            if (!"0".equals(status)) {
                c.reply(f, Json.status(status));
                return;
            }
            s.store.codes.remove(account);
            String uid = s.store.newId();
            JsonObject user = Json.obj("UID", uid, "Account", account, "Password", Json.str(req, "Password"),
                    "UserName", Json.str(req, "UserName"), "BirthDay", Json.str(req, "BirthDay"),
                    "Gender", Json.str(req, "Gender"), "Portrait", Json.str(req, "Portrait"),
                    "Signature", "", "Authentication", "0", "Background", "0", "BKGround", "0",
                    "EquipmentID", Json.str(req, "EquipmentID"));
            s.store.users.put(uid, user);
            c.reply(f, Json.obj("Status", "0", "UID", uid));
            c.bind(uid);
        });

        // 0x6B MODIFY_ACCOUNT {UID, Account}: "2" taken; else a code for the new account is sent and
        // the change waits for VERIFY Type "2".
        server.on(0x6B, (s, c, f) -> {
            JsonObject req = Json.parse(f);
            String uid = Json.str(req, "UID");
            String account = Json.str(req, "Account");
            String status = "0";
            if (!s.store.users.containsKey(uid)) {
                status = "1";
            } else if (s.store.userByAccount(account) != null) {
                status = "2";
            } else {
                newCode(s, account, "3", uid);
            }
            c.reply(f, Json.status(status));
        });

        // 0x69 MODIFY_USER_INFO {UID, ...}: only the keys sent change.
        server.on(0x69, (s, c, f) -> {
            JsonObject req = Json.parse(f);
            JsonObject user = s.store.users.get(Json.str(req, "UID"));
            if (user == null) {
                c.reply(f, Json.status("1"));
                return;
            }
            for (String key : PROFILE_KEYS) {
                if (req.has(key) && !req.get(key).isJsonNull()) user.addProperty(key, Json.str(req, key));
            }
            c.reply(f, Json.status("0"));
        });

        // 0x63 QUERY_USER {UID, PUID} -> PUID's UserInfoBean at top level, with the asker's follow of
        // PUID as a FollowerBean (Relationship, AcceptOpenMemo, AcceptShareMemo, MuteChatMsg).
        server.on(0x63, (s, c, f) -> {
            JsonObject req = Json.parse(f);
            String uid = Json.str(req, "UID");
            String puid = Json.str(req, "PUID");
            JsonObject bean = s.store.userBean(puid);
            if (bean == null) {
                c.reply(f, Json.status("1"));
                return;
            }
            bean.addProperty("Status", "0");
            addFollowKeys(s, bean, uid, puid);
            c.reply(f, bean);
        });

        // 0x75 SEARCH_USER {UID, KeyWord} -> UserInfo [users whose name or account contains it], not
        // the asker. The app reads a failure as "nothing found", so an empty result is "1".
        server.on(0x75, (s, c, f) -> {
            JsonObject req = Json.parse(f);
            String uid = Json.str(req, "UID");
            String key = Json.str(req, "KeyWord");
            List<String> found = new ArrayList<>();
            for (JsonObject u : s.store.users.values()) {
                String id = Json.str(u, "UID");
                if (!id.equals(uid) && (Json.str(u, "UserName").contains(key) || Json.str(u, "Account").contains(key))) {
                    found.add(id);
                }
            }
            JsonArray list = new JsonArray();
            for (String id : found) list.add(s.store.userBean(id));
            c.reply(f, Json.obj("Status", found.isEmpty() ? "1" : "0", "UserInfo", list));
        });

        // 0x77 REPORT {UID, PUID, Description}: kept.
        server.on(0x77, (s, c, f) -> {
            JsonObject req = Json.parse(f);
            s.store.reports.add(Json.obj("UID", Json.str(req, "UID"), "PUID", Json.str(req, "PUID"),
                    "Description", Json.str(req, "Description"), "Time", Store.now()));
            c.reply(f, Json.status("0"));
        });

        // 0x6D LOGOUT: this connection no longer stands for its user.
        server.on(0x6D, (s, c, f) -> {
            c.unbind();
            c.reply(f, Json.status("0"));
        });
    }

    /** The FollowerBean keys of from's follow of to (defaults when from does not follow to). */
    static void addFollowKeys(MemoServer s, JsonObject bean, String from, String to) {
        JsonObject follow = s.store.follow(from, to);
        bean.addProperty("Relationship", s.store.relationship(from, to));
        bean.addProperty("AcceptOpenMemo", Json.bool(follow, "AcceptOpenMemo", true));
        bean.addProperty("AcceptShareMemo", Json.bool(follow, "AcceptShareMemo", true));
        bean.addProperty("MuteChatMsg", Json.bool(follow, "MuteChatMsg", false));
    }

    /** Makes a 6-digit code for the account, keeps it and "sends" it: printed on the console. */
    static void newCode(MemoServer s, String account, String type, String uid) {
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        s.store.codes.put(account, Json.obj("Code", code, "Time", System.currentTimeMillis(), "Type", type, "UID", uid));
        System.out.println("[sms] code for " + account + " : " + code);
    }

    /** "0" the code matches, "1" wrong or none, "2" expired. */
    static String check(JsonObject code, String given) {
        if (code == null || !Json.str(code, "Code").equals(given)) return "1";
        if (System.currentTimeMillis() - Long.parseLong(Json.str(code, "Time")) > CODE_LIFE_MS) return "2";
        return "0";
    }
}
