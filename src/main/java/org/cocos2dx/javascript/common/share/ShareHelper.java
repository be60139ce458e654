/*
 * Picks a channel, either directly or from an action-sheet dialog, and hands the provider's data
 * to the first manager that serves that channel. Every outcome is passed on to all registered
 * listeners. The provider must be set before sharing, since both paths read it.
 */
package org.cocos2dx.javascript.common.share;

import androidx.fragment.app.FragmentActivity;

import com.auto98.bdxxx.R;
import com.dratetia.libraries.clui.actionsheet.ActionSheetDialog;
import com.dratetia.libraries.clui.actionsheet.model.ActionItem;

import org.cocos2dx.javascript.common.share.provider.ShareWebProvider;

import java.util.ArrayList;
import java.util.List;

/** Shares the provider's page to a channel, or through a dialog of the channels; listeners hear how it went. */
public class ShareHelper {
    private final FragmentActivity activity;
    private final List<AShareManager.OnShareListener> listeners = new ArrayList<>();
    /**
     * Order matters here: the first manager whose serves() is true wins. IntentShareManager serves
     * every channel, so it must stay after WxShareManager or the messenger channels would never
     * reach WxShareManager.
     */
    private final AShareManager[] managers = {new WxShareManager(), new IntentShareManager()};
    private ShareWebProvider provider;

    public ShareHelper(FragmentActivity activity) {
        this.activity = activity;
    }

    public void setShareDataProvider(ShareWebProvider provider) {
        this.provider = provider;
    }

    public void registerShareListener(AShareManager.OnShareListener listener) {
        listeners.add(listener);
    }

    /** A dialog of the channels (those the page's menu names, when it names any). */
    public void shareWithDialog() {
        // channels and items grow in step, so a dialog row's position indexes its channel. Menu
        // items ["wxMessage", "sms"] give two rows, and position 1 shares to TYPE_SMS.
        final List<EnumShareChannel> channels = new ArrayList<>();
        ArrayList<ActionItem> items = new ArrayList<>();
        for (EnumShareChannel channel : EnumShareChannel.values()) {
            // A null menu list shows every channel; an empty list shows none.
            if (provider.getMenuItems() == null || provider.getMenuItems().contains(channel.pageName)) {
                channels.add(channel);
                ActionItem item = new ActionItem();
                item.setTitle(channel.title);
                items.add(item);
            }
        }
        final ActionSheetDialog dialog = new ActionSheetDialog(activity, "分享到", R.color.common_desc, items);
        dialog.setOnItemClickListener(position -> {
            dialog.dismiss();
            share(channels.get(position));
        });
        dialog.show();
    }

    public void share(EnumShareChannel channel) {
        // This single listener forwards each callback to a copy of the registered list, so a
        // listener that registers another during a callback doesn't disturb the loop.
        AShareManager.OnShareListener all = new AShareManager.OnShareListener() {
            public void shareSuccess(EnumShareChannel c) {
                for (AShareManager.OnShareListener l : new ArrayList<>(listeners)) l.shareSuccess(c);
            }

            public void shareFail(EnumShareChannel c) {
                for (AShareManager.OnShareListener l : new ArrayList<>(listeners)) l.shareFail(c);
            }

            public void shareCancel(EnumShareChannel c) {
                for (AShareManager.OnShareListener l : new ArrayList<>(listeners)) l.shareCancel(c);
            }

            public void shareStart(EnumShareChannel c) {
                for (AShareManager.OnShareListener l : new ArrayList<>(listeners)) l.shareStart(c);
            }
        };
        // Start is announced before any manager is chosen, so listeners hear it even when the
        // share then fails at once.
        all.shareStart(channel);
        for (AShareManager manager : managers) {
            if (manager.serves(channel)) {
                manager.share(activity, channel, provider, all);
                return;
            }
        }
    }
}
