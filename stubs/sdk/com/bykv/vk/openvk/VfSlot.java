// Stand-in for the Pangolin ad SDK (com.bykv.vk.openvk): a request (slot).
package com.bykv.vk.openvk;

public class VfSlot {
    String codeId, userId, mediaExtra;
    boolean deepLink;
    float expressWidth, expressHeight;
    int orientation, adCount = 1, imageWidth, imageHeight;

    public String getCodeId() {
        return codeId;
    }

    public static class Builder {
        private final VfSlot slot = new VfSlot();

        public Builder setCodeId(String codeId) {
            slot.codeId = codeId;
            return this;
        }

        public Builder setSupportDeepLink(boolean value) {
            slot.deepLink = value;
            return this;
        }

        public Builder setExpressViewAcceptedSize(float width, float height) {
            slot.expressWidth = width;
            slot.expressHeight = height;
            return this;
        }

        public Builder setUserID(String userId) {
            slot.userId = userId;
            return this;
        }

        public Builder setMediaExtra(String mediaExtra) {
            slot.mediaExtra = mediaExtra;
            return this;
        }

        public Builder setOrientation(int orientation) {
            slot.orientation = orientation;
            return this;
        }

        public Builder setAdCount(int count) {
            slot.adCount = count;
            return this;
        }

        public Builder setImageAcceptedSize(int width, int height) {
            slot.imageWidth = width;
            slot.imageHeight = height;
            return this;
        }

        /**
         * Gives back the one slot this builder fills, so setters called after build still change
         * it; Pangolin's builder makes a new slot each build.
         */
        public VfSlot build() {
            return slot;
        }
    }
}
