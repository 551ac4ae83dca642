package com.lanletix.memo;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import memo.server.Json;
import memo.server.MemoServer;

/**
 * The other user of a test: a second device speaking the protocol over its own socket to the server
 * stand-in (heartbeat to come online, then requests; pushes and replies are collected).
 */
public class Peer implements AutoCloseable {

    /** One frame received. */
    public static class Frame {
        public final int type, offset, total;
        public final byte[] body;

        Frame(int type, int offset, int total, byte[] body) {
            this.type = type;
            this.offset = offset;
            this.total = total;
            this.body = body;
        }

        public String text() {
            return new String(body, StandardCharsets.UTF_8);
        }
    }

    public final String uid;
    private final Socket socket;
    private final DataOutputStream out;
    private final List<Frame> frames = new ArrayList<>();

    private final Phone phone;

    /** Comes online as uid, a user made with Phone.user; while it waits, the started phone keeps running. */
    public Peer(Phone phone, String uid) throws Exception {
        this.phone = phone;
        this.uid = uid;
        MemoServer server = Phone.server();
        socket = new Socket("127.0.0.1", Integer.getInteger("port"));
        out = new DataOutputStream(socket.getOutputStream());
        Thread reader = new Thread(this::read, "peer-" + uid);
        reader.setDaemon(true);
        reader.start();
        String device = Json.str(server.store().users.get(uid), "EquipmentID");
        send(0x33, Json.obj("Version", "2.0203", "UID", uid, "EquipmentID", device));
        await(0x34, f -> true);
    }

    private void read() {
        try {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            while (true) {
                int type = in.readInt(), length = in.readInt(), offset = in.readInt(), total = in.readInt();
                byte[] body = new byte[length];
                in.readFully(body);
                synchronized (frames) {
                    frames.add(new Frame(type, offset, total, body));
                }
            }
        } catch (Exception ignored) {
            // closed
        }
    }

    public synchronized void send(int type, byte[] body, int offset, int total) throws Exception {
        ByteBuffer b = ByteBuffer.allocate(16 + body.length);
        b.putInt(type).putInt(body.length).putInt(offset).putInt(total).put(body);
        out.write(b.array());
        out.flush();
    }

    public void send(int type, JsonObject json) throws Exception {
        byte[] body = json.toString().getBytes(StandardCharsets.UTF_8);
        send(type, body, 0, body.length);
    }

    /** Sends a request and returns the JSON of its reply (type + 1). */
    public JsonObject ask(int type, JsonObject json) throws Exception {
        send(type, json);
        return JsonParser.parseString(await(type + 1, f -> true).text()).getAsJsonObject();
    }

    /** Waits for (and takes) the first frame of this type that matches. */
    public Frame await(int type, Predicate<Frame> match) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            synchronized (frames) {
                for (Frame f : frames) {
                    if (f.type == type && match.test(f)) {
                        frames.remove(f);
                        return f;
                    }
                }
            }
            // the app runs meanwhile, once it has been started
            if (phone.top() != null) {
                phone.pump(20);
            } else {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }
        }
        throw new AssertionError("peer " + uid + " got no frame of type " + type);
    }

    /** Waits for a JSON push of this type whose text contains part. */
    public JsonObject push(int type, String part) {
        return JsonParser.parseString(await(type, f -> f.text().contains(part)).text()).getAsJsonObject();
    }

    @Override
    public void close() throws Exception {
        socket.close();
    }

    /** Seeds the server with a follow of from toward to (settings as a plain follow makes them). */
    public static void follow(String from, String to) {
        memo.server.Store store = Phone.server().store();
        synchronized (store) {
            store.follows.computeIfAbsent(from, k -> new java.util.LinkedHashMap<>()).put(to, Json.obj("Quiet", false,
                    "AcceptOpenMemo", true, "AcceptShareMemo", true, "MuteChatMsg", false));
        }
    }

    /** Clicks the first TextView under root showing text; false when there is none. */
    public static boolean tap(android.view.View root, String text) {
        if (root instanceof android.widget.TextView && text.equals(((android.widget.TextView) root).getText().toString())) {
            return root.performClick();
        }
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                if (tap(g.getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /** Waits for a dialog showing text and clicks that button. */
    public static void tapInDialog(Phone phone, String text) {
        phone.until("a dialog with \"" + text + "\"", 5000, () -> {
            android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && tap(d.getWindow().getDecorView(), text);
        });
    }

    /** What the server still keeps for a user until acknowledged: chat messages and notifications. */
    public static int pending(String uid) {
        memo.server.Store store = Phone.server().store();
        synchronized (store) {
            int n = 0;
            for (JsonObject m : store.chats.values()) if (uid.equals(Json.str(m, "To"))) n++;
            for (JsonObject m : store.notes.values()) if (uid.equals(Json.str(m, "To"))) n++;
            return n;
        }
    }
}
