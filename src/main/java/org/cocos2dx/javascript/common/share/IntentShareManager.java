/*
 * Builds a system intent for SMS, TYPE_QQ or TYPE_SINA from the provider's title and link, then
 * starts it. Any other channel, or one that no installed app can handle, is reported to the
 * listener as a failure.
 */
package org.cocos2dx.javascript.common.share;

import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.FragmentActivity;

import org.cocos2dx.javascript.common.share.provider.ShareWebProvider;

/**
 * Shares the page's title and link as text: SMS through the SMS composer, QQ and the microblog through their apps.
 * A channel whose app is not on the device fails; the in-app message (TYPE_CHEYOU) has no app here and fails.
 */
public class IntentShareManager extends AShareManager {
    @Override
    public boolean serves(EnumShareChannel channel) {
        return true;
    }

    @Override
    public void share(FragmentActivity activity, EnumShareChannel channel, ShareWebProvider data, OnShareListener listener) {
        // The title and link are joined by one space, so title A and link B give "A B".
        String text = data.getTitle() + " " + data.getUrl();
        Intent intent;
        if (channel == EnumShareChannel.TYPE_SMS) {
            // An smsto: URI with no number opens the composer and leaves the recipient for the
            // user to pick.
            intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:")).putExtra("sms_body", text);
        } else if (channel == EnumShareChannel.TYPE_QQ || channel == EnumShareChannel.TYPE_SINA) {
            intent = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text)
                    .setPackage(channel == EnumShareChannel.TYPE_QQ ? "com.tencent.mobileqq" : "com.sina.weibo");
        } else {
            listener.shareFail(channel);
            return;
        }
        // This is null when no activity matches, for example when the target package is not
        // installed; starting the intent anyway would throw.
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            listener.shareFail(channel);
            return;
        }
        activity.startActivity(intent);
        // Success is reported as soon as the app opens, not when the user sends.
        listener.shareSuccess(channel);
    }
}
