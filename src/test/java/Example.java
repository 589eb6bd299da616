/*
 * Runs the WeChat login and both ad flows once and prints what each step leaves, without asserting
 * anything. GameServer must stay open until the login dialog closes, since its settings route the
 * HTTPS request to it. The ad part lays two containers on one screen and shows each ad. It gives
 * the main looper a second to deliver the load, then clicks or re-shows the ad and hides it.
 */
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.brivonex.qmxxx.mi.wxapi.WXEntryActivity;
import com.brivonex.xiaomi.MBanner;
import com.brivonex.xiaomi.MNative;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import stubs.GameServer;
import stubs.WeChatApp;

/**
 * The start: Robolectric is the Android host. WeChat hands a login result to WXEntryActivity,
 * then the game shows and hides its banner and native ads. Run it with mvn test -Dtest=Example.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf((TelephonyManager) app.getSystemService(Application.TELEPHONY_SERVICE)).setImei("867530900000001");
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        try (GameServer server = new GameServer()) {
            SendAuth.Resp resp = new SendAuth.Resp();
            resp.errCode = BaseResp.ErrCode.ERR_OK;
            resp.code = "example-code";
            // setup() runs create, start and resume, so the result is handled and its progress
            // dialog shown before the next line fetches that dialog.
            WXEntryActivity login = Robolectric.buildActivity(WXEntryActivity.class, WeChatApp.send(app, resp)).setup().get();
            Dialog dialog = ShadowDialog.getLatestDialog();
            // Idling alone cannot wait for the server's reply, so each round sleeps 20 ms before
            // running what the main looper holds.
            while (dialog.isShowing()) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            System.out.println("WeChat login: responseInfo = " + app.getSharedPreferences("userInfo", 0).getString("responseInfo", null)
                    + ", finished = " + login.isFinishing());
        }

        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout screen = new FrameLayout(game);
        FrameLayout bannerContainer = new FrameLayout(game);
        FrameLayout nativeContainer = new FrameLayout(game);
        screen.addView(bannerContainer);
        screen.addView(nativeContainer);
        game.setContentView(screen);

        MBanner banner = MBanner.getInstance();
        banner.showBannerAd((code, data) -> System.out.println("banner: callback onFinished(" + code + ", " + data + ")"),
                bannerContainer, game, "{\"y\":0.1}");
        print("banner: show, loading", bannerContainer);
        // One second of looper time covers the posted load answer, and also the retry that follows
        // a failed load a second later.
        idle();
        print("banner: loaded", bannerContainer);
        // The click reaches the banner callback as code 1 with an empty JSON object.
        bannerContainer.getChildAt(0).performClick();
        banner.hideBannerAd();
        print("banner: hide", bannerContainer);

        MNative nativeAd = MNative.getInstance();
        // This first call only loads and leaves the container hidden; the second call, after
        // idling, is what shows the ad.
        nativeAd.showNativeAd(nativeContainer, game, "{\"y\":0.5}");
        print("native: show, loading", nativeContainer);
        idle();
        // With y 0.5 the ad sits centred horizontally, with a top margin of 40 percent of the
        // screen height.
        nativeAd.showNativeAd(nativeContainer, game, "{\"y\":0.5}");
        print("native: show y 0.5", nativeContainer);
        nativeAd.hideNative();
        print("native: hide", nativeContainer);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static void print(String step, ViewGroup container) {
        // The cast holds because both containers were added to a FrameLayout, whose layout params
        // extend MarginLayoutParams.
        System.out.println(step + ": " + (container.getVisibility() == View.VISIBLE ? "visible" : "hidden")
                + ", children " + container.getChildCount()
                + ", top margin " + ((ViewGroup.MarginLayoutParams) container.getLayoutParams()).topMargin);
    }
}
