/*
 * Holds the numeric codes and fixed strings shared by the networking code: handler message codes,
 * paired push and delivery codes, request command codes and file-type codes under CMD, help-page
 * addresses under URL, and error codes with their messages.
 */
package com.lanletix.memo.net;

public class Constants {

    /**
     * Shares the value 0x01 with ChatFileLoader.MSG_IO and ERROR_CODE_NETWORK, so only the handler
     * or field that reads the value tells them apart.
     */
    public static final int HANDLER_MSG_DECODE = 0x01;

    /**
     * Codes come in pairs: each PUSH value is odd and the DELIVER value after it is one higher,
     * for example PUSH_CHAT 9 with DELIVER_CHAT_PUSH 10.
     */
    public static final int PUSH_HANDLE_MESSAGE = 1;
    public static final int DELIVER_HANDLE_PUSH = 2;


    public static final int PUSH_LOGOUT_MESSAGE = 3;
    public static final int DELIVER_LOGOUT_PUSH = 4;

    public static final int PUSH_SERVER_NOTIFY_MESSAGE = 5;
    public static final int DELIVER_SERVER_MESSAGE_PUSH = 6;


    public static final int PUSH_SYSTEM_NOTIFY_MESSAGE = 7;
    public static final int DELIVER_SYSTEM_NOTIFY_MESSAGE = 8;


    public static final int PUSH_CHAT = 9;
    public static final int DELIVER_CHAT_PUSH = 10;
    public static final int PUSH_GEN_VIDEO = 11;
    public static final int DELIVER_GEN_VIDEO = 12;


    //心跳包
    public static final int ONLINE_REQUEST = 0x33;


    /**
     * Only the final fields here, LOGOUT, HEART, LOAD_CHAT_FILE and LOAD_CHAT_FILE_RESPONSE, are
     * compile-time constants usable as switch case labels; the rest are plain static ints that can
     * be reassigned at run time.
     */
    public static final class CMD {

        /**
         * 调用 SMS验证码接口
         */
        public static int SMS_CODE = 0x37;

        /**
         * 创建story
         */
        public static int CREATE_STORY = 0x45;

        /**
         * 上传/修改个人主页
         */
        public static int CREATE_FRAGMENT = 0x79;

        /**
         * 图片 语音等上传
         */
        public static int UPLOAD_FILE = 0x3F;

        /**
         * 查询story列表
         */
        public static int STORY_LIST = 0x41;

        /**
         * 下载文件
         */
        public static int LOAD_FILE = 0x43;
        /**
         * 搜索 story
         */
        public static int SEARCH_STORY = 0x47;
        /**
         * 删除story
         */
        public static int DELETE_STORY = 0x49;
        /**
         * 修改story含 标签 可见度  (借用<创建story> 结构体)
         */
        public static int MODIFY_STORY = 0x4B;
        /**
         * 搜索用户 query
         */
        public static int SEARCH_USER_STORY = 0x4D;
        /**
         * 人关系 关注 拉黑 等 类型
         */
        public static int RELATIONSHIP = 0x4F;
        /**
         * 修改用户拉黑或者关注设置
         */
        public static int MODIFY_USER_RELATIONSHIP_SETTING = 0x51;
        /**
         * 修改 圈子关系设置
         */
        public static int MODIFY_CIRCLE_RELATIONSHIP_SETTING = 0x53;
        /**
         * 用户圈子查询
         */
        public static int CIRCLE_QUERY = 0x55;
        public static int FOLLOWER = 0x57;
        /**
         * 点赞查询
         */
        public static int LIKE_LIST = 0x59;
        /**
         * 点赞
         */
        public static int LIKE = 0x5B;
        /**
         * 评论查询
         */
        public static int COMMENT_LIST = 0x5D;
        /**
         * 评论删除
         */
        public static int DELETE_COMMENT = 0x5F;
        /**
         * 评论添加 包含回复
         */
        public static int ADD_COMMENT = 0x61;
        /**
         * 用户资料查询
         */
        public static int QUERY_USER = 0x63;
        /**
         * 回忆录查询
         */
        public static int QUERY_MEMO = 0x65;
        /**
         * 回复加入权限申请
         */
        public static int ALLOW_REQUEST = 0x67;

        /**
         * 修改用户 开放状态 设置
         */
        public static int SETTING_OPEN_STATE = 0x6F;
        /**
         * 查询是否虚包回忆录实包
         */
        public static int QUERY_HALF_OPEN = 0x71;
        /**
         * 回忆录分享
         */
        public static int SHARE_MEMO = 0x73;
        /**
         * 举报
         */
        public static int REPORT = 0x77;

