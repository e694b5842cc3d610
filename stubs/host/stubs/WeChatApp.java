/*
 * Stand-in for the WeChat app on the Robolectric phone. Installed, it is package com.tencent.mm; the
 * SDK sends it each request as an activity start, and it answers the last one as WeChat does: by
 * starting the asking app's wxapi.WXEntryActivity with a response that the SDK's handleIntent accepts.
 */
package stubs;

import android.app.Activity;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class WeChatApp {

    public static final String PACKAGE = "com.tencent.mm";

    public static void install() {
        Phone.install(PACKAGE);
    }

    /** The last request that reached WeChat, as the SDK put it in the start's extras. */
    public static Bundle request() {
        Intent intent = Phone.lastStartedTowards(PACKAGE);
        if (intent == null) {
            throw new IllegalStateException("no request reached WeChat");
        }
        return intent.getExtras();
    }

    /** Answers the last request: a login with this code, a share with success, or either with "cancel". */
    @SuppressWarnings("unchecked")
    public static void answer(String code) throws Exception {
        Bundle request = request();
        boolean cancel = "cancel".equals(code);
        BaseResp resp;
        if (request.getInt("_wxapi_command_type") == ConstantsAPI.COMMAND_SENDAUTH) {
            SendAuth.Resp auth = new SendAuth.Resp();
            auth.code = cancel ? null : code;
            auth.state = new SendAuth.Req(request).state;
            resp = auth;
        } else {
            resp = new SendMessageToWX.Resp();
        }
        resp.transaction = request.getString("_wxapi_basereq_transaction");
        resp.errCode = cancel ? BaseResp.ErrCode.ERR_USER_CANCEL : BaseResp.ErrCode.ERR_OK;
        Bundle answer = new Bundle();
        resp.toBundle(answer);
        answer.putString("wx_token_key", "com.tencent.mm.openapi.token");

        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = request.getString("_mmessage_appPackage");
        args.bundle = answer;
        MMessageActV2.send(new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public String getPackageName() {
                return PACKAGE;
            }
        }, args);
        Intent sent = Phone.lastStartedTowards(args.targetPkgName);
        Class<? extends Activity> entry = (Class<? extends Activity>) Class.forName(sent.getComponent().getClassName());
        Robolectric.buildActivity(entry, sent).setup();
    }
}
