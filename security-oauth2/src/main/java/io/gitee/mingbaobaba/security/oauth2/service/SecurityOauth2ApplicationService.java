/*
 * Declares a single lookup that maps an OAuth2 client id to its application record, leaving
 * implementations to decide where that data comes from.
 */
package io.gitee.mingbaobaba.security.oauth2.service;

import io.gitee.mingbaobaba.security.oauth2.domain.SecurityOauth2Application;

/**
 * 根据clientId查询OAuth2应用信息
 */
public interface SecurityOauth2ApplicationService {

    SecurityOauth2Application getOauth2ApplicationByClientId(String clientId);
}
