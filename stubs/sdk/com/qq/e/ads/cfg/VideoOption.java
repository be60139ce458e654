// Stand-in for the GDT ad SDK (com.qq.e): video play options.
package com.qq.e.ads.cfg;

public class VideoOption {
    public final boolean autoPlayMuted;
    public final int autoPlayPolicy;

    VideoOption(boolean autoPlayMuted, int autoPlayPolicy) {
        this.autoPlayMuted = autoPlayMuted;
        this.autoPlayPolicy = autoPlayPolicy;
    }

    public static class Builder {
        /**
         * Left unset, muted is false here, while GDT's builder defaults to muted autoplay.
         */
        private boolean muted;
        private int policy;

        public Builder setAutoPlayMuted(boolean muted) {
            this.muted = muted;
            return this;
        }

        public Builder setAutoPlayPolicy(int policy) {
            this.policy = policy;
            return this;
        }

        public VideoOption build() {
            return new VideoOption(muted, policy);
        }
    }
}
