package com.lanletix.memo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.function.Predicate;

import memo.server.Store;

import org.robolectric.shadows.ShadowDialog;

/** What the social tests share: data another user made on the server, and finding and tapping views. */
final class SocialSupport {

    private SocialSupport() {
    }

    static Store store() {
        return Phone.server().store();
    }

    /** A public memo of owner, kept as CREATE_STORY keeps it. */
    static String memo(String owner, String name) {
        Store s = store();
        synchronized (s) {
            String mid = s.newId();
            JsonObject m = obj("UID", owner, "MID", mid, "Time", Store.now(), "NodeName", name, "OpenStat", "0",
                    "StoryType", "1", "Words", "", "Background", "0", "Scope", "0", "Master", owner);
            m.add("Members", array(owner));
            m.add("Circles", new JsonArray());
            m.add("Invited", new JsonArray());
            m.add("Likes", new JsonArray());
            s.memos.put(mid, m);
            s.save();
            return mid;
        }
    }

    /** A text comment by uid on the memo, kept as ADD_COMMENT keeps it; returns the CID. */
    static String comment(String uid, String mid, String words, String picture) {
        Store s = store();
        synchronized (s) {
            String cid = s.newId();
            s.comments.put(cid, obj("CID", cid, "UID", uid, "MID", mid, "Time", Store.now(), "Words", words,
                    "Picture", picture, "Video", "0", "Audio", "0"));
            s.save();
            return cid;
        }
    }

    /** from follows to, with the settings a new follow has. */
    static void follow(String from, String to) {
        Store s = store();
        synchronized (s) {
            JsonObject f = obj("AcceptOpenMemo", "true", "AcceptShareMemo", "true", "MuteChatMsg", "false");
            f.addProperty("Quiet", false);
            s.follows.computeIfAbsent(from, k -> new java.util.LinkedHashMap<>()).put(to, f);
            s.save();
        }
    }

    /** A relationship circle of owner; returns the CircleID. */
    static String circle(String owner, String name, String... members) {
        Store s = store();
        synchronized (s) {
            String id = s.newId();
            JsonObject c = obj("CircleID", id, "UID", owner, "CircleName", name);
            c.add("Members", array(members));
            s.circles.put(id, c);
            s.save();
            return id;
        }
    }

    /** Sends one command to the server as another user's phone would, and waits for the answer. */
    static void send(int type, String json) throws java.io.IOException {
        try (java.net.Socket socket = new java.net.Socket("127.0.0.1", Integer.getInteger("port"))) {
            byte[] body = json.getBytes(java.nio.charset.StandardCharsets.UTF_8);
            java.io.DataOutputStream out = new java.io.DataOutputStream(socket.getOutputStream());
            out.writeInt(type);
            out.writeInt(body.length);
            out.writeInt(0);
            out.writeInt(body.length);
            out.write(body);
            out.flush();
            new java.io.DataInputStream(socket.getInputStream()).readInt();
        }
    }

    static JsonObject obj(String... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.addProperty(kv[i], kv[i + 1]);
        return o;
    }

    static JsonArray array(String... values) {
        JsonArray a = new JsonArray();
        for (String v : values) a.add(v);
        return a;
    }

    static View find(View v, Predicate<View> p) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (p.test(v)) return v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View f = find(g.getChildAt(i), p);
                if (f != null) return f;
            }
        }
        return null;
    }

    /** The shown TextView of the activity whose text contains text, or null. */
    static TextView text(Activity a, String text) {
        return text(a.getWindow().getDecorView(), text);
    }

    static TextView text(View root, String text) {
        return (TextView) find(root, v -> v instanceof TextView && ((TextView) v).getText().toString().contains(text));
    }

    /** The text id in the list row (or other group) that holds v. */
    static TextView inRow(View v, int id) {
        while (v.findViewById(id) == null) v = (View) v.getParent();
        return v.findViewById(id);
    }

    /** Taps v, or the nearest ancestor that takes taps. */
    static void click(View v) {
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performClick();
    }

    /** Taps the row titled text in the dialog (or action sheet) shown last. */
    static void choose(String text) {
        Dialog d = ShadowDialog.getLatestDialog();
        click(find(d.getWindow().getDecorView(), v -> v instanceof TextView && ((TextView) v).getText().toString().equals(text)));
    }

    /** Taps the row titled text in the popup menu shown last. */
    static void chooseInMenu(Activity a, String text) {
        click(text(shadowOf(a.getApplication()).getLatestPopupWindow().getContentView(), text));
    }

    /** The text of the dialog shown last contains text. */
    static boolean dialogSays(String text) {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() && text(d.getWindow().getDecorView(), text) != null;
    }
}
