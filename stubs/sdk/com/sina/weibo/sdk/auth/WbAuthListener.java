/* Stand-in for the Weibo SDK (not served in the form that wbapi/ calls): the authorization's outcome. */
package com.sina.weibo.sdk.auth;

import com.sina.weibo.sdk.common.UiError;

public interface WbAuthListener {

    void onComplete(Oauth2AccessToken token);

    void onError(UiError error);

    void onCancel();
}
