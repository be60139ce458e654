/*
 * Callbacks for data messages, shown notifications, notification taps and result codes.
 */
package com.dratetia.support.push.api;

public interface PushListener {

    void onMessage(PushEvent message);

    void onNotification(PushMessage message);

    void onNotificationClick(PushMessage message);

    void onResult(int code, String message);

}
