package org.cocos2dx.javascript.utils;

import com.auto98.bdxxx.R;

/** The images' shared display options. */
public class DisplayImageOptionsUtil {
    /** Shown while an image loads. */
    public static final int PLACE_HOLDER = R.drawable.browser_placeholder;
}
