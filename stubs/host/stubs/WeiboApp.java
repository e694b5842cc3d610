/*
 * Stand-in for the Weibo app on the Robolectric phone: installed, it is package com.sina.weibo, and it
 * answers the last authorization request with a result to the activity that asked, as Android
 * delivers one to onActivityResult.
 */
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.openapi.WBAPIFactory;

public class WeiboApp {

    public static void install() {
        Phone.install(WBAPIFactory.WEIBO_PACKAGE);
    }

    /** answer: a uid, "cancel", or "error" with its code. */
    public static void answer(Activity asker, String... answer) {
        Intent request = Phone.lastStartedTowards(WBAPIFactory.WEIBO_PACKAGE);
        if (request == null || !WBAPIFactory.ACTION_AUTHORIZE.equals(request.getAction())) {
            throw new IllegalStateException("no authorization request reached Weibo");
        }
        if ("cancel".equals(answer[0])) {
            shadowOf(asker).receiveResult(request, Activity.RESULT_CANCELED, null);
        } else if ("error".equals(answer[0])) {
            shadowOf(asker).receiveResult(request, Activity.RESULT_OK,
                    new Intent().putExtra("error_code", Integer.parseInt(answer[1])));
        } else {
            shadowOf(asker).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("uid", answer[0]));
        }
    }
}
