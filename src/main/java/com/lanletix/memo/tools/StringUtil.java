/*
 * Maps numeric state codes to display labels and masks phone numbers for display. Each *_NUMBER
 * array lines up with its *_STRING array by index, so the code "2" selects the third label.
 */
package com.lanletix.memo.tools;

public class StringUtil {

    public static final String[] COMMON_OPEN_STATE_STRING = {"完全公开", "半公开", "不公开", "秘密"};
    public static final String[] COMMON_OPEN_STATE_DESC_STRING = {"这条回忆向所有人公开", "这条回忆只有一部分人可以看到", "这条回忆只有自己可以看到", "这条回忆在搜索中可以看到"};
    public static final String[] COMMON_OPEN_STATE_NUMBER = {"0", "1", "2", "3"};
    public static final String[] COMMON_OPEN_STATE_SHARE = {"关系圈", "好友"};

    public static final String[] COMMON_RELATIONSHIP_STRING = {"未关注", "已关注", "已相互关注"};
    public static final String[] COMMON_RELATIONSHIP_NUMBER = {"0", "1", "2"};

    /**
     * Keeps all but the last eight characters, adds four asterisks, then the last four characters,
     * so the length stays the same: "12345678901" becomes "123****8901". Null input and input
     * shorter than 11 characters come back unchanged.
     */
    public static String toMaskPhone(String phone) {
        if (phone != null && phone.length() >= 11) {
            phone = phone.substring(0, phone.length() - 8) + "****" + phone.substring(phone.length() - 4, phone.length());
        }
        return phone;
    }

    /**
     * number must not be null, since equals is called on it; any code other than "0" to "3" falls
     * back to the first label.
     */
    public static String toOpenState(String number) {
        String s;
        if (number.equals(COMMON_OPEN_STATE_NUMBER[0])) {
            s = COMMON_OPEN_STATE_STRING[0];
        } else if (number.equals(COMMON_OPEN_STATE_NUMBER[1])) {
            s = COMMON_OPEN_STATE_STRING[1];
        } else if (number.equals(COMMON_OPEN_STATE_NUMBER[2])) {
            s = COMMON_OPEN_STATE_STRING[2];
        } else if (number.equals(COMMON_OPEN_STATE_NUMBER[3])) {
            s = COMMON_OPEN_STATE_STRING[3];
        } else {
            s = COMMON_OPEN_STATE_STRING[0];
        }
        return s;
    }

    /**
     * Same matching as toOpenState over the codes "0" to "2", with the first label used for any
     * other code.
     */
    public static String toRelationship(String number) {
        String s;
        if (number.equals(COMMON_RELATIONSHIP_NUMBER[0])) {
            s = COMMON_RELATIONSHIP_STRING[0];
        } else if (number.equals(COMMON_RELATIONSHIP_NUMBER[1])) {
            s = COMMON_RELATIONSHIP_STRING[1];
        } else if (number.equals(COMMON_RELATIONSHIP_NUMBER[2])) {
            s = COMMON_RELATIONSHIP_STRING[2];
        } else {
            s = COMMON_RELATIONSHIP_STRING[0];
        }
        return s;
    }

}
