// Stand-in for the Xiaomi ad mediation SDK, which is not served: loads banner ads. An empty ad id
// fails; any other id gets one ad. The answer comes on the main looper, as from the service.
package com.xiaomi.ad.mediation.bannermimo;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;

import java.util.Collections;
import java.util.List;

public class MMAdBanner {
    private final String mAdId;

    public MMAdBanner(Application application, String adId) {
        mAdId = adId;
    }

    public void onCreate() {
    }

    public void load(final MMAdConfig config, final BannerAdListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mAdId == null || mAdId.isEmpty()) {
                    listener.onBannerAdLoadError(new MMAdError(-1, "no ad id"));
                } else {
                    listener.onBannerAdLoaded(Collections.singletonList(new MMBannerAd(config)));
                }
            }
        });
    }

    public interface BannerAdListener {
        void onBannerAdLoaded(List<MMBannerAd> list);

        void onBannerAdLoadError(MMAdError error);
    }
}
