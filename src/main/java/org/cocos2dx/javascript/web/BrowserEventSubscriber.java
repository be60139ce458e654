/*
 * Subscribes itself to the default EventBus for one fragment at a time. register stores the
 * fragment and starts delivery, unregister stops it and drops the fragment, and each event is
 * passed on only while a fragment is held.
 */
package org.cocos2dx.javascript.web;

import org.cocos2dx.javascript.event.BrowserEvent;
import org.cocos2dx.javascript.event.LoginEvent;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/** Hands the app's browser and login events (EventBus) to a browser fragment, on the main thread. */
public class BrowserEventSubscriber {
    private CommonBrowserFragment fragment;

    public void register(CommonBrowserFragment fragment) {
        // Stored before registering, so an event delivered as soon as registration is done already
        // finds the fragment.
        this.fragment = fragment;
        EventBus.getDefault().register(this);
    }

    public void unregister() {
        EventBus.getDefault().unregister(this);
        fragment = null;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBrowserEvent(BrowserEvent event) {
        if (fragment != null) {
            fragment.onBrowserEvent(event);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginEvent(LoginEvent event) {
        if (fragment != null) {
            fragment.onLoginEvent(event);
        }
    }
}
