package com.lanletix.memo.constants;

/**
 * Config configurations
 */
public class Config {

    /**
     * 域名
     * if you use a custom host, use the VM argument -Dhost=ip above.
     * <p>
     */
    public static final String HOST = System.getProperty("host", "memo.example");
    /**
     * Fixed, unlike HOST, so a -Dhost override never changes shared addresses.
     */
    public static final String SHARE_HOST = "memo.example";

    /**
     * 端口号
     */
    public static final int PORT = Integer.parseInt(System.getProperty("port", "8123"));

}
