/* Stand-in for the Weibo SDK (not served in the form that wbapi/ calls): the text to share. */
package com.sina.weibo.sdk.api;

public class TextObject {

    public String text;
}
