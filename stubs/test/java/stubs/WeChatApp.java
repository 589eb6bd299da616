// Stand-in for the WeChat app: hands the result of a login request back to the app that asked,
// with the intent that the real SDK's own sender builds and the token that WeChat adds to it.
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;

public class WeChatApp {
    /**
     * Sends resp to the app's WeChat entry activity and returns the intent that starts it.
     */
    public static Intent send(Application app, BaseResp resp) {
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = app.getPackageName() + MMessageActV2.DEFAULT_ENTRY_CLASS_NAME;
        args.bundle = new Bundle();
        resp.toBundle(args.bundle);
        MMessageActV2.send(app, args);
        Intent intent = shadowOf(app).getNextStartedActivity();
        intent.putExtra(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
        return intent;
    }
}
