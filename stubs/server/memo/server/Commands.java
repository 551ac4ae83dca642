// Part of the server stand-in (see MemoServer): the heartbeat. The other commands are answered in
// Accounts, Social, Memos, Members, Comments, Chat, Files and Pushes.
package memo.server;

import com.google.gson.JsonObject;

final class Commands {

    private Commands() {
    }

    static void register(MemoServer server) {
        // 0x33 heartbeat: {Version[, UID, EquipmentID]} -> 0x34 {Status}: "0" online, "1" this device
        // was logged out by a login elsewhere, "2" version too low. A user whose device is unknown
        // (signed in by a password reset, which sends no device) takes the device of their next
        // heartbeat, on this connection or, after the app restarts, on a new one.
        server.on(0x33, (s, c, f) -> {
            JsonObject req = Json.parse(f);
            String version = Json.str(req, "Version");
            String uid = Json.str(req, "UID");
            String status = "0";
            JsonObject user = s.store.users.get(uid);
            if (!version.isEmpty() && Double.parseDouble(version) < s.store.minVersion) {
                status = "2";
            } else if (!uid.isEmpty()) {
                if (user != null && Json.str(user, "EquipmentID").isEmpty()) {
                    user.addProperty("EquipmentID", Json.str(req, "EquipmentID"));
                }
                if (user == null || !Json.str(user, "EquipmentID").equals(Json.str(req, "EquipmentID"))) {
                    status = "1";
                }
            }
            c.sendJson(0x34, Json.status(status));
            if ("0".equals(status) && user != null) c.bind(uid);
        });
    }
}
