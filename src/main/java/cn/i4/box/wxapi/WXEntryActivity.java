/*
 * Receives WeChat's responses: onCreate hands the launching intent to the SDK, which calls back
 * onResp or onReq. onResp stores the authorization code in WeiXinHelper when the pending request
 * was a login, marks the request finished and closes the activity.
 */
package cn.i4.box.wxapi;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI iwxapi; //第三方app和微信通信的openapi接口

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The false argument turns off signature checking; handleIntent parses the intent and
        // calls this object's onReq or onResp.
        iwxapi = WXAPIFactory.createWXAPI(this, WeiXinHelper.APP_ID, false);
        iwxapi.handleIntent(getIntent(), this);

    }

    @Override
    public void onResp(BaseResp resp) {
        //app发送消息给微信，处理返回消息的回调
        int ret = resp.errCode;
        Log.v("WXEntryActivity", "onResp:"+ret);
        switch (ret){
            case BaseResp.ErrCode.ERR_OK:
                int reqFlag = WeiXinHelper.getReqFlag();
                // reqFlag tells a share (0) from a login (1); only a login response is a
                // SendAuth.Resp, so the cast happens only in case 1.
                switch (reqFlag){
                    case 0: //分享结果回调
                        break;
                    case 1: //授权回调
                        String code = ((SendAuth.Resp)resp).code;
                        WeiXinHelper.setReqCode(code);
                        Log.v("WXEntryActivity", "code="+code);
                        break;
                }
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                break;
        }

        // Runs for every errCode. On cancel or denial, reqCode stays as requestCode left it: empty.
        WeiXinHelper.setRequestFinished(true);

        // Closes the activity after every response, whatever its errCode.
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
        //第三方app和微信通信，开发者接受消息的处理方法
        Log.v("WXEntryActivity", "onReq enter...");
    }
}
