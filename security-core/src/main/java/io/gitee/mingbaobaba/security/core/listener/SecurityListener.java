/*
 * Callbacks that SecurityListenerManager.publish delivers for each token event, each given the
 * login id, token value and device type, except login, which receives its login parameters
 * instead.
 */
package io.gitee.mingbaobaba.security.core.listener;

import io.gitee.mingbaobaba.security.core.domain.SecurityLoginParams;

/**
 * 认证事件监听器
 */
public interface SecurityListener {

    void doLogin(String loginId, String token, SecurityLoginParams loginModel);

    void doKickOut(String loginId, String token, String deviceType);

    void doReplaceOut(String loginId, String token, String deviceType);

    void doBanned(String loginId, String token, String deviceType);

    void doUnseal(String loginId, String token, String deviceType);

    void doRenewal(String loginId, String token, String deviceType);

    void doRemove(String loginId, String token, String deviceType);

    void doLoginOut(String loginId, String token, String deviceType);

    /**
     * The session create and destroy hooks have empty defaults, so an implementation need not
     * override them.
     */
    default void doCreatedSecuritySession(String securitySessionId) {
    }

    default void doDestroySecuritySession(String securitySessionId) {
    }
}
