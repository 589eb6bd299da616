package com.brivonex.wechat;

/**
 * The app's ids at WeChat. Placeholders of the right form.
 */
public class IDDefine {
    public static final String WxAppId = "wx0000000000000000";
    public static final String WxSecret = "00000000000000000000000000000000";
}
