// Stand-in for the Xiaomi ad mediation SDK, which is not served: a loaded banner ad, shown in the
// banner container of the config it was loaded with.
package com.xiaomi.ad.mediation.bannermimo;

import android.view.View;

import com.xiaomi.ad.mediation.AdView;
import com.xiaomi.ad.mediation.MMAdConfig;

public class MMBannerAd {
    private final MMAdConfig mConfig;

    MMBannerAd(MMAdConfig config) {
        mConfig = config;
    }

    public void show(final AdBannerActionListener listener) {
        AdView.show(mConfig.getBannerContainer(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAdClicked();
            }
        });
        listener.onAdShow();
    }

    public interface AdBannerActionListener {
        void onAdShow();

        void onAdClicked();

        void onAdDismissed();

        void onAdRenderFail(int code, String message);
    }
}
