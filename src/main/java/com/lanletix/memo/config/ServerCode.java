package com.lanletix.memo.config;

/**
 * 服务端错误码
 * <p/>
 * 如果服务端返回错误码后不做特殊处理就不在这个类中定义,只在这个类中定义那些需要根据错误码做特殊处理的错误信息
 */
public class ServerCode {

    /**
     * 404
     */
    public static final int CODE_404 = 404;
}
