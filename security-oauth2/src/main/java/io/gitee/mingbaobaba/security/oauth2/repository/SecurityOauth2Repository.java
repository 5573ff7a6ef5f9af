/*
 * Storage contract for authorization codes and refresh tokens, each bound to a timeout in seconds.
 * The in-memory default or any replacement is installed through the manager.
 */
package io.gitee.mingbaobaba.security.oauth2.repository;

import io.gitee.mingbaobaba.security.oauth2.domain.SecurityOauth2Client;

/**
 * Oauth2持久化接口：授权码与刷新令牌
 */
public interface SecurityOauth2Repository {

    /**
     * 保存授权码
     *
     * @param timeout 超时秒数
     */
    void saveAuthorizationCode(String authorizationCode, SecurityOauth2Client securityClientModel, long timeout);

    /**
     * The service treats a null result as an invalid authorization code (2006).
     */
    SecurityOauth2Client getClientModelByAuthorizationCode(String authorizationCode);

    void removeAuthorizationCode(String authorizationCode);

    /**
     * 保存刷新令牌对应的访问令牌
     *
     * @param timeout 刷新令牌超时秒数
     */
    boolean saveAccessAndRefreshToken(String accessToken, String refreshToken, Long timeout);

    /**
     * The service turns a null result into an invalid refresh token error (2005).
     */
    String accessTokenByRefreshToken(String refreshToken);

    /**
     * 刷新令牌剩余秒数
     */
    Long refreshTokenTimeOut(String refreshToken);
}
