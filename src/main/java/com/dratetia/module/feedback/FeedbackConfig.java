package com.dratetia.module.feedback;

import org.cocos2dx.javascript.CustomApplication;

/** The feedback module's settings. */
public class FeedbackConfig {
    /** The server environment, the app's (CustomApplication.sEnvironment) when first read: 2 is the test one (events are logged too). */
    public static int envType = CustomApplication.sEnvironment;
}
