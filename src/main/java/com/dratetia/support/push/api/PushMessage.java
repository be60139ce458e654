/*
 * Holds a notification's content text and an optional extras map. Both are kept as the references
 * passed to the constructor.
 */
package com.dratetia.support.push.api;

import androidx.annotation.Nullable;

import java.util.Map;

/**
 * 推送消息包含的内容
 */
public class PushMessage {

    private String content;
    private Map<String, String> extras;

    public PushMessage(String content, @Nullable Map<String, String> extras) {
        this.content = content;
        this.extras = extras;
    }

    public String getContent() {
        return content;
    }

    @Nullable
    public Map<String, String> getExtras() {
        return extras;
    }
}
