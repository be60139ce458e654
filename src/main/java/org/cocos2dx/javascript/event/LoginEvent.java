package org.cocos2dx.javascript.event;

/** The user logged in or out (EventBus). */
public class LoginEvent {
}
