/*
 * A plain data holder filled by NativeBridge.doShare; every field there is set through optString,
 * so none is null.
 */
package com.dratetia.support.clwebview;

/**
 * What a page gives to share: the channel (type: "" for the share dialog, or clMessage, wxMessage, wxTimeline, qq,
 * sina, sms), title, text, link and image. The page sets them in window.DRATETIA_SHARE_DATA; the title, the
 * description meta and the page's address stand in for those it leaves out.
 */
public class JsShareModel {
    public String type;
    public String title;
    public String content;
    public String url;
    public String imgUrl;
}
