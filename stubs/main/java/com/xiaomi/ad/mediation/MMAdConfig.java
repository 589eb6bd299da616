// Stand-in for the Xiaomi ad mediation SDK, which is not served: what an ad request asks for.
package com.xiaomi.ad.mediation;

import android.app.Activity;
import android.view.ViewGroup;

public class MMAdConfig {
    public boolean supportDeeplink;
    public int imageWidth;
    public int imageHeight;
    public int viewWidth;
    public int viewHeight;
    private ViewGroup mBannerContainer;
    private ViewGroup mTemplateContainer;

    public void setBannerContainer(ViewGroup container) {
        mBannerContainer = container;
    }

    public ViewGroup getBannerContainer() {
        return mBannerContainer;
    }

    public void setBannerActivity(Activity activity) {
    }

    public void setTemplateContainer(ViewGroup container) {
        mTemplateContainer = container;
    }

    public ViewGroup getTemplateContainer() {
        return mTemplateContainer;
    }
}
