// Stand-in for the Weibo Android SDK 4.x: the content of a Weibo share.
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
    public ImageObject mediaObject;
    public TextObject textObject;
}
