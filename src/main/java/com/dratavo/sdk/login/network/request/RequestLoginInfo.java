/*
 * Carries the email and password of a login request. The builder's setters write straight into one
 * instance that build() hands back, and the public fields can also be read or set directly.
 */
package com.dratavo.sdk.login.network.request;

/**
 * Email and password of a sign-up.
 */
public class RequestLoginInfo {
    public String email;
    public String password;

    public static RequestLoginInfoBuilder builder() {
        return new RequestLoginInfoBuilder();
    }

    public String getEmail() {
        return email;
    }

    public String getPassword() {
        return password;
    }

    public static class RequestLoginInfoBuilder {
        /**
         * build() returns this same object rather than a copy, so setter calls made after build()
         * still change the info already returned.
         */
        private final RequestLoginInfo info = new RequestLoginInfo();

        public RequestLoginInfoBuilder email(String email) {
            info.email = email;
            return this;
        }

        public RequestLoginInfoBuilder password(String password) {
            info.password = password;
            return this;
        }

        public RequestLoginInfo build() {
            return info;
        }
    }
}
