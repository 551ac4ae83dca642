/*
 * Stores small values in Android SharedPreferences files, one file per concern. Badge counts and
 * cached notification messages go to files named by the user id followed by a fixed suffix, so
 * each account keeps its own; the app-open flags, the saved user, the tip flags and the clear time
 * live in fixed-name files shared by all accounts. Message lists are stored as raw JSON text and
 * turned back into lists through JsonParse, so the text given to the set*Message methods must be a
 * JSON array of the matching message type. Setters that return boolean pass on commit's
 * synchronous result; the void setters use either commit or apply, and apply writes in the
 * background with no result.
 */
package com.lanletix.memo.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.lanletix.memo.modle.entity.NotifyMessageBean;
import com.lanletix.memo.modle.entity.UserInfoBean;

import java.util.ArrayList;
import java.util.List;

public class SharedPreferenceUtility {

    /**
     * The badge and message names below are suffixes joined to a user id: uid "42" with
     * SP_NAME_CONNECTION_BADGE opens the file "42connection.badge".
     */
    private static final String SP_NAME_APP_OPEN = "app.open";
    private static final String SP_NAME_SYSTEM_BADGE = "system.message.badge";
    private static final String SP_NAME_CONNECTION_BADGE = "connection.badge";
    private static final String SP_NAME_SHARE_BADGE = "share.badge";
    private static final String SP_NAME_INTERACTION_BADGE = "interaction.badge";
    private static final String SP_NAME_USER_ID = "user_id";
    private static final String SP_NAME_USER = "user";
    private static final String SP_NAME_CONNECTION_MESSAGE = "connection_message";
    private static final String SP_NAME_SHARE_MESSAGE = "share_message";
    private static final String SP_NAME_INTERCEPTION = "interception_message";
    private static final String SP_NAME_AUTHOR = "author";

