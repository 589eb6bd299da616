// Stand-in for the Xiaomi ad mediation SDK, which is not served: loads native template ads. An
// empty ad id fails; an id of only zeros has no ad to fill and gets an empty list; any other id
// gets one ad. The answer comes on the main looper, as from the service.
package com.xiaomi.ad.mediation.template;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;

import java.util.Collections;
import java.util.List;

public class MMAdTemplate {
    private final String mAdId;

    public MMAdTemplate(Application application, String adId) {
        mAdId = adId;
    }

    public void onCreate() {
    }

    public void load(final MMAdConfig config, final TemplateAdListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mAdId == null || mAdId.isEmpty()) {
                    listener.onTemplateAdLoadError(new MMAdError(-1, "no ad id"));
                } else if (mAdId.matches("0+")) {
                    listener.onTemplateAdLoaded(Collections.<MMTemplateAd>emptyList());
                } else {
                    listener.onTemplateAdLoaded(Collections.singletonList(new MMTemplateAd(config)));
                }
            }
        });
    }

    public interface TemplateAdListener {
        void onTemplateAdLoaded(List<MMTemplateAd> list);

        void onTemplateAdLoadError(MMAdError error);
    }
}
