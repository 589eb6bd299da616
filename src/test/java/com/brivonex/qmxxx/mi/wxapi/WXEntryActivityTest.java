/*
 * Starts WXEntryActivity with each kind of WeChat result and checks three things: the progress
 * dialog, whether the activity finishes, and what lands under responseInfo in the userInfo
 * preferences. Cases that send a request open a GameServer first. They then idle the main looper
 * until the dialog closes.
 */
package com.brivonex.qmxxx.mi.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubs.GameServer;
import stubs.WeChatApp;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setImei("867530900000001");
    }

    /** Starts WXEntryActivity as WeChat does with resp. */
    static WXEntryActivity login(Application app, BaseResp resp) {
        // setup() runs create, start and resume, so on return the result has been handled: either
        // a dialog is already shown, or a result that needs no request has already finished the
        // activity.
        return Robolectric.buildActivity(WXEntryActivity.class, WeChatApp.send(app, resp)).setup().get();
    }

    static SendAuth.Resp auth(int errCode, String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        return resp;
    }

    /** Idles the main looper until the request's callback has dismissed the dialog. */
    static void awaitDismissed(Dialog dialog) throws InterruptedException {
        // 500 rounds of 20 ms allow about ten seconds in all; each round sleeps so the reply can
        // arrive, then idles the main looper.
        for (int i = 0; i < 500 && dialog.isShowing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(dialog.isShowing());
    }

    private String stored() {
        return app.getSharedPreferences("userInfo", Context.MODE_PRIVATE).getString("responseInfo", null);
    }

    @Test
    public void loginStoresTheServersUserInfoWithTheImei() throws Exception {
        try (GameServer server = new GameServer()) {
            WXEntryActivity activity = login(app, auth(BaseResp.ErrCode.ERR_OK, "c0de"));
            // The answer may already have closed it: the latest shown dialog is the one to check.
            ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
            assertEquals("登录中，请稍后", shadowOf(dialog).getMessage().toString());

            awaitDismissed(dialog);
            assertTrue(activity.isFinishing());
            JSONObject data = new JSONObject(stored());
            // GameServer builds openid from the query's code, so c0de gives openid-c0de; gameId
            // and channelId are echoed from the query and match LLWConfig.
            assertEquals("openid-c0de", data.getString("openid"));
            assertEquals("1001", data.getString("gameId"));
            assertEquals("12", data.getString("channelId"));
            // GameServer's reply holds no imei, so this is the value given to the TelephonyManager
            // in setUp.
            assertEquals("867530900000001", data.getString("imei"));
        }
    }

    @Test
    public void anErrorReplyWithoutDataClosesBothAndStoresNothing() throws Exception {
        try (GameServer server = new GameServer()) {
            // An empty code makes GameServer reply with code 1 and no data; the dialog must still
            // close and the activity finish.
            WXEntryActivity activity = login(app, auth(BaseResp.ErrCode.ERR_OK, ""));

            awaitDismissed(ShadowDialog.getLatestDialog());
            assertTrue(activity.isFinishing());
            assertNull(stored());
        }
    }

    @Test
    public void anyOtherResultFinishesAtOnceAndStoresNothing() {
        // Three auth failures and a response that is not an auth result; none of them may start a
        // request.
        BaseResp[] results = {
                auth(BaseResp.ErrCode.ERR_AUTH_DENIED, null),
                auth(BaseResp.ErrCode.ERR_USER_CANCEL, null),
                auth(BaseResp.ErrCode.ERR_SENT_FAILED, null),
                new SendMessageToWX.Resp(),
        };
        for (BaseResp resp : results) {
            assertTrue(login(app, resp).isFinishing());
            assertNull(ShadowDialog.getLatestDialog());
        }
        assertNull(stored());
    }

    @Test
    public void unreachableServerClosesTheDialogAndStaysOpen() throws Exception {
        // Starting the server sets the proxy and trust-store properties, and closing it keeps
        // them, so the request goes to a port with nothing listening.
        new GameServer().close();
        WXEntryActivity activity = login(app, auth(BaseResp.ErrCode.ERR_OK, "c0de"));

        awaitDismissed(ShadowDialog.getLatestDialog());
        // The failed request closes the dialog yet leaves the activity open.
        assertFalse(activity.isFinishing());
        assertNull(stored());
    }
}
