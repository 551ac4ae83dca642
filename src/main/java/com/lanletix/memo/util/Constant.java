/*
 * Holds three string constants named for a recorded video's path, key and capture entries.
 */
package com.lanletix.memo.util;

/**
 * 常量
 */
public class Constant {

    public static final String RECORD_VIDEO_PATH = "path";
    public static final String RECORD_VIDEO_KEY = "key";
    public static final String RECORD_VIDEO_CAPTURE = "capture";
}
