/*
 * Stand-in for the Tencent identity-verification SDK (com.tencent.authsdk, not served; face
 * verification needs its service): verification is not available, so it answers "not verified".
 */
package com.tencent.authsdk;

public class AuthConfig {
    public final String bizToken;
    public final String packageName;

    private AuthConfig(Builder builder) {
        this.bizToken = builder.bizToken;
        this.packageName = builder.packageName;
    }

    public static class Builder {
        private final String bizToken;
        private final String packageName;

        public Builder(String bizToken, String packageName) {
            this.bizToken = bizToken;
            this.packageName = packageName;
        }

        public AuthConfig build() {
            return new AuthConfig(this);
        }
    }
}
