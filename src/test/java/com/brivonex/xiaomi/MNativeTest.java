/*
 * Checks MNative against MMAdTemplate, which posts its load answers to the main looper. It reuses
 * MBannerTest's container and looper helpers and makes a new singleton for each test. Placement is
 * read as a gravity plus a top margin that is a share of the screen height.
 */
package com.brivonex.xiaomi;

import static com.brivonex.xiaomi.MBannerTest.assertShown;
import static com.brivonex.xiaomi.MBannerTest.container;
import static com.brivonex.xiaomi.MBannerTest.idleFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.xiaomi.ad.mediation.MMAdError;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MNativeTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final int screenHeight = activity.getResources().getDisplayMetrics().heightPixels;
    private final ViewGroup container = container(activity, new FrameLayout(activity));
    private MNative nativeAd;

    @Before
    public void setUp() {
        ReflectionHelpers.setStaticField(MNative.class, "_instance", null);
        nativeAd = MNative.getInstance();
    }

    private void assertPlaced(int gravity, double share) {
        assertShown(container);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) container.getLayoutParams();
        assertEquals(gravity, params.gravity);
        // The share is truncated to an int, so on an 800-pixel screen a share of 0.4 gives 320.
        assertEquals((int) (screenHeight * share), params.topMargin);
    }

    @Test
    public void showLoadsThenShowsTheAdPlacedByY() {
        // The first show only starts a load and records the activity in ThirdSDK.mActivity; the ad
        // appears on a later show.
        nativeAd.showNativeAd(container, activity, "{\"y\":0.5}");
        assertEquals(View.GONE, container.getVisibility());
        assertSame(activity, ThirdSDK.mActivity);

        idleFor(0);
        nativeAd.showNativeAd(container, activity, "{\"y\":0.5}");
        // y 0.5 gives horizontal centring and a top margin of 40 percent; y 0.1 then re-places the
        // same ad at bottom gravity with a margin of 60 percent.
        assertPlaced(Gravity.CENTER_HORIZONTAL, 0.4);
        nativeAd.showNativeAd(container, activity, "{\"y\":0.1}");
        assertPlaced(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0.6);

        ViewGroup inRelative = container(activity, new RelativeLayout(activity));
        nativeAd.loadNativeAd(inRelative, activity, IDDefine.NativeID);
        idleFor(0);
        nativeAd.showNativeAd(inRelative, activity, "{\"y\":0.5}");
        // A RelativeLayout parent gets the same top margin for the same y.
        assertEquals((int) (screenHeight * 0.4), ((RelativeLayout.LayoutParams) inRelative.getLayoutParams()).topMargin);
    }

    @Test
    public void aLoadWithNoAdToFillShowsNothing() {
        // MMAdTemplate answers this id with an empty list, so the load succeeds without an ad and
        // the show has nothing to put in the container.
        nativeAd.loadNativeAd(container, activity, "00000000000000000000000000000000");
        idleFor(0);
        nativeAd.showNativeAd(container, activity, "{\"y\":0.1}");
        assertEquals(View.GONE, container.getVisibility());
    }

    @Test
    public void aFailedLoadIsRetriedASecondLaterWithTheNativeId() {
        // MMAdTemplate fails an empty id; the retry a second later uses IDDefine.NativeID, so the
        // show finds an ad.
        nativeAd.loadNativeAd(container, activity, "");
        idleFor(1000);

        nativeAd.showNativeAd(container, activity, "{\"y\":0.1}");
        assertShown(container);
    }

    @Test
    public void hideKeepsALoadedAdAndErrorsOrDismissalLoadAnew() {
        nativeAd.showNativeAd(container, activity, "{\"y\":0.1}");
        idleFor(0);
        nativeAd.showNativeAd(container, activity, "{\"y\":0.1}");

        nativeAd.hideNative();
        assertEquals(View.GONE, container.getVisibility());
        // Hiding keeps the loaded ad, so this show needs no idling.
        nativeAd.showNativeAd(container, activity, "{\"y\":0.1}");
        assertShown(container);

        // A display error hides the container at once and starts a new load, which the idle below
        // lets arrive.
        nativeAd.onError(new MMAdError(1, "display"));
        assertEquals(View.GONE, container.getVisibility());
        idleFor(0);
        nativeAd.showNativeAd(container, activity, "{\"y\":0.1}");
        assertShown(container);

        nativeAd.onAdDismissed();
        // After a dismissal, hiding also removes the ad view; the idle then delivers a fresh ad
        // for the next show.
        nativeAd.hideNative();
        assertEquals(0, container.getChildCount());
        idleFor(0);
        nativeAd.showNativeAd(container, activity, "{\"y\":0.1}");
        assertShown(container);
    }
}
