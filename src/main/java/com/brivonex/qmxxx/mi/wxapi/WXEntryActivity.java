/*
 * Handles the result of a WeChat login started elsewhere in the app, exchanges the returned
 * one-time code for the player's profile, and saves that profile in the "userInfo" preferences
 * before closing. onCreate passes the launching intent to the OpenSDK, which calls onResp. A
 * successful SendAuth response leads to getUserInfo(code), which shows a spinner that cannot be
 * cancelled and sends one asynchronous GET to the game server. Its callback stores the reply and
 * finishes the activity. Every other response closes the activity at once. A second chain,
 * getAccessToken then getUserInfo(accessToken, openid), queries the WeChat API directly and writes
 * to the same preference key.
 */
package com.brivonex.qmxxx.mi.wxapi;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import com.brivonex.config.LLWConfig;
import com.brivonex.wechat.IDDefine;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class WXEntryActivity extends AppCompatActivity implements IWXAPIEventHandler {
    private static final String TAG = "ricardo";
    private IWXAPI iwxapi;
    private ProgressDialog mProgressDialog;
    /**
     * Set to this activity by createProgressDialog, so it is null until the first request starts;
     * the game-server callback hands it to getIMEI.
     */
    private WXEntryActivity mContext;
    private ProgressBar progressBar;
    /**
     * Written only by the getAccessToken callback, which resets it to null before parsing, so a
     * failed parse sends null on to the profile request.
     */
    private String openid;
    private String unionid;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // handleIntent parses the launching intent and dispatches it to onReq or onResp on this
        // object.
        iwxapi = WXAPIFactory.createWXAPI(this, IDDefine.WxAppId, false);
        iwxapi.handleIntent(this.getIntent(), this);
    }

    private void createProgressDialog() {
        mContext = this;
        // Each request builds a new dialog and replaces the field. Because it cannot be cancelled,
        // only the network callbacks remove it.
        mProgressDialog = new ProgressDialog(mContext);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setCancelable(false);
        mProgressDialog.setCanceledOnTouchOutside(false);/*设置在点击dialog外是否取消dialog进度条*/
        mProgressDialog.setTitle("提示");
        mProgressDialog.setMessage("登录中，请稍后");
        mProgressDialog.show();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {

        // Only login responses carry a code. Anything else closes the activity without touching
        // the stored profile, so readers still see any earlier value.
        if (resp instanceof SendAuth.Resp) {
            switch (resp.errCode) {

                case BaseResp.ErrCode.ERR_AUTH_DENIED:

                    finish();
                    break;


                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    finish();
                    break;


                case BaseResp.ErrCode.ERR_OK:
                    // The code goes to the game server rather than being exchanged here, and the
                    // spinner stays up until that request ends.
                    String code = ((SendAuth.Resp) resp).code;
                    getUserInfo(code);
                    Log.d(TAG, code);
                    break;

                default:
                    finish();
                    break;
            }
        } else {
            finish();
        }
    }


    /**
     * Below Android 5.0 it returns "" when READ_PHONE_STATE is not granted and otherwise calls
     * getDeviceId. From 5.0 on it looks up getImei by reflection. Any exception is caught and
     * leaves the initial "".
     */
    public String getIMEI(Context context) {
        String imei = "";
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(TELEPHONY_SERVICE);//在manifest里面加入权限
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                if (this.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                    return "";
                }
                imei = tm.getDeviceId();//android 5.0一下
            } else {//android5.0以上需要加入下面代码
                imei = (String) tm.getClass().getMethod("getImei").invoke(tm);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return imei;
    }

    /**
     * Builds the query from LLWConfig.GAMEID, LLWConfig.CHANNELID and the code, appended without
     * URL encoding. enqueue returns at once and the result arrives in the callback.
     */
    private void getUserInfo(String code) {

        createProgressDialog();
        StringBuffer url = new StringBuffer();
        url.append("https://api.sample-games.example/weixin/userInfo");
        url.append("?gameId=");
        url.append(LLWConfig.GAMEID);
        url.append("&channelId=");
        url.append(LLWConfig.CHANNELID);
        url.append("&code=");
        url.append(code);
        Log.d(TAG, url.toString());
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .url(url.toString())
                .get()
                .build();
        Call call = client.newCall(request);
        // A network failure only removes the spinner; the activity stays open and nothing is
        // stored.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d(TAG, "onFailure: ");
                mProgressDialog.dismiss();
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                String body = response.body().string();
                Log.d(TAG, "onResponse: " + body);
                // imei stays "0" below Android 6.0; from 6.0 on it is whatever getIMEI returns,
                // possibly empty.
                String imei = "0";
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    imei = getIMEI(mContext);
                    Log.d(TAG, "imei:" + imei);
                }
                Log.d("fan123", "onResponse: " + body);
                try {

                    // Stores the server's "data" object, with an added "imei" field, under
                    // userInfo/responseInfo. commit writes synchronously, so the value is saved
                    // before finish. A JSON error, or a reply without a "data" object, skips the
                    // store, but the activity still finishes.
                    SharedPreferences.Editor editor = getSharedPreferences("userInfo", MODE_PRIVATE).edit();
                    JSONObject jsonObject = new JSONObject(body);
                    JSONObject jsonObj = jsonObject.getJSONObject("data");
                    jsonObj.putOpt("imei", imei);
                    editor.putString("responseInfo", jsonObj.toString());
                    editor.commit();

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                finish();
                mProgressDialog.dismiss();
            }
        });
    }


    /**
     * Sends the code together with the app id and secret from IDDefine to the WeChat OAuth
     * endpoint, then chains straight into the profile request from inside the callback.
     */
    private void getAccessToken(String code) {
        createProgressDialog();
        StringBuffer url = new StringBuffer();
        url.append("https://api.weixin.qq.com/sns/oauth2/access_token");
        url.append("?appid=");
        url.append(IDDefine.WxAppId);
        url.append("&secret=");
        url.append(IDDefine.WxSecret);
        url.append("&code=");
        url.append(code);
        url.append("&grant_type=authorization_code");
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .url(url.toString())
                .get()
                .build();
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d(TAG, "onFailure: ");
                mProgressDialog.dismiss();
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                String body = response.body().string();
                // If access_token or openid is missing, getString throws and the value stays null;
                // the profile request is still sent, with the text null in its query.
                String accessToken = null;
                openid = null;
                try {

                    JSONObject jsonObject = new JSONObject(body);
                    accessToken = jsonObject.getString("access_token");
                    openid = jsonObject.getString("openid");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                getUserInfo(accessToken, openid);
            }
        });
    }

    /**
     * Stores the raw reply, unparsed, under the same key the game-server path writes, so whichever
     * path finishes last wins. It opens no spinner of its own and dismisses the one from
     * getAccessToken.
     */
    private void getUserInfo(String accessToken, String openid) {
        String url = "https://api.weixin.qq.com/sns/userinfo?access_token=" + accessToken + "&openid=" + openid;
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .url(url)
                .get()
                .build();
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("fan12", "onFailure: ");
                mProgressDialog.dismiss();
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                String body = response.body().string();
                Log.d("fan123", "onResponse: " + body);
                SharedPreferences.Editor editor = getSharedPreferences("userInfo", MODE_PRIVATE).edit();
                editor.putString("responseInfo", body);
                editor.commit();
                finish();
                mProgressDialog.dismiss();
            }
        });
    }
}
