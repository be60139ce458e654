// Stand-in for the Pangolin ad SDK (com.bykv.vk.openvk): makes loaders.
package com.bykv.vk.openvk;

import android.content.Context;

public class TTVfManager {
    public TTVfNative createVfNative(Context context) {
        return new TTVfNative(context);
    }
}
