/*
 * Holds one public string constant, named as a preference key, for shared use.
 */
package com.lanletix.memo.tools;

public class AppConfig {

    public static final String PREF_VIDEO_EXIST_USER = "Qupai_has_video_exist_in_user_list_pref";

}
