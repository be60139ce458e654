/*
 * Holds a pushed data message's payload string and an optional extras map. Both are kept as the
 * references passed to the constructor.
 */
package com.dratetia.support.push.api;

import androidx.annotation.Nullable;

import java.util.Map;

/**
 * 推送消息包含的内容
 */
public class PushEvent {

    private String payload;
    private Map<String, String> extras;

    public PushEvent(String payload, @Nullable Map<String, String> extras) {
        this.payload = payload;
        this.extras = extras;
    }

    public String getPayload() {
        return payload;
    }

    @Nullable
    public Map<String, String> getExtras() {
        return extras;
    }
}
