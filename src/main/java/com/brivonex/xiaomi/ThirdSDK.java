package com.brivonex.xiaomi;

import android.app.Activity;

/**
 * Holds the game's Activity for the ad calls that have none of their own.
 */
public class ThirdSDK {
    public static Activity mActivity;
}
