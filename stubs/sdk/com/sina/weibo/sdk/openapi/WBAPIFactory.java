/*
 * Stand-in for the Weibo SDK (not served in the form that wbapi/ calls), with just the members the
 * app calls. The Weibo app is package com.sina.weibo: shares and authorizations start activities
 * towards it, and its authorization answer comes back through the activity's onActivityResult.
 */
package com.sina.weibo.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.common.UiError;

public class WBAPIFactory {

    public static final String WEIBO_PACKAGE = "com.sina.weibo";
    public static final String ACTION_SHARE = "com.sina.weibo.sdk.action.SHARE";
    public static final String ACTION_AUTHORIZE = "com.sina.weibo.sdk.action.AUTHORIZE";
    public static final int REQUEST_AUTHORIZE = 32973;

    public static IWBAPI createWBAPI(Activity activity) {
        return new WBAPI(activity);
    }

    private static class WBAPI implements IWBAPI {

        private final Activity activity;
        private AuthInfo authInfo;
        private WbAuthListener listener;

        WBAPI(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void registerApp(Context context, AuthInfo authInfo) {
            this.authInfo = authInfo;
        }

        @Override
        public boolean isWBAppInstalled() {
            try {
                activity.getPackageManager().getPackageInfo(WEIBO_PACKAGE, 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }

        /** Only the Weibo app's share is here; toClient false (the web page) goes there too. */
        @Override
        public void shareMessage(WeiboMultiMessage message, boolean toClient) {
            Intent intent = toWeibo(ACTION_SHARE);
            intent.putExtra("text", message.textObject.text);
            intent.putExtra("image_path", message.imageObject.imagePath);
            activity.startActivity(intent);
        }

        @Override
        public void authorizeClient(WbAuthListener listener) {
            this.listener = listener;
            Intent intent = toWeibo(ACTION_AUTHORIZE);
            intent.putExtra("redirect_uri", authInfo.redirectUrl);
            intent.putExtra("scope", authInfo.scope);
            activity.startActivityForResult(intent, REQUEST_AUTHORIZE);
        }

        /** The answer: RESULT_OK with a uid, an error_code, or RESULT_CANCELED. */
        @Override
        public void authorizeCallback(int requestCode, int resultCode, Intent data) {
            if (requestCode != REQUEST_AUTHORIZE || listener == null) {
                return;
            }
            WbAuthListener answered = listener;
            listener = null;
            if (data != null && data.hasExtra("error_code")) {
                answered.onError(new UiError(data.getIntExtra("error_code", 0), data.getStringExtra("error_message")));
            } else if (resultCode == Activity.RESULT_OK && data != null) {
                answered.onComplete(new Oauth2AccessToken(data.getStringExtra("uid"), data.getStringExtra("screen_name")));
            } else {
                answered.onCancel();
            }
        }

        private Intent toWeibo(String action) {
            Intent intent = new Intent(action);
            intent.setPackage(WEIBO_PACKAGE);
            intent.putExtra("app_key", authInfo.appKey);
            return intent;
        }
    }
}
