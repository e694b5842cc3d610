/* Stand-in for the Weibo SDK (not served in the form that wbapi/ calls): the user an authorization names. */
package com.sina.weibo.sdk.auth;

public class Oauth2AccessToken {

    private final String uid;
    private final String screenName;

    public Oauth2AccessToken(String uid, String screenName) {
        this.uid = uid;
        this.screenName = screenName;
    }

    public String getUid() {
        return uid;
    }

    public String getScreenName() {
        return screenName;
    }
}
