package io.gitee.mingbaobaba.security.oauth2.service;

import io.gitee.mingbaobaba.security.oauth2.domain.SecurityOauth2Application;

public class SecurityOauth2ClientServiceDefaultImpl implements SecurityOauth2ClientService{
    // Returns an empty application regardless of the client id
    @Override
    public SecurityOauth2Application getOauth2ApplicationByClientId(String clientId) {
        return new SecurityOauth2Application.Builder().build();
    }
}
