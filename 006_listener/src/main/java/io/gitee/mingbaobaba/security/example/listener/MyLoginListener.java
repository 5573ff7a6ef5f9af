package io.gitee.mingbaobaba.security.example.listener;

import io.gitee.mingbaobaba.security.core.domain.SecurityLoginParams;
import io.gitee.mingbaobaba.security.core.listener.SecurityListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 自定义用户认证事件监听器
 */
public class MyLoginListener implements SecurityListener {
    private static final Logger log = LoggerFactory.getLogger(MyLoginListener.class);

    @Override
    public void doLogin(String loginId, String token, SecurityLoginParams loginModel) {

    }

    @Override
    public void doKickOut(String loginId, String token, String deviceType) {

    }

    @Override
    public void doReplaceOut(String loginId, String token, String deviceType) {

    }

    @Override
    public void doBanned(String loginId, String token, String deviceType) {

    }

    @Override
    public void doUnseal(String loginId, String token, String deviceType) {

    }

    @Override
    public void doRenewal(String loginId, String token, String deviceType) {

    }

    @Override
    public void doRemove(String loginId, String token, String deviceType) {

    }

    @Override
    public void doLoginOut(String loginId, String token, String deviceType) {

    }

    @Override
    public void doCreatedSecuritySession(String securitySessionId) {

    }

    @Override
    public void doDestroySecuritySession(String securitySessionId) {

    }

}
