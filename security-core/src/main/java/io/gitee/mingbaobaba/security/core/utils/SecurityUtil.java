/*
 * Static shortcuts that forward to SecurityService; isLogin turns checkToken's
 * SecurityBaseException into false, and the shorter overloads fill in empty login parameters, no
 * token filter and ascending order.
 */
package io.gitee.mingbaobaba.security.core.utils;

import io.gitee.mingbaobaba.security.core.domain.SecurityLoginParams;
import io.gitee.mingbaobaba.security.core.domain.SecurityPagination;
import io.gitee.mingbaobaba.security.core.domain.SecuritySession;
import io.gitee.mingbaobaba.security.core.exception.SecurityBaseException;
import io.gitee.mingbaobaba.security.core.factory.SecurityFactory;
import io.gitee.mingbaobaba.security.core.func.IdentitySwitchFunc;
import io.gitee.mingbaobaba.security.core.service.SecurityService;

import java.util.List;
import java.util.function.Supplier;

/**
 * Security工具类
 */
public class SecurityUtil {

    private SecurityUtil() {
    }

    /**
     * Holds the factory's supplier rather than a service, so each call resolves the current
     * service through get().
     */
    public static final Supplier<SecurityService> securityService = SecurityFactory.getSecurityService;

    public static void doLogin(String loginId) {
        // Empty SecurityLoginParams, so the device type and attributes are whatever that class
        // defaults to.
        doLogin(loginId, new SecurityLoginParams());
    }

    public static void doLogin(String loginId, SecurityLoginParams loginParams) {
        securityService.get().doLogin(loginId, loginParams);
    }

    public static Boolean isLogin() {
        try {
            // A passing check here may also renew the token and fire a renewal event.
            checkToken();
            return true;
        } catch (SecurityBaseException e) {
            return false;
        }
    }

    public static void checkToken() {
        // Reads the token from whichever request context is installed and validates it.
        securityService.get().checkToken(getCurrentTokenValue());
    }

    public static String getCurrentTokenValue() {
        return securityService.get().getCurrentTokenValue();
    }

    public static String getCurrentToken() {
        return getCurrentTokenValue();
    }

    public static SecuritySession getCurrentSecuritySession() {
        return securityService.get().getCurrentSecuritySession();
    }

    public static List<SecuritySession> querySecuritySessionList(Integer page, Integer limit) {
        // Returns only the page content; the total is dropped.
        return querySecuritySessionList(null, page, limit, false).getData();
    }

    public static SecurityPagination querySecuritySessionList(String tokenValue, Integer page, Integer limit, boolean sortedDesc) {
        return securityService.get().querySecuritySessionList(tokenValue, page, limit, sortedDesc);
    }

    public static void logout() {
        securityService.get().logout();
    }

    public static void kickOut(String loginId) {
        securityService.get().kickOut(loginId);
    }

    public static void banned(String loginId) {
        securityService.get().banned(loginId);
    }

    public static void unseal(String loginId) {
        securityService.get().unseal(loginId);
    }

    public static void switchIdentity(String loginId, IdentitySwitchFunc func) {
        securityService.get().switchIdentity(loginId, func);
    }
}
