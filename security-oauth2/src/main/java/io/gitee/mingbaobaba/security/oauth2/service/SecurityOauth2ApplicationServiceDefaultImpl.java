/*
 * Fallback implementation of the client-id lookup that returns an empty application record for any
 * id.
 */
package io.gitee.mingbaobaba.security.oauth2.service;

import io.gitee.mingbaobaba.security.oauth2.domain.SecurityOauth2Application;

public class SecurityOauth2ApplicationServiceDefaultImpl implements SecurityOauth2ApplicationService {

    @Override
    public SecurityOauth2Application getOauth2ApplicationByClientId(String clientId) {
        // Builds a new record on each call without setting any field, and never reads the client
        // id.
        return SecurityOauth2Application.builder().build();
    }
}
