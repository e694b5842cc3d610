/* Stand-in for the Weibo SDK (not served in the form that wbapi/ calls): an image to share. */
package com.sina.weibo.sdk.api;

public class ImageObject {

    public String imagePath;

    public void setImagePath(String path) {
        imagePath = path;
    }
}
