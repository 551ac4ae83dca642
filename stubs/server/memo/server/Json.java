// Part of the server stand-in (see MemoServer): reading the app's request bodies, whose values come
// either as strings (parameter maps) or as JSON numbers and booleans (JSONObject bodies), and
// building the replies.
package memo.server;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public final class Json {

    private Json() {
    }

    public static JsonObject parse(MemoServer.Frame frame) {
        String text = frame.text().trim();
        if (text.isEmpty()) return new JsonObject();
        return JsonParser.parseString(text).getAsJsonObject();
    }

    /** The value under key as a string ("" for a missing or null value). */
    public static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        if (e == null || e.isJsonNull()) return "";
        if (e.isJsonPrimitive()) return e.getAsJsonPrimitive().getAsString();
        return e.toString();
    }

    /** The value under key as a boolean (true, "true" or "1"), or def when missing. */
    public static boolean bool(JsonObject o, String key, boolean def) {
        String v = str(o, key);
        return v.isEmpty() ? def : "true".equals(v) || "1".equals(v);
    }

    /** The array under key as strings (empty when missing or not an array). */
    public static List<String> strings(JsonObject o, String key) {
        List<String> list = new ArrayList<>();
        JsonElement e = o == null ? null : o.get(key);
        if (e != null && e.isJsonArray()) {
            for (JsonElement x : e.getAsJsonArray()) list.add(x.getAsString());
        }
        return list;
    }

    public static JsonArray array(Collection<String> values) {
        JsonArray a = new JsonArray();
        for (String v : values) a.add(v);
        return a;
    }

    /** An object from key/value pairs; values may be strings, numbers, booleans or JSON. */
    public static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            String k = (String) kv[i];
            Object v = kv[i + 1];
            if (v instanceof JsonElement) o.add(k, (JsonElement) v);
            else if (v instanceof Number) o.addProperty(k, (Number) v);
            else if (v instanceof Boolean) o.addProperty(k, (Boolean) v);
            else o.addProperty(k, v == null ? "" : v.toString());
        }
        return o;
    }

    public static JsonObject status(String status) {
        JsonObject o = new JsonObject();
        o.addProperty("Status", status);
        return o;
    }
}
