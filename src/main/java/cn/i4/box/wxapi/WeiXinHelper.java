/*
 * Holds one static IWXAPI, created by init, and the state of a single pending request: reqFlag
 * tells share from login, reqCode holds the login code and requestFinished whether a response has
 * arrived since requestCode. shareImageSession and shareImageCircle set reqFlag to 0 and send an
 * image with a thumbnail to a chat or the timeline; requestCode sets it to 1 and sends a login
 * request. WXEntryActivity later reads getReqFlag, stores the code and sets requestFinished, which
 * callers poll before reading getReqCode.
 */
package cn.i4.box.wxapi;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class WeiXinHelper {



    /**
     * Null until init runs; sharing, the install check and requestCode all call through it.
     */
    public static IWXAPI api = null;

    public static final String APP_ID = "YOUR_WECHAT_APP_ID";

    /**
     * Volatile so writes made in WXEntryActivity are visible to a caller polling from another
     * thread.
     */
    private static volatile String reqCode = "";
    private static volatile int reqFlag = 0; //0--分享，1--授权

    private static volatile boolean requestFinished = true;

    /**
     * PNG is lossless, so the quality argument 100 has no effect; when needRecycle is true the
     * bitmap is freed only after compress has read it.
     */
    private static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            bmp.recycle();
        }

        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * The transaction id is the type followed by the current time in milliseconds, e.g. img plus
     * the millisecond count; a null type gives only the digits, and two calls in the same
     * millisecond produce equal ids.
     */
    private static String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : (type + System.currentTimeMillis());
    }

    public static void init(Context context){
        api = WXAPIFactory.createWXAPI(context, APP_ID, false);
    }


    private static final int THUMB_SIZE = 150;

    /**
     * Returns -1 when the file is missing and 0 once the request is sent, whatever WeChat then
     * does with it.
     */
    public static int shareImage(String filePath, int type){

        //type：SendMessageToWX.Req.WXSceneSession 发到好友
        //      SendMessageToWX.Req.WXSceneTimeline 发朋友圈

        //文件存在性检测
        File file = new File(filePath);
        if (!file.exists()){
            Log.v("WeiXinShare", "path:"+filePath+" is not exist");
            return -1;
        }

        WXImageObject imgObj = new WXImageObject();
        imgObj.setImagePath(filePath);

        WXMediaMessage wxMediaMessage = new WXMediaMessage();
         //设置图片
        wxMediaMessage.mediaObject = imgObj;
         //设置缩略图
        Bitmap bmp = BitmapFactory.decodeFile(filePath);
        // The thumbnail is forced to 150 by 150, so non-square images are stretched; the full-size
        // bitmap is recycled right away because only the thumbnail is sent.
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);//设置缩略图的大小
        bmp.recycle();
        wxMediaMessage.thumbData = bmpToByteArray(thumbBmp, true); //设置缩略图

         //创建微信请求
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("img");
        req.message = wxMediaMessage;
        req.scene  = type; //发送目标场景

        api.sendReq(req);
        return 0;

    }

    public static int shareImageSession(String filePath){
        // Resets the flag so WXEntryActivity treats the next successful response as a share and
        // does not cast it to SendAuth.Resp.
        reqFlag = 0;
        return shareImage(filePath, SendMessageToWX.Req.WXSceneSession);
    }

    public static int shareImageCircle(String filePath){
        reqFlag = 0;
        return shareImage(filePath, SendMessageToWX.Req.WXSceneTimeline);
    }

    public static boolean isWXInstalled(){
        return api.isWXAppInstalled();
    }

    public static boolean requestFinished(){
        return requestFinished;
    }

    public static void setRequestFinished(boolean finished){
        requestFinished = finished;
    }

    public static int getReqFlag(){return reqFlag;}

    public static void setReqCode(String code){
        reqCode = code;
    }
    public static String getReqCode(){
        return reqCode;
    }

    /**
     * Sets the flag and clears the code and requestFinished before sending. The code arrives later
     * through WXEntryActivity; it stays empty when the login is cancelled, denied or fails.
     */
    public static void requestCode(){
        reqFlag = 1;
        setReqCode("");
        setRequestFinished(false);
        final SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "i4box_wx_login";
        api.sendReq(req);

    }

}
