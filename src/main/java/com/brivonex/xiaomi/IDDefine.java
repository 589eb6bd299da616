package com.brivonex.xiaomi;

/**
 * The ad unit ids at the Xiaomi ad service. Placeholders of the right form.
 */
public class IDDefine {
    public static final String BANNERID = "00000000000000000000000000000001";
    public static final String NativeID = "00000000000000000000000000000002";
    public static final String VideoIDRedbag = "00000000000000000000000000000003";
}
