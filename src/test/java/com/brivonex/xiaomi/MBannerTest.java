/*
 * Checks MBanner against MMAdBanner, which posts its load answers to the main looper. Each test
 * therefore advances the looper to let loads and timed shows happen. Containers sit in a
 * FrameLayout or a RelativeLayout, and the tests read the gravity or rules MBanner gives them.
 */
package com.brivonex.xiaomi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MBannerTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<String> reported = new ArrayList<>();
    private MBanner banner;

    @Before
    public void setUp() {
        // A new MBanner per test keeps a loaded ad or a pending timer from an earlier test out of
        // this one.
        ReflectionHelpers.setStaticField(MBanner.class, "_instance", null);
        banner = MBanner.getInstance();
    }

    /** A container in parent, on the activity's screen, as the game lays it out. */
    static ViewGroup container(Activity activity, ViewGroup parent) {
        FrameLayout container = new FrameLayout(activity);
        parent.addView(container);
        // The container now carries its parent's type of layout params, which the placement
        // asserts cast to.
        activity.setContentView(parent);
        return container;
    }

    static void idleFor(long millis) {
        // idleFor(0) runs only tasks already due, such as a posted load answer; a larger value
        // also moves the clock forward to reach delayed tasks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static void assertShown(ViewGroup container) {
        assertEquals(View.VISIBLE, container.getVisibility());
        // AdView.show clears the container before adding its view, so a shown ad leaves exactly
        // one child.
        assertEquals(1, container.getChildCount());
    }

    private void show(ViewGroup container) {
        banner.showBannerAd((code, data) -> reported.add(code + " " + data), container, activity, "{\"y\":0.1}");
    }

    @Test
    public void showLoadsTheBannerAndShowsItAtTheBottomWhenItArrives() {
        ViewGroup container = container(activity, new FrameLayout(activity));
        show(container);
        assertEquals(View.GONE, container.getVisibility());

        idleFor(0);
        assertShown(container);
        assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, ((FrameLayout.LayoutParams) container.getLayoutParams()).gravity);
    }

    @Test
    public void aLoadedBannerWaitsHiddenAndShowsCentredAtOnce() {
        ViewGroup container = container(activity, new RelativeLayout(activity));
        // Loading alone keeps the container hidden and empty; the show that follows needs no
        // idling because the ad is already there.
        banner.loadBannerAd(container, activity, IDDefine.BANNERID);
        idleFor(0);
        assertEquals(View.GONE, container.getVisibility());
        assertEquals(0, container.getChildCount());

        show(container);
        assertShown(container);
        int[] rules = ((RelativeLayout.LayoutParams) container.getLayoutParams()).getRules();
        assertEquals(RelativeLayout.TRUE, rules[RelativeLayout.CENTER_HORIZONTAL]);
    }

    @Test
    public void aFailedLoadIsRetriedASecondLaterWithTheBannerId() {
        ViewGroup container = container(activity, new FrameLayout(activity));
        // MMAdBanner fails an empty id; the retry, due a second later, uses IDDefine.BANNERID, so
        // the later show finds an ad loaded.
        banner.loadBannerAd(container, activity, "");
        idleFor(1000);

        show(container);
        assertShown(container);
    }

    @Test
    public void hideClickAndDismissal() throws Exception {
        ViewGroup container = container(activity, new FrameLayout(activity));
        show(container);
        idleFor(0);

        banner.hideBannerAd();
        assertEquals(View.GONE, container.getVisibility());

        show(container);
        container.getChildAt(0).performClick();
        assertEquals(List.of("1 " + new JSONObject()), reported);

        // After a dismissal a show is held for 15 seconds: at 14999 ms the container is still
        // hidden, and at 15000 the ad appears.
        banner.onAdDismissed();
        idleFor(0);
        assertEquals(View.GONE, container.getVisibility());
        show(container);
        idleFor(14999);
        assertEquals(View.GONE, container.getVisibility());
        idleFor(1);
        assertShown(container);

        banner.onAdDismissed();
        idleFor(0);
        show(container);
        // Hiding during that wait drops the held show, so the container stays hidden after the
        // full 15 seconds.
        banner.hideBannerAd();
        idleFor(15000);
        assertEquals(View.GONE, container.getVisibility());
    }
}
