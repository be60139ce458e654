/*
 * A posted event carrying an action code; receivers read getAction and act when it equals
 * ACTION_REFRESH.
 */
package org.cocos2dx.javascript.event;

/** An event for the open browsers (EventBus): action 1 refreshes the page. */
public class BrowserEvent {
    public static final int ACTION_REFRESH = 1;
    private final int action;

    public BrowserEvent(int action) {
        this.action = action;
    }

    public int getAction() {
        return action;
    }
}
