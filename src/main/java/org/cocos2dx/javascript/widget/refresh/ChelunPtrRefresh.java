/*
 * Sets up pull to refresh in the constructors, so code and layout inflation both get the same
 * header.
 */
package org.cocos2dx.javascript.widget.refresh;

import android.content.Context;
import android.util.AttributeSet;

import in.srain.cube.views.ptr.PtrClassicDefaultHeader;
import in.srain.cube.views.ptr.PtrFrameLayout;

/** Pull to refresh with the library's classic header over the layout's content view. */
public class ChelunPtrRefresh extends PtrFrameLayout {
    public ChelunPtrRefresh(Context context) {
        this(context, null);
    }

    public ChelunPtrRefresh(Context context, AttributeSet attrs) {
        super(context, attrs);
        PtrClassicDefaultHeader header = new PtrClassicDefaultHeader(context);
        setHeaderView(header);
        // The header is also a UI handler, so it is told of each pull and refresh state and
        // updates what it shows.
        addPtrUIHandler(header);
    }
}
