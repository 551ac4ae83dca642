// Part of the server stand-in (see MemoServer): private chat messages, relayed to the receiver as push 9
// and kept until the receiver acknowledges them (type 10).
package memo.server;

import com.google.gson.JsonObject;

final class Chat {

    private Chat() {
    }

    static void register(MemoServer server) {
        // 0x7F CHAT_SEND {UID, PUID, Time, Type ("0" text + Words, "1" file), Words} -> {Status, Index}.
        // A text goes to PUID at once; a file message once its file is uploaded (Chat.fileReady).
        server.on(0x7F, (s, c, f) -> {
            JsonObject req = Json.parse(f);
            String uid = Json.str(req, "UID");
            String puid = Json.str(req, "PUID");
            if (!s.store.users.containsKey(uid) || !s.store.users.containsKey(puid)) {
                c.reply(f, Json.status("1"));
                return;
            }
            String id = s.store.newId();
            boolean text = "0".equals(Json.str(req, "Type"));
            JsonObject msg = Json.obj("Id", id, "UID", uid, "To", puid, "Type", Json.str(req, "Type"),
                    "Time", Memos.orNow(Json.str(req, "Time")), "Words", Json.str(req, "Words"), "Index", id,
                    "Ready", text);
            s.store.chats.put(id, msg);
            c.reply(f, Json.obj("Status", "0", "Index", Integer.parseInt(id)));
            if (text) Pushes.chat(s, msg);
        });
    }

    /**
     * The file of chat message (send, receive, index) is uploaded: the message goes out, typed by the
     * file: "3" voice (file type 14), else "1" picture (the app sends "1" for both).
     */
    static void fileReady(MemoServer s, int send, int receive, int type, int index) {
        for (JsonObject msg : s.store.chats.values()) {
            if (Json.str(msg, "UID").equals(String.valueOf(send)) && Json.str(msg, "To").equals(String.valueOf(receive))
                    && Json.str(msg, "Index").equals(String.valueOf(index)) && !Json.bool(msg, "Ready", false)) {
                msg.addProperty("Type", type == 14 ? "3" : "1");
                msg.addProperty("Ready", true);
                Pushes.chat(s, msg);
            }
        }
    }
}
