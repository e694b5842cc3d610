/* Stand-in for the Weibo SDK (not served in the form that wbapi/ calls): one share, text and image. */
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {

    public TextObject textObject;
    public ImageObject imageObject;
}
