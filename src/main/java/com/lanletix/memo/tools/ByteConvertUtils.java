package com.lanletix.memo.tools;

import org.json.JSONObject;

import java.util.Map;

/**
 * Socket protocol encoding. Ints are 4 bytes, big-endian (network order). A message starts with a
 * 16-byte header: type, body length, body offset, total.
 */
public class ByteConvertUtils {

    public static byte[] intToBytes(int value) {
        return new byte[]{
                (byte) (value >>> 24),
                (byte) (value >>> 16),
                (byte) (value >>> 8),
                (byte) value};
    }

    public static int bytesToInt(byte[] src, int offset) {
        return ((src[offset] & 0xFF) << 24)
                | ((src[offset + 1] & 0xFF) << 16)
                | ((src[offset + 2] & 0xFF) << 8)
                | (src[offset + 3] & 0xFF);
    }

    public static byte[] getSignalData(int type, int bodyLength, int bodyOffset, int total) {
        byte[] header = new byte[16];
        System.arraycopy(intToBytes(type), 0, header, 0, 4);
        System.arraycopy(intToBytes(bodyLength), 0, header, 4, 4);
        System.arraycopy(intToBytes(bodyOffset), 0, header, 8, 4);
        System.arraycopy(intToBytes(total), 0, header, 12, 4);
        return header;
    }

    /**
     * Request parameters as a flat JSON object of string values, e.g. {"UID":"12","MID":"3"}.
     */
    public static String toParameterString(Map<String, String> parameter) {
        return new JSONObject(parameter).toString();
    }
}
