/*
 * The share channels in the order the share dialog lists them; pageName is the string a page's
 * menu list uses to pick a channel, and title is the dialog's row text.
 */
package org.cocos2dx.javascript.common.share;

/** The share channels, with the page's names for them. */
public enum EnumShareChannel {
    TYPE_CHEYOU("clMessage", "站内消息"),
    TYPE_WEIXIN("wxMessage", "微信好友"),
    TYPE_WEIXIN_CIRCLE("wxTimeline", "朋友圈"),
    TYPE_QQ("qq", "QQ"),
    TYPE_SINA("sina", "微博"),
    TYPE_SMS("sms", "短信");

    public final String pageName;
    public final String title;

    EnumShareChannel(String pageName, String title) {
        this.pageName = pageName;
        this.title = title;
    }
}
