/*
 * serves answers whether a manager handles a channel, and share then runs for that one channel.
 * Every listener method receives the channel, so one listener can follow shares on several
 * channels.
 */
package org.cocos2dx.javascript.common.share;

import androidx.fragment.app.FragmentActivity;

import org.cocos2dx.javascript.common.share.provider.ShareWebProvider;

/** A way to share: the channels it serves, and the share itself, which tells the listener how it ended. */
public abstract class AShareManager {
    public abstract boolean serves(EnumShareChannel channel);

    public abstract void share(FragmentActivity activity, EnumShareChannel channel, ShareWebProvider data,
                               OnShareListener listener);

    public interface OnShareListener {
        void shareSuccess(EnumShareChannel channel);

        void shareFail(EnumShareChannel channel);

        void shareCancel(EnumShareChannel channel);

        void shareStart(EnumShareChannel channel);
    }
}
