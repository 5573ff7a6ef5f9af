/*
 * Registered client definition that buildLoginModel compares each request against. The nested
 * builder fills one instance through the setters, and build returns that same instance.
 */
package io.gitee.mingbaobaba.security.oauth2.domain;

import lombok.Data;

/**
 * Oauth2应用：已定义的字段即客户端须满足的规则，空字段不限制
 */
@Data
public class SecurityOauth2Application {

    private String clientId;

    private String clientName;

    private String clientSecret;

    /**
     * 回调地址前缀
     */
    private String redirectUri;

    private String scope;

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {

        /**
         * Every builder call mutates this one object, so calling build twice returns the same
         * shared instance, and later builder calls still change it.
         */
        private final SecurityOauth2Application application = new SecurityOauth2Application();

        public Builder clientId(String clientId) {
            application.setClientId(clientId);
            return this;
        }

        public Builder clientName(String clientName) {
            application.setClientName(clientName);
            return this;
        }

        public Builder clientSecret(String clientSecret) {
            application.setClientSecret(clientSecret);
            return this;
        }

        public Builder redirectUri(String redirectUri) {
            application.setRedirectUri(redirectUri);
            return this;
        }

        public Builder scope(String scope) {
            application.setScope(scope);
            return this;
        }

        public SecurityOauth2Application build() {
            return application;
        }
    }
}
