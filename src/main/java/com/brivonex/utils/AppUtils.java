package com.brivonex.utils;

import android.app.Activity;
import android.util.DisplayMetrics;

public class AppUtils {
    private static AppUtils _instance;

    public static AppUtils getInstance() {
        if (_instance == null) {
            _instance = new AppUtils();
        }
        return _instance;
    }

    /**
     * The screen's width in pixels for type 0, its height for any other type.
     */
    public int getScreenSize(Activity activity, int type) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        return type == 0 ? metrics.widthPixels : metrics.heightPixels;
    }
}
