/*
 * Keeps one template ad for the whole process in a lazily created singleton. loadNativeAd stores
 * the activity in ThirdSDK.mActivity, reads the screen size, hides the container and requests an
 * ad; a success stores the first ad in mAd. showNativeAd shows the stored ad, placed by the "y"
 * value in its data, or else only starts a load. A dismissal, an error while showing, and hiding
 * before any ad has loaded each start a fresh load into the same container.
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

import androidx.lifecycle.MutableLiveData;

import com.brivonex.utils.AppUtils;
import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.template.MMAdTemplate;
import com.xiaomi.ad.mediation.template.MMTemplateAd;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public class MNative implements MMTemplateAd.TemplateAdInteractionListener {
    private static String TAG = "ricardo";
    private int AD_PADDING_SIZE_BIG = 0;
    private int AD_PADDING_SIZE_MIDDLE = 50;
    private int AD_PADDING_SIZE_SMALL = 100;

    private float screenWidth;
    private float screenHeight;
    private List<String> templateIdList = Arrays.asList(IDDefine.NativeID);
    private List<Integer> adSizeList = Arrays.asList(AD_PADDING_SIZE_BIG, AD_PADDING_SIZE_MIDDLE, AD_PADDING_SIZE_SMALL);
    private MMAdTemplate mAdTemplate;

    private static MNative _instance;

    public static MNative getInstance() {
        if (_instance == null) {
            _instance = new MNative();
        }
        return _instance;
    }

    /**
     * A null value means no ad is available. showNativeAd checks it, and onAdDismissed clears it.
     */
    private MutableLiveData<MMTemplateAd> mAd = new MutableLiveData<>();
    private MutableLiveData<MMAdError> mAdError = new MutableLiveData<>();
    /**
     * Set on load success and cleared on dismissal. hideNative reloads only while it is false.
     */
    private boolean mAdLoaded = false;
    private ViewGroup mContainer;
    /**
     * Each load error retries after 1000 ms while count is at most 2, so a round makes at most
     * three attempts. showNativeAd resets it to 1.
     */
    private int count = 1;

    public void loadNativeAd(final ViewGroup container, Activity activity, String id) {
        ThirdSDK.mActivity = activity;
        screenWidth = AppUtils.getInstance().getScreenSize(ThirdSDK.mActivity, 0);
        // screenHeight later sets the top margin in showNativeAd.
        screenHeight = AppUtils.getInstance().getScreenSize(ThirdSDK.mActivity, 1);
        mContainer = container;
        mContainer.bringToFront();
        mContainer.setVisibility(View.GONE);
        // Each call builds a new loader, so retries and reloads replace the previous one.
        mAdTemplate = new MMAdTemplate(ThirdSDK.mActivity.getApplication(), id);
        mAdTemplate.onCreate();
        MMAdConfig adConfig = new MMAdConfig();
        adConfig.imageHeight = 1920;
        adConfig.imageWidth = 1080;
        // adSizeList.get(0) is 0, so no padding is applied on any side.
        mContainer.setPadding(adSizeList.get(0), adSizeList.get(0), adSizeList.get(0), adSizeList.get(0));
        adConfig.setTemplateContainer(mContainer);

        mAdTemplate.load(adConfig, new MMAdTemplate.TemplateAdListener() {

            @Override
            public void onTemplateAdLoaded(List<MMTemplateAd> list) {
                Log.d(TAG, "onTemplateAdLoaded: 原生加载成功" + adConfig);
                if (list != null && list.size() > 0) {
                    // setValue on MutableLiveData must be called on the main thread. Only the
                    // first template is used; a null or empty list is stored as error code -100.
                    mAd.setValue(list.get(0));
                    mAdLoaded = true;
                } else {
                    mAdError.setValue(new MMAdError(-100));
                }
            }

            @Override
            public void onTemplateAdLoadError(MMAdError mmAdError) {
                mAdError.setValue(mmAdError);
                if (count <= 2) {
                    count += 1;
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Retries reuse the stored container and activity and always pass
                            // IDDefine.NativeID.
                            loadNativeAd(mContainer, ThirdSDK.mActivity, IDDefine.NativeID);
                        }
                    },1000);
                }
                Log.d(TAG, "onTemplateAdLoadError: " + mmAdError.errorCode + mmAdError.errorMessage);
            }
        });
    }

    /**
     * Exactly 0.5 selects the middle placement and any other value the lower one. It starts at 0.0
     * and keeps its last parsed value.
     */
    double y;

    public void showNativeAd(ViewGroup container, Activity activity, String data) {
        count = 1;
        // Without both a stored ad and a container the call only starts a load. That load's
        // success stores the ad but does not show it.
        if(mAd.getValue()!=null&&mContainer!=null){
            if (!data.isEmpty()) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    // y keeps its last value when data is empty or lacks a numeric "y".
                    y = jsonObject.getDouble("y");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            mAd.getValue().showAd(this);
            if (mContainer.getParent() instanceof RelativeLayout) {
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                // With a screenHeight of 1920, y 0.5 gives a top margin of 768 with horizontal
                // centering. Any other y gives 1152 plus alignment to the parent's bottom.
                if (y == 0.5) {
                    layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    layoutParams.setMargins(0, (int) (screenHeight * 0.4), 0, 0);
                } else {
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    layoutParams.setMargins(0, (int) (screenHeight * 0.6), 0, 0);
                }
                mContainer.setLayoutParams(layoutParams);
            }
            // Same margins, using gravity instead of rules. Parents of other types keep their
            // current parameters.
            if (mContainer.getParent() instanceof FrameLayout) {
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                if (y == 0.5) {
                    layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
                    layoutParams.setMargins(0, (int) (screenHeight * 0.4), 0, 0);
                } else {
                    layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                    layoutParams.setMargins(0, (int) (screenHeight * 0.6), 0, 0);
                }

                mContainer.setLayoutParams(layoutParams);
            }
            mContainer.setVisibility(View.VISIBLE);
        } else {
            loadNativeAd(container, activity, IDDefine.NativeID);
        }

    }

    /**
     * A loaded ad is kept for the next show. Only when none has loaded does it clear the container
     * and request one again.
     */
    public void hideNative() {
        if(mContainer!=null){
            mContainer.setVisibility(View.GONE);
            if(!mAdLoaded){
                mContainer.removeAllViews();
                loadNativeAd(mContainer,ThirdSDK.mActivity,IDDefine.NativeID);
            }
        }
    }

    @Override
    public void onAdLoaded() {
        Log.d(TAG, "onAdLoaded: ");
    }

    @Override
    public void onAdRenderFailed() {
        Log.d(TAG, "onAdRenderFailed: ");
    }

    @Override
    public void onError(MMAdError mmAdError) {
        Log.d(TAG, "onError: " + mmAdError.errorCode + mmAdError.errorMessage);
        // Starts a new load, but mAd keeps the old ad until that load replaces it or a dismissal
        // clears it.
        loadNativeAd(mContainer, ThirdSDK.mActivity, IDDefine.NativeID);
    }

    @Override
    public void onAdShow() {
        Log.d(TAG, "onAdShow: ");
    }

    @Override
    public void onAdClicked() {
        Log.d(TAG, "onAdClicked: ");
    }

    @Override
    public void onAdDismissed() {
        Log.d(TAG, "onAdDismissed: ");
        // The reload below is stored but not shown; the next showNativeAd displays it.
        mAdLoaded = false;
        mAd.setValue(null);
        loadNativeAd(mContainer, ThirdSDK.mActivity, IDDefine.NativeID);
    }
}