        /**
         * 登出请求
         */
        public static final int LOGOUT = 0x6D;

        /**
         * 心跳包
         */
        public static final int HEART = 0x33;

        /**
         * Slice删除
         */
        public static int SLICE_DELETE = 0x7B;

        /**
         * slice列表
         */
        public static int SLICE_LIST = 0x7D;


        /**
         * slice修改标签（标题和内容）
         */
        public static int SLICE_EDIT = 0x85;

        /**
         * 生成小视频
         */
        public static int GEN_VIDEO = 0x87;

        /**
         * 我的回忆录
         */
        public static int MY_MEMO = 0x89;

        /**
         * 分享邀请
         */
        public static int SHARE_INVITE = 0x8B;

        /**
         * 分享取消
         */
        public static int SHARE_CANCEL = 0x8D;

        /**
         * 分享转换
         */
        public static int SHARE_TRANSFER = 0x8F;

        /**
         * 分享同意或者拒绝
         */
        public static int SHARE_AGREE = 0x91;

        /**
         * 回忆录成员
         */
        public static int SHARE_MEMBER = 0x93;


        //Type（大→小）：0 缩略图、1 原图、2 视频、3 语音
        public static int FILE_TYPE_THUMB = 0x00;
        /**
         * File-type codes run from 0x00 to 0x0E and are passed to setFileType. ChatFileLoader maps
         * only FILE_TYPE_CHAT_PICTURE and FILE_TYPE_CHAT_AUDIO to download paths.
         */
        public static int FILE_TYPE_ORIGIN = 0x01;
        public static int FILE_TYPE_VIDEO = 0x02;
        public static int FILE_TYPE_AUDIO = 0x03;
        public static int FILE_TYPE_AVATAR = 0x04;
        public static int FILE_TYPE_COMMENT_THUMB = 0x05;
        public static int FILE_TYPE_COMMENT_ORIGIN = 0x06;
        public static int FILE_TYPE_COMMENT_VIDEO = 0x07;
        public static int FILE_TYPE_COMMENT_AUDIO = 0x08;
        public static int FILE_TYPE_STORY_BACKGROUND = 0x09;//外框
        public static int FILE_TYPE_PERSON_BACKGROUND = 0x0A; //个人主页背景
        public static int FILE_TYPE_VIDEO_FOREGROUND = 0x0B; //片段视频水印

        /**
         * 12	聊天图片
         */
        public static int FILE_TYPE_CHAT_PICTURE = 0x0C;
        /**
         * 13	聊天视频
         */
        public static int FILE_TYPE_CHAT_VIDEO = 0x0D;
        /**
         * 14	聊天语音
         */
        public static int FILE_TYPE_CHAT_AUDIO = 0x0E;
        /**
         * 129	大文件上传处理
         */
        public static int UPLOAD_CHAT_FILE = 0x81;

        /**
         * 127	消息传递信息
         */
        public static int CHAT_SEND = 0x7F;
        /**
         * 131	下载聊天文件
         */
        public static final int LOAD_CHAT_FILE = 0x83;

        /**
         * Derived as LOAD_CHAT_FILE plus one, 0x83 + 1 = 0x84 (132). Every command code above is
         * odd, so this even value matches none of them.
         */
        public static final int LOAD_CHAT_FILE_RESPONSE = LOAD_CHAT_FILE + 1;


    }


    /**
     * Help-page addresses, each a final string.
     */
    public static final class URL {
        /**
         * 关于视频转换帮助地址
         */
        public static final String URL_HOW_TRANSFORM = "http://app.example/mobile/videotransform.html";

        /**
         * 关于回忆看不到帮助地址
         */
        public static final String URL_WHY_NOT_RECEIVE = "http://app.example/mobile/unreceive.html";

        /**
         * 关于第三方报道分享地址
         */
        public static final String URL_SHARED_MEMEORIES = "http://app.example/mobile/shareMemo.html";

        /**
         * 关于如何发布地址
         */
        public static final String URL_HOW_POST = "http://app.example/mobile/howpost.html";
    }


    /**
     * Pairs with ERROR_MSG_NETWORK, as ERROR_CODE_CONNECTION pairs with ERROR_MSG_CONNECTION.
     */
    public static final int ERROR_CODE_NETWORK = 0x01;//网络层的错误


    public static final int ERROR_CODE_CONNECTION = 0x02;//长连接的错误

    public static final String ERROR_MSG_NETWORK = "当前网络不可用";

    public static final String ERROR_MSG_CONNECTION = "正在连接服务器,请稍后再试";



}
