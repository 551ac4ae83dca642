/*
 * Holds shared string keys for passing values between screens as intent extras, plus integer
 * request codes that tell a returning screen's result apart. All members are static, so callers
 * read them straight from the class without creating an instance. Sender and receiver must both
 * use the same constant for a value to arrive.
 */
package com.lanletix.memo.constants;

/**
 * The request codes below run from 0x01 to 0x0B with no gaps, so a new code needs an unused value
 * such as 0x0C, or two results would be handled by the same branch.
 */
public class CommonExtra {

    /**
     * intent 过渡的常量配置
     */
    public static final String EXTRA_PICTURES = "pictures";
    public static final String EXTRA_VIDEO = "video";
    public static final String EXTRA_AUDIO = "audio";
    public static final String EXTRA_STORY = "story";
    public static final String EXTRA_FEED = "feed";
    public static final String EXTRA_UPLOAD_BEAN = "uploadBean";
    public static final String EXTRA_SLICE = "slice";
    /**
     * Extra keys are case-sensitive, so "MID" here only matches a lookup made with this same
     * constant, not one made with a lowercase "mid".
     */
    public static final String EXTRA_MID = "MID";
    public static final String EXTRA_MUID = "muid";
    public static final String EXTRA_PUID = "puid";
    public static final String EXTRA_STORY_TITLE = "storyTitle";
    public static final String EXTRA_DEFAULT_BACKGROUND = "defaultBackground";
    public static final String EXTRA_STORY_RANGE_TITLE = "storyRangeTitle";
    public static final String EXTRA_STORY_RANGE = "storyRange";
    public static final String EXTRA_ONLY_CACHE = "onlyCache";
    public static final String EXTRA_STORY_ID = "storyID";
    public static final String EXTRA_AUDIO_TIME = "audioTime";
    public static final String EXTRA_VIDEO_COVER = "videoCover";
    public static final String EXTRA_VIDEO_TIME = "videoTime";
    public static final String EXTRA_PROFILE_FROM = "profileFrom";
    public static final String EXTRA_AREA_NAME = "areaName";
    public static final String EXTRA_AREA_CODE = "areaCode";
    public static final String EXTRA_PHONE_NUMBER = "phoneNumber";
    public static final String EXTRA_PHONE_PREFIX = "phonePrefix";
    public static final String EXTRA_STORY_TYPE = "storyType";
    public static final String EXTRA_SEARCH_RULE = "searchRule";
    /**
     * This key differs from EXTRA_UPLOAD_BEAN, so a single bean and a list of beans travel under
     * separate names and can both sit in one intent.
     */
    public static final String EXTRA_UPLOAD_BEAN_LIST = "uploadBeanList";
    public static final String EXTRA_USER_ID = "userId";
    public static final String EXTRA_USER = "user";
    public static final String EXTRA_SHOW_TYPE = "showType";
    public static final String EXTRA_UPLOAD_CHAT_BEAN = "uploadChatBean";
    /**
     * Unlike the keys above, this field is not final and is not an extra key: any code can
     * reassign it, and the value lives only in memory for the life of the process.
     */
    public static String phone = "";
    /**
     * 注册请求码
     */
    public static final int REQUEST_CODE_REGISTER = 0x01;
    /**
     * 忘记密码请求码
     */
    public static final int REQUEST_CODE_FORGET_PASSWORD = 0x02;
    /**
     * 修改账户，手机号，邮箱请求码
     */
    public static final int REQUEST_CODE_MODIFY_ACCOUNT = 0x03;
    /**
     * 故事类型
     */
    public static final int REQUEST_CODE_STORY_TYPE = 0x04;
    /**
     * 故事范围
     */
    public static final int REQUEST_CODE_STORY_RANGE = 0x05;

    /**
     * 从相册选择背景
     */
    public static final int REQUEST_CODE_GALLERY_FOR_BACKGROUND = 0x06;

    /**
     * 图片剪裁
     */
    public static final int REQUEST_CODE_PICTURE_CLIP = 0x07;
    /**
     * 视频录制
     */
    public static final int REQUEST_CODE_VIDEO_RECORD = 0x08;
    /**
     * 视频获取
     */
    public static final int REQUEST_CODE_VIDEO_SELECT = 0x09;
    /**
     * 录制声音
     */
    public static final int REQUEST_CODE_AUDIO_RECORD = 0x0A;
    /**
     * 调用系统相册
     */
    public static final int REQUEST_CODE_GALLERY_FOR_PICTURE = 0x0B;
}
