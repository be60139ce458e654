/*
 * Serves only the two messenger channels. It builds a web-page message from the provider's link,
 * title and text and sends it through the SDK, choosing a private chat or the timeline by channel.
 * The result reports only whether the request was handed to the messenger.
 */
package org.cocos2dx.javascript.common.share;

import androidx.fragment.app.FragmentActivity;

import com.auto98.bdxxx.R;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.cocos2dx.javascript.common.share.provider.ShareWebProvider;

/** Shares the page to a messenger chat or the timeline through the messenger SDK; fails without the messenger. */
public class WxShareManager extends AShareManager {
    @Override
    public boolean serves(EnumShareChannel channel) {
        return channel == EnumShareChannel.TYPE_WEIXIN || channel == EnumShareChannel.TYPE_WEIXIN_CIRCLE;
    }

    @Override
    public void share(FragmentActivity activity, EnumShareChannel channel, ShareWebProvider data, OnShareListener listener) {
        // The API object is created anew for each share, using the app id from resources.
        IWXAPI api = WXAPIFactory.createWXAPI(activity, activity.getString(R.string.wechat_app_id));
        if (!api.isWXAppInstalled()) {
            listener.shareFail(channel);
            return;
        }
        WXWebpageObject page = new WXWebpageObject();
        page.webpageUrl = data.getUrl();
        WXMediaMessage message = new WXMediaMessage(page);
        message.title = data.getTitle();
        message.description = data.getContent();
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The transaction tag is made unique by the current time in milliseconds.
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = message;
        req.scene = channel == EnumShareChannel.TYPE_WEIXIN ? SendMessageToWX.Req.WXSceneSession
                : SendMessageToWX.Req.WXSceneTimeline;
        // True means the request reached the messenger, not that the user finished sharing.
        if (api.sendReq(req)) {
            listener.shareSuccess(channel);
        } else {
            listener.shareFail(channel);
        }
    }
}
