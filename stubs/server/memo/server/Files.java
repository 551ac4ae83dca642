// Part of the server stand-in (see MemoServer): binary file transfer. Memo files are kept under
// <data>/files/f_<UID>_<MID>_<SID>_<Index>_<Type>, chat files under c_<sendUID>_<receiveUID>_<Type>_<Index>.
package memo.server;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import com.google.gson.JsonObject;

final class Files {

    /** File bytes per 0x44 frame. */
    static final int CHUNK = 32 * 1024;
    /** File bytes per 0x84 frame. */
    static final int CHAT_CHUNK = 8 * 1024;

    private Files() {
    }

    static void register(MemoServer server) {
        // 0x3F UPLOAD_FILE: body UID, MID, SID, Index, Type + chunk; header offset/total. When the file
        // is complete: one 0x40 with the same 20 bytes + {"Time"}, and the file recorded (Type 4 the
        // user's portrait, 10 the user's background, 9 the memo's background).
        server.on(0x3F, (s, c, f) -> {
            ByteBuffer b = ByteBuffer.wrap(f.body);
            int uid = b.getInt(), mid = b.getInt(), sid = b.getInt(), index = b.getInt(), type = b.getInt();
            if (!receive(s, "f_" + uid + "_" + mid + "_" + sid + "_" + index + "_" + type, f, 20)) return;
            if (type == 6 || type == 1) { // a comment picture (6) or story photo (1) comes only whole; the
                // server keeps its thumbnail (5, 0) too
                String key = "f_" + uid + "_" + mid + "_" + sid + "_" + index + "_";
                java.nio.file.Files.copy(new File(s.store.filesDir(), key + type).toPath(), new File(s.store.filesDir(),
                        key + (type - 1)).toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            }
            byte[] json = Json.obj("Time", uploaded(s, c, uid, mid, sid, type)).toString().getBytes(StandardCharsets.UTF_8);
            byte[] body = Arrays.copyOf(f.body, 20 + json.length);
            System.arraycopy(json, 0, body, 20, json.length);
            c.send(0x40, body, 0, body.length);
        });

        // 0x43 LOAD_FILE: body UID, MID, SID, Index, Type -> the file in 0x44 frames (same 20 bytes +
        // chunk, header offset/total); a missing file is one 0x44 with total 0.
        server.on(0x43, (s, c, f) -> {
            if (f.body.length < 20) return;
            ByteBuffer b = ByteBuffer.wrap(f.body);
            String key = "f_" + b.getInt() + "_" + b.getInt() + "_" + b.getInt() + "_" + b.getInt() + "_" + b.getInt();
            sendFile(c, 0x44, Arrays.copyOf(f.body, 20), new File(s.store.filesDir(), key), CHUNK);
        });

        // 0x81 UPLOAD_CHAT_FILE: body sendUID, receiveUID, Type, Index + chunk. When complete: 0x82
        // {Status} (the app ignores it) and the chat message goes to the receiver.
        server.on(0x81, (s, c, f) -> {
            ByteBuffer b = ByteBuffer.wrap(f.body);
            int send = b.getInt(), to = b.getInt(), type = b.getInt(), index = b.getInt();
            if (!receive(s, "c_" + send + "_" + to + "_" + type + "_" + index, f, 16)) return;
            c.reply(f, Json.status("0"));
            Chat.fileReady(s, send, to, type, index);
        });

        // 0x83 LOAD_CHAT_FILE: body sendUID, receiveUID, Type, Index -> 0x84 frames (same 16 bytes + chunk).
        server.on(0x83, (s, c, f) -> {
            if (f.body.length < 16) return;
            ByteBuffer b = ByteBuffer.wrap(f.body);
            String key = "c_" + b.getInt() + "_" + b.getInt() + "_" + b.getInt() + "_" + b.getInt();
            sendFile(c, 0x84, Arrays.copyOf(f.body, 16), new File(s.store.filesDir(), key), CHAT_CHUNK);
        });
    }

    /** Writes one chunk of an upload (body after skip bytes at the header offset); true once complete. */
    static boolean receive(MemoServer s, String key, MemoServer.Frame f, int skip) throws IOException {
        File part = new File(s.store.filesDir(), key + ".part");
        if (f.offset == 0) {
            part.delete();
            s.store.received.put(key, 0L);
        }
        try (RandomAccessFile r = new RandomAccessFile(part, "rw")) {
            r.seek(f.offset);
            r.write(f.body, skip, f.body.length - skip);
        }
        long got = s.store.received.merge(key, (long) (f.body.length - skip), Long::sum);
        if (got < f.total) return false;
        s.store.received.remove(key);
        File done = new File(s.store.filesDir(), key);
        done.delete();
        return part.renameTo(done);
    }

    /** Records a completed upload; returns the time for the 0x40 reply (the slice's time for slice files). */
    static String uploaded(MemoServer s, MemoServer.Conn c, int uid, int mid, int sid, int type) {
        JsonObject user = s.store.users.get(String.valueOf(uid));
        JsonObject memo = s.store.memos.get(String.valueOf(mid));
        JsonObject slice = s.store.slices.get(String.valueOf(sid));
        if ((type == 4 || type == 10) && user != null) user.addProperty(type == 4 ? "Portrait" : "Background", "1");
        if (type == 9 && memo != null) {
            memo.addProperty("Background", "1");
            Pushes.shareToMembers(s, memo, c.uid != null ? c.uid : String.valueOf(uid), "10", Json.str(memo, "OpenStat"), "");
        }
        return sid != 0 && slice != null ? Json.str(slice, "Time") : Store.now();
    }

    /** Sends a file as frames of type, each body = prefix + one chunk, from a thread of its own. */
    static void sendFile(MemoServer.Conn c, int type, byte[] prefix, File file, int chunk) throws IOException {
        if (!file.isFile() || file.length() == 0) {
            c.send(type, prefix, 0, 0);
            return;
        }
        byte[] data = new byte[(int) file.length()];
        try (RandomAccessFile r = new RandomAccessFile(file, "r")) {
            r.readFully(data);
        }
        Thread t = new Thread(() -> {
            for (int off = 0; off < data.length && !c.socket.isClosed(); off += chunk) {
                int n = Math.min(chunk, data.length - off);
                byte[] body = Arrays.copyOf(prefix, prefix.length + n);
                System.arraycopy(data, off, body, prefix.length, n);
                c.send(type, body, off, data.length);
            }
        }, "memo-server-file");
        t.setDaemon(true);
        t.start();
    }

    /** Deletes the kept files whose key starts with prefix (and, if given, ends with one of the types). */
    static void delete(MemoServer s, String prefix, String... types) {
        File[] all = s.store.filesDir().listFiles();
        if (all == null) return;
        for (File file : all) {
            String name = file.getName();
            if (!name.startsWith(prefix) || name.endsWith(".part")) continue;
            if (types.length == 0 || Arrays.asList(types).contains(name.substring(name.lastIndexOf('_') + 1))) {
                file.delete();
            }
        }
    }
}
