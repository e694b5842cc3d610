/* Stand-in for the Weibo SDK (not served in the form that wbapi/ calls): an error the Weibo app answered. */
package com.sina.weibo.sdk.common;

public class UiError {

    public int errorCode;
    public String errorMessage;

    public UiError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }
}
