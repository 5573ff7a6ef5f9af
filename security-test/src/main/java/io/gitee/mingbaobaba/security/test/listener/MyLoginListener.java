/*
 * Logs each login lifecycle event the core reports, which are login, kick-out, replacement, ban,
 * unban, renewal, removal and logout, together with the login id, token and device type. It holds
 * no state and carries no Spring annotation, so component scanning does not register it.
 */
package io.gitee.mingbaobaba.security.test.listener;

import io.gitee.mingbaobaba.security.core.domain.SecurityLoginParams;
import io.gitee.mingbaobaba.security.core.listener.SecurityListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MyLoginListener implements SecurityListener {

    private static final Logger log = LoggerFactory.getLogger(MyLoginListener.class);
    @Override
    public void doLogin(String loginId, String token, SecurityLoginParams loginModel) {
        log.info("登录：loginId={}, token={}", loginId, token);
    }

    @Override
    public void doKickOut(String loginId, String token, String deviceType) {
        log.info("踢下线：loginId={}, token={}, deviceType={}", loginId, token, deviceType);
    }

    @Override
    public void doReplaceOut(String loginId, String token, String deviceType) {
        log.info("顶下线：loginId={}, token={}, deviceType={}", loginId, token, deviceType);
    }

    @Override
    public void doBanned(String loginId, String token, String deviceType) {
        log.info("封禁：loginId={}, token={}, deviceType={}", loginId, token, deviceType);
    }

    @Override
    public void doUnseal(String loginId, String token, String deviceType) {
        log.info("解封：loginId={}, token={}, deviceType={}", loginId, token, deviceType);
    }

    @Override
    public void doRenewal(String loginId, String token, String deviceType) {
        log.info("续期：loginId={}, token={}, deviceType={}", loginId, token, deviceType);
    }

    @Override
    public void doRemove(String loginId, String token, String deviceType) {
        log.info("移除：loginId={}, token={}, deviceType={}", loginId, token, deviceType);
    }

    @Override
    public void doLoginOut(String loginId, String token, String deviceType) {
        log.info("注销：loginId={}, token={}, deviceType={}", loginId, token, deviceType);
    }
}
