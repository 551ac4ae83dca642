// Part of the server stand-in (see MemoServer): shared memos — inviting, joining, leaving or removing
// members, handing over the admin, and the member list.
package memo.server;

import java.util.List;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

final class Members {

    /** Most people sharing one memo. */
    static final int MAX_MEMBERS = 20;

    private Members() {
    }

    static void register(MemoServer server) {
        // 0x8B SHARE_INVITE {UID (owner), MID, InvUID (a member), TarUID}: the invitee gets
        // Interaction type 3 (unless they turned off shares from the inviter).
        server.on(0x8B, (s, c, f) -> {
            JsonObject req = Json.parse(f);
            JsonObject memo = s.store.memos.get(Json.str(req, "MID"));
            String inviter = Json.str(req, "InvUID");
            String target = Json.str(req, "TarUID");
            if (memo == null || !s.store.members(memo).contains(inviter) || !s.store.users.containsKey(target)
                    || s.store.members(memo).contains(target) || !s.store.accepts(target, inviter, "AcceptShareMemo")) {
                c.reply(f, Json.status("1"));
                return;
            }
            List<String> invited = Json.strings(memo, "Invited");
            if (!invited.contains(target)) invited.add(target);
            memo.add("Invited", Json.array(invited));
            c.reply(f, Json.status("0"));
            Pushes.interaction(s, target, "3", inviter, memo, "0", "0");
        });

        // 0x91 SHARE_AGREE {UID (owner), MID, ReqUID} -> {Status, UID, MID, OpenStat, NodeName}:
        // "0" joined, "1" memo deleted, "2" member limit, "3" not invited. Members get Interaction 4.
        server.on(0x91, (s, c, f) -> {
            JsonObject req = Json.parse(f);
            JsonObject memo = s.store.memos.get(Json.str(req, "MID"));
            String uid = Json.str(req, "ReqUID");
            if (memo == null) {
                c.reply(f, Json.status("1"));
                return;
            }
            List<String> members = s.store.members(memo);
            List<String> invited = Json.strings(memo, "Invited");
            if (!members.contains(uid)) {
                String status = !invited.contains(uid) ? "3" : members.size() >= MAX_MEMBERS ? "2" : "0";
                if (!"0".equals(status)) {
                    c.reply(f, Json.status(status));
                    return;
                }
                invited.remove(uid);
                members.add(uid);
                memo.add("Invited", Json.array(invited));
                memo.add("Members", Json.array(members));
                Pushes.interactionToMembers(s, memo, uid, "4", "0", String.valueOf(members.size()));
            }
            c.reply(f, Json.obj("Status", "0", "UID", Json.str(memo, "UID"), "MID", Json.str(memo, "MID"),
                    "OpenStat", Json.str(memo, "OpenStat"), "NodeName", Json.str(memo, "NodeName")));
        });

        // 0x8D SHARE_CANCEL {UID, MID, ReqUID, TarUID}: a member leaves (ReqUID = TarUID; others get
        // Interaction 5) or the admin removes one (the removed one gets Interaction 6). The admin
        // cannot be removed.
        server.on(0x8D, (s, c, f) -> {
            JsonObject req = Json.parse(f);
            JsonObject memo = s.store.memos.get(Json.str(req, "MID"));
            String uid = Json.str(req, "ReqUID");
            String target = Json.str(req, "TarUID");
            List<String> members = memo == null ? List.of() : s.store.members(memo);
            if (!members.contains(target) || s.store.isAdmin(memo, target)
                    || (!uid.equals(target) && !s.store.isAdmin(memo, uid))) {
                c.reply(f, Json.status("1"));
                return;
            }
            members.remove(target);
            memo.add("Members", Json.array(members));
            c.reply(f, Json.status("0"));
            if (uid.equals(target)) {
                Pushes.interactionToMembers(s, memo, target, "5", "0", String.valueOf(members.size()));
            } else {
                Pushes.interaction(s, target, "6", target, memo, "0", String.valueOf(members.size()));
            }
        });

        // 0x8F SHARE_TRANSFER {UID, MID, ReqUID, TarUID}: the admin hands over; "1" no permission,
        // "2" the target is no longer a member. Members get Share type 5 (Words = new admin).
        server.on(0x8F, (s, c, f) -> {
            JsonObject req = Json.parse(f);
            JsonObject memo = s.store.memos.get(Json.str(req, "MID"));
            String uid = Json.str(req, "ReqUID");
            String target = Json.str(req, "TarUID");
            if (memo == null || !s.store.isAdmin(memo, uid)) {
                c.reply(f, Json.status("1"));
                return;
            }
            if (!s.store.members(memo).contains(target)) {
                c.reply(f, Json.status("2"));
                return;
            }
            memo.addProperty("Master", target);
            c.reply(f, Json.status("0"));
            for (String member : s.store.members(memo)) {
                if (!member.equals(uid)) Pushes.share(s, member, "5", memo, target, Json.str(memo, "OpenStat"), target);
            }
        });

        // 0x93 SHARE_MEMBER {UID, MID} -> ShareUsers [UserInfoBean + Master "1" for the admin]
        server.on(0x93, (s, c, f) -> {
            JsonObject memo = s.store.memos.get(Json.str(Json.parse(f), "MID"));
            JsonArray list = new JsonArray();
            if (memo != null) {
                for (String uid : s.store.members(memo)) {
                    JsonObject bean = s.store.userBean(uid);
                    if (bean == null) continue;
                    bean.addProperty("Master", s.store.isAdmin(memo, uid) ? "1" : "0");
                    list.add(bean);
                }
            }
            c.reply(f, Json.obj("Status", memo == null ? "1" : "0", "ShareUsers", list));
        });
    }
}
