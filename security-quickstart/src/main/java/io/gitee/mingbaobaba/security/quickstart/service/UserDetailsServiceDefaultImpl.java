/*
 * Recognises exactly one account, the username and password taken from SecurityQuickManager's
 * config, and uses the username itself as the login id.
 */
package io.gitee.mingbaobaba.security.quickstart.service;

import io.gitee.mingbaobaba.security.core.domain.SecurityLoginParams;
import io.gitee.mingbaobaba.security.quickstart.SecurityQuickManager;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class UserDetailsServiceDefaultImpl implements UserDetailsService {

    @Override
    public String findPasswordByUsername(String username) {
        // username must be non-null, since equals is called on it. Any name other than the
        // configured one gives null, which callers read as unknown user.
        return username.equals(SecurityQuickManager.getConfig().getUsername()) ? SecurityQuickManager.getConfig().getPassword() : null;
    }

    @Override
    public String findLoginIdByUsername(String username) {
        return username;
    }

    @Override
    public SecurityLoginParams getSecurityLoginParams() {
        // Returns fresh default login parameters on every call.
        return new SecurityLoginParams();
    }

    @Override
    public String passwordPolicy(String username, String password) {
        // Returns the password unchanged, so the stored password is compared as plain text.
        return password;
    }

    @Override
    public void loginFinished() {
        // Only writes a log line after login.
        log.info("登录完成后操作");
    }
}
