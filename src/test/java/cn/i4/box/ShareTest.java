/*
 * Checks image sharing to WeChat and Weibo and the blocking login-code requests, with the stubs
 * WeChatApp and WeiboApp standing in for the installed clients. shareImage takes a scene: 1 is a
 * WeChat chat, 2 is WeChat Moments and 3 is Weibo. It returns 0 once the share is sent, and -1 for
 * a missing file or any other scene. Login requests run through AppTest.ask, which answers once
 * the request activity has started.
 */
package cn.i4.box;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;

import cn.i4.box.wxapi.WeiXinHelper;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import stubs.Phone;
import stubs.WeChatApp;
import stubs.WeiboApp;

public class ShareTest extends AppTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Writes a 300 x 200 PNG into the temp folder and returns its path; newFile throws if the name
     * already exists, so each test may call this at most once.
     */
    private String image() throws Exception {
        File file = folder.newFile("shot.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    /**
     * Rebuilds the request from the bundle the stub WeChat received, so that its scene and message
     * fields can be checked.
     */
    private static SendMessageToWX.Req sentToWeChat() {
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.fromBundle(WeChatApp.request());
        return req;
    }

    @Test
    public void weChatGetsTheImageForAChatOrMomentsAndNothingForAMissingFileOrOtherScene() throws Exception {
        start();
        assertFalse(MainActivity.isWXInstalled());
        WeChatApp.install();
        assertTrue(MainActivity.isWXInstalled());

        String path = image();
        assertEquals(0, MainActivity.shareImage(path, 1));
        SendMessageToWX.Req req = sentToWeChat();
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        assertEquals(path, ((WXImageObject) req.message.mediaObject).imagePath);
        // The thumbnail is 150 x 150 although the image is 300 x 200, so it is made square rather
        // than scaled by aspect.
        Bitmap thumb = BitmapFactory.decodeByteArray(req.message.thumbData, 0, req.message.thumbData.length);
        assertEquals(150, thumb.getWidth());
        assertEquals(150, thumb.getHeight());
        assertEquals(0, MainActivity.shareImage(path, 2));
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, sentToWeChat().scene);

        // Neither a missing file nor the unknown scene 4 may start any activity.
        int sent = Phone.started().size();
        assertEquals(-1, MainActivity.shareImage(path + ".gone", 1));
        assertEquals(-1, MainActivity.shareImage(path, 4));
        assertEquals(sent, Phone.started().size());
    }

    @Test
    public void weChatLoginCodeArrivesThroughTheEntryActivityAndCancelGivesNone() throws Throwable {
        start();
        WeChatApp.install();
        // requestWXCode blocks on its own thread until WeChat answers, and the code "abc123" comes
        // back as the call's result.
        assertEquals("abc123", ask(MainActivity::requestWXCode, () -> WeChatApp.answer("abc123")));

        // A share's answer (flag 0) is no login: it ends the request and leaves the code.
        WeiXinHelper.setRequestFinished(false);
        MainActivity.shareImage(image(), 1);
        WeChatApp.answer("ok");
        assertTrue(WeiXinHelper.requestFinished());
        assertEquals("abc123", WeiXinHelper.getReqCode());

        // A cancelled login after a successful one gives no code, not the old one.
        assertEquals("", ask(MainActivity::requestWXCode, () -> WeChatApp.answer("cancel")));
    }

    @Test
    public void weiboGetsTheImageAndItsLoginAnswersComeThroughActivityResult() throws Throwable {
        start();
        assertFalse(MainActivity.isWBInstalled());
        WeiboApp.install();
        assertTrue(MainActivity.isWBInstalled());

        String path = image();
        // The share goes as an activity towards the Weibo package, with the image path and a fixed
        // report caption as extras.
        assertEquals(0, MainActivity.shareImage(path, 3));
        Intent share = Phone.lastStartedTowards("com.sina.weibo");
        assertEquals(path, share.getStringExtra("image_path"));
        assertEquals("我的手机验机报告~", share.getStringExtra("text"));
        int sent = Phone.started().size();
        assertEquals(-1, MainActivity.shareImage(path + ".gone", 3));
        assertEquals(sent, Phone.started().size());

        // Weibo's answers come back through the activity's result. A code is returned as given, a
        // cancel as "errcode:cancled", and an error as errcode: followed by its number, 21327
        // here.
        assertEquals("1234567", ask(MainActivity::requestWBCode, () -> WeiboApp.answer(main, "1234567")));
        assertEquals("errcode:cancled", ask(MainActivity::requestWBCode, () -> WeiboApp.answer(main, "cancel")));
        assertEquals("errcode:21327", ask(MainActivity::requestWBCode, () -> WeiboApp.answer(main, "error", "21327")));
    }
}
