package com.dratetia.module.feedback;

/** The feedback module's settings. */
public class FeedbackConfig {
    /** The server environment, as CustomApplication.sEnvironment: 2 is the test one (events are logged too). */
    public static int envType = 0;
}
