/*
 * Keeps one mediation banner for the whole process in a lazily created singleton. loadBannerAd
 * hides and clears the container and requests an ad. On success it keeps the first ad and shows it
 * at once if a show is pending. showBannerAd marks a show as wanted, positions the container and
 * either shows the ready ad or starts a load. A user dismissal clears the ready state and loads a
 * replacement, and the next show then waits before the container appears.
 */
package com.brivonex.xiaomi;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.brivonex.commonlib.LLWApi;
import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.bannermimo.MMAdBanner;
import com.xiaomi.ad.mediation.bannermimo.MMBannerAd;

import java.util.List;

import org.json.JSONObject;

public class MBanner implements MMBannerAd.AdBannerActionListener {
    private static String TAG = "ricardo";
    private static MBanner _instance;
    private MMAdBanner mAdBanner;
    private MMBannerAd mBannerAd;
    private ViewGroup mBannerContainer;
    /**
     * Each load error retries after 1000 ms while count is at most 2, so with count starting at 1
     * a round makes at most three attempts. showBannerAd resets it.
     */
    private int count = 1;
    /**
     * While true, loadBannerAd does nothing, so a loaded ad is kept until it is dismissed.
     */
    private boolean isReady = false;
    private LLWApi.LLWCallback mCallback;
    private boolean isShow = false;
    private boolean isDismiss = false;
    private double y = 0.1;
    public static MBanner getInstance() {
        if (_instance == null) {
            _instance = new MBanner();
        }
        return _instance;
    }

    private Activity mActivity;

    /**
     * The id is used only for this call. Retries and reloads after a dismissal pass
     * IDDefine.BANNERID.
     */
    public void loadBannerAd(final ViewGroup banner, final Activity activity, String id) {
        if (!isReady) {
            mAdBanner = new MMAdBanner(activity.getApplication(), id);
            mAdBanner.onCreate();
            mActivity = activity;
            mBannerContainer = banner;
            // The container stays hidden until showBannerAd makes it visible.
            banner.setVisibility(View.GONE);
            mBannerContainer.removeAllViews();

            MMAdConfig adConfig = new MMAdConfig();
            adConfig.supportDeeplink = true;
            adConfig.imageWidth = 640;
            adConfig.imageHeight = 320;
            adConfig.viewWidth = 600;
            adConfig.viewHeight = 90;
            adConfig.setBannerContainer(mBannerContainer);
            adConfig.setBannerActivity(activity);
            mAdBanner.load(adConfig, new MMAdBanner.BannerAdListener() {
                @Override
                public void onBannerAdLoaded(List<MMBannerAd> list) {
                    Log.d(TAG, "onBannerAdLoaded: Banner加载成功");
                    if (list != null && list.size() > 0) {
                        mBannerAd = list.get(0);
                        isReady = true;
                        if (isShow) {
                            // Replays the pending show with the saved callback and activity.
                            // IDDefine.VideoIDRedbag serves as the data string; if it does not
                            // parse as JSON, y is left unchanged.
                            showBannerAd(mCallback, banner, mActivity, IDDefine.VideoIDRedbag);
                        }
                    }
                }

                @Override
                public void onBannerAdLoadError(MMAdError mmAdError) {
                    Log.d(TAG, "onBannerAdLoadError: Banner广告出错:"+mmAdError.errorCode+"---"+mmAdError.errorMessage);
                    if (count <= 2) {
                        count += 1;
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                loadBannerAd(banner, activity, IDDefine.BANNERID);
                            }
                        },1000);
                    }
                }
            });
        }
    }

    /**
     * data must not be null. mActivity is set only by a load, so on the very first call no layout
     * is applied here. The load started below replays this method on success, and that replay does
     * apply it.
     */
    public void showBannerAd(LLWApi.LLWCallback callback, final ViewGroup banner, Activity activity, String data) {
        count = 1;
        isShow = true;
        mCallback = callback;
        if (!data.isEmpty()) {
            try {
                JSONObject jsonObject = new JSONObject(data);
                y = jsonObject.getDouble("y");
                Log.d(TAG, "y: " + y);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if(mActivity!=null){
            // A RelativeLayout parent gets horizontal centering, and a FrameLayout parent gets
            // bottom-center gravity. Any other parent keeps its current parameters.
            if (mBannerContainer.getParent() instanceof RelativeLayout) {
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                mBannerContainer.setLayoutParams(layoutParams);
            }
            if (mBannerContainer.getParent() instanceof FrameLayout) {
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.gravity = Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL;
                mBannerContainer.setLayoutParams(layoutParams);
            }
        }

        if(isReady){
            mBannerAd.show(this);
            // After a dismissal, the next show waits 15000 ms before making the container visible
            // again, unless the banner was hidden or dismissed meanwhile.
            if(isDismiss){
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isShow) {
                            mBannerContainer.setVisibility(View.VISIBLE);
                            mBannerContainer.bringToFront();
                            isDismiss = false;
                        }
                    }
                },15000);
            }else{
                mBannerContainer.setVisibility(View.VISIBLE);
                mBannerContainer.bringToFront();
            }
        } else  {
            // Because isShow is already true, the banner appears as soon as this load succeeds.
            loadBannerAd(banner, activity, IDDefine.BANNERID);
        }

    }

    /**
     * Keeps the loaded ad, so the next show reuses it without a load. Clearing isDismiss also
     * skips the 15000 ms delay.
     */
    public void hideBannerAd() {
        mBannerContainer.setVisibility(View.GONE);
        isShow = false;
        isDismiss = false;
    }

    @Override
    public void onAdShow() {
        Log.d(TAG, "onAdShow: ");
    }

    @Override
    public void onAdClicked() {
        Log.d(TAG, "onAdClicked: ");
        // Reports a click with result 1 and an empty JSON object to the callback from the latest
        // show.
        mCallback.onFinished(1, new JSONObject());
    }

    @Override
    public void onAdDismissed() {
        Log.d(TAG, "onAdDismissed: ");
        // isShow is cleared before the reload, so the replacement is loaded but not shown until
        // showBannerAd is called.
        mBannerAd = null;
        isReady = false;
        isShow = false;
        isDismiss = true;
        loadBannerAd(mBannerContainer, mActivity, IDDefine.BANNERID);
    }

    @Override
    public void onAdRenderFail(int code, String message) {
        Log.d(TAG, "onAdRenderFail: " + code + message);
    }
}
