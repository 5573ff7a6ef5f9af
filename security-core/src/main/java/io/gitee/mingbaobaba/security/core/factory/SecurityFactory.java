/*
 * Keeps the security components in private static fields and exposes each through public Supplier
 * and Consumer constants, so callers write getSecurityRepository.get() or
 * setSecurityRepository.accept(impl). Config, repository, captcha repository and permission start
 * with default instances and can be replaced. The response wrapper and service are final and have
 * getters only. The context and the user-details service start as null and must be set before
 * their getters are used.
 */
package io.gitee.mingbaobaba.security.core.factory;

import io.gitee.mingbaobaba.security.core.context.SecurityContext;
import io.gitee.mingbaobaba.security.core.permission.SecurityPermission;
import io.gitee.mingbaobaba.security.core.permission.SecurityPermissionDefaultImpl;
import io.gitee.mingbaobaba.security.core.properties.SecurityProperties;
import io.gitee.mingbaobaba.security.core.repository.SecurityCaptchaRepository;
import io.gitee.mingbaobaba.security.core.repository.SecurityCaptchaRepositoryDefaultImpl;
import io.gitee.mingbaobaba.security.core.repository.SecurityRepository;
import io.gitee.mingbaobaba.security.core.repository.SecurityRepositoryDefaultImpl;
import io.gitee.mingbaobaba.security.core.request.SecurityRequest;
import io.gitee.mingbaobaba.security.core.response.SecurityResponseWrapper;
import io.gitee.mingbaobaba.security.core.response.SecurityResponseWrapperDefaultImpl;
import io.gitee.mingbaobaba.security.core.service.SecurityService;
import io.gitee.mingbaobaba.security.core.service.SecurityUserDetailsService;

import java.util.function.Consumer;
import java.util.function.Supplier;

/**
 * Security组件静态工厂
 */
public class SecurityFactory {

    /**
     * Private so the class is used only through its static members.
     */
    private SecurityFactory() {
    }

    private static SecurityProperties config = new SecurityProperties();

    /**
     * Null until setSecurityContext runs; until then getSecurityRequest throws
     * NullPointerException.
     */
    private static SecurityContext securityContext;

    private static SecurityRepository securityRepository = new SecurityRepositoryDefaultImpl();

    private static SecurityCaptchaRepository securityCaptchaRepository = new SecurityCaptchaRepositoryDefaultImpl();

    private static final SecurityResponseWrapper securityResponseWrapper = new SecurityResponseWrapperDefaultImpl();

    /**
     * Null until setSecurityUserDetailsService runs; there is no default.
     */
    private static SecurityUserDetailsService securityUserDetailsService;

    private static SecurityPermission securityPermission = new SecurityPermissionDefaultImpl();

    /**
     * One shared instance with no setter.
     */
    private static final SecurityService securityService = new SecurityService();

    /**
     * Each lambda reads the field when called, so a later setConfig is seen by anyone holding this
     * supplier.
     */
    public static final Supplier<SecurityProperties> getConfig = () -> config;

    /**
     * Replaces the shared config for every later caller.
     */
    public static final Consumer<SecurityProperties> setConfig = value -> config = value;

    public static final Supplier<SecurityContext> getSecurityContext = () -> securityContext;

    public static final Consumer<SecurityContext> setSecurityContext = value -> securityContext = value;

    /**
     * Goes through the current context on each call rather than caching a request.
     */
    public static final Supplier<SecurityRequest> getSecurityRequest = () -> securityContext.securityRequest();

    public static final Supplier<SecurityRepository> getSecurityRepository = () -> securityRepository;

    public static final Consumer<SecurityRepository> setSecurityRepository = value -> securityRepository = value;

    public static final Supplier<SecurityCaptchaRepository> getSecurityCaptchaRepository = () -> securityCaptchaRepository;

    public static final Consumer<SecurityCaptchaRepository> setSecurityCaptchaRepository = value -> securityCaptchaRepository = value;

    /**
     * Getter only; the default wrapper cannot be replaced.
     */
    public static final Supplier<SecurityResponseWrapper> getSecurityResponseWrapper = () -> securityResponseWrapper;

    public static final Supplier<SecurityUserDetailsService> getSecurityUserDetailsService = () -> securityUserDetailsService;

    public static final Consumer<SecurityUserDetailsService> setSecurityUserDetailsService = value -> securityUserDetailsService = value;

    public static final Supplier<SecurityPermission> getSecurityPermission = () -> securityPermission;

    public static final Consumer<SecurityPermission> setSecurityPermission = value -> securityPermission = value;

    /**
     * Getter only, returning the single SecurityService created above.
     */
    public static final Supplier<SecurityService> getSecurityService = () -> securityService;
}
