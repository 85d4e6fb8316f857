// Stand-in for the Weibo Android SDK 4.x: the text of a Weibo share.
package com.sina.weibo.sdk.api;

public class TextObject {
    public String title;
    public String text;
}
