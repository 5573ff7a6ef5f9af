/*
 * Declares a single-method contract that looks up an OAuth2 application by its client id.
 */
package io.gitee.mingbaobaba.security.oauth2.service;

import io.gitee.mingbaobaba.security.oauth2.domain.SecurityOauth2Application;

@FunctionalInterface
public interface SecurityOauth2ClientService {

    SecurityOauth2Application getOauth2ApplicationByClientId(String clientId);
}
