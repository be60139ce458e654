// Stand-in for the feed ad SDK under cn.branonex.ce: request options.
package cn.branonex.ce;

public class RequestParameters {
    final int confirmPolicy;

    RequestParameters(int confirmPolicy) {
        this.confirmPolicy = confirmPolicy;
    }

    public static class Builder {
        private int confirmPolicy;

        public Builder confirmPolicy(int policy) {
            confirmPolicy = policy;
            return this;
        }

        public RequestParameters build() {
            return new RequestParameters(confirmPolicy);
        }
    }
}
