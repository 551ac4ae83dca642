package com.lanletix.memo;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.function.Predicate;

import memo.server.Json;
import memo.server.Store;

import org.robolectric.shadows.ShadowDialog;

/**
 * The other user of a test: a second device speaking the protocol over its own socket to the server
 * stand-in (heartbeat to come online, then requests; pushes and replies are collected).
 */
public class Peer implements AutoCloseable {

    /** One frame received. */
    public static class Frame {
        public final int type;
        public final byte[] body;

        Frame(int type, byte[] body) {
            this.type = type;
            this.body = body;
        }

        public String text() {
            return new String(body, StandardCharsets.UTF_8);
        }
    }

    public final String uid;
    private final Phone phone;
    private final Socket socket;
    private final DataOutputStream out;
    private final List<Frame> frames = new ArrayList<>();

    /** Comes online as uid, a user made with Phone.user; while it waits, the started phone keeps running. */
    public Peer(Phone phone, String uid) throws Exception {
        this.phone = phone;
        this.uid = uid;
        socket = new Socket("127.0.0.1", Integer.getInteger("port"));
        out = new DataOutputStream(socket.getOutputStream());
        Thread reader = new Thread(this::read, "peer-" + uid);
        reader.setDaemon(true);
        reader.start();
        String device = Json.str(Phone.server().store().users.get(uid), "EquipmentID");
        send(0x33, Json.obj("Version", "2.0203", "UID", uid, "EquipmentID", device));
        await(0x34, f -> true);
    }

    private void read() {
        try {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            while (true) {
                int type = in.readInt(), length = in.readInt();
                in.readInt(); // offset
                in.readInt(); // total
                byte[] body = new byte[length];
                in.readFully(body);
                synchronized (frames) {
                    frames.add(new Frame(type, body));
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
        Store store = Phone.server().store();
        synchronized (store) {
            store.follows.computeIfAbsent(from, k -> new LinkedHashMap<>()).put(to, Json.obj("Quiet", false,
                    "AcceptOpenMemo", true, "AcceptShareMemo", true, "MuteChatMsg", false));
        }
    }

    /** The first TextView under root showing text, or null. */
    public static View findText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = findText(g.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Clicks the first TextView under root showing text; false when there is none. */
    public static boolean tap(View root, String text) {
        View v = findText(root, text);
        return v != null && v.performClick();
    }

    /** Waits for a dialog showing text and clicks that button. */
    public static void tapInDialog(Phone phone, String text) {
        phone.until("a dialog with \"" + text + "\"", 5000, () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && tap(d.getWindow().getDecorView(), text);
        });
    }

    /** What the server still keeps for a user until acknowledged: chat messages and notifications. */
    public static int pending(String uid) {
        Store store = Phone.server().store();
        synchronized (store) {
            int n = 0;
            for (JsonObject m : store.chats.values()) if (uid.equals(Json.str(m, "To"))) n++;
            for (JsonObject m : store.notes.values()) if (uid.equals(Json.str(m, "To"))) n++;
            return n;
        }
    }
}
