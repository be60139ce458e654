/*
 * A plain holder for an emitted event's name and its parameter string.
 */
package com.dratetia.support.clwebview;

/** An event that a page emits (app/emit), posted on the EventBus for the app's subscribers. */
public class JsEmitEvent {
    public String eventName;
    public String param;
}