    /**
     * Both app-open flags live in the app.open file under the keys isOpen and isOpenMain, and
     * their readers return false until something has been written.
     */
    public static void setAppOpen(Context context, boolean isOpen) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME_APP_OPEN, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("isOpen", isOpen);
        editor.apply();
    }

    public static void setAppMainPageOpen(Context context, boolean isOpen) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME_APP_OPEN, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("isOpenMain", isOpen);
        editor.apply();
    }

    public static boolean isAppOpen(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME_APP_OPEN, Context.MODE_PRIVATE);
        return sp.getBoolean("isOpen", false);
    }

    public static boolean isAppMainPageOpen(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME_APP_OPEN, Context.MODE_PRIVATE);
        return sp.getBoolean("isOpenMain", false);
    }

    /**
     * Stores the count under CB in this user's connection badge file and returns whether commit
     * succeeded; getConnectionBadge returns 0 until a count has been stored.
     */
    public static boolean setConnectionBadge(Context context, String uid, int badge) {
        SharedPreferences sp = context.getSharedPreferences(uid + SP_NAME_CONNECTION_BADGE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("CB", badge);
        return editor.commit();
    }

    public static int getConnectionBadge(Context context, String uid) {
        SharedPreferences sp = context.getSharedPreferences(uid + SP_NAME_CONNECTION_BADGE, Context.MODE_PRIVATE);
        return sp.getInt("CB", 0);
    }

    /**
     * Same scheme as the connection badge, with the key SB in the share badge file.
     */
    public static boolean setShareBadge(Context context, String uid, int badge) {
        SharedPreferences sp = context.getSharedPreferences(uid + SP_NAME_SHARE_BADGE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("SB", badge);
        return editor.commit();
    }

    public static int getShareBadge(Context context, String uid) {
        SharedPreferences sp = context.getSharedPreferences(uid + SP_NAME_SHARE_BADGE, Context.MODE_PRIVATE);
        return sp.getInt("SB", 0);
    }

    /**
     * Same scheme, with the key IB in the interaction badge file.
     */
    public static boolean setInteractionBadge(Context context, String uid, int badge) {
        SharedPreferences sp = context.getSharedPreferences(uid + SP_NAME_INTERACTION_BADGE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("IB", badge);
        return editor.commit();
    }

    public static int getInteractionBadge(Context context, String uid) {
        SharedPreferences sp = context.getSharedPreferences(uid + SP_NAME_INTERACTION_BADGE, Context.MODE_PRIVATE);
        return sp.getInt("IB", 0);
    }

    /**
     * The system badge file holds two independent counters, NB here and VGM for the video message
     * badge below, and both default to 0.
     */
    public static int getSystemNotifyBadge(Context context, String uid) {
        SharedPreferences sp = context.getSharedPreferences(uid + SP_NAME_SYSTEM_BADGE, Context.MODE_PRIVATE);
        return sp.getInt("NB", 0);
    }

    public static boolean setSystemNotifyBadge(Context context, String uid, int badge) {
        SharedPreferences sp = context.getSharedPreferences(uid + SP_NAME_SYSTEM_BADGE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("NB", badge);
        return editor.commit();
    }

    public static int getVideoGenMsgBadge(Context context, String uid) {
        SharedPreferences sp = context.getSharedPreferences(uid + SP_NAME_SYSTEM_BADGE, Context.MODE_PRIVATE);
        return sp.getInt("VGM", 0);
    }

    public static boolean setVideoGenMsgBadge(Context context, String uid, int badge) {
        SharedPreferences sp = context.getSharedPreferences(uid + SP_NAME_SYSTEM_BADGE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("VGM", badge);
        return editor.commit();
    }

    /**
     * The id is stored for the whole app rather than per user and reads back as the empty default
     * before the first save.
     */
    public static boolean setUserId(Context context, String id) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME_USER_ID, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("UserID", id);
        return editor.commit();
    }

    public static String getUserId(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME_USER_ID, Context.MODE_PRIVATE);
        return sp.getString("UserID", "");
    }

    /**
     * Stores user JSON that has already been serialised, without checking it; the overload below
     * builds that text from a UserInfoBean with the shared Gson, and getUser reads it back.
     */
    public static boolean saveUser(Context context, String json) {
        SharedPreferences user = context.getSharedPreferences(SP_NAME_USER, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = user.edit();
        editor.putString("user", json);
        return editor.commit();
    }

    public static boolean saveUser(Context context, UserInfoBean bean) {
        String json = JsonParse.gson.toJson(bean);
        return saveUser(context, json);
    }

    /**
     * Returns null when deserialising throws, since any exception is caught and printed. It also
     * returns null when nothing was saved, because Gson maps the empty default text to null.
     */
    public static UserInfoBean getUser(Context context) {
        UserInfoBean user = null;
        SharedPreferences share = context.getSharedPreferences(SP_NAME_USER, Context.MODE_PRIVATE);
        String str = share.getString("user", "");
        try {
            user = (UserInfoBean) JsonParse.gson.fromJson(str, UserInfoBean.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return user;
    }

    /**
     * The text is parsed only when something was stored; otherwise a new empty list is returned.
     * Stored text that is not a JSON array of connections makes JsonParse throw, and that
     * exception is not caught here.
     */
    public static List<NotifyMessageBean.Connection> getConnectionMessage(Context context, String uid) {
        SharedPreferences sp = context.getSharedPreferences(uid + SP_NAME_CONNECTION_MESSAGE, Context.MODE_PRIVATE);
        String json = sp.getString("connection", "");
        List<NotifyMessageBean.Connection> connectionBeanList = new ArrayList<>();
        if (!TextUtils.isEmpty(json)) {
            connectionBeanList = JsonParse.getConnectionMessage(json);
        }
        return connectionBeanList;
    }

    /**
     * Same as getConnectionMessage, reading the key share from the share message file.
     */
    public static List<NotifyMessageBean.Share> getShareMessage(Context context, String uid) {
        SharedPreferences sp = context.getSharedPreferences(uid + SP_NAME_SHARE_MESSAGE, Context.MODE_PRIVATE);
        String json = sp.getString("share", "");
        List<NotifyMessageBean.Share> shares = new ArrayList<>();
        if (!TextUtils.isEmpty(json)) {
            shares = JsonParse.getShareMessage(json);
        }
        return shares;
    }

    /**
     * Reads the key interaction from the file with the SP_NAME_INTERCEPTION suffix, the same file
     * that setInteractionMessage writes.
     */
    public static List<NotifyMessageBean.Interaction> getInteractionMessage(Context context, String uid) {
        SharedPreferences sp = context.getSharedPreferences(uid + SP_NAME_INTERCEPTION, Context.MODE_PRIVATE);
        String json = sp.getString("interaction", "");
        List<NotifyMessageBean.Interaction> interactionMessageList = new ArrayList<>();
        if (!TextUtils.isEmpty(json)) {
            interactionMessageList = JsonParse.getInteractionMessage(json);
        }
        return interactionMessageList;
    }

    /**
     * Replaces the whole stored list with the given text and discards commit's result; pass a JSON
     * array so that getConnectionMessage can parse it.
     */
    public static void setConnectionMessage(Context context, String uid, String json) {
        SharedPreferences sp = context.getSharedPreferences(uid + SP_NAME_CONNECTION_MESSAGE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("connection", json);
        editor.commit();
    }

    /**
     * Same replace-all rule as setConnectionMessage, for the share key.
     */
    public static void setShareMessage(Context context, String uid, String json) {
        SharedPreferences sp = context.getSharedPreferences(uid + SP_NAME_SHARE_MESSAGE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("share", json);
        editor.commit();
    }

    /**
     * Same replace-all rule, for the interaction key.
     */
    public static void setInteractionMessage(Context context, String uid, String json) {
        SharedPreferences sp = context.getSharedPreferences(uid + SP_NAME_INTERCEPTION, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("interaction", json);
        editor.commit();
    }

    /**
     * 获取是否需要显示提示
     *
     * @param context
     * @return 未标记为已显示时为 true
     */
    public static boolean getIsShowTip(Context context) {
        // All four tip flags share the tip file and read true until their setter stores false;
        // nothing in this class sets them back to true.
        SharedPreferences sp = context.getSharedPreferences("tip", Context.MODE_PRIVATE);
        return sp.getBoolean("show", true);
    }

    /**
     * 标记提示已显示
     *
     * @param context
     */
    public static void setHaveShowFlag(Context context) {
        SharedPreferences sp = context.getSharedPreferences("tip", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("show", false);
        editor.apply();
    }

    /**
     * 获取是否需要显示发布提示
     *
     * @param context
     * @return 未标记为已显示时为 true
     */
    public static boolean getIsShowPostTip(Context context) {
        SharedPreferences sp = context.getSharedPreferences("tip", Context.MODE_PRIVATE);
        return sp.getBoolean("post", true);
    }

    /**
     * 标记发布提示已显示
     *
     * @param context
     */
    public static void setHaveShowPostFlag(Context context) {
        SharedPreferences sp = context.getSharedPreferences("tip", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("post", false);
        editor.apply();
    }

    /**
     * 获取是否需要显示转换提示
     *
     * @param context
     * @return 未标记为已显示时为 true
     */
    public static boolean getIsShowTransTip(Context context) {
        SharedPreferences sp = context.getSharedPreferences("tip", Context.MODE_PRIVATE);
        // The key is tans, matching setHaveShowTransFlag; changing one without the other would
        // make this tip show again.
        return sp.getBoolean("tans", true);
    }

    /**
     * 标记转换提示已显示
     *
     * @param context
     */
    public static void setHaveShowTransFlag(Context context) {
        SharedPreferences sp = context.getSharedPreferences("tip", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("tans", false);
        editor.apply();
    }

    /**
     * 获取是否需要显示缓存提示
     *
     * @param context
     * @return 未标记为已显示时为 true
     */
    public static boolean getIsShowCacheTip(Context context) {
        SharedPreferences sp = context.getSharedPreferences("tip", Context.MODE_PRIVATE);
        return sp.getBoolean("cache", true);
    }

    /**
     * 标记缓存提示已显示
     *
     * @param context
     */
    public static void setHaveShowCacheFlag(Context context) {
        SharedPreferences sp = context.getSharedPreferences("tip", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("cache", false);
        // Unlike the other tip setters, this one uses commit, so the write finishes before the
        // method returns; the result is ignored.
        editor.commit();
    }

    /**
     * Records the current wall-clock time in milliseconds under clt in the clt file; getClearTime
     * returns 0 until this has run once.
     */
    public static void setClearTime(Context context) {
        SharedPreferences clt = context.getSharedPreferences("clt", Context.MODE_PRIVATE);
        clt.edit().putLong("clt", System.currentTimeMillis()).apply();
    }

    public static long getClearTime(Context context) {
        SharedPreferences clt = context.getSharedPreferences("clt", Context.MODE_PRIVATE);
        return clt.getLong("clt", 0);
    }
}
