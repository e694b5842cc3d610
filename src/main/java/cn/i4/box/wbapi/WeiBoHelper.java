/*
 * Wraps the Weibo SDK around one static IWBAPI: init must run first to create and register it, and
 * the sharing, install-check and authorization methods call through it. Authorization is
 * asynchronous: requestCode marks the request unfinished and starts client authorization, and the
 * listener later stores the user id or an error string in reqCode and marks it finished. Callers
 * poll requestFinished() and then read getReqCode(), while doAuthResult forwards activity results
 * to the SDK's authorizeCallback.
 */
package cn.i4.box.wbapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.common.UiError;
import com.sina.weibo.sdk.openapi.IWBAPI;
import com.sina.weibo.sdk.openapi.WBAPIFactory;

import java.io.File;

public class WeiBoHelper {


	/** 微博 API 接口，提供授权和分享等功能 */
	public static IWBAPI mWBAPI = null;

	public static final String APP_ID = "YOUR_WEIBO_APP_KEY";				// 得到的App key

	public static final String REDIRECT_URL = "https://api.weibo.com/oauth2/default.html";	// 应用的回调页
	public static final String SCOPE =										// 应用申请的高级权限
			"email,direct_messages_read,direct_messages_write,"
					+ "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
					+ "follow_app_official_microblog,"
					+ "invitation_write";

	/**
	 * Volatile because the SDK listener writes these while another thread may poll them.
	 */
	private static volatile String reqCode = "";
	private static volatile boolean requestFinished = true;

	public static void init(Context context, Activity activity){

		// The app key, redirect page and scope are bound into AuthInfo and registered with the SDK
		// before any share or authorization.
		AuthInfo authInfo = new AuthInfo(context,
				APP_ID,
				REDIRECT_URL,
				SCOPE);
		mWBAPI = WBAPIFactory.createWBAPI(activity);
		mWBAPI.registerApp(context, authInfo);
	}


	private static final int THUMB_SIZE = 150;

	/**
	 * Returns -1 when the file is missing and 0 once the message has been handed to the SDK, which
	 * does not mean the share succeeded.
	 */
	private static int shareImage(String filePath, boolean weiboShareType){
		//weiboShareType: true--发给微博客户端  false--发给微博网页版
		//文件存在性检测
		File file = new File(filePath);
		if (!file.exists()){
			Log.v("WeiBoShare", "path:"+filePath+" is not exist");
			return -1;
		}

		WeiboMultiMessage weiboMessage = new WeiboMultiMessage();//初始化微博的分享消息

		ImageObject imageObject = new ImageObject(); //图片内容对象
		imageObject.setImagePath(filePath);
		weiboMessage.imageObject = imageObject;

		TextObject textObject = new TextObject(); //文字内容对象
		textObject.text = "\u6211\u7684\u624b\u673a\u9a8c\u673a\u62a5\u544a~";
		weiboMessage.textObject = textObject;

		mWBAPI.shareMessage(weiboMessage, weiboShareType);

		return 0;
	}

	public static int shareImageToClient(String filePath){
		return shareImage(filePath, true);
	}


	public static boolean isWBInstalled(){
		return mWBAPI.isWBAppInstalled();
	}

	public static boolean requestFinished(){
		return requestFinished;
	}

	public static void setRequestFinished(boolean finished){
		requestFinished = finished;
	}

	public static void setReqCode(String code){
		reqCode = code;
	}
	public static String getReqCode(){
		return reqCode;
	}

	/**
	 * reqCode is not cleared here, so until a callback arrives getReqCode still returns the
	 * previous result. Success stores the uid, errors store errcode: plus the SDK code, and cancel
	 * stores errcode:cancled; each path sets requestFinished back to true.
	 */
	public static void requestCode(){
		setRequestFinished(false);
		mWBAPI.authorizeClient( new WbAuthListener() {
			@Override
			public void onComplete(Oauth2AccessToken oauth2AccessToken) {
				Log.v("WeiBoShare", "uid:"+oauth2AccessToken.getUid()+
						",screenName:"+oauth2AccessToken.getScreenName());

				setReqCode(oauth2AccessToken.getUid());
				setRequestFinished(true);
			}

			@Override
			public void onError(UiError uiError) {
				setReqCode("errcode:"+uiError.errorCode);
				setRequestFinished(true);
			}

			@Override
			public void onCancel() {
				setReqCode("errcode:cancled");
				setRequestFinished(true);
			}

		});
	}

	public static void doAuthResult(int requestCode, int resultCode, Intent data){
		// SSO 授权回调
		mWBAPI.authorizeCallback(requestCode, resultCode, data);
	}

}
