package com.lanletix.memo.constants;

/**
 * 统一模块之间使用Activity相互跳转的请求码
 */
public class RequestCode {

    /**
     *   录音播放请求码
     */
    public static int RECORDE_SHOW = 10001;

}
