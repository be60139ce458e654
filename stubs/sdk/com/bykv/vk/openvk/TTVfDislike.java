// Stand-in for the Pangolin ad SDK (com.bykv.vk.openvk): the "dislike" callback type.
package com.bykv.vk.openvk;

public interface TTVfDislike {
    interface DislikeInteractionCallback {
        void onSelected(int position, String value);

        void onCancel();

        void onRefuse();
    }
}
