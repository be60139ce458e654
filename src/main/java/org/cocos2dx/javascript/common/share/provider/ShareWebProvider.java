/*
 * Holds the share data that ShareHelper and the managers read. The page can overwrite any field
 * through updateData and narrow the channel list through setMenuItems. The page's callback is kept
 * alongside for whoever answers it.
 */
package org.cocos2dx.javascript.common.share.provider;

import android.text.TextUtils;

import com.dratetia.support.clwebview.JsCallback;
import com.dratetia.support.clwebview.JsShareModel;

import java.util.List;

/** What the browser shares: the page's image, title, text and link (the page may replace them), and its answer. */
public class ShareWebProvider {
    private String imgUrl;
    private String title;
    private String content;
    private String url;
    /**
     * ShareHelper compares these against EnumShareChannel.pageName when it builds its dialog.
     */
    private List<String> menuItems;
    private JsCallback callbackMsg;

    public ShareWebProvider(String imgUrl, String title, String content, String url) {
        this.imgUrl = imgUrl;
        this.title = title;
        this.content = content;
        this.url = url;
    }

    /** The page's share data; the fields it leaves empty keep their values. */
    public void updateData(JsShareModel model) {
        // A null model changes nothing.
        if (model == null) {
            return;
        }
        // Each field is replaced only by a non-empty value: a model carrying just a new title
        // changes the title and keeps the image, text and link.
        imgUrl = TextUtils.isEmpty(model.imgUrl) ? imgUrl : model.imgUrl;
        title = TextUtils.isEmpty(model.title) ? title : model.title;
        content = TextUtils.isEmpty(model.content) ? content : model.content;
        url = TextUtils.isEmpty(model.url) ? url : model.url;
    }

    /** The channels that the page's menu names (null: all). */
    public void setMenuItems(List<String> menuItems) {
        this.menuItems = menuItems;
    }

    public List<String> getMenuItems() {
        return menuItems;
    }

    public void setWebViewCallbackMsg(JsCallback callbackMsg) {
        this.callbackMsg = callbackMsg;
    }

    public JsCallback getCallbackMsg() {
        return callbackMsg;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getUrl() {
        return url;
    }
}
